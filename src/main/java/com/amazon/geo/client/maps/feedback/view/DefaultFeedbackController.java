package com.amazon.geo.client.maps.feedback.view;

import android.app.Activity;

import com.amazon.client.framework.mvcp.controller.Controller;
import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.feedback.Feedback;
import com.amazon.geo.client.maps.feedback.PrepareAndQueueFeedbackTask;

import java.net.URI;

/**
 * Application feedback activity controller for default rap activity.
 *
 * */
public class DefaultFeedbackController extends FeedbackController {

    private Feedback mPendingFeedback;

    /**
     * Constructor
     *
     * @see FeedbackController#FeedbackController(Activity, String, Controller)
     */
    public DefaultFeedbackController(final Activity activity, final String controllerMapViewState,
            final Controller parent, final URI feedbackMenuState) {
        super(activity, controllerMapViewState, parent);
    }

    /**
     * Positive feedback is submitted immediately and a thank you dialog is displayed.
     * Negative feedback causes the RAP activity to be displayed.
     *
     * @param f the feedback object
     */
    @Override
    public void startFeedback(final Feedback f) throws MapsException {
        super.startFeedback(f);
        if (f.isPositive()) {
            // Positive feedback is queued for submission at once and never opens the RAP activity.
            f.submit(new PrepareAndQueueFeedbackTask(mActivity));
            showThankYouDialog();
        } else {
            // Negative feedback is marked SUBMITTING before the activity starts. It is kept so the
            // activity result can move it to a final state.
            f.setFeedbackState(Feedback.FeedbackState.SUBMITTING);
            mPendingFeedback = f;
            showRAPActivity(f);
        }
    }

    /**
     * Return value from the RAP activity. Update the feedback states to inform all the
     * listeners whether or not the RAP activity resolved or canceled.
     *
     * @param resultCode Activity result code from the RAP activity.
     */
    @Override
    protected void onFeedbackActivityResult(final int resultCode) {
        if (mPendingFeedback == null) {
            // Results that arrive with no pending feedback, such as after destroy, are ignored.
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            mPendingFeedback.setFeedbackState(Feedback.FeedbackState.SUBMITTED);
        } else if (resultCode == FeedbackActivity.RESULT_BACK_PRESSED
                || resultCode == Activity.RESULT_CANCELED) {
            // Back and cancel both count as a cancellation. Any other non-OK code counts as a
            // failure.
            mPendingFeedback.setFeedbackState(Feedback.FeedbackState.SUBMISSION_CANCELED);
        } else {
            mPendingFeedback.setFeedbackState(Feedback.FeedbackState.SUBMISSION_FAILED);
        }
    }

    /**
     * Release reference to pending feedback upon destroy.
     */
    @Override
    public void destroy() {
        mPendingFeedback = null;
    }
}
