package com.amazon.geo.client.maps.httpclient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Creates HttpURLConnections with the configured timeouts and redirect setting.
 */
public class MapsHttpURLConnectionFactory {

    private final int mConnectionTimeout;

    private final int mReadTimeout;

    private final boolean mFollowRedirects;

    /**
     * Gets the connection information, setting the timeouts and if we should
     * have follow redirects.
     * 
     * @param connectionTimeoutInMs
     *            value to be assigned to the connection
     * @param readTimeoutInMs
     *            value to be assigned to the read timeout.
     * @param followRedirects
     *            whether or not to follow redirects in the client
     */
    public MapsHttpURLConnectionFactory(final int connectionTimeoutInMs, final int readTimeoutInMs,
            final boolean followRedirects) {
        mConnectionTimeout = connectionTimeoutInMs;
        mReadTimeout = readTimeoutInMs;
        mFollowRedirects = followRedirects;
    }

    /**
     * Gets an open HttpUrlConnection.
     * 
     * @param url
     *            to have a connection created.
     * @return an open HttpUrlConnection.
     * @throws IOException
     *             when a connection cannot be opened
     */
    public HttpURLConnection getHttpURLConnection(final URL url) throws IOException {
        // openConnection does not connect yet, so the settings below take effect at first use,
        // such as getResponseCode. The cast holds only for http and https URLs.
        final HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setInstanceFollowRedirects(mFollowRedirects);
        // Timeouts are in milliseconds. 0 means wait indefinitely, and a negative value throws
        // IllegalArgumentException.
        httpURLConnection.setConnectTimeout(mConnectionTimeout);
        httpURLConnection.setReadTimeout(mReadTimeout);
        httpURLConnection.setRequestProperty("Accept", "application/json");
        return httpURLConnection;
    }

    public static MapsHttpURLConnectionFactory getInstanceFromConfig() {
        // 15 s connect and read timeouts, with redirects not followed, so a 3xx response is handed
        // back to the caller as is.
        return new MapsHttpURLConnectionFactory(15000, 15000, false);
    }

}
