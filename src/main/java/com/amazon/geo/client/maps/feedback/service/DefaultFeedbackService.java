package com.amazon.geo.client.maps.feedback.service;

import amazon.communication.authentication.RequestSigner;

import android.content.Context;

import com.amazon.client.framework.acf.VersionInfo;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.search.service.ServiceInstantiationException;

/**
 * FeedbackService implementation that builds its MfClient without the system
 * SrrManager.
 */
public class DefaultFeedbackService extends MfService {
    /**
     * False means the builder keeps the given signer and, unless TComm is bypassed, builds the
     * lite TComm client over its own HTTP client.
     */
    private static final boolean USE_SRR_MANAGER = false;

    /**
     * Constructor.
     *
     * @param context Context of the application
     * @param version Version of the application
     * @param mapsResources MapsResources instance
     * @param requestSigner signer used to sign the requests
     *
     * @throws ServiceInstantiationException if service could not be
     *             instantiated
     */
    public DefaultFeedbackService(final Context context,
            final VersionInfo version, final MapsResources mapsResources,
            final RequestSigner requestSigner)
            throws ServiceInstantiationException {
        // Any build failure leaves this constructor as a ServiceInstantiationException.
        super(new MfClientBuilder(context, USE_SRR_MANAGER, requestSigner)
                .build(), version, context);
    }
}
