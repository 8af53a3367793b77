package com.amazon.geo.client.renderer.interactivity.effects;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.annotations.NativeAccess;
import com.amazon.geo.client.renderer.MapRendererQueue;

/**
 * Base class for activation/deactivation of predetermined fragment shader effects on the native
 * renderer.
 */
public abstract class FragmentEffect {
    /**
     * Effect States.
     */
    public enum EffectState {
        OFF,
        TRANSITIONING_IN,
        ON,
        TRANSITIONING_OUT
    }

    @NativeAccess
    private long mNativeEffect = -1;

    /**
     * The native state is returned as an index into this array, so the native order must match
     * OFF, TRANSITIONING_IN, ON, TRANSITIONING_OUT. An index outside 0 to 3 throws.
     */
    private final EffectState[] effectStates = EffectState.values();

    private final MapRendererQueue mRendererQueue;

    /**
     * Base constructor for fragment effects. The native peer is built on first activation.
     * 
     * @param renderer {@link MapRendererQueue} the queue for the renderer.
     */
    public FragmentEffect(final MapRendererQueue renderer) {
        mRendererQueue = renderer;
    }

    /**
     * Return the effect's current state.
     *
     * @return EffectState The effect's state value.
     */
    @ThreadRestricted("Renderer")
    public EffectState getEffectState() {
        if (mNativeEffect == -1) {
            return EffectState.OFF;
        }

        return this.effectStates[this.getEffectStatePeer()];
    }
    
    public long getPeer() {
        return mNativeEffect;
    }

    /**
     * Build the effect peer, or re-activate if it already exists.
     */
    @ThreadRestricted("Renderer")
    public void activate() {
        if (mNativeEffect == -1) {
            mNativeEffect = this.build();
        }

        this.activatePeer();
    }

    /**
     * Deactivate this effect.
     */
    @ThreadRestricted("Renderer")
    public void deactivate() {
        this.deactivatePeer();
    }

    /**
     * Builds native effect peer.
     * 
     * @return long Native effect handle.
     */
    protected abstract long build();

    @Override
    protected void finalize() throws Throwable {
        // finalize runs on the finalizer thread, while peer calls are restricted to the renderer
        // thread, so the check and deactivation are queued there. The Runnable keeps this object
        // reachable until the task runs.
        mRendererQueue.queueTask(new Runnable() {
            
            @Override
            public void run() {
                // Only deactivate the effect if it is currently on.
                if (mNativeEffect != -1 && FragmentEffect.this.getEffectState() == EffectState.ON) {
                    FragmentEffect.this.deactivate();
                }
            }
        });
    }
    
    @ThreadRestricted("Renderer")
    private native void activatePeer();

    @ThreadRestricted("Renderer")
    private native void deactivatePeer();

    private native int getEffectStatePeer();
}
