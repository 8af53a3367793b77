/*
 * Binds the positive action button inside a given view to a Feedback object. The button is
 * labelled "next" or "submit" from getPositiveActionIsNext, is enabled only while the feedback
 * reports it is ready to submit, and calls doSubmitAction when clicked. setFeedback first undoes
 * any earlier binding, so it can be called again to switch feedback or view. Passing nulls just
 * detaches. The inner listener is fed the current readiness once and then registered with the
 * feedback for later changes.
 */
package com.amazon.geo.client.maps.feedback.view;

import android.view.View;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.Feedback;

/**
 * A controller for the feedback positive action button.
 */
public class FeedbackPositiveActionController {
    /**
     * Kept as one instance for the object's lifetime, so the same listener that was added to an
     * old Feedback can be removed from it.
     */
    private final Feedback.SubmitFeedbackListener mSubmitFeedbackListener =
            new FeedbackControllerFeedbackSubmitListener();
    private final View.OnClickListener mSubmitClickListener = new SubmitClickListener();
    private Feedback mFeedback;
    private TextView mPositiveAction;

    /**
     * Teardown runs before any new binding. Otherwise an old Feedback could keep enabling a button
     * that now belongs to another feedback. With a null feedback but a non-null view, the button
     * stays clickable, but the click handler does nothing. Its text and enabled state are also
     * left as they were.
     */
    public void setFeedback(final Feedback feedback, final View baseView) {

        // If we already have an old feedback set, we need to unregister
        // everything before looking ours.
        if (mFeedback != null) {
            mFeedback.removeSubmitFeedbackListener(mSubmitFeedbackListener);
            mFeedback = null;
        }

        if (mPositiveAction != null) {
            mPositiveAction.setOnClickListener(null);
            mPositiveAction = null;
        }

        if (baseView != null) {
            mPositiveAction = MissingViewException.findViewByIdOrThrow(baseView,
                    R.id.feedback_button_action_positive, TextView.class);

            mPositiveAction.setOnClickListener(mSubmitClickListener);
        }

        if (feedback != null) {
            mFeedback = feedback;

            // Text is only set when both a feedback and a button are present. Without a button,
            // only the listener state below is set up.
            if (mPositiveAction != null && mFeedback.getPositiveActionIsNext()) {
                mPositiveAction.setText(R.string.next);
            } else if (mPositiveAction != null) {
                mPositiveAction.setText(R.string.submit);
            }

            // Calls the listener directly with the current readiness, so the button starts
            // correctly enabled or disabled before any change event arrives.
            mSubmitFeedbackListener.onFeedbackReadyForSubmitChange(mFeedback,
                    mFeedback.isReadyToSubmit());

            // Registered after seeding, so a change reported from now on updates the same button.
            mFeedback.addSubmitFeedbackListener(mSubmitFeedbackListener);
        }
    }

    /**
     * A simple {@link android.view.View.OnClickListener} class to handle the active
     * {@link Feedback} view submit button clicks.
     */
    private final class SubmitClickListener implements View.OnClickListener {

        public SubmitClickListener() {
        }

        @Override
        public void onClick(final View v) {
            // mFeedback is null after setFeedback(null, ...), so clicks on a still-attached button
            // are ignored.
            if (mFeedback != null) {
                mFeedback.doSubmitAction();
            }
        }
    }

    /**
     * {@link com.amazon.geo.client.maps.feedback.Feedback}
     * {@link com.amazon.geo.client.maps.feedback.Feedback.SubmitFeedbackListener}
     * implementation that listens to the state changes of the Feedback user is currently
     * controlling, so that it can update the view status accordingly.
     */
    private final class FeedbackControllerFeedbackSubmitListener
        implements Feedback.SubmitFeedbackListener {

        FeedbackControllerFeedbackSubmitListener() {
        }

        @Override
        public boolean onFeedbackSubmitAction(final Feedback feedback) {
            // Returns true without acting, because this listener only tracks readiness to drive
            // the button's enabled state.
            return true;
        }

        @Override
        public boolean onFeedbackCancelAction(final Feedback feedback) {
            return true;
        }

        @Override
        public void onFeedbackStateChange(final Feedback feedback,
                final Feedback.FeedbackState oldState, final Feedback.FeedbackState newState) {
        }

        @Override
        public void onFeedbackReadyForSubmitChange(final Feedback feedback,
                final boolean isReadyToSubmit) {
            // The button may already be unbound, for example after setFeedback(feedback, null),
            // while the feedback still reports changes.
            if (mPositiveAction != null) {
                if (isReadyToSubmit) {
                    mPositiveAction.setEnabled(true);
                } else {
                    mPositiveAction.setEnabled(false);
                }
            }
        }

        @Override
        public void onAllowPositiveFeedbackChange(final Feedback feedback,
                final boolean allowPositiveFeedback) {
           /* Empty */
        }
    }
}
