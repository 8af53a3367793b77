package com.amazon.geo.client.maps.feedback.view;

import android.app.Activity;
import android.content.Intent;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityResponder;
import com.amazon.client.framework.mvcp.controller.Controller;
import com.amazon.client.framework.mvcp.controller.ControllerAdapter;
import com.amazon.client.framework.mvcp.controller.UnhandledStateException;
import com.amazon.client.framework.mvcp.presentation.Presentation;
import com.amazon.client.framework.mvcp.view.Presenter;
import com.amazon.geo.client.maps.AlertProvider;
import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.Feedback;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;

import java.net.URI;

public abstract class FeedbackController extends ControllerAdapter implements Presenter {
    /**
     * CartoFeedbackController uses this tag to add the pick a location fragment and to find it
     * again after recreation.
     */
    public static final String FEEDBACK_PICK_FRAGMENT_TAG = "feedback.carto.pick";

    protected final Activity mActivity;
    private final ActivityResponder mFeedbackActivityResponder;

    /**
     * Constructor
     *
     * @param activity Android activity
     * @param controllerMapFeedbackState
     * @param parent the parent controller
     */
    public FeedbackController(final Activity activity, final String controllerMapFeedbackState,
            final Controller parent) {
        super(controllerMapFeedbackState, parent);

        mActivity = activity;

        mFeedbackActivityResponder = new ActivityResponder(0, 0) {
            @Override
            protected void onTrackedActivityResult(final ActivityComponent source,
                    final int requestType, final int resultCode, final Intent data) {

                // The menu state is popped only when the active controller is the one named
                // "menufeedback".
                boolean menuOpen = "menufeedback"
                        .equals(getActiveController().getControllerName());
                // RESULT_OK always shows the thank you dialog. RESULT_CANCELED pops only an open
                // menu, and other codes do nothing here.
                if (resultCode == Activity.RESULT_OK) {
                    if (menuOpen) {
                        popDocumentRootState();
                    }
                    showThankYouDialog();
                } else if (resultCode == Activity.RESULT_CANCELED && menuOpen) {
                    popDocumentRootState();
                }
            }
        };

        // The observer forwards every tracked result to onFeedbackActivityResult, so subclasses
        // see the result code as well as the handling above.
        mFeedbackActivityResponder.addObserver(new BackOnFinish());
    }

    /**
     * Logs the start of a feedback flow.
     *
     * @param f the feedback object
     */
    public void startFeedback(final Feedback f) throws MapsException {
        Clickstream.logFeedbackStarted(f);
    }

    /**
     * As part of the {@link Presenter} interface this controller exposes a
     * {@link Feedback} object if possible.
     *
     * @see Presenter#findLocalPresentation(int)
     */
    @Override
    public Presentation findLocalPresentation(final int presentationId) {
        // This delegates so subclasses only need to override findPresentationById.
        return findPresentationById(presentationId);
    }

    /**
     * As part of the {@link Presenter} interface this controller exposes a
     * {@link Feedback} object if possible.
     *
     * @see Presenter#findPresentationById(int)
     */
    @Override
    public Presentation findPresentationById(final int presentationId) {
        return null;
    }

    /**
     * Called with the result code of the RAP activity.
     *
     * @param resultCode Activity result code from the RAP activity.
     */
    protected void onFeedbackActivityResult(final int resultCode) {
    }

    /**
     * Pops the fragment back stack when the state is exited.
     *
     * @param state the URI of the state
     * @param hierarchy the hierarchy of this state in this controller
     */
    @Override
    public boolean exitState(final URI state, final String[] hierarchy)
            throws UnhandledStateException {
        super.exitState(state, hierarchy);
        // This pops one back stack entry, such as the pick a location fragment, and does nothing
        // when the stack is empty.
        mActivity.getFragmentManager().popBackStackImmediate();
        return false;
    }

    /**
     * Display the thank you dialog.
     */
    protected void showThankYouDialog() {
        AlertProvider manager = Required.from(mActivity, AlertProvider.class);
        manager.showConfirmationAlert(R.string.feedback_alert_thankyou,
                AlertProvider.ConfirmationAlertStyle.EMPHASIS);
    }

    /**
     * Required factory method to return the RAP activity.
     */
    protected void showRAPActivity(final Feedback feedback) {
        FeedbackIntentBuilder intentBuilder = new FeedbackIntentBuilder(mActivity);
        intentBuilder.setPresentation(feedback);
        Intent feedbackIntent = intentBuilder.create();
        // Starting through the responder routes the activity result back to
        // onTrackedActivityResult and the BackOnFinish observer.
        mFeedbackActivityResponder.startAndTrack(mActivity, feedbackIntent);
    }

    /**
     * Clean up, release references.
     */
    public void destroy() {
    }

    private final class BackOnFinish implements ActivityResponder.Observer {
        @Override
        public void onTrackActivityResult(final int requestId, final int resultCode,
                final Intent data) {
            onFeedbackActivityResult(resultCode);
        }

        @Override
        public void onTrackActivityRequest(final Intent intent, final int requestId) {
            // No action required.
        }
    }
}
