package com.amazon.geo.client.renderer.motion;

/**
 * Three-part easing over 300 steps. It is a power curve up to mInclineEnd, a straight line up to
 * mDeclineStart, then a log curve that ends at 1. instance() uses the constants; other instances
 * take their own values.
 */
public class EaseInEaseOutAccelerationFunction implements AccelerationFunction {
    // last value before EaseIn tapers into linear, as a fraction of the animation (25%)
    private static final float INCLINE_END = 0.25f;
    // first value after EaseOut starts tapering from linear, as a fraction of the animation (70%)
    private static final float EASE_IN_EASE_OUT_DECLINE_START = 0.7f;
    // step offset subtracted before taking the log in the EaseOut part
    private static final float EASE_IN_EASE_OUT_DECELERATION_SMOOTHNESS = 35.0f;
    private static final int NUM_STEPS = 300;

    private static EaseInEaseOutAccelerationFunction instance;

    private final float mInclineEnd;
    private final float mDeclineStart;
    private final float mDeclineSmoothness;

    private final float firstRampDownT;
    /**
     * Only the ease-in branch writes this and only the linear branch reads it. The linear part
     * therefore starts from 0 until a fraction below mInclineEnd has been evaluated on this
     * instance.
     */
    private float lastRampUpT;

    public static EaseInEaseOutAccelerationFunction instance() {
        if (instance == null) {
            instance = new EaseInEaseOutAccelerationFunction(INCLINE_END, EASE_IN_EASE_OUT_DECLINE_START, EASE_IN_EASE_OUT_DECELERATION_SMOOTHNESS);
        }
        return instance;
    }

    public EaseInEaseOutAccelerationFunction(final float inclineStop, final float declineStart, final float declineSmooth) {
        mInclineEnd = inclineStop;
        mDeclineStart = declineStart;
        mDeclineSmoothness = declineSmooth;

        // With the defaults, ceil(0.7 * 300) = 210 and firstRampDownT = ln(175) / ln(265) ≈ 0.926.
        // declineStart * 300 must exceed declineSmooth, or the log argument is not positive.
        final float firstRampDownStep = (float)Math.ceil(mDeclineStart * NUM_STEPS);
        // t value of the logarithmic decline at firstRampDownStep
        firstRampDownT = (float)Math.log(firstRampDownStep - mDeclineSmoothness) / (float)Math.log((float)NUM_STEPS - mDeclineSmoothness);
    }

    @Override
    public float getTForFloat(final float fraction) {
        // Clamped to at least 1, so fraction 0 gives a small positive t such as 1/300^e instead of
        // raising or logging zero.
        final float fracStep = (float)Math.max(fraction * NUM_STEPS, 1.0);
        float t = 0.0f;

        if (fraction < mInclineEnd) {
            // Equals (fracStep / 300)^e; at fraction 0.25 that is 0.25^e ≈ 0.023.
            t = (float)(Math.pow(fracStep, Math.E) / Math.pow(NUM_STEPS, Math.E));
            lastRampUpT = t;

        } else if (fraction < mDeclineStart) {
            // linear between the last ease-in T and the first ease-out T
            final float fr = (fraction - mInclineEnd) / (mDeclineStart - mInclineEnd);
            t = (firstRampDownT - lastRampUpT) * fr + lastRampUpT;
        } else {
            // logarithmic decline, reaching 1 at the last step
            t = (float)Math.log(fracStep - mDeclineSmoothness) / (float)Math.log((float)NUM_STEPS - mDeclineSmoothness);
        }

        return t;
    }
}
