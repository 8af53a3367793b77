package com.amazon.geo.client.maps.feedback;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Representation of a problem with a float value.
 */
public class FloatProblem extends Problem {
  /**
   * Required field for {@link Parcelable}
   */
  public static final Parcelable.Creator<FloatProblem> CREATOR = new Parcelable.Creator<FloatProblem>() {
    // Rebuilds the problem through the private parcel constructor.
    @Override
    public FloatProblem createFromParcel(final Parcel in) {
      return new FloatProblem(in);
    }

    @Override
    public FloatProblem[] newArray(final int size) {
      return new FloatProblem[size];
    }
  };

  private float mValue;

  /**
   * Constructs a new {@link FloatProblem} object with the default value of
   * {@code 0f}.
   *
   * @param bindId
   *          the bind value.
   */
  public FloatProblem(final int bindId) {
    // Delegates to the two-argument constructor with 0f.
    this(bindId, 0f);
  }

  /**
   * Constructs a new {@link FloatProblem} object.
   *
   * @param bindId
   *          the bind value.
   * @param value
   *          the float value.
   */
  public FloatProblem(final int bindId, final float value) {
    super(bindId);
    mValue = value;
  }

  /**
   * Obtains the problem's value.
   *
   * @return the problem's value.
   */
  public float getValue() {
    return mValue;
  }

  /**
   * The method sets the problem's value.
   *
   * @param value
   *          the problem's new value.
   */
  public void setValue(final float value) {
    mValue = value;
  }

  /**
   * Required to implement {@link Parcelable}.
   *
   * @param dest
   *          the parcel to write to.
   * @param flags
   *          the flags.
   */
  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    super.writeToParcel(dest, flags);
    // The float is written after the base problem fields. It must be read back in the same
    // position.
    dest.writeFloat(mValue);
  }

  /**
   * Reads the base fields first, then the float, mirroring writeToParcel.
   */
  private FloatProblem(final Parcel in) {
    super(in);
    mValue = in.readFloat();
  }

}
