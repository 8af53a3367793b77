/*
 * Wraps an OptionalUIComponentController looked up from a context. Each register and unregister
 * call is guarded against a missing controller, a null component, and a component that is already
 * in, or not in, the registry.
 */
package com.amazon.geo.client.maps;

import android.content.Context;

import com.amazon.client.framework.acf.Optional;

/**
 * Convenience class for easy control of the OptionalUIComponentController
 *
 * e.g.
 *
 * private OptionalUIComponentUtil optionalUIComponentUtil;
 *
 * optionalUIComponentUtil = new OptionalUIComponentUtil(this);
 * optionalUIComponentUtil.registerOptionalUIComponenent(mFooOptionalUIComponent);
 *
 */
public class OptionalUIComponentUtil {
    private OptionalUIComponentController mOptionalController;

    public OptionalUIComponentUtil(Context context) {
        // The null checks in both methods treat a missing controller as a no-op rather than
        // failing.
        mOptionalController = Optional.from(context, OptionalUIComponentController.class);
    }

    public void registerOptionalUIComponenent(OptionalUIComponent ouic) {
        // Registers only components not yet registered, so calling this twice for the same
        // component registers it once.
        if (mOptionalController != null && ouic != null && !mOptionalController.isOptionalUIComponentRegistered(ouic)) {
            mOptionalController.registerOptionalUIComponent(ouic);
        }
    }

    public void unregisterOptionalUIComponenent(OptionalUIComponent ouic) {
        // Unregisters only components the controller reports as registered; unknown components are
        // ignored.
        if (mOptionalController != null && ouic != null && mOptionalController.isOptionalUIComponentRegistered(ouic)) {
            mOptionalController.unregisterOptionalUIComponent(ouic);
        }
    }
}
