/*
 * Scales one ModelOverlay uniformly as the camera moves. init and each camera move compute the
 * untilted camera distance, and updateScale maps it between a near and a far scale. Between the
 * two distance limits the scale follows Maths.interpolateSmooth; on leaving that band it is set
 * once to the matching end scale. Roll, tilt, glide and gesture callbacks do nothing. mPreviousZ
 * holds the last distance, with 0 forcing an update, so setOverlay must come before init for the
 * forced first update to reach an overlay.
 */
package com.amazon.geo.client.renderer.interactivity.overlays;

import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.MapCameraListener;
import com.amazon.geo.client.renderer.math.Maths;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.motion.Glide;
import com.amazon.geo.client.renderer.touch.Gesture;

public class LinearOverlayScaler implements MapCameraListener {

    private final float mScaleNear;
    private final float mScaleFar;
    private final float mLimitNear;
    private final float mLimitFar;
    private ModelOverlay mOverlay;
    private double mPreviousZ = 0;
    private float[] updatedScale = new float[3];

    public LinearOverlayScaler(float scaleNear, float scaleFar, float limitNear, float limitFar) {
        this.mScaleNear = scaleNear;
        this.mScaleFar = scaleFar;
        this.mLimitNear = limitNear;
        this.mLimitFar = limitFar;
    }

    /**
     * Sets the overlay to scale.
     *
     * @param overlay the overlay
     */
    public void setOverlay(ModelOverlay overlay) {
        this.mOverlay = overlay;
    }

    public void init(MapCamera camera) {
        Vector3d position = camera.getPosition();
        final double z = position.z / Math.cos(camera.getPitchClassical()); // untilted distance; the divisor approaches zero at 90 degrees
        // Reset the previous Z so that the scale is always applied initially
        mPreviousZ = 0;
        this.updateScale(z);
        mPreviousZ = z;
    }

    @Override
    public void onCameraMoved(MapCamera camera, Vector3d position, boolean isAnimating) {
        // untilted distance; the divisor approaches zero at 90 degrees
        final double z = position.z / Math.cos(camera.getPitchClassical());
        this.updateScale(z);
        mPreviousZ = z;
    }

    @Override
    public void onCameraRolled(MapCamera camera, double rotation) {
    }

    @Override
    public void onCameraTilted(MapCamera camera, double tilt) {
    }

    @Override
    public void onCameraGlideStarted(MapCamera camera, Glide glide) {
    }

    @Override
    public void onCameraGlideFinished(MapCamera camera, Glide glide) {
    }

    @Override
    public void onCameraGlideCanceled(MapCamera camera, Glide glide, long totalGlideDurationMilliseconds) {
    }

    @Override
    public void onCameraStartedEvent(MapCamera camera, Gesture.MotionType motionType, Vector3d tappedCoordinate) {

    }

    @Override
    public void onCameraEndedEvent(MapCamera camera, Gesture.MotionType motionType, Vector3d tappedCoordinate) {

    }

    /**
     * Changes the scale only inside the band when z differs from mPreviousZ, or when z crosses out
     * of it. With limits 100 and 1000 and mPreviousZ 500, z 50 selects mScaleNear and z 2000
     * selects mScaleFar. A z exactly equal to a limit updates nothing unless mPreviousZ is 0.
     */
    private void updateScale(double z) {

        boolean update = false;
        float scale = 1.0f;
        if (mOverlay != null) {
            final boolean transition = (mLimitNear < z && z < mLimitFar);
            // The mPreviousZ == 0 test also fires for a z outside the band, so the first update
            // can pass an out-of-range z to interpolateSmooth.
            if ((transition && z != mPreviousZ) || mPreviousZ == 0) {
                scale = (float) Maths.interpolateSmooth(z, mLimitNear, mLimitFar, mScaleNear, mScaleFar);
                update = true;
            } else if ((mPreviousZ > mLimitNear) && z < mLimitNear) {
                scale = mScaleNear;
                update = true;
            } else if (mPreviousZ < mLimitFar && (z > mLimitFar)) {
                scale = mScaleFar;
                update = true;
            }
        }

        if (update) {
            // The same three-element array is handed to setScale on every update, with one value
            // per axis.
            updatedScale[0] = scale;
            updatedScale[1] = scale;
            updatedScale[2] = scale;

            mOverlay.setScale(updatedScale);
        }
    }


}
