package com.amazon.geo.client.maps.httpclient;

import com.amazon.client.metrics.MetricEvent;

/**
 * Metric names are built by appending to HTTP_CLIENT_PREFIX. For example, "Http" + "Timeout" gives
 * "HttpTimeout".
 */
public class MapsHttpClientConstants {

    public static final String HTTP_CLIENT_PREFIX = "Http";

    public static final String HTTP_PLATFORM_FAILURE = HTTP_CLIENT_PREFIX + "RequestFailed";

    public static final String HTTP_403 = HTTP_CLIENT_PREFIX + "403";

    public static final String HTTP_404 = HTTP_CLIENT_PREFIX + "404";

    public static final String HTTP_400 = HTTP_CLIENT_PREFIX + "400";

    public static final String HTTP_500 = HTTP_CLIENT_PREFIX + "500";

    public static final String HTTP_UNKNOWN = HTTP_CLIENT_PREFIX + "Unknown";

    public static final String HTTP_POST_TIME = HTTP_CLIENT_PREFIX + "PostTime";

    public static final String HTTP_GET_TIME = HTTP_CLIENT_PREFIX + "GetTime";

    public static final String HTTP_TIMEOUT = HTTP_CLIENT_PREFIX + "Timeout";

    public static final String HTTP_IOEXCEPTION = HTTP_CLIENT_PREFIX + "IOException";

    public static final String SUCCESS = "Success";

    public static final String FAILURE = "Failure";

    public static final double ONE = 1.0;

    public static final double ZERO = 0.0;

    /**
     * Updates the status counter for http client requests.
     *
     * @param metricEvent
     *            to update the status of.
     * @param success
     *            status for the request.
     */
    public static final void updateHttpClientStatus(final MetricEvent metricEvent,
            final boolean success) {
        updateStatusCounter(metricEvent, HTTP_CLIENT_PREFIX, success);
    }

    /**
     * Updates the success or failure count for the metric.
     *
     * @param metricEvent
     *            to be updated on the status of.
     * @param prefix
     *            for the metric.
     * @param success
     *            status of the request.
     */
    public static final void updateStatusCounter(final MetricEvent metricEvent,
            final String prefix, final boolean success) {
        // With prefix "Http" these are "HttpSuccess" and "HttpFailure".
        final String successCounter = prefix + SUCCESS;
        final String failureCounter = prefix + FAILURE;
        // Both counters are written on every call, one with 1 and the other with 0, so every event
        // carries the pair and a failure rate can be taken from their sums.
        if (success) {
            metricEvent.addCounter(successCounter, ONE);
            metricEvent.addCounter(failureCounter, ZERO);
        } else {
            metricEvent.addCounter(successCounter, ZERO);
            metricEvent.addCounter(failureCounter, ONE);
        }

    }

}
