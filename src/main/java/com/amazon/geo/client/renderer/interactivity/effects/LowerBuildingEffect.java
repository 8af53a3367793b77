package com.amazon.geo.client.renderer.interactivity.effects;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.renderer.MapRendererQueue;

/**
 * Fragment effect that delegates the lowering of 3D buildings to the native code.
 */
public class LowerBuildingEffect extends FragmentEffect {

    private double mHeightPercent;
    private double mTransitionDuration;

    /**
     * Constructs fragment effect for controlling the lowering of 3D buildings.
     * 
     * @param renderer The Map's render queue.
     * @param heightPercent Initial height percentage of the 3D Buildings.
     * @param transitionDuration Duration of the transition.
     */
    public LowerBuildingEffect(final MapRendererQueue renderer, final double heightPercent,
            final double transitionDuration) {
        super(renderer);
        setHeightPercent(heightPercent);
        setTransitionDuration(transitionDuration);
    }
    /**
     * The values are read only when the first activation builds the peer. Setter calls after that
     * do not change the existing peer.
     */
    @Override
    protected long build() {
        return buildNative(mHeightPercent, mTransitionDuration);
    }
    /**
     * Sets the height percent of the 3D buildings.
     * 
     * @param percent The height percent, clamped to the range [0, 1].
     */
    public void setHeightPercent(final double percent) {
        // Out-of-range input is clamped, e.g. 1.5 becomes 1 and -0.2 becomes 0. NaN passes through
        // both Math calls unchanged.
        mHeightPercent = Math.max(0, Math.min(1, percent));
    }
    /**
     * Sets the transition duration.
     * 
     * @param duration Duration of the transition, clamped to be non-negative.
     */
    public void setTransitionDuration(final double duration) {
        // Negative input becomes 0, e.g. -2 is stored as 0, and NaN passes through unchanged.
        mTransitionDuration = Math.max(0, duration);
    }
    @ThreadRestricted("Renderer")
    private native long buildNative(double heightPercent, double transitionDuration);
}
