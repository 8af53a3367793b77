package com.amazon.geo.client.renderer.interactivity.overlays;

/**
 * A class representing an overlay transformation.  An optional
 * animation duration may be specified; by default it is zero.
 */
public class OverlayTransform {
    /**
     * Always three elements. A 2-element translation leaves z at 0.
     */
    private final double[] mTranslation = new double[3];
    private final float[] mScale = new float[]{1.0f, 1.0f, 1.0f};
    private float mRotateZ;
    private float mRotateX;
    private float mDuration;
    private OverlayTransformCallback mCallback;

    /**
     * Creates an overlay transformation with the given translation vector,
     * scaling vector and rotation angle.
     */
    public OverlayTransform(final double[] translation, final float[] scale, final float rotateZ) {
        // No duration, no X rotation and no callback.
        this(translation, scale, rotateZ, 0.0f);
    }

    /**
     * Creates an overlay transformation with the given translation vector,
     * scaling vector, rotation angle and duration.
     */
    public OverlayTransform(final double[] translation, final float[] scale, final float rotateZ,
            final float duration) {
        this(translation, scale, rotateZ, duration, 0.0f, null);
    }

    /**
     * Creates an overlay transformation with the given translation vector,
     * scaling vector, rotation angles and duration.
     */
    public OverlayTransform(final double[] translation, final float[] scale, final float rotateZ,
            final float rotateX, final float duration) {
        // The full constructor takes duration before rotateX, so the two arguments change places
        // here.
        this(translation, scale, rotateZ, duration, rotateX, null);
    }

    /**
     * Creates an overlay transformation with the given translation vector,
     * scaling vector, rotation angles, duration and completion callback.
     */
    public OverlayTransform(final double[] translation, final float[] scale, final float rotateZ,
            final float duration, final float rotateX, final OverlayTransformCallback callback) {
        mRotateZ = rotateZ;
        mRotateX = rotateX;
        mDuration = duration;
        mCallback = callback;
        // The translation must have at most 3 elements, or arraycopy throws. A 2-element vector
        // fills x and y only.
        System.arraycopy(translation, 0, mTranslation, 0, translation.length);

        // If the provided translation vector is 2 elements (i.e. x,y),
        // specify 0 for the z dimension.
        if (translation.length == 2) {
            mTranslation[2] = 0.0;
        }

        // Copies exactly 3 elements, so scale needs at least 3. Any elements beyond the third are
        // ignored.
        System.arraycopy(scale, 0, mScale, 0, mScale.length);
    }

    /**
     * Returns the rotation angle of the overlay around the Z axis.
     *
     * @return The rotation angle of the overlay around the Z axis
     */
    public float getRotateZ() {
        return mRotateZ;
    }

    /**
     * Returns the translation vector of the overlay.
     *
     * @return The translation vector of the overlay
     */
    public double[] getTranslation() {
        // Returns the internal array, not a copy, so writes through it change this transform.
        // getScale behaves the same way.
        return mTranslation;
    }

    /**
     * Returns the scale factor of the overlay.
     *
     * @return The scale vector of the overlay
     */
    public float[] getScale() {
        return mScale;
    }

    public float getDuration() {
        return mDuration;
    }

    public float getRotateX() {
        return mRotateX;
    }

    public OverlayTransformCallback getCallback() {
        return mCallback;
    }

    public void setCallback(final OverlayTransformCallback callback) {
        mCallback = callback;
    }
}
