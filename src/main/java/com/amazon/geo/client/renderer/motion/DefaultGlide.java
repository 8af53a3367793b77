/*
 * Drives one camera glide by elapsed clock time: each update turns the time since startTime into a
 * fraction of duration and, for each enabled channel, sets tilt, roll and position from it. Tilt
 * and roll interpolate between their start and end values, optionally through an easing function,
 * and position comes from the CameraArc. When the fraction reaches 1, snapToFinish writes the end
 * values and update returns true. While moving, successive path points yield a velocity that
 * finish can hand to the camera for a deceleration glide. Path, duration and start time must be
 * set before updates; clear resets flags, easings and velocity state but not those three.
 */
package com.amazon.geo.client.renderer.motion;

import android.os.SystemClock;

import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.math.Maths;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.prefetch.MapPrefetcher;

/**
 * Defines the timing behavior for a glide. This class initializes the map
 * camera so it reflects the state of the glide for the provided value of
 * "percent complete".
 *
 */

public class DefaultGlide implements Glide {
    private static final String TAG = MapsLog.getTag(DefaultGlide.class);
    private static final boolean DEBUG = false;

    private CameraArc path;

    private int duration;

    private long startTime;

    private double startTilt;

    private double endTilt;

    private double startRoll;

    private double endRoll;

    private boolean hasRoll;

    private boolean hasTilt;

    private boolean hasTranslation;
    /**
     * Not touched by clear, so a value set on a reused instance carries over.
     */
    private boolean snapToFinishIfInterrupted;

    // interruptable parameters
    private boolean interruptible;
    /**
     * Fraction of completion after which the glide counts as interruptible even when interruptible
     * is false; 0 after clear.
     */
    private double uninterruptibleExpiration;

    private boolean hasDeceleratingFinish;

    private final Vector3d velocity = new Vector3d();

    private boolean usePrefetching;

    private AccelerationFunction rollEasing;

    private AccelerationFunction tiltEasing;

    // Info useful for debugging
    private double tiltSlerp;
    private double rollSlerp;

    /**
     * The previous sample is used to derive velocity. clear() discards it.
     */
    private double[] lastPoint;
    /**
     * Elapsed milliseconds of the previous sample, paired with lastPoint in the velocity division.
     */
    private long lastTime;

    /**
     * HT-management: whether this glide ignores HT changes; true by default.
     */
    private boolean ignoresHT;

    public DefaultGlide() {
        // Starting from clear gives translation on, interruptible, ignoring HT, no tilt or roll
        // and no prefetching.
        clear();
    }

    @Override
    public void start(MapCamera camera) {
        if (usePrefetching) {
            MapPrefetcher mapPrefetcher = camera.getMapPrefetcher();
            // Prefetches at the glide destination with the tilt and roll the glide ends at, using
            // the camera's current value for any channel the glide leaves unchanged.
            final float tiltToUse = (float) (hasTilt ? endTilt : camera.getPitchClassical());
            final float rollToUse = (float) (hasRoll ? endRoll : camera.getRoll());
            mapPrefetcher.prefetchLocation(camera, camera.getGlideDestination(),
                    tiltToUse, rollToUse, MapPrefetcher.PrefetchPriority.High);
        }
    }

    @Override
    public boolean update(MapCamera camera) {
        // Example: duration 1000 with 250 ms elapsed gives 0.25. The fraction is not clamped, so a
        // late frame past 1 goes straight to snapToFinish; a zero duration gives infinity or NaN,
        // and both fail the test below and snap.
        final float percent = getPercentageComplete();
        if (percent < 1.0f) {
            // Tilt and roll are written before position, so the arc's updateForT receives the
            // camera with this frame's tilt and roll already set.
            updateTilt(camera, percent);
            updateRoll(camera, percent);
            updatePosition(camera, percent);
            return false;
        }
        snapToFinish(camera);
        return true;
    }

    @Override
    public void finish(MapCamera camera) {
        if (hasDeceleratingFinish) {
            // Uses the velocity from the last pair of samples with a positive time gap, or the
            // value clear left when no such pair occurred.
            camera.startDecelerationGlide(velocity);
        }
    }

    @Override
    public boolean isInterruptible() {
        // Example: after setUninterruptibleWithExpiration(0.8) this stays false until more than
        // 80% of the duration has elapsed.
        return interruptible || getPercentageComplete() > uninterruptibleExpiration;
    }

    @Override
    public void interrupt(MapCamera camera) {
       // Without snapping, the camera stays wherever the last update left it.
       if (snapToFinishIfInterrupted) {
          snapToFinish(camera);
       }
    }

    @Override
    public void usePrefetching(boolean usePrefetching) {
        this.usePrefetching = usePrefetching;
    }

    @Override
    public boolean isPrefetching() {
        return usePrefetching;
    }

    @Override
    public void translate(double offsetX, double offsetY) {
       path.translate(offsetX, offsetY);
    }

    public void clear() {
        hasTranslation = true;
        hasRoll = false;
        hasTilt = false;
        hasDeceleratingFinish = false;
        velocity.clear();
        lastPoint = null;
        rollEasing = null;
        tiltEasing = null;
        uninterruptibleExpiration = 0.0;
        interruptible = true;
        usePrefetching = false;
        ignoresHT = true;
    }

    private void updateTilt(MapCamera camera, float percent) {
        if (hasTilt) {
            if (tiltEasing != null) {
                tiltSlerp = Maths.interpolate(tiltEasing.getTForFloat(percent), 0.0, 1.0, startTilt,
                        endTilt);
            } else {
                tiltSlerp = Maths.interpolate(percent, 0.0, 1.0, startTilt, endTilt);
            }
            camera.setPitchClassical(tiltSlerp);
        }
    }

    private void updateRoll(MapCamera camera, float percent) {
        if (hasRoll) {
            if (rollEasing != null) {
                rollSlerp = Maths.interpolate(rollEasing.getTForFloat(percent), 0.0, 1.0,
                        startRoll, endRoll);
            } else {
                rollSlerp = Maths.interpolate(percent, 0.0, 1.0, startRoll, endRoll);
            }
            if (hasTranslation) {
                camera.setRoll(rollSlerp);
            } else {
                camera.orbitByRadians(rollSlerp - camera.getRoll());
            }
        }
    }

    private void updatePosition(MapCamera camera, float percent) {
        if (hasTranslation) {
            final double[] point = path.updateForT(percent, camera);
            final long timeNow = getTimeSinceStart();
            final long timeDiff = timeNow - lastTime;
            // The first sample and samples within the same millisecond leave velocity unchanged;
            // the result is in position units per millisecond.
            if (timeDiff > 0 && point != null && lastPoint != null) {
                velocity.x = (point[0] - lastPoint[0]) / (double)timeDiff;
                velocity.y = (point[1] - lastPoint[1]) / (double)timeDiff;
                velocity.z = (point[2] - lastPoint[2]) / (double)timeDiff;
            }

            // Replaced even when timeDiff is 0, so the next velocity measures only the latest
            // step.
            lastPoint = point;
            lastTime = timeNow;

            camera.setPosition(point[0], point[1], point[2]);
        }
    }

    private void snapToFinish(MapCamera camera) {
        if (hasTilt) {
            camera.setPitchClassical(endTilt);
        }
        if (hasRoll) {
            camera.setRoll(endRoll);
        }
        if (hasTranslation) {
            // The end position is read from the arc at t = 1 rather than reused from the last
            // update, whose fraction was below 1.
            final double[] finalPosition = path.updateForT(1.0, camera);
            camera.setPosition(finalPosition[0], finalPosition[1], finalPosition[2]);
        }
    }

    public void setHasTranslation(boolean hasTranslation) {
        this.hasTranslation = hasTranslation;
    }

    public void setPath(CameraArc path) {
        this.path = path;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStartTimeToNow() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTilt(double startTilt, double endTilt) {
        this.hasTilt = true;
        this.startTilt = startTilt;
        this.endTilt = endTilt;
    }

    public void setRoll(double startRoll, double endRoll) {
        // Java's % keeps the dividend's sign, so any whole-turn difference, such as start 0 and
        // end 2π, gives 0 and disables roll, while end 3π leaves π and enables it.
        double modRoll = (endRoll - startRoll) % (2 * Math.PI);
        this.hasRoll = (modRoll != 0.0);
        this.startRoll = startRoll;
        this.endRoll = endRoll;
    }

    public void setEndRoll(double endRoll) {
        // Changes only the target; hasRoll and startRoll stay as setRoll left them, so this has no
        // effect unless roll is already enabled.
        this.endRoll = endRoll;
    }

    public void setRollEasing(AccelerationFunction rollEasing) {
        this.rollEasing = rollEasing;
    }

    public void setTiltEasing(AccelerationFunction tiltEasing) {
        this.tiltEasing = tiltEasing;
    }

    private long getTimeSinceStart() {
        // elapsedRealtime counts milliseconds since boot, so startTime must come from the same
        // clock, as setStartTimeToNow provides.
        return SystemClock.elapsedRealtime() - startTime;
    }

    // Returns 0.0 f if we've just started and 1.0 if we're finished.
    // Throughout the middle portion this moves at a linear rate.
    private float getPercentageComplete() {
        final long elapsedTime = getTimeSinceStart();
        return (float) elapsedTime / duration;
    }

    public void setUninterruptibleWithExpiration(double expirationAsPercentage) {
        this.interruptible = false;
        // Leaves interruption to the percentage check in isInterruptible.
        this.uninterruptibleExpiration = expirationAsPercentage;
    }

    public void setHasDeceleratingFinish(boolean hasDeceleratingFinish) {
        this.hasDeceleratingFinish = hasDeceleratingFinish;
    }

    public void setSnapToFinishIfInterrupted(boolean snapToFinishIfInterrupted) {
       this.snapToFinishIfInterrupted = snapToFinishIfInterrupted;
    }

    @Override
    public boolean ignoresHT() {
        return ignoresHT;
    }

    public void setIgnoresHT(boolean ignoresHT) {
        this.ignoresHT = ignoresHT;
    }
}
