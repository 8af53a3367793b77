package com.amazon.geo.client.renderer.motion;

import com.amazon.geo.client.maps.annotations.Immutable;

/**
 * A cubic Bezier easing through (0,0) and (1,1) with the control points (x1,y1) and (x2,y2), as
 * CSS's cubic-bezier() timing function: the elapsed fraction is the curve's x, the result its y.
 */
@Immutable
public class TunedCubicBezierAccelerationFunction implements AccelerationFunction {

    private static final int NEWTON_ITERATIONS = 8;
    private static final double EPSILON = 1e-6;

    private final double mX1;
    private final double mY1;
    private final double mX2;
    private final double mY2;

    public TunedCubicBezierAccelerationFunction(final float x1, final float y1, final float x2, final float y2) {
        mX1 = x1;
        mY1 = y1;
        mX2 = x2;
        mY2 = y2;
    }

    /**
     * One coordinate of the curve at parameter s, given that coordinate of both control points.
     */
    private static double bezier(final double s, final double p1, final double p2) {
        final double inv = 1 - s;
        return 3 * inv * inv * s * p1 + 3 * inv * s * s * p2 + s * s * s;
    }

    private static double bezierSlope(final double s, final double p1, final double p2) {
        final double inv = 1 - s;
        return 3 * inv * inv * p1 + 6 * inv * s * (p2 - p1) + 3 * s * s * (1 - p2);
    }

    @Override
    public float getTForFloat(final float floatValue) {
        if (floatValue <= 0) {
            return 0;
        }
        if (floatValue >= 1) {
            return 1;
        }
        // Find s with x(s) = floatValue: Newton steps first, bisection when the slope is flat.
        double s = floatValue;
        for (int i = 0; i < NEWTON_ITERATIONS; i++) {
            final double error = bezier(s, mX1, mX2) - floatValue;
            if (Math.abs(error) < EPSILON) {
                return (float) bezier(s, mY1, mY2);
            }
            final double slope = bezierSlope(s, mX1, mX2);
            if (Math.abs(slope) < EPSILON) {
                break;
            }
            s -= error / slope;
        }
        double low = 0;
        double high = 1;
        s = floatValue;
        while (high - low > EPSILON) {
            if (bezier(s, mX1, mX2) < floatValue) {
                low = s;
            } else {
                high = s;
            }
            s = (low + high) / 2;
        }
        return (float) bezier(s, mY1, mY2);
    }
}
