package com.amazon.geo.server.maps.export;

/**
 * How texture coordinates are stored in exported messages: a value in [0, 1] becomes an integer
 * step of the given range. SHORT_VERY_HIGH uses every step of an unsigned 16-bit value.
 */
public enum TexPrecision {
  SHORT_VERY_HIGH(0xFFFF);

  private final int maxValue;

  private TexPrecision(int maxValue) {
    this.maxValue = maxValue;
  }

  /**
   * Rounds value * range to the nearest step; values outside [0, 1] are clamped to its ends, so
   * 0 gives 0 and 1 gives the range's top.
   */
  public int quantize(float value) {
    final float clamped = Math.max(0f, Math.min(1f, value));
    return Math.round(clamped * maxValue);
  }
}
