package com.amazon.geo.client.renderer.motion;

import com.amazon.geo.client.maps.annotations.Immutable;

/**
 * An acceleration function defined such that its curve is linear until 1/4 of the way through
 * the duration, which leads into a logarithmic curve where t-->1 as the step-->300.
 */
@Immutable
public class EaseOutAccelerationFunction implements AccelerationFunction {

    private static EaseOutAccelerationFunction instance;
    private static final float EASE_OUT_DECLINE_START = 0.25f;
    private static final float EASE_OUT_DECELERATION_SMOOTHNESS = 15.0f;
    private static final int TOTAL_STEPS = 300;

    // We want to calculate the first ramp down point, as a T, then linearly interpolate from 0->that point.

    // Interpolate along the log(x) curve for the section after the linear arc.
    final float firstRampDownT = (float)(Math.log(((float)Math.ceil(.25 * TOTAL_STEPS) - EASE_OUT_DECELERATION_SMOOTHNESS)) / 
        Math.log(TOTAL_STEPS - EASE_OUT_DECELERATION_SMOOTHNESS));

    public static EaseOutAccelerationFunction instance() {
        if (instance == null) {
            instance = new EaseOutAccelerationFunction();
        }
        return instance;
    }

    private EaseOutAccelerationFunction() {
        super();
    }

    @Override
    public float getTForFloat(final float floatValue) {
        // Truncated to int. It is only used when floatValue is at least 0.25, so step is at least
        // 75 and the log argument stays positive.
        final int step = (int)(floatValue * TOTAL_STEPS);

        float t = 0f;
        if (floatValue < EASE_OUT_DECLINE_START) {
            final float fr = floatValue / EASE_OUT_DECLINE_START;
            // Straight line from 0 that meets the log curve: at 0.25 both give log(60) / log(285)
            // ≈ 0.72.
            t = fr * firstRampDownT;
        } else {
            // At floatValue 1, step 300 gives exactly 1.
            t = (float)(Math.log(step - EASE_OUT_DECELERATION_SMOOTHNESS) 
                / Math.log(TOTAL_STEPS - EASE_OUT_DECELERATION_SMOOTHNESS));
        }

        return t;
    }
}
