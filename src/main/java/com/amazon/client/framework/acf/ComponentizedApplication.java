package com.amazon.client.framework.acf;

import android.app.Application;

/**
 * Application class that provides support for common ACF components that can
 * be associated with the application.  ACF components associated with this
 * class provides several notifications that a component can use to centralize
 * access to information versus responding to several different callbacks.
 *
 */
public class ComponentizedApplication extends Application {

    ServiceRegistry mServiceRegistry;
    
    /**
     * Create a new instance of the ComponentizedApplication with a registry
     * that can be used to inject components.
     */
    public ComponentizedApplication() {
        // Called from the constructor, so an override runs before subclass fields are initialised
        // and must not depend on them.
        mServiceRegistry = createServiceRegistry();
        
        // Makes the registry reachable through getSystemService under the ServiceRegistry name.
        ServiceRegistryUtil.register(mServiceRegistry, ServiceRegistry.class, mServiceRegistry);
    }
    
    /**
     * Creates a new service registry to use for this application.  The
     * default implementation creates a ComponentServiceRegistry.
     * @return the new ServiceRegistry for this application.
     */
    protected ServiceRegistry createServiceRegistry() {
        return new ComponentServiceRegistry();
    }
    
    @Override
    public Object getSystemService(String name) {
        Object result = null;
        // An overriding createServiceRegistry may return null; lookups then fall straight through
        // to the framework services.
        if (mServiceRegistry != null) {
            result = mServiceRegistry.getService(name);
        }

        // Registered components take precedence over framework services of the same name.
        if (result == null) { 
            result = super.getSystemService(name);
        }
        
        return result;
    }
    
}
