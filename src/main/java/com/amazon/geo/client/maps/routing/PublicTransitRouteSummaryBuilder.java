/*
 * Renders a public transit route as a row of small colored chips inside a caller-supplied
 * ViewGroup. The constructor reads walking-time thresholds and theme colors once.
 * buildRouteSummary then clears the group and walks the route's sections in order: each transit
 * section goes straight to addRouteSection, while walking sections pass through addWalkSection
 * first. addRouteSection inflates one chip per call, appends its spoken text to the group's
 * accumulated content description, and picks the background, outline, text color and mode icon. A
 * null step always means a walking chip.
 */
package com.amazon.geo.client.maps.routing;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.Comparisons;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.maps.util.ThemeUtils;
import com.amazon.geo.client.maps.util.widget.BaseImageView;
import com.amazon.geo.client.maps.util.widget.RoundedRectangle;

public class PublicTransitRouteSummaryBuilder
{
    /**
     * Both thresholds are compared directly with section travel times in seconds, so they are read
     * as seconds too; walks at the route's ends and walks between transit legs use separate
     * limits.
     */
    private final int mWalkingThresholdForEndpoints;
    private final int mWalkingThresholdForTransfers;
    private final int mWalkingBackgroundColor;
    private final int mTransitBackgroundColor;
    private final int mInverseTextColor;
    /**
     * Compared with getBrightness output, which lies between 0 and 255.
     */
    private final int mBrightnessThreshold;
    private final int mBackgroundOutlineColor;
    /**
     * Used only to decide whether a chip needs an outline to stand out from the page.
     */
    private final int mPageBackgroundColor;
    private final int mSummaryLayoutId;
    private final MessageFormatter mFormatter;

    public PublicTransitRouteSummaryBuilder(final Context context)
    {
        final MapsResources resources = Required.from(context, MapsResources.class);
        mWalkingThresholdForEndpoints = resources.getInteger(R.integer.pt_walk_time_end_threshold);
        mWalkingThresholdForTransfers = resources.getInteger(R.integer.pt_walk_time_transfer_threshold);
        mWalkingBackgroundColor = ThemeUtils.getRequiredThemeInt(R.attr.publicTransitSummary_walkingBackgroundColor, context);
        mTransitBackgroundColor = ThemeUtils.getRequiredThemeInt(R.attr.publicTransitSummary_transitBackgroundColor, context);
        mInverseTextColor = ThemeUtils.getRequiredThemeInt(R.attr.publicTransitSummary_inverseTextColor, context);
        mBrightnessThreshold = ThemeUtils.getRequiredThemeInt(R.attr.publicTransitSummary_brightnessThreshold, context);
        mBackgroundOutlineColor = ThemeUtils.getRequiredThemeInt(R.attr.publicTransitSummary_backgroundOutlineColor, context);
        mPageBackgroundColor = ThemeUtils.getRequiredThemeInt(R.attr.publicTransitSchematic_backgroundColor, context);
        // The theme attribute resolves to a layout resource, which is inflated once per chip.
        mSummaryLayoutId =
                ThemeUtils.getRequiredThemeValue(R.attr.public_transit_route_summary_layout, context).resourceId;
        mFormatter = Required.from(context, MessageFormatter.class);
    }

    /**
     * Adds walking and transit section summaries based on the provided route to the viewGroup provided.
     *
     */
    public void buildRouteSummary(final PublicTransitRoute route, final ViewGroup viewGroup)
    {
        // The description must be cleared because addRouteSection appends to any existing one;
        // without this, a rebuild would speak the old summary followed by the new one.
        viewGroup.removeAllViews();
        viewGroup.setContentDescription(null);
        final int sectionCount = route.getPublicTransitRouteSections().size();
        for (int i = 0; i < sectionCount; i++)
        {
            final PublicTransitRouteSection section = route.getPublicTransitRouteSections().get(i);
            if (section.getTransportationMode() == TransportationMode.TRANSIT)
            {
                // Passing the section's first step is what makes addRouteSection use the transit
                // color, icon and wording instead of the walking ones.
                addRouteSection(viewGroup, section.getLineName(), section.getFirstStep());
            }
            else
            {
                // For example, with three sections, walks at index 0 and 2 use the endpoint
                // threshold and a walk at index 1 uses the transfer threshold.
                final boolean isFirstOrLast = (i == 0 || i == sectionCount - 1);
                final boolean isOnlySection = (sectionCount == 1);
                addWalkSection(viewGroup, section.getTravelTime(), isFirstOrLast, isOnlySection);
            }
        }
    }

    private void addWalkSection(final ViewGroup viewGroup, final int travelTimeSeconds, final boolean isFirstOrLast,
                                final boolean isOnlySection)
    {
        // A walk that is the only section is always shown. Otherwise, if the endpoint threshold
        // were 180, a 120-second first walk would get no chip while a 200-second one would.
        if (isOnlySection
                || (isFirstOrLast && travelTimeSeconds >= mWalkingThresholdForEndpoints)
                || (!isFirstOrLast && travelTimeSeconds >= mWalkingThresholdForTransfers))
        {
            final String text = mFormatter.formatDuration(travelTimeSeconds, false);
            addRouteSection(viewGroup, text, null);
        }
    }

    private void addRouteSection(final ViewGroup viewGroup, final String text, final RouteStep step)
    {
        // attachToRoot is false, so the chip gets the group's layout params but is only added at
        // the end, once it is fully set up.
        final View view = LayoutInflater.from(viewGroup.getContext())
                                        .inflate(mSummaryLayoutId, viewGroup, false);
        final TextView summaryTextView = MissingViewException.findViewByIdOrThrow(view,
                com.amazon.geo.client.maps.common.R.id.summary, TextView.class);
        final RoundedRectangle backgroundRectangle = MissingViewException.findViewByIdOrThrow(
                view, com.amazon.geo.client.maps.common.R.id.background_rect, RoundedRectangle.class);
        summaryTextView.setText(text);
        // Add content description to the collection or an individual item.
        final String contentDescription;
        // Descriptions accumulate across chips: the first chip sets D1 and the second turns it
        // into D1 . D2, so the whole group is announced as one sequence.
        if (viewGroup.getContentDescription() == null)
        {
            contentDescription = getStepContentDescription(text, step);
        }
        else
        {
            contentDescription = viewGroup.getContentDescription() + " . "
                    + getStepContentDescription(text, step);
        }
        viewGroup.setContentDescription(contentDescription);
        Accessibility.makeInaccessible(summaryTextView);

        final int backgroundColor;
        // No step means walking; a transit step uses its own line color when one is set, and
        // otherwise the theme's transit color.
        if (step == null)
        {
            backgroundColor = mWalkingBackgroundColor;
        }
        else if (step.isLineColorSet())
        {
            backgroundColor = step.getPTLineColor();
        }
        else
        {
            backgroundColor = mTransitBackgroundColor;
        }
        backgroundRectangle.setColor(backgroundColor);
        // A chip whose color is close to the page background gets an outline so its edge stays
        // visible.
        if (Comparisons.areColorsWithinDefaultDistance(backgroundColor, mPageBackgroundColor))
        {
            backgroundRectangle.enableOutline(mBackgroundOutlineColor);
        }

        // Bright backgrounds switch to the inverse text color; darker ones keep the layout's text
        // color, which needs no reset because each chip is freshly inflated.
        if (getBrightness(backgroundColor) > mBrightnessThreshold)
        {
            summaryTextView.setTextColor(mInverseTextColor);
        }

        final BaseImageView transitModeImage = MissingViewException.findViewByIdOrThrow(
                view, com.amazon.geo.client.maps.common.R.id.transit_mode_icon, BaseImageView.class);
        // Walking chips pass a null line type to pick their icon.
        transitModeImage.setImageResource(
                RouteUtil.getPTSmallTransitModeIcon((step != null ? step.getPTLineType() : null)));
        viewGroup.addView(view);
    }

    /**
     * Weighs the channels with the Rec. 709 luma coefficients, ignores alpha and truncates the
     * result: white gives 255, pure red gives 0.2126 × 255 = 54.2, so 54, and yellow gives 54.2 +
     * 182.4, so 236.
     */
    private int getBrightness(final int color)
    {
        final double red = 0.2126 * Color.red(color);
        final double green = 0.7152 * Color.green(color);
        final double blue = 0.0722 * Color.blue(color);
        final double brightness = red + green + blue;
        return ((int) brightness);
    }

    private String getStepContentDescription(final String text, final RouteStep step)
    {
        // Follows the same null-step rule as the color choice: null yields the walking phrasing,
        // anything else the transit phrasing.
        return (step == null ? mFormatter.formatPTSelectionWalkingStep(text) : mFormatter.formatPTSelectionTransitStep(text));
    }

}
