/*
 * Fills an overview item for either a walking section or the route's destination. setWalkingStep
 * shows where the walk starts, its distance in the user's unit system and its duration, with an
 * expand icon. showDestination shows the destination label and hides the expand control. Both
 * finish by building accessibility descriptions from the texts they just set.
 */
package com.amazon.geo.client.maps.routing.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.RouteStep;
import com.amazon.geo.client.maps.settings.MapsSettings;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.maps.util.MetricSystem;

/**
 * An overview item for a walking section or the destination of a public transit route.
 */
public class PublicTransitRouteOverviewWalkItem extends PublicTransitRouteOverviewItem {

    public PublicTransitRouteOverviewWalkItem(final Context context) {
        this(context, null);
    }

    public PublicTransitRouteOverviewWalkItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWalkingStep(final RouteStep step, final String previousEndLocation,
            final int walkingDuration, final int walkingDistance) {
        final String walkingStart;
        // previousEndLocation is null for the first shown section, so a walk that opens the route
        // is labelled with the starting-point string.
        if (previousEndLocation == null) {
            walkingStart = getResources().getString(R.string.route_schematic_starting_point);
        } else {
            walkingStart = previousEndLocation;
        }
        mLocationText.setText(walkingStart);

        // The distance unit follows the user's setting at each call, and the combined text is
        // parsed as HTML.
        final MetricSystem metricSystem = MapsSettings.getDistanceUnitSystem(getContext());
        final MessageFormatter messageFormatter =
                Required.from(getContext(), MessageFormatter.class);
        final String description = String.format(
                getResources().getString(R.string.route_pt_walk_distance_and_time),
                messageFormatter.formatDistance(walkingDistance, metricSystem),
                messageFormatter.formatShortDuration(walkingDuration));
        // Text
        mExpandCollapseText.setText(Html.fromHtml(description));
        // A walking item always gets the expand icon, whatever its number of steps.
        mExpandCollapseText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.expanding_icon_selector_expand, 0);

        setupAccessibility();
    }

    public void showDestination() {
        // Text
        mLocationText.setText(getResources().getString(R.string.route_schematic_destination));
        // The destination item has no group linked to it in setRoute, so its expand control is
        // hidden.
        mExpandCollapseText.setVisibility(GONE);

        setupAccessibility();
    }

    /**
     * Must run after the texts are set, because the descriptions copy the location and expand
     * texts as they are at call time, joined with " . " to the button labels.
     */
    private void setupAccessibility() {
        // Make the view itself not accessible - this is required. Otherwise the
        // X,Y span is also taken into account
        Accessibility.makeInaccessible(this);

        // Put more focus on the inner layout
        Accessibility.makeInaccessible(mLocationText);
        Accessibility.makeAccessible(mGoToStepButton);
        Accessibility.makeAccessible(mExpandCollapseText);

        // Set accessibility for the images as well
        mGoToStepButton.setContentDescription(mLocationText.getText() + " . "
                + getResources().getString(R.string.cd_pt_goto_button));
        mExpandCollapseText.setContentDescription(mExpandCollapseText.getText() + " . "
                + getResources().getString(R.string.cd_pt_expand_button));
    }
}
