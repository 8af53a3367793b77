package com.amazon.geo.client.renderer.math;

import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.MathUtils;

/**
 * An Exponential Moving Average (EMA) abstraction, with some extensions
 */
public class ExponentialMovingAverage {
    private static final String TAG = MapsLog.getTag(ExponentialMovingAverage.class);

    // this can be thought of as an instantaneous rate of change: new entries are introduced
    // with this weight
    private float mAlpha;

    // current value
    private float mAccumulator;
    private float mDefaultValue;
    /**
     * Running mean of up to mMaxSettlementFrames settled values. It is reseeded from the
     * accumulator whenever mNumSettlementFrames drops to 0.
     */
    private float mSettlementValue;

    private float mPenetrationPercentage;
    private float mToleranceSettle;
    /**
     * Goes up by one per frame inside tolerance, capped at mMaxSettlementFrames. Goes down by one
     * per frame outside tolerance, never below 0.
     */
    private int mNumSettlementFrames;
    private int mMaxSettlementFrames;

    /**
     * Create a new EMA with selectable time-to-max and a certain level
     * of sensitivity towards the end of the asymptotic curve.
     * 
     * @param penetrationPercentage - a value 0 - 1, which depicts the
     *        "distance" from the default value at which the calculations
     *        are minimally sensitive.
     * @param numSteps - the time in frames that it takes to "converge"
     *        (reach the penetrationPercentage threshold)
     * 
     * @param defaultValue - starting value for the EMA, and the value added by addDefaultDataPoint()
     * @param tolerance - the largest distance between the accumulator and the settlement value
     *        for which a new data point still counts as settled
     * @param maxToleranceFrames - the cap on the number of settlement frames that are averaged
     *        into the settlement value
     */
    public ExponentialMovingAverage(float penetrationPercentage, float numSteps,
            float defaultValue, float tolerance, int maxToleranceFrames) {
        mDefaultValue = defaultValue;
        mAccumulator = defaultValue;

        mPenetrationPercentage = penetrationPercentage;
        mAlpha = getAlphaRequired(penetrationPercentage, numSteps);
        assert (mAlpha > 0.0f);
        assert (mAlpha < 1.0f);

        mToleranceSettle = tolerance;
        mNumSettlementFrames = 0;
        mMaxSettlementFrames = maxToleranceFrames;
    }

    /**
     * Solves (1 - alpha)^numSteps = 1 - penetrationPercentage. Example: 0.9 over 10 steps gives
     * alpha of about 0.206, and ten constant inputs close 90% of the gap. A percentage of 1 gives
     * alpha 1 and 0 gives alpha 0; the asserts reject both.
     */
    private float getAlphaRequired(float penetrationPercentage, float numSteps) {
        assert (numSteps > 0.0);
        return (float) (1.0 - Math.pow(1.0 - penetrationPercentage, 1.0 / numSteps));
    }

    /**
     * Introduce a new data point into the EMA.
     * 
     * @param newDataPoint - value that will influence the current tally
     * @param ifSettleUsePoint if true, when settlement of the accumulator occurs, the settlement
     *        value contributed and averaged is newDataPoint. if false, mAccumulator.
     */
    public void addDataPoint(float newDataPoint, boolean ifSettleUsePoint) {

    	// grab the accumulator before changing it, as we're going to want to average the
    	// contribution from it into our settlement value (if our settlement resets), to
    	// smooth the otherwise discontinuous switch
        float savedAccumulator = mAccumulator;

        // Moves the accumulator alpha of the way toward the new point. With alpha 0.2, accumulator
        // 0 and point 10, it becomes 2.
        mAccumulator = (mAlpha * newDataPoint) + ((1.0f - mAlpha) * mAccumulator);

        // if we're just starting out, supply an initial value for the settlement and reset
        // the frame count for the settlement averager.
        if (mNumSettlementFrames <= 0) {
            mSettlementValue = savedAccumulator;
            mNumSettlementFrames = 0;
        }

        boolean insideTolerance = Math.abs(mAccumulator - mSettlementValue) <= mToleranceSettle;
        
        // if we're within tolerance, increase the settlement frames by one
        if (insideTolerance) {
            if (mNumSettlementFrames < mMaxSettlementFrames) {
            	float f = (ifSettleUsePoint) ? newDataPoint : mAccumulator;
            	// Running mean over the settled frames. Example: settlement 2 after 3 frames, plus
            	// f = 6, gives (2 * 3 + 6) / 4 = 3. At the cap the value stays frozen while inside
            	// tolerance.
            	mSettlementValue = (mSettlementValue * mNumSettlementFrames + f * 1.0f) / (mNumSettlementFrames + 1);
            	mNumSettlementFrames++;
            }
        }
        
        // decrement the number of accumulated settlement frames
        else if (mNumSettlementFrames > 0) {
            mNumSettlementFrames--;
        }
    }

    /**
     * Introduce a new data point into the EMA.
     * 
     * @param newDataPoint
     * @param confidence - use to scale alpha lower
     * @param ifSettleUsePoint if true, when settlement of the accumulator occurs, the settlement
     *        value contributed and averaged is newDataPoint. if false, mAccumulator.
     */
    public void addDataPoint(float newDataPoint, float confidence, boolean ifSettleUsePoint) {
        float alphaSaved = mAlpha;
        // Scales alpha for this single call only, and mAlpha is restored afterwards. Confidence 0
        // leaves the accumulator unchanged.
        mAlpha *= confidence;
        addDataPoint(newDataPoint, ifSettleUsePoint);
        mAlpha = alphaSaved;
    }

    /**
     * Introduce the default value as a data point into the EMA accumulator, for frames
     * without any new data.
     */
    public void addDefaultDataPoint(boolean ifSettleUsePoint) {
        addDataPoint(mDefaultValue, ifSettleUsePoint);
    }

    /**
     * Get the total value as reflected by the rolling average.
     * 
     * @return current total
     */
    public float getValue() {
        return mAccumulator;
    }

    /**
     * Get the value with reduced sensitivity. Once the maximum number of settlement frames is
     * reached, this is the settlement value; otherwise the accumulator is lerped towards the
     * settlement value by the square of the settled fraction. Higher = more settled.
     * 
     * @return the lerped sensitivity
     */
    public float getValueSensitivity() {
    	// if 0 = utterly useless, 1 = fully reflects state
        float useness = (float)mNumSettlementFrames / (float)mMaxSettlementFrames;

        // if we've hit our threshold, return the settlement. otherwise, lerp towards it
        float f = (mNumSettlementFrames >= mMaxSettlementFrames) ?
        		mSettlementValue :
        			MathUtils.lerp(mAccumulator, mSettlementValue, useness * useness);
        
        // Example: with a max of 10 and 5 settled frames the weight is 0.25, so the result lies a
        // quarter of the way from the accumulator to the settlement value. A max of 0 always takes
        // the settlement branch.
        return f;
    }

    /**
     * Only alpha changes. The accumulator, settlement value and frame count carry over.
     */
    public void setNumSteps(float numSteps) {
        mAlpha = getAlphaRequired(mPenetrationPercentage, numSteps);
        assert (mAlpha > 0.0f);
        assert (mAlpha < 1.0f);
    }
}
