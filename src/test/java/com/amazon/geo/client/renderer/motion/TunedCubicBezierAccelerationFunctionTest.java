package com.amazon.geo.client.renderer.motion;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TunedCubicBezierAccelerationFunctionTest {

    @Test
    public void followsTheCubicBezierEasingCurve() {
        // CSS "ease" is cubic-bezier(0.25, 0.1, 0.25, 1): half the time covers about 80 %.
        final AccelerationFunction ease = new TunedCubicBezierAccelerationFunction(0.25f, 0.1f, 0.25f, 1f);
        assertEquals(0, ease.getTForFloat(0), 0);
        assertEquals(0.8024, ease.getTForFloat(0.5f), 1e-3);
        assertEquals(1, ease.getTForFloat(1), 0);
        // With the control points on the diagonal the curve is linear.
        assertEquals(0.3, new TunedCubicBezierAccelerationFunction(0.3f, 0.3f, 0.7f, 0.7f).getTForFloat(0.3f), 1e-4);
    }
}
