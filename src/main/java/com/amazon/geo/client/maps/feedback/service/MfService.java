/*
 * Submits user feedback to the Map Feedback service through a queue. postFeedback runs on the UI
 * thread: it stamps each input with a client id derived once from the version info, then queues
 * it. processInput runs in the background and posts through MfClient. After a successful post it
 * also asks the device log manager to upload logs. Its boolean result reports the outcome to the
 * queue. Session metrics are added to per item and recorded when onTrimMemory reports that the UI
 * is hidden.
 */
package com.amazon.geo.client.maps.feedback.service;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;

import com.amazon.client.framework.acf.VersionInfo;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.feedback.model.FeedbackOutput;
import com.amazon.geo.client.maps.util.ClientID;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.maps.shared.feedback.client.MfClient;
import com.amazon.geo.maps.shared.feedback.client.MfRequestFailedException;
import com.amazon.geo.maps.shared.feedback.model.PostFeedbackInput;
import com.amazon.geo.maps.shared.feedback.model.PostFeedbackOutput;

/**
 * FeedbackService implementation to use the Map Feedback service.
 */
public class MfService extends QueuingService<PostFeedbackInput> implements
        FeedbackService {
    private static final String TAG = MapsLog.getTag(MfService.class);

    private static final String FEEDBACK_METHOD_NAME = "Feedback";

    private final MfClient mClient;
    private final String mClientId;

    public MfService(final MfClient client, final VersionInfo versionInfo, final Context context) {
        super(context.getApplicationContext(), FEEDBACK_METHOD_NAME);
        // Null client or version info is rejected here, before any field is set.
        IllegalConstructionAttemptException.checkNonNull(client, "client", TAG);
        IllegalConstructionAttemptException.checkNonNull(versionInfo, "version", TAG);

        mClient = client;
        // The id is computed once and reused for every feedback this service posts.
        mClientId = ClientID.buildClientId(versionInfo);
    }

    /**
     * Post feedback for review.
     *
     * @param feedback is an object of the PostFeedbackInput variables
     */
    @Override
    @ThreadRestricted("UI")
    public void postFeedback(final PostFeedbackInput feedback) {
        // Mutates the caller's object, so the id is already set when processInput later sends it.
        feedback.setClientId(mClientId);
        queue(feedback);
    }

    /**
     * Build a FeedbackOutput instance from a PostFeedbackOutput instance.
     *
     * @param output The object that contains the original post response
     * @return the output to send back to the client
     */
    private FeedbackOutput convertOutput(final PostFeedbackOutput output) {
        FeedbackOutput feedbackOutput = null;
        // A null response still yields an output with a null workflow id, so the log call after
        // submission needs no null check.
        if (output != null) {
            feedbackOutput = new FeedbackOutput(output.getWorkflowId());
        } else {
            feedbackOutput = new FeedbackOutput(null);
        }
        return feedbackOutput;
    }

    @Override
    public void onTrimMemory(final int level) {
        // Any level at or above UI_HIDDEN records the session metrics; lower running levels are
        // ignored.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            // Record the metrics.
            MapsLog.debug(TAG, "metrics recorded",
                    mSessionMetrics.unwrapAs(MetricEvent.class));
            mMetricsFactory.record(mSessionMetrics);
        }
    }

    @ThreadRestricted("Background")
    @Override
    boolean processInput(final PostFeedbackInput input) {
        // The unwrapped task event goes to the client, so counters the client adds are in the same
        // event recorded at the end.
        final MetricEvent taskMetric;
        if (mTaskMetrics != null) {
            taskMetric = mTaskMetrics.unwrapAs(MetricEvent.class);
        } else {
            taskMetric = null;
        }

        boolean status;

        try {
            final PostFeedbackOutput output = mClient.postFeedback(input, taskMetric);

            final FeedbackOutput feedbackOutput = convertOutput(output);

            // Set only after postFeedback returns without throwing MfRequestFailedException.
            status = true;
            if (mSessionMetrics != null) {
                mSessionMetrics.unwrapAs(MetricEvent.class).addCounter("QueueSubmittedCount", 1);
            }
            MapsLog.info(TAG, "Successfully submitted feedback", feedbackOutput.getWorkflowId());

            // Force higher log levels to be uploaded
            try {
                // A log-upload failure is only logged and leaves status true, so the feedback
                // still counts as submitted.
                if (mContext != null) {
                    final Intent uploadIntent =
                            new Intent("com.amazon.device.logmanager.UPLOAD_LOGS");
                    uploadIntent.putExtra("SOURCE_KEY", "FeedbackTool");
                    uploadIntent.putExtra("BUFFERS_KEY", Integer.MAX_VALUE);
                    uploadIntent.putExtra("MOBILE_ALLOWED_KEY", true);
                    uploadIntent.putExtra("UPLOAD_REASON_KEY", "Feedback");

                    mContext.startService(uploadIntent);
                }
            } catch (SecurityException | IllegalArgumentException e) {
                MapsLog.error(TAG, "Attempt to force log upload failed.", e);
            }

        } catch (final MfRequestFailedException e) {
            // add the feedback back to the queue so it can be tried again later
            MapsLog.warn(TAG, "Failed to submit feedback, adding feedback back to queue", e);
            // Only MfRequestFailedException is caught here; other exceptions leave the method
            // without recording the task metric.
            status = false;
        }

        if (taskMetric != null) {
            // Adds 1 for a successful post and 0 for a failed one before the event is recorded.
            taskMetric.addCounter("SubmissionSuccess", status ? 1 : 0);

            MapsLog.debug(TAG, "recording taskMetrics " + taskMetric);
            mMetricsFactory.record(mTaskMetrics);
        }
        return status;
    }
}
