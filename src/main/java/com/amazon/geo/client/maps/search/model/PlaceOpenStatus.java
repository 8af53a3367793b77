package com.amazon.geo.client.maps.search.model;

import android.os.Parcel;

public enum PlaceOpenStatus {
  /**
   * Default value.
   */
  CURRENTLY_CLOSED,
  /**
   * Currently open.
   */
  CURRENTLY_OPEN,
  /**
   * Permanently closed.
   */
  PERMANENTLY_CLOSED;

  /**
   * Default value for when a parcel holds an unknown ordinal.
   */
  public static final PlaceOpenStatus DEFAULT = PlaceOpenStatus.CURRENTLY_CLOSED;

  /**
   * The ordinal is written as a single byte, which holds the three constants.
   */
  public void write(final Parcel parcel) {
    parcel.writeByte((byte) ordinal());
  }

  public static PlaceOpenStatus read(final Parcel parcel) {
    // An ordinal outside the known range, including a negative byte, falls back to DEFAULT rather
    // than throwing.
    final int ordinal = parcel.readByte();
    return (ordinal >= 0 && ordinal < values().length) ? values()[ordinal] : DEFAULT;
  }
}
