package com.amazon.client.framework.acf;

import com.amazon.client.framework.acf.annotations.RegisteredComponent;

/**
 * Interface that describes a service registry which can register and retrieve
 * named components.
 * 
 */
@RegisteredComponent("comp.acf.SericeRegistry")
public interface ServiceRegistry {

    /**
     * Register a named service into the registry, overriding any existing
     * components.  Generally you will want to ensure that a given identifier
     * is registered only once, with the exception of any remapping which is
     * likely to happen only within specific components or contexts.
     * @param identifier the identifier of the service to register; should be
     *                   in the form of: [vendorName].[componentName] -or-
     *                   [vendorName].[appName].[componentName].  Each segment
     *                   of the identifier should be separated by a period,
     *                   written in camelCase, and should not contain any
     *                   spaces.  If the registration is for an implementation
     *                   of an {@link ActivityComponent}, it is heavily
     *                   recommended to append .Activity to the name.
     * @param component  a reference to the service that was registered; if
     *                   null, this will remove the current mapping if it exists.
     * @return a reference to the previous object associated with the
     *         identifier if one existed; otherwise null.
     */
    public Object registerService(String identifier, Object component);

    /**
     * Returns the registered component for the given identifier.
     * @param identifier the identifier for the service that should be
     *                   registered.  If the registration is for an
     *                   implementation of an {@link ActivityComponent}, it is
     *                   heavily recommended to append .Activity to the name.
     * @return the instance of the service; may be null if a component is not
     *         found for the given identifier.
     */
    public Object getService(String identifier);
}
