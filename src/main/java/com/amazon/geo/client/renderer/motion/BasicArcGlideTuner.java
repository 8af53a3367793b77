/*
 * Derives arc glide parameters from a distance value: z offsets for the start, middle and end of
 * the arc, fixed control points, a duration and an acceleration function. Distance falls into
 * three bands, below 100, 100 up to below 200, and 200 or more, and each band scales the bounce
 * and the duration differently.
 */
package com.amazon.geo.client.renderer.motion;

import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.renderer.math.Vector3d;

/**
 * Changes duration and arc height based on distance traveled.
 */
@Immutable
public class BasicArcGlideTuner implements ArcGlideTuner {
    private final double mBaseBounce;
    private final double mBaseDuration;
    private final AccelerationFunction mAcceleration;
    private final boolean mModifyDurationByDistance;

    public BasicArcGlideTuner(double baseBounce, int baseDuration) {
        this(baseBounce, baseDuration, EaseOutAccelerationFunction.instance(), true);
    }

    public BasicArcGlideTuner(double baseBounce, int baseDuration, AccelerationFunction accelerationFunction, boolean modifyDurationByDistance) {
        mBaseBounce = baseBounce;
        mBaseDuration = baseDuration;
        mAcceleration = accelerationFunction;
        mModifyDurationByDistance = modifyDurationByDistance;
    }

    /**
     * With base bounce 10: distance 50 gives 10 * 0.5 = 5, distance 150 gives 10 * 3 = 30,
     * distance 300 gives 10 * 12 = 120; the factor jumps from about 1x to 2x at 100 and from about
     * 4x to 8x at 200.
     */
    private double bounceForDistance(double distance) {
        return distance < 100 ?
            mBaseBounce * (distance / 100) :
            distance < 200 ?
                mBaseBounce * (distance / 50) :
                mBaseBounce * (distance / 25);
    }

    @Override
    public void arcHeightsForDistance(double distance, Vector3d origin, Vector3d destination,
            double[] outParam) {
        final double bounce = bounceForDistance(distance);
        final double base = origin.distance(destination) / 10;
        // Z values, for the start, middle, end
        outParam[0] = base + bounce;
        outParam[1] = base;
        outParam[2] = base + bounce;
    }

    @Override
    public void controlPointsForDistance(double distance, Vector3d origin, Vector3d destination,
            double[] outParam) {
        // These values ignore distance and endpoints.
        outParam[0] = 0.0;
        outParam[1] = 0.9f;
        outParam[2] = 0.9f;
    }

    @Override
    public int durationForDistance(double distance, Vector3d origin, Vector3d destination) {
        // With base 1000: modification off gives 1000, distance 150 gives 2000, distance 250 gives
        // 2500; the middle band casts before doubling, the last band casts after multiplying by
        // 2.5.
        return !mModifyDurationByDistance ?
             (int) mBaseDuration :
             (distance < 100) ? (int) mBaseDuration :
            distance < 200 ? ((int) mBaseDuration) * 2 :
                (int) (mBaseDuration * 2.5);
    }

    @Override
    public AccelerationFunction accelerationFunction() {
        return mAcceleration;
    }
}
