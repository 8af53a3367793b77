package com.amazon.geo.client.maps.httpclient;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.geo.client.maps.util.MapsLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Execute the http request with the http client.
 */
public class MapsHttpClient {

    private static final String TAG = MapsHttpClient.class.getSimpleName();

    private static final boolean DEBUG = true;

    private final MapsHttpURLConnectionFactory mMapsHttpURLConnectionFactory;

    /**
     * The factory supplies each connection with its timeouts, redirect setting and JSON Accept
     * header already applied, so this class only sets the method and body.
     */
    public MapsHttpClient(final MapsHttpURLConnectionFactory mapsHttpURLConnectionFactory) {
        mMapsHttpURLConnectionFactory = mapsHttpURLConnectionFactory;
    }

    /**
     * Get request.
     *
     * @param url
     *            that we want to do a get.
     * @param metricEvent
     *            for putting of the metrics.
     * @return inputStream of the http response.
     */
    public InputStream get(final URL url, final MetricEvent metricEvent) {
        InputStream httpResponseInputStream = null;
        boolean resultsValid = false;
        // The timer starts before the try so the finally block always stops it, whether the
        // request returns or throws.
        metricEvent.startTimer(MapsHttpClientConstants.HTTP_GET_TIME);
        try {
            MapsLog.debug(TAG, DEBUG, "GET Request", "url", url);
            final HttpURLConnection urlConnection = mMapsHttpURLConnectionFactory
                    .getHttpURLConnection(url);
            // Reading the response code sends the request and waits for the reply, so a connect or
            // read timeout surfaces here as SocketTimeoutException.
            int responseCode = urlConnection.getResponseCode();
            String responseMessage = urlConnection.getResponseMessage();
            // The status is checked before the response stream is taken, so an error status
            // reaches the caller as MapsHttpClientException carrying the code.
            handleIfHttpErrors(responseCode, responseMessage, metricEvent);
            httpResponseInputStream = urlConnection.getInputStream();
            resultsValid = true;

        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is a subclass of IOException, so its catch must come first or
            // timeouts would be counted as generic I/O errors.
            metricEvent.addCounter(MapsHttpClientConstants.HTTP_TIMEOUT, 1.0);
            throw new MapsHttpClientException("RestClient TimeoutException request Url: ", e);
        } catch (IOException e) {
            metricEvent.addCounter(MapsHttpClientConstants.HTTP_IOEXCEPTION, 1.0);
            throw new MapsHttpClientException("RestClient IOException ", e);
        } finally {
            // This runs on success and on every exception, so each request reports exactly one
            // success or failure status. resultsValid becomes true only after the status check
            // passes.
            metricEvent.stopTimer(MapsHttpClientConstants.HTTP_GET_TIME);
            MapsHttpClientConstants.updateHttpClientStatus(metricEvent, resultsValid);
        }

        return httpResponseInputStream;
    }

    /**
     * Post request.
     *
     * @param url
     *            that we want to do a post to.
     * @param postBody
     *            body of the request, may be null.
     * @param metricEvent
     *            for putting of the metrics.
     * @return inputStream of the http response.
     */
    public InputStream post(final URL url, final String postBody, final MetricEvent metricEvent) {
        MapsLog.debug(TAG, DEBUG, "POST Request", "url", url, "postBody", postBody);
        boolean resultsValid = false;
        metricEvent.startTimer(MapsHttpClientConstants.HTTP_POST_TIME);
        try {
            // open a URL connection with url
            final HttpURLConnection urlConnection = mMapsHttpURLConnectionFactory
                    .getHttpURLConnection(url);
            urlConnection.setRequestMethod("POST");
            // With a null body no output stream is opened and the POST goes out with no body.
            if (postBody != null) {
                urlConnection.setDoOutput(true);
                final byte[] postBodyAsBytes = postBody.getBytes("UTF-8");
                // Fixed-length streaming sends the body without buffering it and needs the byte
                // count, not the character count. For example, "é" is one char but two UTF-8
                // bytes.
                urlConnection.setFixedLengthStreamingMode(postBodyAsBytes.length);
                final OutputStream os = urlConnection.getOutputStream();
                os.write(postBodyAsBytes);
                os.close();
            }
            int responseCode = urlConnection.getResponseCode();
            String responseMessage = urlConnection.getResponseMessage();
            // The status is checked before the response stream is taken, so an error status
            // reaches the caller as MapsHttpClientException carrying the code.
            handleIfHttpErrors(responseCode, responseMessage, metricEvent);
            resultsValid = true;
            // get the inputStream to return
            final InputStream httpResponseInputStream = urlConnection.getInputStream();
            return httpResponseInputStream;

        } catch (SocketTimeoutException e) {
            metricEvent.addCounter(MapsHttpClientConstants.HTTP_TIMEOUT, 1.0);
            throw new MapsHttpClientException("RestClient TimeoutException ", e);
        } catch (IOException e) {
            metricEvent.addCounter(MapsHttpClientConstants.HTTP_IOEXCEPTION, 1.0);
            throw new MapsHttpClientException("RestClient IOException ", e);
        } finally {
            metricEvent.stopTimer(MapsHttpClientConstants.HTTP_POST_TIME);
            MapsHttpClientConstants.updateHttpClientStatus(metricEvent, resultsValid);
        }
    }

    /**
     * Throws a MapsHttpClientException if there is an Http Error.
     *
     * @param responseCode
     *            to be examined for http errors.
     * @param responseMessage
     *            reason reported with the response code.
     * @param metricEvent
     *            the metric event of the request.
     * @throws MapsHttpClientException
     */
    public void handleIfHttpErrors(final int responseCode, final String responseMessage,
            final MetricEvent metricEvent) throws MapsHttpClientException {
        // Check to make sure the status code is what we expected.
        switch (responseCode) {
        // Only 200, 201 and 202 count as success. Any other code throws, including 204 and any 3xx
        // left unfollowed by the connection.
        case 200:
        case 201:
        case 202:
            return;
        default:
            // Throw an exception if something other than what we expect comes
            // through.
            final MapsHttpClientException hre = new MapsHttpClientException("Http Error code: "
                    + responseCode + " reason: " + responseMessage);
            // The code and message are kept on the exception so callers can branch on the status
            // without parsing the message text.
            hre.setResponseCode(responseCode);
            hre.setResponseMessage(responseMessage);
            throw hre;
        }
    }

}
