/*
 * Shows one transit section in the schematic: the boarding stop name, the line and optional
 * destination as HTML, and a stop count with duration on the expand control. setTransitStep fills
 * these from the section's first step, and setGroup shows the expand icon only when the linked
 * group has sub-groups.
 */
package com.amazon.geo.client.maps.routing.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.PublicTransitStop;
import com.amazon.geo.client.maps.routing.RouteStep;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.maps.util.widget.TimelineParentGroup;

/**
 * An overview item for a transit section of a public transit route.
 */
public class PublicTransitRouteOverviewTransitItem extends PublicTransitRouteOverviewItem {
    /**
     * Bound in onFinishInflate, so setTransitStep works only on an item whose inflation has
     * finished.
     */
    private TextView mTransitInstructionsText;

    public PublicTransitRouteOverviewTransitItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PublicTransitRouteOverviewTransitItem(final Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTransitInstructionsText =
                MissingViewException.findViewByIdOrThrow(this, R.id.transit_instructions,
                        TextView.class);
    }

    @Override
    public void setGroup(TimelineParentGroup group) {
        super.setGroup(group);
        // The sub-group count is read only here, so this call must follow the adding of all stop
        // sub-groups, as the schematic's addSection does. A section with fewer than two stops gets
        // no sub-groups and so no icon.
        if (mGroup.getSubGroups().size() == 0) {
            mExpandCollapseText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            mExpandCollapseText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.expanding_icon_selector_expand, 0);
        }
    }

    public void setTransitStep(final RouteStep step) {
        // Location
        String stopName = null;

        // Only the step's first stop names the location; a missing stop or an empty name hides the
        // location text.
        final PublicTransitStop stop = step.getPTStop(0);
        if (stop != null) {
            stopName = stop.getStopName();
        }

        // Schematic stop
        if (stopName == null || stopName.isEmpty()) {
            mLocationText.setVisibility(View.GONE);
        } else {
            // Text
            mLocationText.setText(stopName);
        }

        final String destination = step.getPTDestination();
        final String instruction;

        // An empty destination is treated like a missing one and gives the line-only format;
        // either result is parsed as HTML.
        if (destination != null && !destination.isEmpty()) {
            instruction = String.format(getResources().getString(
                    R.string.route_pt_line_and_destination),
                    step.getPTLineName(), destination);
        } else {
            instruction = String.format(getResources()
                    .getString(R.string.route_pt_line),
                    step.getPTLineName());
        }

        mTransitInstructionsText.setText(Html.fromHtml(instruction));

        // Transit stops and duration
        int travelTimeSeconds = 0;
        // A null travel time counts as 0 seconds in the formatted stop count and duration.
        if (step.getTravelTime() != null) {
            travelTimeSeconds = step.getTravelTime();
        }

        final MessageFormatter messageFormatter
                = Required.from(getContext(), MessageFormatter.class);
        mExpandCollapseText.setText(messageFormatter.formatTransitStopCountAndDuration(
                step.getPTFollowStopCount(), travelTimeSeconds));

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

        // getText().toString() gives the plain text left after HTML parsing, so no markup reaches
        // the screen reader.
        mTransitInstructionsText.setContentDescription(messageFormatter
                .formatPTSelectionTransitStep(mTransitInstructionsText.getText().toString()));

        // These descriptions copy texts set earlier in this method, so they must stay after those
        // assignments.
        mExpandCollapseText.setContentDescription(mExpandCollapseText.getText() + " . "
                + getResources().getString(R.string.cd_pt_expand_button));
    }

}
