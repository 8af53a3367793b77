/*
 * Unchecked exception thrown by the HTTP client for timeouts, I/O failures and status codes other
 * than 200, 201 or 202; for a status error, the response code and message are set after it is
 * built.
 */
package com.amazon.geo.client.maps.httpclient;

public class MapsHttpClientException extends RuntimeException {

    /**
     * Stays 0 when the exception wraps a timeout or I/O failure, because only the status-error
     * path sets it.
     */
    private int mResponseCode;

    private String mResponseMessage;

    public MapsHttpClientException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Package-private, so status-error instances without a cause are built only inside this
     * package.
     */
    MapsHttpClientException(final String message) {
        super(message);
    }

    /**
     * @return the responseCode
     */
    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * @param reponseCode
     *            the responseCode to set
     */
    public void setResponseCode(final int reponseCode) {
        this.mResponseCode = reponseCode;
    }

    /**
     * @return the responseMessage
     */
    public String getResponseMessage() {
        return mResponseMessage;
    }

    /**
     * @param responseMessage
     *            the responseMessage to set
     */
    public void setResponseMessage(final String responseMessage) {
        this.mResponseMessage = responseMessage;
    }

}
