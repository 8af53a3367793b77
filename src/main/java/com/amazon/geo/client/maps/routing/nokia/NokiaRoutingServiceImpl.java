/*
 * Builds a signed HTTP route request between two addresses, sends it and parses the JSON reply
 * into a routing response. calculateRoute assembles the request URI from configuration values and
 * the caller's arguments, adding timetable and walking settings only for transit.
 * getNokiaRouteResponse then signs and fetches that URI, retrying after a 403 once the signer has
 * been told to refresh, and passes the body stream to parseResponse, which treats a reply carrying
 * a type field as an error. An IOException reaches the caller as GeneralRoutingException, and
 * every other failure as FailedToRouteException.
 */
package com.amazon.geo.client.maps.routing.nokia;

import android.net.Uri;

import com.amazon.geo.client.maps.GlobalJsonFactoryHolderJackson;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.SessionMetricsManager;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.log.KPILogger;
import com.amazon.geo.client.maps.routing.FailedToRouteException;
import com.amazon.geo.client.maps.routing.GeneralRoutingException;
import com.amazon.geo.client.maps.routing.PublicTransitTime;
import com.amazon.geo.client.maps.routing.TransportationMode;
import com.amazon.geo.client.maps.routing.UnsupportedTransportationModeException;
import com.amazon.geo.client.maps.routing.nokia.response.NlpFullRoutingResponse;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.security.KeyManager;
import com.amazon.geo.client.maps.security.NokiaRequestSigner;
import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.LocaleOverride;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Timer;
import com.amazon.geo.platform.KeySetId;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;

/**
 * Implementation of the NLP route service.
 */
public class NokiaRoutingServiceImpl implements NokiaRoutingService {
    private static final String TAG = MapsLog.getTag(NokiaRoutingServiceImpl.class);

    private final LocaleOverride mLocaleOverride;
    private final SessionMetricsManager mSessionMetrics;
    private final MapsResources mResources;

    private final NokiaRequestSigner mRequestSigner;
    private final String mServiceEndpoint;
    /**
     * Read once in the constructor and sent with every request, so a changed configuration value
     * needs a new instance.
     */
    private final boolean mEnableTraffic;

    private static final boolean DEBUG = false;

    /**
     * Timeouts are in milliseconds, as HttpURLConnection expects: 15 seconds to connect and 10
     * seconds to read.
     */
    private static final int CONNECTION_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 10000;

    /**
     * Number of extra attempts allowed after a 403; with 1, at most two requests are sent per
     * route.
     */
    private static final int MAX_KEY_FAILURE_RETRIES = 1;

    /**
     * Session metric names that are updated after every fetch, whether it succeeds or not.
     */
    private static final String KEY_FAILURE_COUNTER_NAME = "NokiaRoutingKeyFailure";
    private static final String KEY_RETRY_COUNTER_NAME = "NokiaRoutingKeyRetry";

    /**
     * @param localeOverride
     *            can be used to check for an override to your default locale. It is the caller's responsibility to provide the device locale as the default,
     *            and apply overrides.
     * @param keyManager
     *            Fetches and stores the keys.
     * @param res
     *            Access to default config values
     * @param sessionMetrics
     *            Session metrics sink
     */
    public NokiaRoutingServiceImpl(LocaleOverride localeOverride, KeyManager keyManager, MapsResources res,
            SessionMetricsManager sessionMetrics) {
        mLocaleOverride = localeOverride;
        mResources = res;

        // The configured security version goes to the signer together with the routing key set.
        final String version = res.getString(R.string.routing_security_version);
        mRequestSigner = new NokiaRequestSigner(keyManager, version, KeySetId.NokiaRouting);

        mSessionMetrics = sessionMetrics;

        mEnableTraffic = res.getBoolean(R.string.traffic_aware_routes);
        mServiceEndpoint = res.getString(R.string.nokia_routing_endpoint);
    }

    /**
     * @see NokiaRoutingService#calculateRoute(PlaceAddress, PlaceAddress, TransportationMode, int, PublicTransitTime)
     */
    @Override
    public NlpFullRoutingResponse calculateRoute(PlaceAddress start, PlaceAddress end,
            TransportationMode transportMode, int alternateRouteCount, PublicTransitTime ptTime)
            throws FailedToRouteException, GeneralRoutingException, UnsupportedTransportationModeException {
        // Each setter returns the builder, so chained calls can be assigned back to the same
        // variable.
        NokiaRouteRequestBuilder requestBuilder = new NokiaRouteRequestBuilder();

        // Transit settings are read from resources on every call, and ptTime is used only on this
        // path, so it is never read for other modes.
        if (transportMode == TransportationMode.TRANSIT) {
            boolean enablePublicTransitTimeTable = mResources.getBoolean(R.string.pt_enable_timetable);
            double walkTimeMultiplier = mResources.getDouble(R.string.pt_walk_multiplier);
            double walkSpeed = mResources.getDouble(R.string.routing_walk_speed);
            int mindurationforchange = mResources.getInteger(R.string.pt_min_change_time);
            int maxNumberOfChanges = mResources.getInteger(R.string.pt_max_number_of_changes);

            requestBuilder = requestBuilder.setWalkTimeMultiplier(walkTimeMultiplier)
                    .setWalkSpeed(walkSpeed).setMinDurationforChange(mindurationforchange)
                    .setMaxNumberOfChanges(maxNumberOfChanges)
                    .enablePublicTransitTimeTable(enablePublicTransitTimeTable)
                    .setTime(ptTime);
        }

        // The device default locale is passed in as the fallback, and the override returns its
        // replacement when one is configured.
        Uri uri = requestBuilder.setLocale(mLocaleOverride.getLocale(Locale.getDefault()))
                .setServiceEndpoint(mServiceEndpoint)
                .setStartLocation(start.getLatitude(), start.getLongitude(), getStreet(start))
                .setDestination(end.getLatitude(), end.getLongitude(), getStreet(end))
                .setTransportMode(transportMode)
                .enableTraffic(mEnableTraffic)
                .setAlternativeRoutes(alternateRouteCount)
                .build();
        // The logged URI is unsigned, because the key and signature are added later in
        // getNokiaRouteResponse.
        MapsLog.debug(TAG, "Route request: " + uri.toString());
        try {
            NlpFullRoutingResponse response = getNokiaRouteResponse(uri);
            MapsLog.debug(TAG, "Nokia response downloaded successfully");
            return response;
        } catch (IOException e) {
            throw new GeneralRoutingException(e);
        } catch (Exception e) {
            // The new exception is built only from the URI and the transport mode.
            throw new FailedToRouteException(uri.toString(), transportMode);
        }
    }

    /**
     * Uses the street name when present and otherwise the thoroughfare; the result is null when
     * both are null.
     */
    private String getStreet(PlaceAddress address) {
        String street = address.getStreetName();
        if (street == null) {
            street = address.getThoroughfare();
        }
        return street;
    }

    /**
     * HTTP request to Nokia: Connect to Nokia service and interpret the result.
     * 
     * @param uri
     *            The Uri to request data from
     * @throws IOException
     *             if the HTTP request had problems
     */
    protected NlpFullRoutingResponse getNokiaRouteResponse(Uri uri) throws Exception {
        // Declared outside the loop so that the finally block disconnects whichever connection was
        // opened last.
        HttpURLConnection connection = null;
        try {
            final Timer t = new Timer(TAG, 3);

            // Attempt fetching route, with retries
            InputStream responseStream = null;
            // Counts 403 retries; it controls the loop and also feeds both session counters.
            int retryCount = 0;
            // The loop ends through a break or an exception. The URI is signed again on every
            // pass, so a key refreshed after notifyError is used on the retry.
            while (responseStream == null) {
                // Append key and digital signature
                final Uri signedUri = mRequestSigner.signRequest(uri);

                // Open connection
                final URL url = new URL(signedUri.toString());
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                connection.connect();

                // Timing steps and KPI events are logged only on the first attempt, so a retry
                // does not record them twice.
                if (retryCount == 0) {
                    t.step("setup connection");
                    KPILogger.logEvent("ROUTE_CONNECTED");
                }

                // Read response code
                int httpStatus = connection.getResponseCode();

                if (retryCount == 0) {
                    t.step("getResponseCode");
                    KPILogger.logEvent("ROUTE_RECEIVED_CODE");
                }

                // Success
                if (httpStatus == HttpURLConnection.HTTP_OK) {
                    MapsLog.debug(TAG, "Routing request completed successfully");
                    responseStream = connection.getInputStream();
                    break;

                    // Forbidden
                } else if (httpStatus == HttpURLConnection.HTTP_FORBIDDEN) {
                    // Trace: the first 403 has retryCount 0 < 1, so the code disconnects, notifies
                    // the signer, sets retryCount to 1 and loops. A second 403 has 1 < 1 false, so
                    // the error body is parsed instead.
                    MapsLog.debug(TAG, "Routing request returned 403 Forbidden");
                    if (retryCount < MAX_KEY_FAILURE_RETRIES) {
                        // Key error: Notify request signer so it can
                        // handle the error by refreshing key/signature
                        connection.disconnect();
                        // Cleared so that if signing or connecting throws on the retry, the
                        // finally block does not disconnect this connection a second time.
                        connection = null;
                        mRequestSigner.notifyError();

                        retryCount++;
                    } else {
                        // Failed after retries
                        responseStream = connection.getErrorStream();
                        break;
                    }

                    // Other failure
                } else {
                    // Other http result codes
                    MapsLog.debug(TAG, "Routing request returned an error");
                    // The error body is parsed like a normal reply, so an error object inside it
                    // makes parseResponse throw.
                    responseStream = connection.getErrorStream();
                    break;
                }
            }

            // Metrics are skipped when no manager was supplied. The failure counter is 1.0
            // whenever a retry happened, even if the retry succeeded: one 403 followed by a 200
            // records retry 1 and failure 1.0.
            if (mSessionMetrics != null) {
                mSessionMetrics.addCounter(KEY_RETRY_COUNTER_NAME, retryCount);
                mSessionMetrics.addCounter(KEY_FAILURE_COUNTER_NAME,
                        retryCount < MAX_KEY_FAILURE_RETRIES ? 0.0 : 1.0);
            }

            // Parse route result
            final NlpFullRoutingResponse response = parseResponse(responseStream);
            t.step("parseResponse() (read in http data and json parse)");

            KPILogger.logEvent("ROUTE_PARSED_RESPONSE");

            return response;
        } catch (Exception e) {
            MapsLog.error(TAG, "Exception during the request ", e);
            throw e;
        } finally {
            // Runs after parseResponse has read the stream, so the body is consumed before the
            // connection is closed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Parse the server's response and process any errors
     * 
     * @throws JsonProcessingException
     * @throws IOException
     * @throws NokiaRouteException
     *             if the return object describes an error
     */
    protected NlpFullRoutingResponse parseResponse(InputStream is) throws JsonProcessingException,
            IOException, NokiaRouteException {
        // The parser comes from the shared Jackson factory and reads directly from the
        // connection's stream.
        final JsonParser parser = GlobalJsonFactoryHolderJackson.getInstance().getJsonFactory()
                .createJsonParser(is);
        final NlpFullRoutingResponse response = JensonUtils.parseAndClose(parser, new NlpFullRoutingResponse());

        // A non-null type marks an error reply. Its subtype and details are logged, and the whole
        // response travels with the thrown exception.
        if (response.getType() != null) {
            MapsLog.error(TAG, String.format("Error from Nokia. Error - %s: Subtype [%s], %s",
                    response.getType(), response.getSubtype(), response.getDetails()));
            throw new NokiaRouteException(response);
        }

        return response;
    }
}
