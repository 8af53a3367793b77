package com.amazon.geo.client.maps.feedback.exception;

import com.amazon.geo.client.maps.feedback.Feedback;

/**
 * Thrown when a feedback controller cannot be found for the relevant {@link Feedback} type.
 */
public class MissingFeedbackControllerException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it.
     */
    private static final long serialVersionUID = 1L;

    public MissingFeedbackControllerException(Class<? extends Feedback> feedbackClass) {
        // A null feedbackClass throws NullPointerException while the message is built.
        super("No feedback controller found for feedback type " + feedbackClass.getSimpleName());
    }
}
