// Stand-in for the native renderer library "polaris" behind FragmentEffect.
package com.amazon.geo.stubs.polaris;

import com.amazon.geo.client.renderer.interactivity.effects.FragmentEffect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native renderer library "polaris" behind {@link FragmentEffect}: an effect is
 * ON once activated and OFF once deactivated, with no transition in between.
 */
@Implements(FragmentEffect.class)
public class ShadowFragmentEffect {

    private volatile FragmentEffect.EffectState mState = FragmentEffect.EffectState.OFF;

    @Implementation
    protected void activatePeer() {
        mState = FragmentEffect.EffectState.ON;
    }

    @Implementation
    protected void deactivatePeer() {
        mState = FragmentEffect.EffectState.OFF;
    }

    @Implementation
    protected int getEffectStatePeer() {
        return mState.ordinal();
    }
}
