/*
 * Builds an MlsClientV3 over one of three transports: plain HTTP through MlsHttpClientV3 when
 * bypassTComm(true) is set, a TCommSrrClient over the system SrrManager, or a TCommSrrLiteClient
 * over an HttpClient with a request signer. The system-manager choice is fixed at construction,
 * and setHttpClient and bypassTComm(true) throw when combined with it. build fills a missing JSON
 * factory or HttpClient with defaults and stores them in the builder's fields, so a second build
 * reuses them. Both HTTP-based paths read their endpoint from MapsResources.
 */
package com.amazon.geo.client.maps.search.service;

import amazon.communication.CommunicationFactory;
import amazon.communication.authentication.RequestSigner;
import amazon.communication.identity.EndpointIdentity;
import amazon.communication.identity.EndpointIdentityFactory;
import amazon.communication.srr.SrrManager;

import android.content.Context;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.GlobalJsonFactoryHolderJackson;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.maps.network.MapsEndpoint;
import com.amazon.geo.maps.shared.search.client.v3.MlsClientV3;
import com.amazon.geo.maps.shared.search.client.v3.MlsHttpClientV3;
import com.amazon.geo.maps.shared.search.client.v3.MlsJsonClientV3;
import com.amazon.geo.maps.shared.search.client.v3.MlsTCommClientV3;
import com.amazon.geo.maps.shared.tcomm.TCommSrrClient;
import com.amazon.geo.maps.shared.tcomm.TCommSrrLiteClient;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.codehaus.jackson.JsonFactory;

public class MlsClientBuilder {
    private static final String TAG = MapsLog.getTag(MlsClientBuilder.class);

    private final Context mContext;
    /**
     * Fixed at construction and decides which setters are allowed.
     */
    private final boolean mUseSystemSrrManager;
    private JsonFactory mJsonFactory = null;
    private HttpClient mHttpClient = null;
    /**
     * Kept only when the system SrrManager is not used; that path needs no signer, so it stays
     * null there.
     */
    private RequestSigner mRequestSigner = null;
    private boolean mHttpOnly;

    public MlsClientBuilder(final Context context, final boolean useSystemSrrManager,
            final RequestSigner requestSigner) {
        this.mContext = context;
        this.mUseSystemSrrManager = useSystemSrrManager;
        mHttpOnly = false;
        if (!mUseSystemSrrManager) {
            mRequestSigner = requestSigner;
        }
    }

    public MlsClientBuilder setJsonFactory(final JsonFactory jsonFactory) {
        this.mJsonFactory = jsonFactory;
        return this;
    }

    /**
     * The system SrrManager path uses no HttpClient, so supplying one is rejected.
     */
    public MlsClientBuilder setHttpClient(final HttpClient httpClient) {
        if (mUseSystemSrrManager) {
            throw new IllegalArgumentException("Can not set HttpClient with System SrrManager");
        }
        this.mHttpClient = httpClient;
        return this;
    }

    /**
     * The flag is stored before the check, so the rejecting call still leaves mHttpOnly set to
     * true.
     */
    public MlsClientBuilder bypassTComm(final boolean httpOnly) {
        this.mHttpOnly = httpOnly;
        if (httpOnly && mUseSystemSrrManager) {
            throw new IllegalArgumentException("Can not bypass TComm with System SrrManager");
        }
        return this;
    }

    /**
     * Example: with the system manager off and no bypass, this builds a default HttpClient, reads
     * the endpoint from resources and wraps a TCommSrrLiteClient in MlsTCommClientV3.
     */
    public MlsClientV3 build() throws ServiceInstantiationException {
        try {
            if (mJsonFactory == null) {
                // Falls back to the JsonFactory of the global holder when none was set.
                mJsonFactory = GlobalJsonFactoryHolderJackson.getInstance().getJsonFactory();
            }
            final MlsJsonClientV3 mlsJsonClient;
            if (mHttpOnly) {
                MapsLog.info(TAG, "Using httpClient");
                if (mHttpClient == null) {
                    // Created lazily and kept, so a later build reuses the same client.
                    this.mHttpClient = MlsClientBuilder.buildDefaultHttpClient();
                }
                final MapsEndpoint proxyEndpoint = MlsClientBuilder.buildEndpoint(mContext);
                mlsJsonClient = new MlsHttpClientV3(mHttpClient, mJsonFactory, proxyEndpoint);
            } else {
                final TCommSrrClient tCommClient;
                if (mUseSystemSrrManager) {
                    MapsLog.info(TAG, "Using system SrrManager");
                    // This path uses only the context and a named service identity, with no
                    // HttpClient, signer or resource endpoint.
                    final SrrManager srrManager = CommunicationFactory.getSrrManager(mContext);
                    final EndpointIdentity endpoint = EndpointIdentityFactory
                            .createServiceIdentity("DPMapsLocalSearchService");
                    tCommClient = new TCommSrrClient(srrManager, endpoint);
                } else {
                    MapsLog.info(TAG, "Using HttpSrrManager");
                    if (mHttpClient == null) {
                        this.mHttpClient = MlsClientBuilder.buildDefaultHttpClient();
                    }
                    tCommClient = buildTCommLiteClient(mContext, mRequestSigner, mHttpClient);
                }
                mlsJsonClient = new MlsTCommClientV3(tCommClient, mJsonFactory);
            }

            return mlsJsonClient;

        } catch (final Exception e) {
            throw new ServiceInstantiationException("Unable to build MlsClient", e);
        }

    }


    private static TCommSrrClient buildTCommLiteClient(final Context context,
            final RequestSigner requestSigner, HttpClient httpClient) {
        final MapsEndpoint mapsEndpoint = MlsClientBuilder.buildEndpoint(context);

        final TCommSrrClient client = new TCommSrrLiteClient(httpClient, requestSigner,
                mapsEndpoint);

        return client;
    }

    /**
     * Registers http on port 80 and https on port 443 behind a ThreadSafeClientConnManager, so one
     * client can serve concurrent requests.
     */
    private static HttpClient buildDefaultHttpClient() {
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        final BasicHttpParams params = new BasicHttpParams();
        final ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        final DefaultHttpClient client = new DefaultHttpClient(cm, params);

        return client;
    }

    /**
     * The use_testmls resource picks the endpoint: off builds it through MapsEndpoint.instance
     * from the domain, on builds it from the test endpoint string, ports 80 and 443 and the
     * use_http flag.
     */
    private static MapsEndpoint buildEndpoint(Context context) {
        // MapsResources must be available from the context; a lookup failure inside build is
        // wrapped like any other error.
        final MapsResources resources = Required.from(context, MapsResources.class);

        final boolean use_testmls = resources.getBoolean(com.amazon.geo.client.maps.common.R.string.use_testmls);

        int dpmls_Domain = com.amazon.geo.client.maps.common.R.string.dpmls_domain;
        int dpmls_endpoint_test = com.amazon.geo.client.maps.common.R.string.dpmls_endpoint_test;

        final MapsEndpoint endpoint;
        if (!use_testmls) {
            endpoint = MapsEndpoint.instance(resources.getString(dpmls_Domain), "USAmazon",
                    5000, MapsEndpoint.Service.MLS_SERVICE);
        } else {
            endpoint = new MapsEndpoint(resources.getString(dpmls_endpoint_test), resources.getString(dpmls_Domain),
                    "USAmazon", Integer.valueOf(80), Integer.valueOf(443),
                    resources.getBoolean(com.amazon.geo.client.maps.common.R.string.use_http),
                    5000);

        }
        // Logs the chosen endpoint so the active server can be seen in the logs.
        MapsLog.info(TAG, "MLS endpoint", endpoint);
        return endpoint;
    }


}
