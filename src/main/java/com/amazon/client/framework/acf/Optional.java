package com.amazon.client.framework.acf;

import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Looks up a component that may be absent, returning null instead of throwing as {@link Required}
 * does.
 */
public final class Optional {

    private Optional() {}

    /**
     * Gets the component of the given type from the context.
     *
     * @return the component, or null if there is none or the context is null.
     * @see #from(Context, String, Class)
     */
    public static <T> T from(final Context context, final Class<T> type) {
        return from(context, ServiceRegistryUtil.getName(type), type);
    }

    /**
     * Gets the component registered under the name from the context. A context that does not hold
     * it, such as a broadcast receiver's, is backed by the application context; a context that is
     * itself (or wraps) an instance of the type, such as a plain activity, gives that instance.
     *
     * @return the component, or null if there is none, it is of another type, or the context is
     *         null.
     */
    public static <T> T from(final Context context, final String name, final Class<T> type) {
        if (context == null) {
            return null;
        }
        Object component = context.getSystemService(name);
        if (component == null) {
            final Context applicationContext = context.getApplicationContext();
            if (applicationContext != null && applicationContext != context) {
                component = applicationContext.getSystemService(name);
            }
        }
        Context wrapped = context;
        while (component == null && wrapped != null) {
            if (type.isInstance(wrapped)) {
                component = wrapped;
            } else {
                wrapped = wrapped instanceof ContextWrapper
                        ? ((ContextWrapper) wrapped).getBaseContext() : null;
            }
        }
        return type.isInstance(component) ? type.cast(component) : null;
    }

    /**
     * Gets the component of the given type from the activity the fragment is attached to.
     *
     * @return the component, or null if there is none or the fragment is not attached.
     */
    public static <T> T from(final Fragment fragment, final Class<T> type) {
        return fragment == null ? null : from(fragment.getActivity(), type);
    }
}
