package com.amazon.geo.maps.shared.tcomm;

import amazon.communication.identity.EndpointIdentity;
import amazon.communication.identity.EndpointIdentityFactory;
import amazon.communication.identity.IRServiceEndpoint;
import amazon.communication.identity.IdentityResolver;

/**
 * Resolves only the identity of one endpoint (the service named by its hostname) to that
 * endpoint, and no other.
 */
public class SingleServiceIdentityResolver implements IdentityResolver {
    private final IRServiceEndpoint mEndpoint;
    private final EndpointIdentity mIdentity;

    public SingleServiceIdentityResolver(IRServiceEndpoint endpoint) {
        mEndpoint = endpoint;
        mIdentity = EndpointIdentityFactory.createServiceIdentity(endpoint.getHostname());
    }

    @Override
    public IRServiceEndpoint resolveServiceEndpoint(EndpointIdentity identity) {
        return mIdentity.equals(identity) ? mEndpoint : null;
    }
}
