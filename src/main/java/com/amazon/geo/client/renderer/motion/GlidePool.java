package com.amazon.geo.client.renderer.motion;

import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.math.Vector3d;

/**
 * Implement rate-based camera movement, allowing for a variety of velocity curves.
 * This class references 300 samples arrays to generate the paths. 
 * 
 * The number of waypoints in the path must be the same through the whole class. 
 */
public class GlidePool {
    private static final String TAG = MapsLog.getTag(GlidePool.class);

    // needs to match the path resolution (300 here)
    public static final int numSteps = 300;
    /**
     * Static scratch shared by every GlidePool. Each arc getter fills these arrays just before
     * setParams, so the next arc glide overwrites them.
     */
    private static final double[] arcHeights = new double[3];
    private static final double[] controlPoints = new double[3];
    // number of milliseconds to take for this glide to animate
    public static final int GlideRelativeDurationMs = 750;      // less time: gesture rates take control
    /**
     * Used for rotary, zoom and non-pan velocity glides.
     */
    public static final int GlideAbsoluteDurationMs = 1000;

    private static final boolean DEBUG_SHOW_WHICH_GLIDE = false;
    private static final boolean DEBUG = false;
    // one glide of each type, reused
    private final DefaultGlide velocityGlide = new DefaultGlide();
    /**
     * Each getter clears and returns one of these fixed objects, so calling it again reconfigures
     * a glide already handed out. rotaryGlide also serves getRotationGlide.
     */
    private final DefaultGlide rotaryGlide = new DefaultGlide();
    private final DefaultGlide zoomGlide = new DefaultGlide();
    /**
     * Shared by getArcGlide and both getArcGlideToReveal overloads.
     */
    private final DefaultGlide arcGlide = new DefaultGlide();
    /**
     * Shared by getFlatGlide and getTunedFlatGlide.
     */
    private final DefaultGlide flatGlide = new DefaultGlide();
    private final DefaultGlide tiltGlide = new DefaultGlide();

    // all glide types use paths, so we have one each permanently.
    private final LinearPath linearPath = new LinearPath();
    /**
     * linearPath serves tilt, flat, rotary and rotation glides. Rotary and rotation use it without
     * setParams, so they keep the points last written. This path serves all arc glides.
     */
    private final QuadricBezierPath quadricBezierPath = new QuadricBezierPath();

    // velocity path reused to avoid allocation
    private final Vector3d velocityGlideOrigin = new Vector3d();
    private final Vector3d zoomGlideOrigin = new Vector3d();
    /**
     * Sized to numSteps once; reset() reuses it for each velocity glide.
     */
    private final DecelerationArc decelerationArc = new DecelerationArc(new Vector3d(), new Vector3d(), numSteps);
    private final ZoomArc zoomArc;
    private final EaseInEaseOutAccelerationFunction tunedEasingFunction;
    private final PowerDecelerationFunction powerDecelerationFunction;
    private final float tiltBouncePercentUninterruptible;
    private final float tiltBounceDuration;
    
    private final float touchSwipeGlideStrengthMultiplier;
    
    private final TunedCubicBezierAccelerationFunction tunedCubicEasingFunction;
    
    /**
     * Create the glide pool.
     * @param mapsRes resource provider
     * @param mapCamera
     */
    public GlidePool(final MapsResources mapsRes, final MapCamera mapCamera) {
        // Placeholder origin and forward vector; getZoomGlide resets both for each glide.
        zoomArc = new ZoomArc(new Vector3d(), new Vector3d(0.0, 0.0, -1.0), mapsRes, true, numSteps);

        // The resource values become incline end, decline start and smoothness. Decline start *
        // 300 must exceed the smoothness, or the ease-out log is not finite.
        tunedEasingFunction = new EaseInEaseOutAccelerationFunction(mapsRes.getFloat(R.string.easing_accel),
                                                                    mapsRes.getFloat(R.string.easing_decel),
                                                                    mapsRes.getFloat(R.string.easing_smooth));
        powerDecelerationFunction = new PowerDecelerationFunction();
        tiltBouncePercentUninterruptible = mapsRes.getFloat(R.string.camera_tilt_bounce_percent_uninterruptible);
        tiltBounceDuration = mapsRes.getFloat(R.string.camera_tilt_bounce_duration);
        touchSwipeGlideStrengthMultiplier = mapsRes.getFloat(R.string.touch_swipe_glide_strength_multiplier);
        tunedCubicEasingFunction = new TunedCubicBezierAccelerationFunction(mapsRes.getFloat(R.string.bezier_easing_x1),
                                                                    mapsRes.getFloat(R.string.bezier_easing_y1),
                                                                    mapsRes.getFloat(R.string.bezier_easing_x2),
                                                                    mapsRes.getFloat(R.string.bezier_easing_y2)
                                                                    );
    }

    public DefaultGlide getTiltGlide(final Vector3d glideOrigin, final Vector3d glideDest, final double startPitch, final double endPitch) {
        // Set up glide. Use linear path + ease out acceleration function
        // to decelerate until it stops at the destination.

        final EaseOutAccelerationFunction accelerationFunction = EaseOutAccelerationFunction.instance();
        final LinearPath path = linearPath;
        path.setParams(glideOrigin, glideDest, numSteps, accelerationFunction);

        final DefaultGlide tiltGlide = this.tiltGlide;
        tiltGlide.clear();
        tiltGlide.setPath(path);
        tiltGlide.setStartTimeToNow();
        // The resource value is truncated to whole milliseconds, e.g. 412.7 becomes 412.
        tiltGlide.setDuration((int)tiltBounceDuration);
        tiltGlide.setHasTranslation(true);
        tiltGlide.setTilt(startPitch, endPitch);
        tiltGlide.setTiltEasing(accelerationFunction);
        tiltGlide.setIgnoresHT(false);

        // Uninterruptible for the leading resource-given share of the duration; an interrupt after
        // that snaps to the finish.
        tiltGlide.setUninterruptibleWithExpiration(tiltBouncePercentUninterruptible);
        tiltGlide.setSnapToFinishIfInterrupted(true);
        MapsLog.info(TAG, "Tilt Glide: start pitch", startPitch, "target pitch", endPitch,
                "duration", tiltBounceDuration);
        return tiltGlide;
    }

    /**
     * Same as the full overload, using EaseOutAccelerationFunction as the easing.
     */
    public DefaultGlide getFlatGlide(final Vector3d glideOrigin, final Vector3d glideDest, final double uninterruptiblePercent, final double durationMs, final boolean decelerating, boolean usePrefetching) {
        return getFlatGlide(glideOrigin, glideDest, uninterruptiblePercent, durationMs, decelerating, EaseOutAccelerationFunction.instance(), usePrefetching);
    }
    
    /**
     * Returns a glide along a straight path from {@code glideOrigin} to {@code glideDest}.
     * 
     * @param glideOrigin Starting location of the path
     * @param glideDest End point of the path
     * @param uninterruptiblePercent If this is > 0, the glide has an initial period where it cannot be interrupted with another
     * @param durationMs The duration of the glide in milliseconds
     * @param decelerating if the glide has a decelerating finish
     * @param accelerationFunction easing used to step along the path
     * @param usePrefetching whether the glide uses prefetching
     * @return the straight glide
     */
    public DefaultGlide getFlatGlide(final Vector3d glideOrigin, final Vector3d glideDest, final double uninterruptiblePercent, final double durationMs, final boolean decelerating, final AccelerationFunction accelerationFunction, boolean usePrefetching) {
        final LinearPath path = linearPath;
        path.setParams(glideOrigin, glideDest, numSteps, accelerationFunction);

        final DefaultGlide flatGlide = this.flatGlide;
        flatGlide.clear();
        flatGlide.usePrefetching(usePrefetching);
        flatGlide.setPath(path);
        flatGlide.setStartTimeToNow();
        flatGlide.setDuration((int)durationMs);
        flatGlide.setHasDeceleratingFinish(decelerating);
        // Flat and arc glides set true; tilt, rotary, rotation, zoom and velocity glides set
        // false.
        flatGlide.setIgnoresHT(true);
        // Only a positive percent sets a window; 0 or a negative value sets none here.
        if (uninterruptiblePercent > 0) {
            flatGlide.setUninterruptibleWithExpiration(uninterruptiblePercent);
        }
        MapsLog.info(TAG, "Flat Glide: origin", glideOrigin, "dest", glideDest, "duration", durationMs);
        
        return flatGlide;
    }
    
    public DefaultGlide getTunedFlatGlide(final Vector3d glideOrigin, final Vector3d glideDest, final double uninterruptiblePercent, final double durationMs, final boolean decelerating, boolean usePrefetching) {
        final DefaultGlide flatGlide = this.flatGlide;
        
        final LinearPath path = linearPath;
        // Uses the cubic easing built from the bezier resource values instead of EaseOut.
        path.setParams(glideOrigin, glideDest, numSteps, tunedCubicEasingFunction);

        flatGlide.clear();
        flatGlide.usePrefetching(usePrefetching);
        flatGlide.setPath(path);
        flatGlide.setStartTimeToNow();
        flatGlide.setDuration((int)durationMs);
        flatGlide.setHasDeceleratingFinish(decelerating);
        flatGlide.setIgnoresHT(true);
        if (uninterruptiblePercent > 0) {
            flatGlide.setUninterruptibleWithExpiration(uninterruptiblePercent);
        }
        MapsLog.info(TAG, "Tuned Flat Glide: origin", glideOrigin, "dest", glideDest, "duration", durationMs);
        
        return flatGlide;
    }
    
    /**
     * Gets a Glide that will Arc vertically from the glideOrigin to the glideDest <br>
     * @param glideOrigin The starting point of the glide
     * @param glideDest The end point of the arc
     * @param uninterruptiblePercent The percent duration at the start of the Glide where it cannot be interrupted.
     * @param decelerating if the glide has a decelerating finish
     * @param tuner provides arc heights, control points, duration and easing for the 2D distance
     * @param usePrefetching whether the glide uses prefetching
     * @return an up-down glide
     */
    public DefaultGlide getArcGlide(final Vector3d glideOrigin, final Vector3d glideDest, final double uninterruptiblePercent, final boolean decelerating, final ArcGlideTuner tuner, boolean usePrefetching) {
        // Only the X/Y distance is used, so the camera Z doesn't affect the tuning
        final double dx = glideDest.x - glideOrigin.x;
        final double dy = glideDest.y - glideOrigin.y;
        // Example: dx 3 and dy 4 give dist2D 5.
        double dist2D = Math.sqrt(dx*dx + dy*dy);
        
        // The tuner writes into the shared static arrays, which must be filled before setParams
        // reads them below.
        tuner.arcHeightsForDistance(dist2D, glideOrigin, glideDest, arcHeights);
        tuner.controlPointsForDistance(dist2D, glideOrigin, glideDest, controlPoints);
        // The tuner's duration is used as is; this getter takes no duration argument.
        final int duration = tuner.durationForDistance(dist2D, glideOrigin, glideDest);
        
        final AccelerationFunction accelerationFunction = tuner.accelerationFunction();
        
        final QuadricBezierPath arcPath = quadricBezierPath;
        arcPath.setParams(glideOrigin, glideDest, accelerationFunction, arcHeights, controlPoints);
        final DefaultGlide arcGlide = this.arcGlide;
        arcGlide.clear();
        arcGlide.usePrefetching(usePrefetching);
        arcGlide.setPath(arcPath);
        arcGlide.setStartTimeToNow();
        arcGlide.setDuration(duration);
        arcGlide.setHasDeceleratingFinish(decelerating);
        arcGlide.setIgnoresHT(true);
        if (uninterruptiblePercent > 0) {
            arcGlide.setUninterruptibleWithExpiration(uninterruptiblePercent);
        }
        MapsLog.info(TAG, "Arc Glide: origin", glideOrigin, "dest", glideDest, "duration", duration);
        return arcGlide;
    }
    
    /**
     * Gets a Glide that will Arc vertically from the glideOrigin to the glideDest, with arc heights based on the
     * distance between glideOrigin and glideScratch <br>
     * @param glideOrigin The starting point of the glide
     * @param glideScratch point whose distance to glideOrigin sets the arc heights
     * @param glideDest End point of the path
     * @param durationMs the duration of the animation
     * @return an up-down glide
     */
    public DefaultGlide getArcGlideToReveal(final Vector3d glideOrigin, final Vector3d glideScratch, final Vector3d glideDest, final int durationMs, boolean usePrefetching) {
        // Heights come from the distance to glideScratch, not to glideDest.
        final double distanceToDest = glideOrigin.distance(glideScratch);
        // Example: distance 1000 gives heights 150, 100, 150. Distance 0 still leaves 50 at both
        // ends.
        arcHeights[0] = 50.0 + distanceToDest / 10.0;
        arcHeights[1] =        distanceToDest / 10.0;
        arcHeights[2] = 50.0 + distanceToDest / 10.0;
        // go sideways
        controlPoints[0] = 0;
        controlPoints[1] = 0.9f;    // going sideways
        controlPoints[2] = 0.9f;    // coming back sideways
        // This is the default-constant singleton, not the resource-tuned tunedEasingFunction.
        final EaseInEaseOutAccelerationFunction accelerationFunction = EaseInEaseOutAccelerationFunction.instance();
        
        final QuadricBezierPath path = quadricBezierPath;
        path.setParams(glideOrigin, glideDest, accelerationFunction, arcHeights, controlPoints);
        final DefaultGlide arcGlide = this.arcGlide;
        arcGlide.clear();
        arcGlide.usePrefetching(usePrefetching);
        arcGlide.setPath(path);
        arcGlide.setStartTimeToNow();
        arcGlide.setDuration(durationMs);
        // Always decelerating, and no uninterruptible window is set.
        arcGlide.setHasDeceleratingFinish(true);
        arcGlide.setIgnoresHT(true);
        MapsLog.info(TAG, "Arc Glide To Reveal: origin", glideOrigin, "dest", glideDest, "duration", durationMs);
        return arcGlide;
    }
    
    /**
     * Gets a Glide that will Arc vertically from the glideOrigin to the glideDest, tuned by the distance
     * between glideOrigin and glideDest <br>
     * @param glideOrigin The starting point of the glide
     * @param glideLookAt point passed to the tuner in place of the destination
     * @param glideDest End point of the path
     * @param tuner provides arc heights, control points, duration and easing
     * @param deceleratingFinish true if curve should approach the destination with decreasing speed.
     * @return an up-down glide
     */
    public DefaultGlide getArcGlideToReveal(final Vector3d glideOrigin, final Vector3d glideLookAt, final Vector3d glideDest, final ArcGlideTuner tuner, final boolean deceleratingFinish, boolean usePrefetching) {
        // Distance is measured to glideDest, while the tuner is given glideLookAt as the endpoint.
        final double dx = glideDest.x - glideOrigin.x;
        final double dy = glideDest.y - glideOrigin.y;
        double dist2D = Math.sqrt(dx*dx + dy*dy);
                    
        tuner.arcHeightsForDistance(dist2D, glideOrigin, glideLookAt, arcHeights);
        tuner.controlPointsForDistance(dist2D, glideOrigin, glideLookAt, controlPoints);
        final int duration = tuner.durationForDistance(dist2D, glideOrigin, glideLookAt);
        final AccelerationFunction accelerationFunction = tuner.accelerationFunction();
        
        final QuadricBezierPath path = quadricBezierPath;
        path.setParams(glideOrigin, glideDest, accelerationFunction, arcHeights, controlPoints);
        final DefaultGlide arcGlide = this.arcGlide;
        arcGlide.clear();
        arcGlide.usePrefetching(usePrefetching);
        arcGlide.setPath(path);
        arcGlide.setStartTimeToNow();
        arcGlide.setDuration(duration);
        arcGlide.setHasDeceleratingFinish(deceleratingFinish);
        arcGlide.setIgnoresHT(true);
        MapsLog.info(TAG, "Arc Glide To Reveal: origin", glideOrigin, "dest", glideDest, "duration", duration);
        return arcGlide;
    }
    

    /**
     * Return a Rotary Deceleration Glide. The position is not translated during this glide; only the roll is
     * eased from rollStart to rollTarget.
     * @param velocity rotation velocity
     * @param rollStart roll at the start of the glide
     * @param rollTarget roll at the end of the glide
     * @return the rotary glide
     */
    public DefaultGlide getRotaryDecelerationGlide(final double velocity, final double rollStart, final double rollTarget) {
        // Fixed at 1000 ms whatever the velocity.
        final int rotateGlideAnimationDuration = GlideAbsoluteDurationMs;

        final DefaultGlide rotaryGlide = this.rotaryGlide;
        rotaryGlide.clear();
        // The path is left as last set; the roll change is what this glide animates.
        rotaryGlide.setPath(linearPath);
        rotaryGlide.setStartTimeToNow();
        rotaryGlide.setDuration(rotateGlideAnimationDuration);
        rotaryGlide.setHasTranslation(false);
        rotaryGlide.setRoll(rollStart, rollTarget);
        rotaryGlide.setRollEasing(powerDecelerationFunction);
        rotaryGlide.setIgnoresHT(false);
        MapsLog.info(TAG, "Rotary Deceleration Glide: start roll", rollStart, "end roll", rollTarget, "duration", rotateGlideAnimationDuration);
        return rotaryGlide;
    }
    
    /**
     * Glide along a zoom arc from the given position.
     * @param position
     * @param zoomForward
     * @param zoomMag
     * @param zoomIn
     * @return the zoom glide
     */
    public DefaultGlide getZoomGlide(final Vector3d position, final Vector3d zoomForward, final double zoomMag, boolean zoomIn) {
        // The coordinates are copied into the pool's own vector, so zoomArc does not hold the
        // caller's position.
        zoomGlideOrigin.set(position.x, position.y, position.z);
        zoomArc.reset(zoomGlideOrigin, zoomForward, zoomMag, zoomIn);

        final DefaultGlide zoomGlide = this.zoomGlide;
        zoomGlide.clear();
        zoomGlide.setPath(zoomArc);
        zoomGlide.setStartTimeToNow();
        zoomGlide.setDuration(GlidePool.GlideAbsoluteDurationMs);
        zoomGlide.setIgnoresHT(false);

        return zoomGlide;
    }
    
    /**
     * Deliver a decelerating glide that will incorporate any tilt and/or roll glides (also decelerated) as part of the translation.
     * This uses a start time to simulate extended velocity glide.
     * 
     * @param lastFramePosition Origin of camera position
     * @param startTimeMs start time of the glide
     * @param velocityWorld velocity in world coordinates
     * @param isPanGlide true for the shorter pan duration
     * @return a velocity-based glide for the input values
     */
    @ThreadSafe
    public DefaultGlide getVelocityGlide(final Vector3d lastFramePosition, final long startTimeMs, final Vector3d velocityWorld, final boolean isPanGlide) {
        velocityGlideOrigin.set(lastFramePosition.x, lastFramePosition.y, lastFramePosition.z);
        // Example: multiplier 1.5 turns (10, 0, 0) into (15, 0, 0).
        final Vector3d newVelocity = velocityWorld.multiply(touchSwipeGlideStrengthMultiplier);
        decelerationArc.reset(velocityGlideOrigin, newVelocity);

        final DefaultGlide velocityGlide = this.velocityGlide;
        velocityGlide.clear();
        velocityGlide.setPath(decelerationArc);
        // Uses the caller's start time instead of now, as the method doc describes.
        velocityGlide.setStartTime(startTimeMs);
        velocityGlide.setIgnoresHT(false);
        
        // rather than config a bunch of properties, just hard code two durations
        final int glideDynamicDuration;
        // Pan glides get 750 ms; all others get 1000 ms.
        if (isPanGlide) {
            glideDynamicDuration = GlideRelativeDurationMs;
        } else {
            glideDynamicDuration = GlideAbsoluteDurationMs;
        }
        velocityGlide.setDuration(glideDynamicDuration);
        // Only the easings are set; no start or target tilt and roll are given here.
        velocityGlide.setTiltEasing(powerDecelerationFunction);
        velocityGlide.setRollEasing(powerDecelerationFunction);

        return velocityGlide;
    }

    /**
     * Provides a glide for rotation, without translation. 
     * @param durationMs number of milliseconds to complete rotation
     * @return the rotation glide
     */
    public DefaultGlide getRotationGlide(final int durationMs) {
        // Same object as the rotary deceleration glide, so this reconfigures any such glide
        // already handed out.
        final DefaultGlide rotationGlide = this.rotaryGlide;
        rotationGlide.clear();
        rotationGlide.setPath(linearPath);
        rotationGlide.setStartTimeToNow();
        rotationGlide.setDuration(durationMs);
        rotationGlide.setHasTranslation(false);
        rotationGlide.setIgnoresHT(false);

        return rotationGlide;
    }

    public TunedCubicBezierAccelerationFunction getTunedCubicEasingFunction() {
        return tunedCubicEasingFunction;
    }
    
    /**
     * Shared instance; its ease-in state is common to every caller.
     */
    public EaseInEaseOutAccelerationFunction getTunedEasingFunction() {
        return tunedEasingFunction;
    }

}
