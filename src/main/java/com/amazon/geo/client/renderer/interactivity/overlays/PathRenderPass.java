package com.amazon.geo.client.renderer.interactivity.overlays;

import com.amazon.geo.client.renderer.math.Vector2f;

/**
 * A class representing a render pass of the path.  A pass can be used
 * to provide the path an arbitrary way to help create the desired effect
 * (outline, solid, etc.).  The offset will represent the offset of the
 * pass in pixels.  The ARGB array represents four float values 0-1
 * indicating the color of the pass.
 */
public class PathRenderPass {
    private final int mMaterialRenderOrder;
    private final Vector2f mOffset;
    private final float[] mArgb;

    /**
     * Creates a render pass with the given offset vector measures the 
     * pass' offset in pixels.  It also takes in a color in the ARGB 
     * integer format, represented as a 4 element integer array.
     */
    public PathRenderPass(final int materialRenderOrder, final Vector2f offset, final int[] argb) {
        mMaterialRenderOrder = materialRenderOrder;
        // Keeps its own Vector2f instance rather than the caller's.
        mOffset = new Vector2f(offset);
        mArgb = new float[4];
        // Each channel is scaled from 0-255 to 0-1; for example, 128 becomes about 0.502. argb
        // needs at least four elements, and values outside 0-255 are not clamped.
        mArgb[0] = argb[0] / 255.0f;
        mArgb[1] = argb[1] / 255.0f;
        mArgb[2] = argb[2] / 255.0f;
        mArgb[3] = argb[3] / 255.0f;
    }

    /**
     * Returns the pixel offset of the pass.
     *
     * @return The pixel offset of the pass
     */
    public Vector2f getOffset() {
        return mOffset;
    }

    /**
     * Returns the ARGB pass color, represented as a float array.
     *
     * @return The ARGB pass color as a float array
     */
    public float[] getArgb() {
        // Returns the internal array, so writes through it change this pass's color.
        return mArgb;
    }

    public int getMaterialRenderOrder() {
        return mMaterialRenderOrder;
    }
}
