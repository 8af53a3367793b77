/*
 * Checked exception built from a cause, with or without a message, for feedback timeouts.
 */
package com.amazon.geo.client.maps.feedback.exception;

public class MapsFeedbackTimeOutException extends Exception {

    public MapsFeedbackTimeOutException(String msg, Throwable e) {
        super(msg, e);
    }

    public MapsFeedbackTimeOutException(Throwable e) {
        super(e);
    }

}
