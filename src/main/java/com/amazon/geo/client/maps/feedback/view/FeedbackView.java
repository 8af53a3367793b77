package com.amazon.geo.client.maps.feedback.view;

import com.amazon.geo.client.maps.feedback.Feedback;

/**
 * Interface for a view that shows feedback presentation data.
 */
public interface FeedbackView {
    /**
     * Set the presentation.
     */
    void setFeedback(Feedback presentation);

    /**
     * Get the current Presentation.
     * @return The presentation.
     */
    Feedback getFeedback();
}
