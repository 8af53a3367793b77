package com.amazon.geo.client.renderer;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.math.Vector3f;
import com.amazon.geo.client.renderer.motion.Glide;

/**
 * Listener for updating map camera frame state. Listens every time a frame is rendered. 
 * This interface should be used when an object has to change the state of  
 * the camera on a per frame basis. 
 * If applicable, do not forget to use MapCameraListener interface to be notified about
 * the camera state changes.
 */
public interface MapCameraFrameListener {
    /**
     * Updates the map camera when a frame is rendered
     * 
     * @param mapCamera The current map camera to update
     * @param frameTime The time the current frame is being rendered
     * @param glideEnded Whether the glide has just ended
     * @param frameCount current animation frame count
     * @param currentGlide The glide object of the new current gesture
     * @param currentManipulation The current gesture or map manipulation
     */
    @ThreadRestricted("Renderer")
    public boolean updateMapCameraOnFrame(
            final MapCamera mapCamera,
            final long frameTime,
            final boolean glideEnded,
            final int frameCount,
            final Glide currentGlide,
            final MapCamera.MapManipulation currentManipulation);

    /**
     * Indicates whether we're snoozing rendering at the moment
     * The getter is needed to avoid any unnecessary map chrome changes (for performance optimization
     * reasons)
     * @param frameTime the time the current frame is being rendered
     * @param mapCamera used to get the current poses to be compared properly with the targetCameraRig
     * @return whether we are snoozing at the moment
     */
    @ThreadRestricted("Renderer")
    public boolean onSnoozeFrame(final long frameTime, final MapCamera mapCamera);

    /**
     * Receives the delta for the current pan gesture
     * 
     * @param panDelta Delta vector in screen pixels
     */
    public void getCurrentPanDeltaPixels(Vector3f panDelta);

    /**
     * Receives the delta for the current pan gesture
     * 
     * @param panDelta Delta vector in world–space coordinate system
     */
    public void getCurrentPanDeltaWorld(Vector3d panDelta);
    
    /**
     * Returns whether tilt is allowed by the given zoom or not.
     *
     * @param mapCamera The map camera
     * @param isUserControlled The flag of whether the user is controlling (panning, zooming, or
     *        tilting) the camera.
     * @param currentGlide The current glide object of the camera
     * @param currentManipulation The current gesture or map manipulation
     * @return true/false
     */
    public boolean isTiltCurrentlyAllowed(
            final MapCamera mapCamera,
            final boolean isUserControlled,
            final Glide currentGlide,
            final MapCamera.MapManipulation currentManipulation);

    /**
     * Tilts map by radians for pitch and heading. It is up to the listener to apply the
     * transformations to the given angles.
     * 
     * @param pitchRadians The pitch angle (in radians) to be applied
     * @param headingRadians The heading angle (in radians) to be applied
     */
    public void tiltByRadians(final double pitchRadians, final double headingRadians);

    /**
     * Called when a gesture ends.
     */
    public void processEndOfGesture();
}
