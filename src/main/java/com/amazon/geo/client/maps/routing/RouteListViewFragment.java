/*
 * Shows every direction of the route as a list and, when a step row is tapped, selects that step
 * and moves the UI to the steps view. The scroll position is written in onSaveInstanceState, read
 * back in onCreateView and applied when routes reload. Model callbacks track which list position
 * to select, and it is applied each time the base class shows the view in LIST mode. The adapter
 * is created in onCreateView, gets its feedback object in onActivityCreated, and receives model
 * updates only between onResume and onPause. A display timer runs while the list is shown and is
 * paused across onPause and onResume.
 */
package com.amazon.geo.client.maps.routing;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.SessionMetricsManager;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.view.FeedbackListItem;
import com.amazon.geo.client.maps.routing.view.ListViewPanelFactory;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.widget.TouchInterceptorFrameLayout;

import java.net.URI;

/**
 * A fragment to display a list view of all the directions of the route.
 */
public class RouteListViewFragment extends RouteListFragmentBase {

    private static final String TAG = MapsLog.getTag(RouteListViewFragment.class);

    private static final String STATE_KEY_SELECTION_FROM_TOP_Y = "RouteListViewFragment_SelectionFromTopY";
    private static final String STATE_KEY_SELECTION_FROM_TOP_INDEX = "RouteListViewFragment_SelectionFromTopIndex";
    private static final String DISPLAY_TIMER_NAME = "RouteListViewTime";

    /* holds adapter for supplying list items    */
    protected RoutingListViewAdapter mAdapter;
    private SessionMetricsManager mSessionMetricsManager;

    /**
     * First visible row and its pixel offset from a saved state; both default to 0, the top of the
     * list.
     */
    private int mSavedState_Index = 0;
    private int mSavedState_YPosition = 0;
    /**
     * List position to select when the view is next shown; -1 until a route callback sets it.
     */
    private int mSelectedIndex = -1;
    /**
     * Whether the list was last reported as displayed, so the timer only starts or stops on a
     * change.
     */
    private boolean mIsDisplayed = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The first child is the topmost visible row. Its top, which is negative when the row is
        // partly scrolled off, is saved with the first visible position so setSelectionFromTop can
        // restore the exact offset. An empty list has no child and saves 0.
        View v = getListView().getChildAt(0);

        int top = (v == null) ? 0 : v.getTop();
        outState.putInt(STATE_KEY_SELECTION_FROM_TOP_Y, top);
        outState.putInt(STATE_KEY_SELECTION_FROM_TOP_INDEX, getListView().getFirstVisiblePosition());

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            this.mSavedState_Index = savedInstanceState.getInt(STATE_KEY_SELECTION_FROM_TOP_INDEX, 0);
            this.mSavedState_YPosition = savedInstanceState.getInt(STATE_KEY_SELECTION_FROM_TOP_Y, 0);
        }

        ListViewPanelFactory panelFactory = new ListViewPanelFactory(inflater);
        // The adapter must exist here because onActivityCreated, which runs after onCreateView,
        // passes it the feedback object.
        this.mAdapter = createAdapter(panelFactory);
        setListAdapter(this.mAdapter);

        TypedValue themeRoutingListViewAttrId = new TypedValue();
        // Resolves the themed list layout attribute to a layout resource id, which is then
        // inflated inside a TouchInterceptorFrameLayout.
        inflater.getContext().getTheme().resolveAttribute(R.attr.routing_listview_layout, themeRoutingListViewAttrId,
                true);
        return TouchInterceptorFrameLayout.wrap(themeRoutingListViewAttrId.resourceId, container, inflater);
    }

    /**
     * Returns an adapter appropriate for this side of the fragment.
     *
     * @return A new adapter.
     */
    protected RoutingListViewAdapter createAdapter(ListViewPanelFactory panelFactory) {
        return new RoutingListViewAdapter(panelFactory);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view starts hidden; the base class shows it only once the viewing mode is LIST.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setup dependencies

        RoutingActivityController controller = Required.from(getActivity(), RoutingActivityController.class);

        // Uses a controller looked up with Required, unlike the base class's mController, which
        // comes from Optional and may be null.
        this.mAdapter.setFeedback(controller.getFeedback());
        this.mSessionMetricsManager = Required.from(getActivity(), SessionMetricsManager.class);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // first adjust position to avoid situations where panels may be replacing others and shifting position

        if (position == this.mAdapter.getStartPlacePanelPosition())
            position++;
        else if (position == this.mAdapter.getEndPlacePanelPosition())
            position--;

        // check if we are dealing all way to the problem panel

        if (position == this.mAdapter.getProblemPanelPosition()) {
            // A tap on the problem panel is passed to the feedback item in that row, if it has
            // one.
            View view = v.findViewById(R.id.feedback_list_item);
            if (view instanceof FeedbackListItem)
                ((FeedbackListItem) view).handleClick();
        } else if (position != this.mAdapter.getRouteWarningPanelPosition() && this.mController != null) {
            // need to determine the index of the RouteStep vs the position in the list

            this.mController.selectRouteStep(this.mAdapter.toStepIndex(position));
            // For any other row except the route warning panel, the list position has already been
            // turned into a step index and selected. If the back stack can pop to the steps view
            // it does; otherwise the root state is replaced with the steps view.
            URI routingState = RoutingActivityController.ViewingMode.toUri(
                    RoutingActivityController.ViewingMode.STEPS);
            // see if we can pop back to the steps view and if not, replace the root state with it

            if (!this.mController.popRootStateBackTo(routingState)) {
                this.mController.replaceRootState(routingState);
            }
        }
    }

    @Override
    public void onRoutesChanged(Route[] routes, int selectedRoute) {
        // A new route set resets the selection to the first list position.
        this.mSelectedIndex = 0;
    }

    @Override
    public void onRouteStepChanged(Route route, RouteStep step, int newStepIndex, int oldStepIndex) {

        // The list contains panels besides steps, so the step index is turned into a list
        // position. It is applied the next time the view is shown.
        int position = this.mAdapter.toListPosition(newStepIndex);
        this.mSelectedIndex = position;
    }

    @Override
    public void onRoutesReloaded(Route[] routes, int selectedRoute, int selectedStep) {
        // Restores the saved scroll position; with no saved state this scrolls to position 0 with
        // offset 0.
        getListView().setSelectionFromTop(this.mSavedState_Index, this.mSavedState_YPosition);
    }

    @Override
    public void onRouteSelected(Route[] routes, int selectedRoute, int changeType) {
        this.mSelectedIndex = 0;
    }

    @Override
    public void onViewingModeChanged(String viewingMode) {
        super.onViewingModeChanged(viewingMode);
        // Uses the same isDisplayed decision as the base class's show or hide to start or stop the
        // display timer.
        recordDisplayChangeMetrics(isDisplayed(viewingMode));
    }

    /**
     * Records metrics update when our display switches to being displayed or hidden.
     */
    protected void recordDisplayChangeMetrics(boolean displayed) {

        // Only a change starts or stops the timer. For example, LIST followed by LIST again starts
        // it once, and a later switch to another mode stops it once. No timing is done while the
        // metrics manager is unset.
        if (displayed) {
            if (!this.mIsDisplayed) {
                this.mIsDisplayed = true;
                if (this.mSessionMetricsManager != null) {
                    this.mSessionMetricsManager.startTimer(DISPLAY_TIMER_NAME);
                }
            }
        } else if (this.mIsDisplayed) {
            this.mIsDisplayed = false;
            if (this.mSessionMetricsManager != null) {
                this.mSessionMetricsManager.stopTimer(DISPLAY_TIMER_NAME);
            }
        }
    }

    @Override
    protected boolean isDisplayed(String viewingMode) {
        // The list is displayed only in LIST mode.
        return RoutingActivityController.ViewingMode.LIST.equals(viewingMode);
    }

    @Override
    protected void onViewShown() {
        // Applies the position tracked from the last route or step callback.
        setSelection(this.mSelectedIndex);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors the registration in onResume, so the adapter gets model updates only while the
        // fragment is resumed.
        this.mController.removeModelListener(this.mAdapter);

        // The timer stops but mIsDisplayed stays true, so onResume can restart it without a
        // viewing mode change.
        if (this.mIsDisplayed && this.mSessionMetricsManager != null) {
            this.mSessionMetricsManager.stopTimer(DISPLAY_TIMER_NAME);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mController.addModelListener(this.mAdapter);

        // Restarts the timer for a list that was still displayed when the fragment paused.
        if (this.mIsDisplayed && this.mSessionMetricsManager != null) {
            this.mSessionMetricsManager.startTimer(DISPLAY_TIMER_NAME);
        }
    }

}
