package com.amazon.client.framework.acf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * An implementation of a context that allows registration of named components.
 * Often the component being registered is a system service, in which case it
 * methods should be synchronized to enable cross-thread notification of
 * state.
 *
 */
public class ComponentisedContext extends ContextWrapper {

    /**
     * The system-service registry for this context wrapper.
     */
    private ServiceRegistry mServiceRegistry;

    /**
     * Creates a new component context that will return registered components
     * or delegate to a standard context.
     * @param context the base context that will return common application
     *                and context method calls.
     */
    public ComponentisedContext(Context context) {
        // The default registry registers itself, so this context always answers for the
        // ServiceRegistry name.
        this(context, new ComponentServiceRegistry());
    }

    /**
     * Creates a new component context with a custom {@link ServiceRegistry}
     * implementation.
     * @param context         the context that should be returned by getBaseContext()
     *                        method calls.
     * @param serviceRegistry the service registery to use.
     */
    public ComponentisedContext(Context context, ServiceRegistry serviceRegistry) {
        super(context);
        mServiceRegistry = serviceRegistry;
    }

    /**
     * Creates a new ComponentisedContext using the context as a base (for
     * non-existent system services) that returns the specific activity
     * instance when the ACF framework requests it using
     * {@link ServiceRegistryUtil}.
     * @param context  the context to use as the delegate (see
     *                 {@link ContextWrapper#ContextWrapper(Context)})
     * @param activity the activity instance to satisfy requests for the
     *                 context's actual activity instance.
     * @return the new ComponentisedContext instance that delegates to the
     *         given context.
     */
    public static ComponentisedContext wrapWithActivity(Context context, Activity activity) {
        ComponentisedContext ctx = new ComponentisedContext(context);
        // The activity goes into this context's own fresh registry, so Required.from(ctx,
        // Activity.class) returns it without touching the base context.
        ServiceRegistryUtil.register(ctx.mServiceRegistry, Activity.class, activity);
        return ctx;
    }

    /**
     * Lookup order is registry, then base context, then application context; the first non-null
     * result wins, and a registered component shadows a system service of the same name.
     */
    @Override
    public Object getSystemService(String name) {
        // First we try to see if we can get the service from the local service
        // registry.
        Object result = null;
        // The registry may be null when one was passed to the two-argument constructor; lookup
        // then goes straight to the contexts.
        if (mServiceRegistry != null) {
            result = mServiceRegistry.getService(name);
        }

        // Now, if a result isn't found, we try to get it from the base context
        // if one exists or the application context otherwise.  This is the
        // default behavior of a ComponentisedContext.  If this behavior is not
        // desirable for a particular instance, it is recommended that the
        // instance extends ComponentisedContext rather than use it directly.
        Context baseContext = getBaseContext();
        // super.getSystemService delegates to the base context, so it is only called when one is
        // set.
        if (result == null && baseContext != null) {
            try {
                result = super.getSystemService(name);
            } catch (UnsupportedOperationException e) {
                // Intentionally ignored.  See ContextWrapper#getSystemService.
            }
        }
        try {
            // Consulted even when the base context answered null, so a service unknown to the base
            // context can still come from the application.
            if (result == null && getApplicationContext() != null) {
                result = getApplicationContext().getSystemService(name);
            }
        } catch (UnsupportedOperationException e) {
            // Intentionally ignored.  See ContextWrapper#getApplicationContext.
        }

        return result;
    }
}
