/*
 * Defines general feedback, whose only problem is the general comments text, made required so that
 * unless the feedback is positive, submit refuses until that text is ready; it reports a fixed
 * type with a null subtype and rebuilds itself from a parcel through the base class.
 */
package com.amazon.geo.client.maps.feedback;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.common.R;

/**
 * A {@link Feedback} MVC that allows the user to submit general feedback.
 */
public class GeneralFeedback extends Feedback {

  protected static final String TYPE = "GeneralFeedback";
  protected static final String SUB_TYPE = null;

  /**
   * Constructs a new {@link GeneralFeedback} object.
   */
  public GeneralFeedback() {
    // Null version and tile values stay until setAppInfo and setMapInfo fill them.
    super(R.id.bind_feedback_general, null, null);
    getGeneralComments().setIsRequiredForSubmission(true);
  }

  @Override
  public int getInstructionId() {
    return 0;
  }

  @Override
  protected String getFeedbackType() {
    return TYPE;
  }

  @Override
  protected String getFeedbackSubType() {
    return SUB_TYPE;
  }

  @Override
  public boolean isUpNavigationEnabled() {
    return true;
  }

  /**
   * Required field for {@link Parcelable}
   */
  public static final Parcelable.Creator<GeneralFeedback> CREATOR = new Parcelable.Creator<GeneralFeedback>() {
    @Override
    public GeneralFeedback createFromParcel(final Parcel in) {
      return new GeneralFeedback(in);
    }

    @Override
    public GeneralFeedback[] newArray(final int size) {
      return new GeneralFeedback[size];
    }
  };

  /**
   * Adds no fields, so the base writeToParcel order is the full parcel layout.
   */
  private GeneralFeedback(final Parcel in) {
    super(in);
  }

}
