/*
 * Builds a stepped camera path that advances by a shrinking share of the velocity on each step.
 * The constructor precomputes linear weights falling from 1 to 0, and reset fills the points from
 * a start position, so one instance can be refilled for a new start and velocity.
 */
package com.amazon.geo.client.renderer.motion;

import com.amazon.geo.client.renderer.math.Vector3d;

/**
 * Camera arc that eases out from an initial velocity until it comes to rest.
 */
public class DecelerationArc extends SteppedCameraArc {
    /**
     * Held by each instance. The constructor writes entries 0 to numSteps.
     */
    private final double[] tValues = new double[1000];

    public DecelerationArc(Vector3d startingPosition,
                           Vector3d velocity,
                           int stepsPrecision) {
        numSteps = stepsPrecision;
        // Precondition: numSteps below 1000, since the loop writes tValues[numSteps].
        assert(numSteps < 1000);
        points = pointsCached;
        for (int i = 0; i <= numSteps; ++i) {
            // With numSteps 4 the weights are 1.0, 0.75, 0.5, 0.25, 0.0; numSteps 0 divides 0 by
            // 0.0f and gives NaN.
            tValues[i] = 1.0f - (i / (float) numSteps);
        }
        reset(startingPosition, velocity);
    }

    public void reset(Vector3d startingPosition, Vector3d velocity) {
        currentStep = 0;

        double current_x = startingPosition.x;
        double current_y = startingPosition.y;
        double current_z = startingPosition.z;

        for (int i = 0; i <= numSteps; ++i) {
            final double t = tValues[i];
            // Positions accumulate, so with 4 steps and velocity x of 8 the x moves by 8, 6, 4, 2,
            // 0; point 0 is already one full velocity step past the start.
            current_x = current_x + t * velocity.x;
            current_y = current_y + t * velocity.y;
            current_z = current_z + t * velocity.z;
            points[i][0] = current_x;
            points[i][1] = current_y;
            points[i][2] = current_z;
        }
    }
}
