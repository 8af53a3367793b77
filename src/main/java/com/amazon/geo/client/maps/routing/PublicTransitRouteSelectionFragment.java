/*
 * Builds the transit route selection screen, which shows either a loading panel or a list of route
 * cards depending on the viewing mode. onCreateView inflates a themed layout inside a
 * touch-intercepting wrapper, finds the panels and attaches the list adapter. onActivityCreated
 * registers that adapter with the controller and builds the time selector, so onResume and
 * onViewingModeChanged may only run after it. Tapping a card sends its position to the
 * controller's selectRoute, and the loading panel's cancel button calls cancelRouteRequest.
 */
package com.amazon.geo.client.maps.routing;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.ThemeUtils;
import com.amazon.geo.client.maps.util.widget.PublicTransitRouteListView;
import com.amazon.geo.client.maps.util.widget.TouchInterceptorFrameLayout;

/**
 * Fragment responsible for displaying a list of available public transit routes and allowing the
 * user to select one.
 */
public class PublicTransitRouteSelectionFragment extends RouteFragmentBase {

    private PublicTransitRouteSelectionListAdapter mAdapter;
    private PublicTransitRouteListView mSelectionList;
    private View mListWrapper;
    private LinearLayout mPTLoadingScreen;
    private PublicTransitTimeSelectorController mTimeSelector;

    public PublicTransitRouteSelectionFragment() {
        super(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout comes from a theme attribute, so each theme can supply its own selection
        // layout.
        TypedValue outValue = ThemeUtils.getRequiredThemeValue(R.attr.public_transit_route_selection_layout,
                getActivity());
        View parentView = TouchInterceptorFrameLayout.wrap(outValue.resourceId, container, inflater);
        // The root starts hidden, the same visibility passed to the base constructor.
        parentView.setVisibility(View.GONE);

        mPTLoadingScreen = MissingViewException.findViewByIdOrThrow(parentView, R.id.public_transit_loading,
                LinearLayout.class);

        // The cancel button is looked up inside the loading panel, so the layout must nest it
        // there, not just anywhere under the root.
        Button cancelBtn = MissingViewException.findViewByIdOrThrow(mPTLoadingScreen,
                R.id.public_transit_loading_close, Button.class);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.cancelRouteRequest();
            }
        });
        ProgressBar loadingBar = MissingViewException.findViewByIdOrThrow(parentView,
                R.id.public_transit_loading_bar, ProgressBar.class);
        TextView loadingText = MissingViewException.findViewByIdOrThrow(parentView,
                R.id.public_transit_loading_text, TextView.class);
        // The panel and the cancel button stay reachable by screen readers, while the progress bar
        // and text are hidden so they are not read as separate items; the spoken loading message
        // comes from onViewingModeChanged instead.
        Accessibility.makeAccessible(mPTLoadingScreen);
        Accessibility.makeInaccessible(loadingBar);
        Accessibility.makeInaccessible(loadingText);
        Accessibility.makeAccessible(cancelBtn);

        mListWrapper = MissingViewException.findViewByIdOrThrow(parentView, R.id.route_list_wrapper, View.class);

        mSelectionList = MissingViewException.findViewByIdOrThrow(parentView, R.id.route_list,
                PublicTransitRouteListView.class);

        // Until the adapter is registered with the controller in onActivityCreated it holds no
        // routes, and getCount returns 0, so the list is empty.
        mAdapter = new PublicTransitRouteSelectionListAdapter(getActivity());
        mSelectionList.setAdapter(mAdapter);
        // The clicked position is used directly as the route index, which holds because each row
        // maps one-to-one to the adapter's route array.
        mSelectionList.setOnItemClickListener(new RouteClickListener());

        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // From here on, route changes, reloads and clears from the controller refill the adapter.
        mController.addModelListener(mAdapter);

        View parentView = getView();
        // getView() returns the root built in onCreateView, so the time selector must live in that
        // same layout.
        View timeSelectorView = MissingViewException.findViewByIdOrThrow(parentView, R.id.time_selector,
                View.class);
        mTimeSelector = new PublicTransitTimeSelectorController(this, mController, timeSelectorView);

    }

    @Override
    public void onResume() {
        super.onResume();
        // mTimeSelector is built in onActivityCreated, which the fragment lifecycle runs before
        // onResume.
        mTimeSelector.onResume();
    }

    @Override
    protected boolean isDisplayed(String mode) {
        // The fragment counts as displayed in both the loading and the selection mode; any other
        // mode hides it.
        return RoutingActivityController.ViewingMode.PT_LOADING.equals(mode)
                || RoutingActivityController.ViewingMode.PT_ROUTE_SELECTION.equals(mode);
    }

    @Override
    protected void onViewShown() {
        super.onViewShown();
    }

    @Override
    public void onViewingModeChanged(String mode) {
        super.onViewingModeChanged(mode);
        // While loading, the time selector stops accepting input, the list is hidden behind the
        // loading panel, and the loading message is announced.
        if (RoutingActivityController.ViewingMode.PT_LOADING.equals(mode)) {
            mTimeSelector.setIsAcceptingInput(false);
            mTimeSelector.reloadRoutes();
            mListWrapper.setVisibility(View.GONE);
            mPTLoadingScreen.setVisibility(View.VISIBLE);
            Accessibility.announceForAccessibility(mPTLoadingScreen,
                    getString(R.string.cd_public_transit_loading));
        } else if (RoutingActivityController.ViewingMode.PT_ROUTE_SELECTION.equals(mode)) {
            // Once routes are ready, input is accepted again and the list replaces the loading
            // panel; both branches call reloadRoutes on the selector.
            mTimeSelector.setIsAcceptingInput(true);
            mTimeSelector.reloadRoutes();
            mListWrapper.setVisibility(View.VISIBLE);
            mPTLoadingScreen.setVisibility(View.GONE);
            Accessibility.announceForAccessibility(mSelectionList,
                    getString(R.string.cd_public_transit_selection_screen));
        }
    }

    private class RouteClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mController.selectRoute(position);
        }
    }
}
