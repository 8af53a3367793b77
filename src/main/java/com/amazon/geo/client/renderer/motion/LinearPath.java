package com.amazon.geo.client.renderer.motion;

import com.amazon.geo.client.renderer.math.Vector3d;

/**
 * Straight-line camera path whose points are spaced by an acceleration function.
 */
public class LinearPath extends SteppedCameraArc {
    /**
     * The direction of the camera glide 
     */
    private final Vector3d ray = new Vector3d();

    /**
     * partitions steps give partitions + 1 points. The assert only runs when assertions are
     * enabled.
     */
    public void setParams(final Vector3d start, final Vector3d destination, final int partitions, final AccelerationFunction accelerationFunction) {
        numSteps = partitions;
        assert (numSteps <= 1000);

        points = pointsCached;

        for (int i = 0; i <= partitions; i++) {   // <= since there is one more point than steps
            final double[] f = points[i];
            f[0]=0;
            f[1]=0;
            f[2]=0;
        }

        // Each step's T from the acceleration function is the fraction of the distance covered.
        destination.subtract(start, ray);
        ray.normalize();
        final double distance = destination.distance(start);
        for (int j = 0; j <= numSteps; j++) {
            // Example: with 300 steps, j 150 passes 0.5. A t of 0.4 on a distance of 100 puts the
            // point 40 along the ray.
            final double t = accelerationFunction.getTForFloat(((float)j)/numSteps);
            final double d = t * distance;      // Percent of duration -> percent of end.
            final double[] f = points[j];
            f[0] = start.x + d * ray.x;
            f[1] = start.y + d * ray.y;
            f[2] = start.z + d * ray.z;
        }
    }
}
