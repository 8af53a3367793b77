/*
 * Creates the handler for each activity's components. When a debug library exists and debug mode
 * is on, it asks that library for a debug handler, but it returns the handler made by the base
 * default factory.
 */
package com.amazon.geo.client.maps;

import android.app.Activity;

import com.amazon.client.framework.acf.activity.ActivityComponentHandler;
import com.amazon.client.framework.acf.activity.DefaultActivityComponentHandlerFactory;

public class MapsAppHandlerFactory extends DefaultActivityComponentHandlerFactory {

    public MapsAppHandlerFactory(final String name) {
        super(name);
    }

    @Override
    public ActivityComponentHandler createHandler(Activity activity) {
        boolean useDebugContext = false;
        ActivityComponentHandler handler = null;

        // getDebugLibrary can yield null, so the null test guards the debug call.
        final DebugLibrary debugLib = DebugUtils.getDebugLibrary(activity);
        // The debug handler is created but not used; the default handler is always returned.
        if (debugLib != null && DebugUtils.isDebug()) {
            debugLib.newDebugActivityComponentHandler(getName(), activity.getMainLooper());
        }

        if (!useDebugContext) {
            handler = super.createHandler(activity);
        }
        return handler;
    }
}
