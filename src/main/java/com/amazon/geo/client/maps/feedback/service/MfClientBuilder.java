package com.amazon.geo.client.maps.feedback.service;

import amazon.communication.CommunicationFactory;
import amazon.communication.authentication.RequestSigner;
import amazon.communication.identity.EndpointIdentity;
import amazon.communication.identity.EndpointIdentityFactory;
import amazon.communication.srr.SrrManager;

import android.content.Context;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.GlobalJsonFactoryHolderJackson;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.service.ServiceInstantiationException;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.maps.network.MapsEndpoint;
import com.amazon.geo.maps.shared.feedback.client.MfClient;
import com.amazon.geo.maps.shared.feedback.client.MfHttpClient;
import com.amazon.geo.maps.shared.feedback.client.MfTCommClient;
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

/**
 * Builder to construct a MfClient.
 */
public class MfClientBuilder {
    private static final String TAG = MapsLog.getTag(MfClientBuilder.class);

    private final Context mContext;
    private JsonFactory mJsonFactory = null;
    private HttpClient mHttpClient = null;
    /**
     * Stays null when the system SrrManager is used, because only the lite client needs a signer.
     */
    private RequestSigner mRequestSigner = null;

    private final boolean mUseSystemSrrManager;

    private boolean mHttpOnly;

    /**
     * Constructor for the builder.
     *
     * @param context The context to use
     * @param useSystemSrrManager boolean to determine which SrrManager to use
     * @param requestSigner signer to sign the request. NOTE: do not pass in
     *            {@code null}
     */
    public MfClientBuilder(final Context context,
            final boolean useSystemSrrManager, final RequestSigner requestSigner) {
        mContext = context;
        mUseSystemSrrManager = useSystemSrrManager;
        mHttpOnly = false;
        // The signer is kept only in this case, since buildTCommLiteClient is its sole user.
        if (!mUseSystemSrrManager) {
            mRequestSigner = requestSigner;
        }
    }

    /**
     * Set a non-default JsonFactory.
     *
     * @param jsonFactory the factory
     * @return a reference to the builder
     */
    public MfClientBuilder setJsonFactory(final JsonFactory jsonFactory) {
        mJsonFactory = jsonFactory;
        return this;
    }

    /**
     * Set a non-default HttpClient. Only use if not using the system's
     * SrrManager.
     *
     * @param httpClient the client
     * @return a reference to the builder
     */
    public MfClientBuilder setHttpClient(final HttpClient httpClient) {
        // With the system SrrManager no HTTP client is ever used, so setting one is rejected.
        if (mUseSystemSrrManager) {
            throw new IllegalArgumentException(
                    "Can not set HttpClient with System SrrManager");
        }
        mHttpClient = httpClient;
        return this;
    }

    /**
     * If set to true, will use HTTP through CAP to communicate, rather than our
     * TComm implementation. This flag should be used for debug purposes only.
     *
     * @param httpOnly only use HTTP
     * @return the builder
     */
    public MfClientBuilder bypassTComm(final boolean httpOnly) {
        mHttpOnly = httpOnly;
        if (httpOnly && mUseSystemSrrManager) {
            throw new IllegalArgumentException(
                    "Can not bypass TComm with System SrrManager");
        }
        return this;
    }

    /**
     * Build the MfClient with the set parameters.
     *
     * @return an MfClient
     */
    public MfClient build() throws ServiceInstantiationException {
        try {
            // Defaults are written back into the builder fields, so a second build() reuses the
            // same JsonFactory and HttpClient.
            if (mJsonFactory == null) {
                mJsonFactory = GlobalJsonFactoryHolderJackson.getInstance()
                        .getJsonFactory();
            }

            final MfClient mfTCommClient;
            // HTTP-only mode takes priority. The setters reject combining it with the system
            // SrrManager, so this branch never uses that manager.
            if (mHttpOnly) {
                MapsLog.info(TAG, "Using httpClient instead of TComm for debugging");

                if (mHttpClient == null) {
                    mHttpClient = buildDefaultHttpClient();
                }
                MapsEndpoint endpoint = buildEndpoint(mContext);

                mfTCommClient = new MfHttpClient(mHttpClient, mJsonFactory, endpoint);
            } else {
                final TCommSrrClient tCommClient;
                if (mUseSystemSrrManager) {
                    MapsLog.info(TAG, "Using system SrrManager");

                    // The system manager path uses only the service identity. The HTTP client and
                    // signer fields are ignored here.
                    final SrrManager srrManager = CommunicationFactory.getSrrManager(mContext);
                    final EndpointIdentity serviceIdentity =
                            EndpointIdentityFactory.createServiceIdentity(
                                    "DPMapsFeedbackService");

                    tCommClient = new TCommSrrClient(srrManager, serviceIdentity);
                } else {
                    MapsLog.info(TAG, "Using HttpSrrManager");

                    if (mHttpClient == null) {
                        mHttpClient = buildDefaultHttpClient();
                    }

                    tCommClient = buildTCommLiteClient(mContext, mRequestSigner, mHttpClient);
                }

                mfTCommClient = new MfTCommClient(tCommClient, mJsonFactory);
            }

            return mfTCommClient;
        } catch (final Exception e) {
            throw new ServiceInstantiationException("Unable to build MfClient",
                    e);
        }
    }

    /**
     * Build the default TComm SrrLite Client of the Map Feedback Service.
     *
     * @param context The context to use
     * @param signer to sign the requests
     * @param httpClient the client to use
     * @return the client
     */
    private TCommSrrClient buildTCommLiteClient(final Context context, final RequestSigner signer,
                final HttpClient httpClient) {
        final MapsEndpoint endpoint = buildEndpoint(context);
        return new TCommSrrLiteClient(httpClient, signer, endpoint);
    }


    /**
     * Build up an http client.
     *
     * @return an http client
     */
    private HttpClient buildDefaultHttpClient() {
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain HTTP on port 80 and TLS on 443.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        final BasicHttpParams params = new BasicHttpParams();

        final ThreadSafeClientConnManager connManager;
        // A thread-safe manager lets one client serve requests from several threads at once.
        connManager = new ThreadSafeClientConnManager(params, schemeRegistry);

        final HttpClient client = new DefaultHttpClient(connManager, params);
        return client;
    }

    /**
     * Build the MapsEndpoint for the CAP direct connect.
     *
     * @param context The context to get resources from
     * @return the endpoint
     */
    private MapsEndpoint buildEndpoint(final Context context) {
        final MapsResources resources = Required.from(context, MapsResources.class);

        final MapsEndpoint endpoint;
        // Production uses the shared MapsEndpoint instance. The test path builds an endpoint from
        // resources with fixed ports 80 and 443, and use_cap_http chooses HTTP.
        final boolean use_testcap = resources.getBoolean(R.string.use_testcap);
        if (!use_testcap) {
            endpoint = MapsEndpoint.instance(resources.getString(R.string.cap_domain), "USAmazon",
                    5000,
                    MapsEndpoint.Service.CAP_SERVICE);
        } else {
            endpoint = new MapsEndpoint(resources.getString(R.string.cap_test_endpoint),
                    resources.getString(R.string.cap_domain), "USAmazon", 80, 443,
                    resources.getBoolean(R.string.use_cap_http),
                    5000);
        }

        MapsLog.info(TAG, "MF endpoint", endpoint);

        return endpoint;
    }
}
