/*
 * Builds the default search service by creating its client with MlsClientBuilder and passing it to
 * MlsService along with the projector, version info and resources. With USE_SRR_MANAGER false and
 * no bypassTComm call, the client is a TCommSrrLiteClient over a default HttpClient that uses the
 * given request signer, and builder failures surface as ServiceInstantiationException.
 */
package com.amazon.geo.client.maps.search.service;

import amazon.communication.authentication.RequestSigner;

import android.content.Context;

import com.amazon.client.framework.acf.VersionInfo;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.renderer.location.MapProjector;

public class DefaultSearchService extends MlsService {

    /**
     * Set to false to use SrrLite manager
     */
    private static final boolean USE_SRR_MANAGER = false;

    public DefaultSearchService(final Context applicationContext, final MapProjector mapProjector,
            final VersionInfo versionInfo, final MapsResources resources, final RequestSigner requestSigner)
            throws ServiceInstantiationException {
        super(new MlsClientBuilder(applicationContext, USE_SRR_MANAGER, requestSigner).build(), mapProjector,
                versionInfo, resources, applicationContext);
    }
}
