/*
 * Checked exception built from a cause, with or without a message, for unclassified feedback
 * failures.
 */
package com.amazon.geo.client.maps.feedback.exception;

public class MapsFeedbackUnknownException extends Exception {

    public MapsFeedbackUnknownException(String msg, Throwable e) {
        super(msg, e);
    }

    public MapsFeedbackUnknownException(Throwable e) {
        super(e);
    }

}
