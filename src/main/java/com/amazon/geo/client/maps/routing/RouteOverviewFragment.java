/*
 * Shows a summary panel for the selected route, with a description, optional secondary text, an
 * alert list, and a button that starts navigation. The route callbacks all go through updateText,
 * which rebuilds the texts and an accessibility announcement. The announcement is spoken only
 * while the viewing mode is OVERVIEW, either right after an update or when that mode is entered.
 * While the panel is visible, its height is registered with the MapControl as a focal region
 * offset under one key, at the top or bottom edge chosen by a resource boolean, and that offset is
 * removed when the panel hides.
 */
package com.amazon.geo.client.maps.routing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.view.AlertsCollapsibleListView;
import com.amazon.geo.client.maps.settings.MapsSettings;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.maps.util.MetricSystem;
import com.amazon.geo.client.maps.util.ThemeUtils;
import com.amazon.geo.client.maps.util.widget.BaseImageView;
import com.amazon.geo.client.maps.util.widget.FormattedTextView;
import com.amazon.geo.client.maps.util.widget.TouchInterceptorFrameLayout;
import com.amazon.geo.client.renderer.MapControl;

public class RouteOverviewFragment extends RouteFragmentBase {
    // This is the key used for the offset.
    private static final String FOCAL_ID = "RouteOvervieBar";

    /**
     * Fetched in onActivityCreated; addFocalRegionOffset and onViewHidden both need it set before
     * they run.
     */
    private MapControl mMapControl;

    private FormattedTextView mDescription;
    private TextView mSecondaryText;
    private View mButton;
    private TextView mButtonText;
    private BaseImageView mButtonImage;
    private MessageFormatter mFormatter;
    private AlertsCollapsibleListView mAlertList;
    /**
     * Kept between calls so onViewingModeChanged can repeat the last summary; stays null until
     * updateText first runs.
     */
    private String mAccessibilityAnnouncementText;
    /**
     * Last mode from onViewingModeChanged, which lets updateText decide whether to announce right
     * away.
     */
    private String mCurrentMode;

    // Whether the layout is on top or not.
    private boolean mLayoutOnTop = true;

    /**
     * Constructs a fragment that displays an overview of the route route
     */
    public RouteOverviewFragment() {
        super(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        MapsResources res = com.amazon.client.framework.acf.Required.from(activity,
                MapsResources.class);
        // Get whether the layout is on the top for this activity or not.
        mLayoutOnTop = res.getBoolean(R.bool.routing_overview_layout_top);

        // The hide animation slides toward the edge the panel sits on: up when laid out on top,
        // down otherwise.
        Animation animationHide;
        if (mLayoutOnTop) {
            animationHide = AnimationUtils.loadAnimation(activity, R.anim.slide_up_out);
        } else {
            animationHide = AnimationUtils.loadAnimation(activity, R.anim.slide_down_out);
        }
        animationHide.setDuration(res.getInteger(R.integer.navigation_panelhide_top_primary_out_duration));
        // Only a hide animation is supplied; the show side is passed as null.
        mHidable.setAnimations(null, animationHide);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Using a control container here makes sure the container doesn't
        // have touches that get through.
        int layoutId = ThemeUtils.getOptionalResourceId(getActivity(),
                R.attr.routing_overview_layout_override, R.layout.route_overview);
        // A theme attribute may replace the layout, and route_overview is used when it is absent.
        return TouchInterceptorFrameLayout.wrap(layoutId, container, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMapControl = com.amazon.client.framework.acf.Required.from(getActivity(), MapControl.class);
        mFormatter = com.amazon.client.framework.acf.Required.from(getActivity(),
                MessageFormatter.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v.getVisibility() == View.VISIBLE) {
                    // The offset tracks size changes while visible, e.g. top 0 and bottom 180
                    // register a height of 180; hidden layouts are ignored so no offset reappears
                    // after onViewHidden removed it.
                    addFocalRegionOffset(bottom - top);
                }
            }
        });

        mDescription = MissingViewException.findViewByIdOrThrow(view,
                R.id.route_overview_description, FormattedTextView.class);
        mSecondaryText = MissingViewException.findViewByIdOrThrow(view,
                R.id.route_overview_secondary, TextView.class);
        mAlertList = MissingViewException.findViewByIdOrThrow(view, R.id.routing_panel_alert_list,
                AlertsCollapsibleListView.class);
        // Format string the alert list uses for its collapsed summary of several alerts.
        mAlertList.setClosedStringFormat(getResources().getString(R.string.routing_multi_alert_route));
        mButton = MissingViewException.findViewByIdOrThrow(view, R.id.route_overview_button,
                View.class);
        // The button text and image are looked up inside the button view, not the whole fragment
        // view.
        mButtonText = MissingViewException.findViewByIdOrThrow(mButton, R.id.route_overview_button_text,
                TextView.class);
        mButtonImage = MissingViewException.findViewByIdOrThrow(mButton,
                R.id.route_overview_button_image, BaseImageView.class);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If navigation cannot start, the fragment falls back to the step list by pushing
                // the STEPS mode as the root state.
                if (!mController.enterNavigation()) {
                    mController.pushRootState(RoutingActivityController.ViewingMode
                            .toUri(RoutingActivityController.ViewingMode.STEPS));
                }
            }
        });
    }

    /**
     * Method which will update the text based on an index.
     *
     * @param selectedRouteIndex The 0 based index of which route we are considering.
     */
    private void updateText(final Route[] routes, int selectedRouteIndex) {
        // Requires the fragment view to exist, so route callbacks must not arrive before
        // onViewCreated.
        final Context context = getView().getContext();
        // selectedRouteIndex must be a valid index into routes; no bounds check is made here.
        Route route = routes[selectedRouteIndex];

        mButtonText.setText(route.getActionStringId());
        // A transit route that is walking only shows the walk icon rather than its own
        // transportation mode icon.
        if (route instanceof PublicTransitRoute && ((PublicTransitRoute) route).isWalkingOnly()) {
            mButtonImage.setImageResource(TransportationMode.WALK.getImageId());
        } else {
            mButtonImage.setImageResource(route.getTransportationMode().getImageId());
        }

        // don't read out the go button text. it is redundant with the text from
        // the action button description
        Accessibility.setImportantForAccessibility(mButtonText,
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // The button text is hidden from accessibility above, so this description is the only
        // spoken label for the button.
        mButton.setContentDescription(getString(route.getActionButtonDescription()));
        mAlertList.setData(route.getAlerts());

        // Transit routes show start and end times plus a secondary line of travel time and
        // transfer count. Other routes show duration and distance and hide the secondary line.
        if (route instanceof PublicTransitRoute) {
            PublicTransitRoute ptRoute = (PublicTransitRoute) route;
            mDescription.format(ptRoute.getStartTime(), ptRoute.getEndTime());
            mSecondaryText.setText(mFormatter.formatPTSelectionDetails(ptRoute.getTravelTime().intValue(),
                    ptRoute.getTransferCount()));
            mSecondaryText.setVisibility(View.VISIBLE);
            // The spoken text joins the two visible lines with ". ".
            mAccessibilityAnnouncementText = mDescription.getText() + ". "
                    + mSecondaryText.getText();
        } else {
            // Distance units come from the user's settings on each update, so a settings change
            // takes effect at the next route callback.
            final MetricSystem units = MapsSettings.getDistanceUnitSystem(context);
            Spanned formattedDuration = mFormatter.formatDurationAndDistance(route.getTravelTime().intValue(),
                    false, route.getDistance().intValue(), units,
                    route.getTransportationMode(), R.string.route_summary_panel_text_format_bold);
            mDescription.setText(formattedDuration);
            mSecondaryText.setVisibility(View.GONE);
            String alertsString = "";
            // Alert text is spoken only when the alert list is not GONE; otherwise an empty string
            // is passed.
            if (mAlertList.getVisibility() != View.GONE) {
                alertsString = mAlertList.getDisplayedText();
            }
            // The index is made 1-based for speech; for example, the second of three routes gives
            // 2 and 3.
            mAccessibilityAnnouncementText = mFormatter.formatRouteDescription(selectedRouteIndex + 1,
                    routes.length, formattedDuration.toString(), alertsString);
        }

        // Announce the updated summary only while the overview is displayed.
        if (isDisplayed(mCurrentMode)) {
            Accessibility.announceForAccessibility(mDescription,
                    mAccessibilityAnnouncementText);
        }
    }

    @Override
    protected boolean isDisplayed(String viewingMode) {
        return RoutingActivityController.ViewingMode.OVERVIEW.equals(viewingMode);
    }

    @Override
    public void onViewingModeChanged(String mode) {
        super.onViewingModeChanged(mode);
        // Stored before checking so a later updateText call sees the current mode.
        mCurrentMode = mode;
        if (isDisplayed(mCurrentMode)) {
            Accessibility.announceForAccessibility(mDescription,
                    mAccessibilityAnnouncementText);
        }
    }

    @Override
    public boolean shouldAnimate(String mode, boolean showing) {
        // A null mode always animates. Full-screen, LOADING and STEPS modes never animate,
        // whatever the value of showing.
        return mode == null || !(RoutingActivityController.ViewingMode.isFullScreen(mode)
                || RoutingActivityController.ViewingMode.LOADING.equals(mode)
                || RoutingActivityController.ViewingMode.STEPS.equals(mode));
    }

    @Override
    protected void onViewShown() {
        super.onViewShown();
        // Registers the current height on show; the layout listener keeps it updated if the size
        // changes later.
        addFocalRegionOffset(getView().getHeight());
    }

    /**
     * Every call uses FOCAL_ID so the single removeFocalRegionOffset call in onViewHidden clears
     * the offset. The height goes in a different argument position depending on whether the panel
     * is on top or at the bottom.
     */
    private void addFocalRegionOffset(int height) {
        if (mLayoutOnTop) {
            mMapControl.addFocalRegionOffset(FOCAL_ID, 0, height, 0, 0);
        } else {
            mMapControl.addFocalRegionOffset(FOCAL_ID, 0, 0, 0, height);
        }
    }

    @Override
    protected void onViewHidden() {
        super.onViewHidden();
        mMapControl.removeFocalRegionOffset(FOCAL_ID);
    }

    @Override
    public void onRoutesChanged(Route[] routes, int selectedRouteIndex) {
        // All three route callbacks rebuild the panel the same way; step changes are ignored
        // because the overview shows no step.
        updateText(routes, selectedRouteIndex);
    }

    @Override
    public void onRouteSelected(Route[] routes, int selectedRouteIndex, int previousIndex) {
        updateText(routes, selectedRouteIndex);
    }

    @Override
    public void onRoutesReloaded(Route[] routes, int selectedRouteIndex, int stepIndex) {
        updateText(routes, selectedRouteIndex);
    }

    @Override
    public void onRouteStepChanged(Route route,
            RouteStep routeStep,
            int routeStepIndex,
            int previousRouteStepIndex) {
        // No-op
    }

}
