package com.amazon.geo.client.renderer.motion;

import com.amazon.geo.client.renderer.math.Vector3d;

/**
 * Shapes an arc glide from its distance: the heights of the arc, the Bezier control points, the
 * duration and the easing.
 */
public interface ArcGlideTuner {

    /**
     * Writes the arc's heights at its start, middle and end into outParam[0..2].
     */
    void arcHeightsForDistance(double distance, Vector3d origin, Vector3d destination, double[] outParam);

    /**
     * Writes the arc's control point fractions into outParam[0..2].
     */
    void controlPointsForDistance(double distance, Vector3d origin, Vector3d destination, double[] outParam);

    /**
     * @return the glide's duration in milliseconds
     */
    int durationForDistance(double distance, Vector3d origin, Vector3d destination);

    AccelerationFunction accelerationFunction();
}
