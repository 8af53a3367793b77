package com.amazon.geo.client.maps.feedback.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.AlertProvider;
import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.feedback.Feedback;
import com.amazon.geo.client.maps.feedback.FeedbackControllerRegistrar;
import com.amazon.geo.client.maps.feedback.FeedbackSource;
import com.amazon.geo.client.maps.realtime.TrafficService;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.clickstream.A9Actions;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;
import com.amazon.geo.client.renderer.MapControl;

/**
 * OnClickListener implementation that submits a feedback entry with pre-defined content.
 */
public class FeedbackOnClickListener implements View.OnClickListener {

    /**
     * The tag is per instance, not static.
     */
    private final String TAG = MapsLog.getTag(FeedbackOnClickListener.class);

    private final Feedback mFeedback;
    private final boolean mPositive;
    private final FeedbackSource mFeedbackSource;

    /**
     * Creates a {@link FeedbackOnClickListener} referencing the provided feedback object.
     *
     * @param feedback the feedback instance to be submitted.
     * @param positive whether the feedback entry is positive or negative.
     * @param feedbackSource the origin of the Feedback.
     */
    public FeedbackOnClickListener(Feedback feedback, boolean positive, FeedbackSource feedbackSource) {
        mFeedback = feedback;
        mPositive = positive;
        mFeedbackSource = feedbackSource;
    }

    /**
     * Creates a {@link FeedbackOnClickListener} referencing the provided feedback object, and
     * initialises it as a negative feedback entry.
     *
     * @param feedback the feedback instance to be submitted.
     * @param feedbackSource the origin of the Feedback.
     */
    public FeedbackOnClickListener(Feedback feedback, FeedbackSource feedbackSource) {
        // Defaults to negative feedback.
        this(feedback, false, feedbackSource);
    }

    /**
     * Only three sources log a clickstream action; any other logs a debug line and still submits.
     * A null source makes the switch throw NullPointerException.
     */
    @SuppressWarnings("incomplete-switch")
    @Override
    public void onClick(View v) {
        // Add clickstream
        switch (mFeedbackSource) {
        case PROPERTY_SHEET:
            Clickstream.logAction(A9Actions.SR_REPORT_A_PROBLEM);
            break;
        case ROUTING_LISTVIEW:
            // For the list-view sources the positive flag picks the action; the property sheet
            // logs the same action either way.
            if (mPositive) {
                Clickstream.logAction(A9Actions.ROUTE_LIST_VIEW_REPORT_POSITIVE_FEEDBACK);
            } else {
                Clickstream.logAction(A9Actions.ROUTE_LIST_VIEW_REPORT_A_PROBLEM);
            }
            break;
        case SEARCH_LISTVIEW:
            if (mPositive) {
                Clickstream.logAction(A9Actions.SEARCH_LIST_VIEW_REPORT_POSITIVE_FEEDBACK);
            } else {
                Clickstream.logAction(A9Actions.SEARCH_LIST_VIEW_REPORT_A_PROBLEM);
            }
            break;
        default:
            MapsLog.debug(TAG, true, "Unknown feedback source");
        }

        // This context must provide MapControl, Activity and FeedbackControllerRegistrar, because
        // each is requested with Required.
        final Context context = v.getContext();

        // Prepare the feedback object
        final MapControl mapControl = Required.from(context, MapControl.class);
        final TrafficService trafficService = Optional.from(context, TrafficService.class);
        // The same Feedback object is refilled and resubmitted on every click.
        mFeedback.setTestMode(context);
        mFeedback.setPositive(mPositive);
        mFeedback.setAppInfo(Required.from(context, Activity.class));
        mFeedback.setMapInfo(mapControl, trafficService);
        mFeedback.setCustomerInfo(context.getApplicationContext());

        // Submit the feedback
        final FeedbackControllerRegistrar controllerRegistrar = Required.from(
                context,
                FeedbackControllerRegistrar.class);
        // The registrar is required here, unlike in the feedback menu, where it is optional.
        final FeedbackController controller = controllerRegistrar.getController(mFeedback);
        try {
            // A MapsException is shown as an alert and is not passed on to the click caller.
            controller.startFeedback(mFeedback);
        } catch (MapsException mex) {
            // presents the error
            Required.from(context, AlertProvider.class).showAlert(mex);
        }
    }
}
