/*
 * Holds the workflow id passed to the constructor and returns it unchanged; null is accepted.
 */
package com.amazon.geo.client.maps.feedback.model;

/**
 * FeedbackOutput
 * Contain workflow id.
 */
public class FeedbackOutput {

    private final String mWorkflowId;

    public FeedbackOutput(String workflowId) {
        this.mWorkflowId = workflowId;
    }

    public String getWorkflowId() {
        return mWorkflowId;
    }
}
