package com.amazon.geo.maps.shared.tcomm;

import amazon.communication.authentication.RequestSigner;
import amazon.communication.identity.EndpointIdentity;
import amazon.communication.identity.EndpointIdentityFactory;
import amazon.communication.identity.IRServiceEndpoint;
import amazon.communication.identity.IdentityResolver;
import amazon.communication.srr.HttpClientSrrManager;

import org.apache.http.client.HttpClient;

/**
 * Extension of TCommSrrClient that creates a version of SRR and allows messages to be sent to only 
 * one {@link EndpointIdentity}.
 * 
 */

public class TCommSrrLiteClient extends TCommSrrClient {

    /**
     * Creates the client from an already built SRR manager and endpoint identity.
     * 
     * @param srrManager is the SRR manager that will make the requests
     * @param identity is the target endpoint identity
     */

    private TCommSrrLiteClient(HttpClientSrrManager srrManager, EndpointIdentity identity) {
        // Java requires this() to be the first statement, so the manager has to be built in a
        // static helper and handed in through this private constructor.
        super(srrManager, identity);
    }

    /**
     * Creates a new instance of TCommSrrLiteClient
     * 
     * @param httpClient   is the HttpClient to be shared by SRR
     * @param requestSigner is the RequestSigner used to authenticate requests
     * @param endpoint is the target endpoint to use in authentication
     */
    
    public TCommSrrLiteClient(HttpClient httpClient, RequestSigner requestSigner, IRServiceEndpoint endpoint) {
        // The resolver and the identity both come from the same endpoint, which keeps them in
        // agreement. buildSrrManager runs first, then a null endpoint fails at getHostname() with
        // NullPointerException.
        this(buildSrrManager(httpClient, requestSigner, endpoint),
             EndpointIdentityFactory.createServiceIdentity(endpoint.getHostname()));
    }
    
    /**
     * Called by TCommSrrLiteClient constructor. Builds an intermediate SRR manager required to create subclass.
     * 
     * @param httpClient is the HttpClient to be shared by SRR
     * @param requestSigner is the RequestSigner used to authenticate requests
     * @param endpoint is the target endpoint to use in authentication
     * @return A new HttpClientSrrManager with the HttpClient and RequestSigner set for this endpoint
     */
    
    private static HttpClientSrrManager buildSrrManager(HttpClient httpClient,
                                                        RequestSigner requestSigner,
                                                        IRServiceEndpoint endpoint) {
        // The given HttpClient and signer are passed to the manager, and this class keeps no other
        // reference to them.
        final HttpClientSrrManager srrManager = new HttpClientSrrManager(httpClient, requestSigner);
        
        // The resolver is fixed to this one endpoint, so this manager can only address that
        // service.
        final IdentityResolver identityResolver = new SingleServiceIdentityResolver(endpoint);
        srrManager.setIdentityResolver(identityResolver);

        return srrManager;
    }
    
}
