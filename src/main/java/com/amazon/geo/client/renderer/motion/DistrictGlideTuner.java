/*
 * Derives glide parameters in three distance bands: up to 100, above 100 up to 200, and above 200.
 * Only the longest band's duration depends on the endpoints; arc heights add a tenth of the
 * endpoint distance in every band, and the control points switch at 100.
 */
package com.amazon.geo.client.renderer.motion;

import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.renderer.math.Vector3d;

@Immutable
public class DistrictGlideTuner implements ArcGlideTuner {
    @Override
    public int durationForDistance(double distance, Vector3d origin, Vector3d destination) {
        final int duration;
        if (distance > 200) {
            final double cameraDistance = destination.distance(origin);
            // Three times the endpoint distance, clamped to 500 to 2500: endpoints 400 apart give
            // 1200, 100 apart give 500, 1000 apart give 2500.
            duration = (int) Math.max(500d, Math.min(2500d, 3 * cameraDistance));
        } else if (distance > 100) {
            duration = 1500;
        } else {
            duration = 850;
        }
        return duration;
    }

    @Override
    public AccelerationFunction accelerationFunction() {
        return EaseOutAccelerationFunction.instance();
    }

    @Override
    public void arcHeightsForDistance(double distance, Vector3d origin,  Vector3d destination, double[] outParam) {
        final double base = origin.distance(destination) / 10;
        if (distance > 200) {
            // Z values, for the start, middle, end
            outParam[0] = base + 600;
            outParam[1] = base + 550;
            outParam[2] = base + 600;
        } else if (distance > 100) {
            outParam[2] = outParam[1] = outParam[0] = base + 100;
        } else {
            outParam[2] = outParam[1] = outParam[0] = base;
        }
    }

    @Override
    public void controlPointsForDistance(double distance, Vector3d origin,  Vector3d destination, double[] outParam) {
        if (distance > 100) {
            outParam[0] = 0.0;
            outParam[1] = 0.9f;
            outParam[2] = 1.1f;
        } else {
            outParam[0] = 0.0;
            outParam[1] = 0.8f;
            outParam[2] = 0.9f;
        }
    }
}
