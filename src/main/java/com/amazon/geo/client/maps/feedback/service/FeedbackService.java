package com.amazon.geo.client.maps.feedback.service;

import com.amazon.client.framework.acf.ApplicationComponent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.geo.maps.shared.feedback.model.PostFeedbackInput;

/**
 * Interface for the FeedbackService.
 */
@RegisteredComponent("comp.app.geo.feedbackservice")
public interface FeedbackService extends ApplicationComponent {
    /**
     * Queue a feedback message to be posted.
     *
     * @param feedback The input to be queued
     */
    void postFeedback(PostFeedbackInput feedback);
}
