package com.amazon.client.framework.acf;

import com.amazon.client.framework.acf.annotations.ThreadSafe;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An implementation of ServiceRegistry that provides a dictionary for
 * registering and retrieving named objects.
 *
 */
@ThreadSafe
public class ComponentServiceRegistry implements ServiceRegistry {
    /**
     * Map to hold named system services for the context.
     */
    private final Map<String, Object> mComponentMap;

    /**
     * Creates an empty ComponentServiceRegistry, registering the instance as
     * the {@link ServiceRegistry} component instance.
     * @see com.amazon.client.framework.acf.ServiceRegistryUtil#register
     */
    public ComponentServiceRegistry() {
        mComponentMap = new ConcurrentHashMap<String, Object>();
        // Registers itself under the ServiceRegistry name, so getService for that name returns
        // this registry.
        ServiceRegistryUtil.register(this, ServiceRegistry.class, this);
    }

    /**
     * Creates an empty ComponentServiceRegistry with a pre-sized initial
     * capacity, registering the instance as the {@link ServiceRegistry}
     * component instance.
     * @param initialMapSize the initial size to use for the internal map that
     *                       holds registered components.
     */
    public ComponentServiceRegistry(final int initialMapSize) {
        mComponentMap = new ConcurrentHashMap<String, Object>(initialMapSize);
        ServiceRegistryUtil.register(this, ServiceRegistry.class, this);
    }

    /**
     * Remove all registered services from the registry.
     */
    public void clearRegisteredServices() {
        // Also removes the self-registration made by the constructor, so the registry can no
        // longer be looked up through itself.
        mComponentMap.clear();
    }

    @Override
    public Object registerService(final String name, final Object service) {
        // Returns the component previously stored under the name, or null if there was none.
        return mComponentMap.put(name, service);
    }

    @Override
    public Object getService(final String name) {
        // ConcurrentHashMap rejects null keys, so a null name throws NullPointerException here
        // rather than returning null.
        return mComponentMap.get(name);
    }
}
