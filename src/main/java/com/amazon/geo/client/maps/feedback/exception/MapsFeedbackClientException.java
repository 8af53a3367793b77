/*
 * Checked exception carrying a message and, optionally, the cause of a feedback client failure.
 */
package com.amazon.geo.client.maps.feedback.exception;

public class MapsFeedbackClientException extends Exception {

    public MapsFeedbackClientException(String msg, Throwable e) {
        super(msg, e);
    }

    public MapsFeedbackClientException(String msg) {
        super(msg);
    }

}
