/*
 * Activity-scoped registry of optional UI components and views. isOptionalUIComponentRegistered
 * lets callers check membership first, which OptionalUIComponentUtil does before each register and
 * unregister call.
 */
package com.amazon.geo.client.maps;

import android.view.View;

import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;

/**
 *
 * OptionalUIComponentController
 *
 * Registers/Unregisters OptionalUIComponents and Views.
 */
@RegisteredComponent("comp.activity.geo.OptionalUIComponentController")
public interface OptionalUIComponentController extends ActivityComponent {

    boolean isOptionalUIComponentRegistered(OptionalUIComponent ouic);

    void registerOptionalUIComponent(OptionalUIComponent ouic);

    void unregisterOptionalUIComponent(OptionalUIComponent ouic);

    void registerView(View v);

    void unregisterView(View v);
}
