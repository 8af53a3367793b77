package com.amazon.geo.client.maps.feedback;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.model.MapsFeedbackData;
import com.amazon.geo.client.maps.feedback.model.RouteFeedbackInfo;
import com.amazon.geo.client.maps.routing.Route;
import com.amazon.geo.client.maps.routing.RouteRequestParams;
import com.amazon.geo.client.maps.routing.RouteStep;
import com.amazon.geo.client.maps.routing.RoutingModel;
import com.amazon.geo.client.maps.routing.RoutingModelListener;

/**
 * Feedback for routing.
 */
public class RouteFeedback extends PersistentFeedback<RouteFeedbackInfo> {

    /**
     * Sent as the feedback type and subtype for all route feedback.
     */
    protected static final String TYPE = "RouteFeedback";

    protected static final String SUB_TYPE = "RouteResultsFeedback";

    public static final Parcelable.Creator<RouteFeedback> CREATOR
            = new Parcelable.Creator<RouteFeedback>() {
        public RouteFeedback createFromParcel(Parcel in) {
            return new RouteFeedback(in);
        }

        public RouteFeedback[] newArray(int size) {
            return new RouteFeedback[size];
        }
    };

    /**
     * Null until attachToModel and again after detachFromModel.
     */
    private RoutingModel mRoutingModel;

    private ModelListener mModelListener;

    /**
     * Constructor.
     * 
     * @param generalFeedbackViewId
     *            The view Id for the feedback view shown for routing feedback.
     * @param appVersion
     *            The version of the application.
     * @param tileVersion
     *            The version of map tiles used at the time of feedback.
     */
    public RouteFeedback(int generalFeedbackViewId, String appVersion, String tileVersion) {
        super(generalFeedbackViewId, appVersion, tileVersion);
    }

    /**
     * Constructor.
     * 
     * @param appVersion
     *            The version of the application.
     * @param tileVersion
     *            The version of map tiles used at the time of feedback.
     */
    public RouteFeedback(String appVersion, String tileVersion) {
        this(R.id.bind_feedback_general, appVersion, tileVersion);
    }

    /**
     * Constructor.
     */
    public RouteFeedback() {
        super(R.id.bind_feedback_general, null, null);
        // Only this constructor marks general comments as required; the others keep the base
        // setting.
        getGeneralComments().setIsRequiredForSubmission(true);
    }

    /**
     * Adds a listener to the routing model to update the data for feedback
     * submission.
     * 
     * @param model
     *            The routing model to listen to.
     */
    public void attachToModel(RoutingModel model) {
        mRoutingModel = model;
        // One listener instance is kept so detachFromModel can remove the same object it added.
        if (mModelListener == null) {
            mModelListener = new ModelListener();
        }

        mRoutingModel.addRouteChangeListener(mModelListener);
    }

    /**
     * Removes a listener from the routing model to stop updating data from
     * model.
     */
    public void detachFromModel() {
        // Requires a prior attachToModel; with no model attached this dereferences null.
        mRoutingModel.removeRouteChangeListener(mModelListener);
        mRoutingModel = null;
    }

    @Override
    public int getInstructionId() {
        return R.string.feedback_button_text_route;
    }

    @Override
    protected String getFeedbackType() {
        return TYPE;
    }

    @Override
    protected String getFeedbackSubType() {
        return SUB_TYPE;
    }

    @Override
    public int getInfoVersion() {
        // Version of the route feedback info payload.
        return 2;
    }

    /**
     * Populates the the feedback information using object models such as a
     * route.
     * 
     * @param routes The routes which were presented to the user.
     * @param selectedIndex The index of the selected route.
     * @param params The parameters used in the route request.
     */
    public void populateInfo(
            Route[] routes,
            int selectedIndex,
            RouteRequestParams params) {
        // Replaces the whole info, discarding any earlier routes or error.
        mInfo = new RouteFeedbackInfo(routes, selectedIndex, params);
    }

    /**
     * Reports an error to the feedback along with the map data version used to
     * service the route request.
     * 
     * @param params 
     *            The parameters used in the route request.
     * @param error
     *            The error which occurred.
     */

    public void reportError(RouteRequestParams params, MapsException error) {
        // Replaces the info with an error-only variant.
        mInfo = new RouteFeedbackInfo(params, error);
    }

    /**
     * Selects a route from the list of available routes for the feedback.
     * 
     * @param selectedIndex The index of the selected route.
     */
    public void setSelectedIndex(int selectedIndex) {
        // Requires info already set by populateInfo, reportError or a model reload.
        mInfo.setSelectedIndex(selectedIndex);
    }

    /**
     * Resets the state of this feedback to be able to post feedback again.
     */
    public void resetFeedbackState() {
        // Lets positive feedback be given again and sets the state back to unsubmitted.
        setAllowPositiveFeedback(true);
        setFeedbackState(FeedbackState.UNSUBMITTED);
    }

    @Override
    protected MapsFeedbackData.MapsFeedbackDataBuilder addFeedbackData(MapsFeedbackData.MapsFeedbackDataBuilder builder) {
        return super.addFeedbackData(builder).setRouteFeedbackInfo(mInfo);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adds nothing beyond the base. The routing model and listener are not written, so a
        // restored instance is not attached to any model.
        super.writeToParcel(dest, flags);
    }

    /**
     * Constructor.
     */
    public RouteFeedback(Parcel in) {
        super(in);
    }

    /**
     * Update the data used for feedback submission based on changes to the
     * routes presented to the user.
     */
    private class ModelListener implements RoutingModelListener {
        @Override
        public void onRouteSelected(Route[] route, int selectedIndex, int rejectedIndex) {
            // A selection change updates only the index; reloads and changes replace the info from
            // the model.
            mInfo.setSelectedIndex(selectedIndex);
        }

        @Override
        public void onRoutesReloaded(Route[] route, int startStepIndex, int endStepIndex) {
            mInfo = mRoutingModel.getFeedbackInfo();
        }

        @Override
        public void onRoutesCleared() {
        }

        @Override
        public void onRoutesChanged(Route[] route, int snappedStopIndex) {
            mInfo = mRoutingModel.getFeedbackInfo();
        }

        @Override
        public void onRouteStepChanged(Route route, RouteStep step,
                int currentStepIndex, int totalLegIndex) {
        }
    }
}
