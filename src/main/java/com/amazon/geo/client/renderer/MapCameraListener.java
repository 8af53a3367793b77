package com.amazon.geo.client.renderer;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.motion.Glide;
import com.amazon.geo.client.renderer.touch.Gesture;

/**
 * Interface for listeners who want to be notified of certain events in the
 * {@link MapCamera} life cycle.
 */
public interface MapCameraListener {

    /**
     * Notification callback that is invoked when the camera is moved.
     * 
     * @param cameraSource The source map camera that invoked this callback
     * @param speed The speed vector indicating motion direction and magnitude
     * @param hasGlide Whether there is an active glide currently in progress
     */
    @ThreadRestricted("Renderer")
    public void onCameraMoved(MapCamera cameraSource, Vector3d speed,
            boolean hasGlide);

    /**
     * Notification callback that is invoked when the camera is rolled.
     * 
     * @param cameraSource The source map camera that invoked this callback
     * @param roll The absolute roll value in radians, relative to the viewer
     *            orientation
     */
    @ThreadRestricted("Renderer")
    public void onCameraRolled(MapCamera cameraSource, double roll);

    /**
     * Notification callback that is invoked when the camera tilts.
     * 
     * @param cameraSource The source map camera that invoked this callback
     * @param tilt The current tilt pitch angle
     */
    @ThreadRestricted("Renderer")
    public void onCameraTilted(MapCamera cameraSource, double tilt);

    /**
     * Notification callback that is invoked when a camera glide starts. Note
     * that this does not imply that a "new glide with a different set of
     * parameters" is started (e.g. In case of a queued glide).
     * 
     * @param cameraSource The source map camera that invoked this callback
     * @param glide The glide object
     */
    @ThreadRestricted("Renderer")
    public void onCameraGlideStarted(MapCamera cameraSource, Glide glide);

    /**
     * Notification callback that is invoked when a camera glide ends.
     * 
     * This does not get invoked if the glide gets cancelled/replaced by the
     * following glide.
     * 
     * @param cameraSource The source map camera that invoked this callback
     * @param glide The glide object
     */
    @ThreadRestricted("Renderer")
    public void onCameraGlideFinished(MapCamera cameraSource,
            Glide glide);

    /**
     * Notification callback that is invoked when a camera glide is either
     * cancelled or replaced by the following glide.
     * 
     * @param cameraSource The source map camera that invoked this callback
     * @param cancelledGlide The glide that was cancelled/replaced
     * @param timestamp The timestamp when the glide was replaced
     */
    @ThreadRestricted("Renderer")
    public void onCameraGlideCanceled(MapCamera cameraSource,
            Glide cancelledGlide, long timestamp);

    /**
     * Notification callback that is invoked when a camera-ending event occurs on
     * the map camera. Note that this does not get invoked if a camera event
     * ends at the same time as a glide since that would cause redundant
     * notifications.
     * 
     * If a listener is added after camera event starts, i.e. no corresponding
     * onCameraStartedEvent is sent, then this gets triggered only if there is a
     * glide is in progress. Note that "glide in progress" is not the same as
     * glide completion since we can add a glide once a previous glide is in
     * progress and it is queued.
     * 
     * The listeners should be aware of this, and check for status of glide
     * before waiting for glide completion.
     * 
     * @param cameraSource The source map camera that invoked this callback
     * @param eventType The type of camera event that ended
     * @param speed The instantaneous speed of the camera when this events ends
     */
    @ThreadRestricted("Renderer")
    public void onCameraEndedEvent(
            MapCamera cameraSource, Gesture.MotionType eventType,
            Vector3d speed);

    /**
     * Notification callback that is invoked when a camera-starting event occurs
     * on the map camera.
     * 
     * @param cameraSource The source map camera that invoked this callback
     * @param eventType The type of camera event that started
     * @param speed The instantaneous speed of the camera when this events starts
     */
    @ThreadRestricted("Renderer")
    public void onCameraStartedEvent(
            MapCamera cameraSource,
            Gesture.MotionType eventType,
            Vector3d speed);
}
