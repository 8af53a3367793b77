package com.amazon.geo.client.maps.feedback.exception;

/**
 * Indicates an error fetching the Maps Key
 */
public class MapsKeyFetchException extends Exception {

    /**
     * Constructs an instance with error message
     * @param detailMessage
     */
    public MapsKeyFetchException(String detailMessage) {
        // Message only. getCause stays null unless initCause is called later.
        super(detailMessage);
    }

    /**
     * Constructs an instance with error message and chained exception
     * @param detailMessage Error message
     * @param throwable The source of exception
     */
    public MapsKeyFetchException(String detailMessage, Throwable throwable) {
        // The cause is returned by getCause and shown in stack traces.
        super(detailMessage, throwable);
    }

}
