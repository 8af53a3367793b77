package com.amazon.geo.client.renderer.model;

import com.amazon.geo.client.renderer.math.Vector3f;

/**
 * Color value, stored as both the current live color and a "natural" value for
 * clearing. RGBA packed into integer, as most real-world colors are 8-bit
 * only, color arithmetic is approximated or fixed point.
 */
public final class Color {
    /**
     * Active color.
     */
    public int active;

    /**
     * Untouched color.
     */
    public int natural;

    /**
     * Red goes in the low byte and alpha in the high byte. Masking with 0xff stops a negative byte
     * from sign-extending, so (byte) 0x80 packs as 128, not -128.
     */
    public static int rgbaToInt(byte[] rgba) {
        final int r = rgba[0] & 0xff;
        final int g = rgba[1] & 0xff;
        final int b = rgba[2] & 0xff;
        final int a = rgba[3] & 0xff;
        return r | g << 8 | b << 16 | a << 24;
    }

    /**
     * Only the low 8 bits of each entry are kept, so 256 packs as 0 and -1 packs as 255.
     */
    public static int rgbaToInt(int[] rgba) {
        final int r = rgba[0] & 0xff;
        final int g = rgba[1] & 0xff;
        final int b = rgba[2] & 0xff;
        final int a = rgba[3] & 0xff;
        return r | g << 8 | b << 16 | a << 24;
    }

    public static void intToRGBA(int color, byte[] rgba) {
        // The cast to byte keeps only the low 8 bits, so the sign extension from shifting the
        // alpha mask right does not reach the result.
        rgba[3] = (byte) ((0xff000000 & color) >> 24);
        rgba[2] = (byte) ((0x00ff0000 & color) >> 16);
        rgba[1] = (byte) ((0x0000ff00 & color) >> 8);
        rgba[0] = (byte) (0x000000ff & color);
    }

    public static void intToRGBA(int color, int[] rgba) {
        rgba[3] = (0xff000000 & color) >>> 24;
        rgba[2] = (0x00ff0000 & color) >> 16;
        rgba[1] = (0x0000ff00 & color) >> 8;
        rgba[0] = 0x000000ff & color;
    }

    /**
     * Utility to "attenuate" a fully-saturated color.
     *
     * @param src The source color.
     * @return The attenuated color.
     */
    public static int attenuateColor(int src) {
        // Red, green and blue are scaled to about a third and truncated, for example 255 becomes
        // 84. Alpha is kept as is.
        float attenuation = 0.33f;
        // The shift sign-extends alpha, but shifting it left by 24 again drops those extra bits.
        int a = ((0xff000000 & src) >> 24);
        int b = (int) (((0x00ff0000 & src) >> 16) * attenuation);
        int g = (int) (((0x0000ff00 & src) >> 8) * attenuation);
        int r = (int) ((0x000000ff & src) * attenuation);
        return r | g << 8 | b << 16 | a << 24;
    }

    /**
     * Utility to replace the alpha component of a color.
     *
     * @param src The source color.
     * @param alpha Alpha value to replace in the source color.
     * @return The modified color.
     */
    public static int setAlphaOfColor(int src, int alpha) {
        // Alpha is not masked, but shifting left by 24 drops everything above its low 8 bits, so
        // 0x1ff sets alpha to 0xff.
        int a = alpha;
        int b = ((0x00ff0000 & src) >> 16);
        int g = ((0x0000ff00 & src) >> 8);
        int r = (0x000000ff & src);
        return r | g << 8 | b << 16 | a << 24;
    }

    public Color() {
        active = 0xffffffff;
        natural = 0xffffffff;
    }

    public Color(Color in) {
        active = in.active;
        natural = in.natural;
    }

    /**
     * @param color Pre-packed color.
     */
    public Color(int color) {
        active = color;
        natural = color;
    }

    public Color(int r, int g, int b, int a) {
        // Each component is reduced to its low 8 bits before packing, so out-of-range inputs wrap
        // instead of spilling into the next channel.
        active = (r & 0xff) | ((g & 0xff) << 8) | ((b & 0xff) << 16) | ((a & 0xff) << 24);
        natural = active;
    }

    public static Color fromFloats(final float r, final float g, final float b, final float a) {
        // Scales 0..1 to 0..255 with truncation, so 0.5 gives 127. Values outside 0..1 wrap
        // through the constructor's mask, for example 1.1 gives 280, which becomes 24.
        return new Color((int) (r * 255.0), (int) (g * 255.0), (int) (b * 255.0), (int) (a * 255.0));
    }

    /**
     * Sets both values, so a later clear() returns to this color.
     */
    public void setRGBA(byte[] rgba) {
        active = rgbaToInt(rgba);
        natural = active;
    }

    /**
     * Completely reset this color to "natural".
     */
    public void clear() {
        active = natural;
    }

    /**
     * Set the color.
     *
     * @param c
     */
    public void setActive(int c) {
        active = c;
    }

    /**
     * Set the "natural" value for this color. This is the initial value if the
     * color is not animating.
     *
     * @param c
     */
    public void setNatural(int c) {
        natural = c;
    }

    /**
     * Only check the active color, as it will reflect the true value.
     *
     * @param other Object of Color type to test.
     * @return True if the color is equal.
     */
    @Override
    public boolean equals(Object other) {
        // Only the active value is compared, so colors with different natural values can be equal.
        // hashCode() uses the same field to stay consistent.
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        Color c = (Color) other;
        if (active == c.active) {
            return true;
        }
        return false;
    }

    public void toBytes(byte[] bytes) {
        Color.intToRGBA(active, bytes);
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[4]; // r,g,b,a
        Color.intToRGBA(active, bytes);
        return bytes;
    }

    public void toInts(int[] ints) {
        Color.intToRGBA(active, ints);
    }

    /**
     * Get the alpha component of the current color.
     *
     * @return Alpha, 0-255
     */
    public int getAlpha() {
        // The mask removes the sign extension from the shift, so the result is always 0-255.
        return (active >> 24) & 0xff;
    }

    public Vector3f vectorRGB() {
        byte[] color = toBytes();
        // Each channel is mapped to 0.0-1.0. Alpha is dropped.
        return new Vector3f((color[0] & 0xff) / 255., (color[1] & 0xff) / 255., (color[2] & 0xff) / 255.);
    }

    @Override
    public int hashCode() {
        return active;
    }
}
