/*
 * Shows the duration summary and the schematic for the selected transit route while the viewing
 * mode is PT_OVERVIEW. The routes-changed, route-selected and routes-reloaded callbacks all go
 * through updateView. updateView formats the start time, end time and travel time, then hands the
 * route to the schematic. The fragment also records the last reported step index and the previous
 * viewing mode. With these, coming back from STEPS scrolls the schematic to the step that was
 * being viewed. updateView and onViewingModeChanged use the views looked up in onViewCreated.
 */
package com.amazon.geo.client.maps.routing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.view.PublicTransitRouteOverviewSchematic;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.maps.util.ThemeUtils;
import com.amazon.geo.client.maps.util.widget.FormattableTextView;
import com.amazon.geo.client.maps.util.widget.TouchInterceptorFrameLayout;

/**
 * Public transit route overview schematic view Fragment.
 */
public class PublicTransitRouteOverviewFragment extends RouteFragmentBase {
    
    private PublicTransitRouteOverviewSchematic mSchematicView;
    private FormattableTextView mRouteDurationView;
    private String mPreviousMode;
    /**
     * Stays -1 until onRouteStepChanged reports a step.
     */
    private int mCurrentStepIndex = -1;

    public PublicTransitRouteOverviewFragment() {
        super(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final int layout =
                ThemeUtils.getRequiredResourceId(R.attr.public_transit_overview_layout, getActivity());
        
        final View view =
                TouchInterceptorFrameLayout.wrap(layout, container, inflater);
        // Starts hidden, matching the View.GONE given to the base constructor.
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both lookups throw MissingViewException if the themed layout lacks the summary or
        // schematic id.
        mRouteDurationView =
                MissingViewException.findViewByIdOrThrow(this.getView(), R.id.summary,
                        FormattableTextView.class);
        mSchematicView =
                MissingViewException.findViewByIdOrThrow(this.getView(), R.id.schematic,
                        PublicTransitRouteOverviewSchematic.class);

        Accessibility.makeAccessible(mRouteDurationView.getTextView());
        Accessibility.makeAccessible(mSchematicView);
    }

    @Override
    protected boolean isDisplayed(String viewingMode) {
        return RoutingActivityController.ViewingMode.PT_OVERVIEW.equals(viewingMode);
    }

    @Override
    public void onViewingModeChanged(String viewingMode) {
        super.onViewingModeChanged(viewingMode);
        if (isDisplayed(viewingMode)) {
            // The scroll is reset on every showing. It is moved to a step only when arriving from
            // STEPS: e.g. STEPS then PT_OVERVIEW with mCurrentStepIndex 3 scrolls to step 3, while
            // MAP then PT_OVERVIEW stays at the reset position.
            mSchematicView.resetScrollView();
            if (RoutingActivityController.ViewingMode.STEPS.equals(mPreviousMode)
                    && RoutingActivityController.ViewingMode.PT_OVERVIEW.equals(viewingMode)) {
                mSchematicView.scrollToStep(mCurrentStepIndex);
            }
            Accessibility.announceForAccessibility(mSchematicView,
                    getString(R.string.cd_public_transit_schematic_view));
        }
        // Recorded on every mode change, including ones where this fragment is hidden, so the
        // STEPS check sees the mode shown just before.
        mPreviousMode = viewingMode;
    }

    @Override
    public void onRoutesChanged(Route[] routes, int selectedRouteIndex) {
        super.onRoutesChanged(routes, selectedRouteIndex);
        updateView(routes, selectedRouteIndex);
    }

    @Override
    public void onRouteStepChanged(Route route, RouteStep newStep, int stepIndex,
            int maneuverIndex) {
        // Only stores the index. The schematic is moved the next time the overview is shown after
        // STEPS.
        mCurrentStepIndex = stepIndex;
    }

    @Override
    public void onRouteSelected(Route[] routes, int selectedRouteIndex, int oldSelectedRouteIndex) {
        super.onRouteSelected(routes, selectedRouteIndex, oldSelectedRouteIndex);
        updateView(routes, selectedRouteIndex);
    }

    @Override
    public void onRoutesReloaded(Route[] routes, int routeIndex, int stepIndex) {
        super.onRoutesReloaded(routes, routeIndex, stepIndex);
        updateView(routes, routeIndex);
    }

    private void updateView(Route[] routes, int selectedRouteIndex) {
        // A null or empty route array leaves the views unchanged.
        final Route route = (routes != null && routes.length > 0 ? routes[selectedRouteIndex] : null);
        // Non-transit routes are skipped, so the views keep whatever they last showed.
        if (route == null || route.getTransportationMode() != TransportationMode.TRANSIT) {
            return;
        }
        // A TRANSIT route of another class is treated as an error rather than skipped.
        if (!(route instanceof PublicTransitRoute)) {
            throw new IllegalStateException(
                    "Route with mode Transit is not of type PublicTransitRoute");
        }

        PublicTransitRoute ptRoute = (PublicTransitRoute) route;
        final MessageFormatter formatter =
                Required.from(getActivity(), MessageFormatter.class);
        // The start and end times come from the route's steps and can be null when the steps carry
        // no times.
        mRouteDurationView.format(ptRoute.getStartTime(), ptRoute.getEndTime(),
                formatter.formatShortDuration(ptRoute.getTravelTime()));
        mSchematicView.setRoute(ptRoute, mController);
        // Runs after format so the description reads the updated text, prefixed by the duration
        // label and a " . " separator.
        mRouteDurationView.getTextView().setContentDescription(
                getString(R.string.cd_pt_route_duration) + " . "
                        + mRouteDurationView.getTextView().getText());
    }
}
