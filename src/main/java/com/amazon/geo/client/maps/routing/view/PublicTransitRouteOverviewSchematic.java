/*
 * Builds a two-column timeline of a public transit route. setRoute clears everything, then for
 * each shown section adds three things: a time view to the left TimelineLayout, a line segment to
 * the TimelineLineContainer and an overview item to the right TimelineLayout, all keyed by one
 * shared group object. Transit sections get stop sub-groups and walking sections get instruction
 * sub-groups, both collapsed at first. A final arrival group holds the destination item.
 * mOverviewItems keeps the items in route order with their step indexes. scrollToStep searches
 * that list to highlight and scroll to the item covering a step, and resetScrollView undoes the
 * selection.
 */
package com.amazon.geo.client.maps.routing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.PublicTransitRoute;
import com.amazon.geo.client.maps.routing.PublicTransitRouteSection;
import com.amazon.geo.client.maps.routing.PublicTransitStop;
import com.amazon.geo.client.maps.routing.RouteStep;
import com.amazon.geo.client.maps.routing.RouteUtil;
import com.amazon.geo.client.maps.routing.RoutingController;
import com.amazon.geo.client.maps.routing.TransportationMode;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.maps.util.ThemeUtils;
import com.amazon.geo.client.maps.util.widget.BaseImageView;
import com.amazon.geo.client.maps.util.widget.TimelineGroup;
import com.amazon.geo.client.maps.util.widget.TimelineLayout;
import com.amazon.geo.client.maps.util.widget.TimelineLineContainer;
import com.amazon.geo.client.maps.util.widget.TimelineParentGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The {@link PublicTransitRouteOverviewSchematic} generates a schematic for a public
 * transit route.
 */
public class PublicTransitRouteOverviewSchematic extends FrameLayout {
    /**
     * Left column with one time view per group; the right column holds the items and sub-item
     * summaries added for the same group objects.
     */
    private final TimelineLayout mLayoutLeft;
    private final TimelineLayout mLayoutRight;
    private final ScrollView mScroller;
    private final TimelineLineContainer mLineContainer;
    /**
     * setRoute leaves out any walking section whose distance is at or below this resource value.
     */
    private final int mMinWalkingDistance;
    private RoutingController mController;
    private final MessageFormatter mFormatter;
    private TextView mSourceAttribution;

    /**
     * Layout resources read from the styled attributes; they stay 0 when the view is built without
     * attributes.
     */
    private int mWalkLayoutId;
    private int mTransitLayoutId;
    private int mTimeLayoutId;

    /**
     * Items in display order: one per shown section, each holding the route-wide index of its
     * section's first step, with the destination item last.
     */
    private ArrayList<PublicTransitRouteOverviewItem> mOverviewItems =
            new ArrayList<PublicTransitRouteOverviewItem>();
    /**
     * The item currently highlighted by scrollToStep, or null when nothing is selected.
     */
    private PublicTransitRouteOverviewItem mPrevScrollToItem;

    public PublicTransitRouteOverviewSchematic(final Context context) {
        this(context, null, 0);
    }

    public PublicTransitRouteOverviewSchematic(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PublicTransitRouteOverviewSchematic(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);

        mFormatter = Required.from(context, MessageFormatter.class);
        final MapsResources mapsResources = Required.from(context, MapsResources.class);
        mMinWalkingDistance =
                mapsResources.getInteger(R.integer.pt_listview_min_walk_distance);

        // Default resource IDs
        int viewResourceId = 0;
        int viewportSpacing = 0;

        // Custom attributes are read by their index in the styleable. The spacing is a pixel
        // offset and the other four are layout resource IDs, each defaulting to 0.
        if (attrs != null) {
            final TypedArray attributes = context.obtainStyledAttributes(attrs,
                    R.styleable.PublicTransitRouteOverviewSchematic);

            try {
                // Obtain our custom attributes
                viewportSpacing = attributes.getDimensionPixelOffset(4, 0);

                viewResourceId = attributes.getResourceId(0, 0);

                mWalkLayoutId =
                        attributes
                                .getResourceId(2, 0);

                mTransitLayoutId =
                        attributes
                                .getResourceId(1, 0);

                mTimeLayoutId =
                        attributes
                                .getResourceId(3, 0);

            } finally {
                // Recycle the object since we now have the values we need.
                attributes.recycle();
            }
        }

        final LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this FrameLayout itself, so the lookups below
        // search the inflated children inside it.
        final View rootView = inflater.inflate(viewResourceId, this, true);

        // Each lookup throws if the inflated layout lacks that ID, so a layout missing any of
        // these five views fails at construction instead of during setRoute.
        mLayoutLeft = MissingViewException.findViewByIdOrThrow(rootView, R.id.left,
                TimelineLayout.class);
        mLayoutRight = MissingViewException.findViewByIdOrThrow(rootView, R.id.right,
                TimelineLayout.class);
        mScroller = MissingViewException.findViewByIdOrThrow(rootView,
                R.id.schematic_scroller, ScrollView.class);
        mLineContainer = MissingViewException.findViewByIdOrThrow(rootView,
                R.id.line, TimelineLineContainer.class);
        mSourceAttribution = MissingViewException.findViewByIdOrThrow(rootView,
                R.id.source_attribution_text, TextView.class);

        // Both columns get the same spacing from the attribute, or 0 when it is unset.
        mLayoutLeft.setMinimumScalingSpace(viewportSpacing);
        mLayoutRight.setMinimumScalingSpace(viewportSpacing);

        // Accessibility
        Accessibility.makeAccessible(rootView);
        rootView.setContentDescription(getResources()
                .getString(R.string.cd_timeline));
    }

    /**
     * Releases the selected item and scrolls back to the top
     */
    public void resetScrollView()
    {
        // Reset
        if (mPrevScrollToItem != null) {
            // Release the pressed button
            mPrevScrollToItem.setButtonPressed(false);
            // Clearing the selection also makes any scroll still pending from scrollToStep do
            // nothing when it runs.
            mPrevScrollToItem = null;

            // The view only scrolls back to the top when an item was selected; with no selection,
            // the scroll position is kept.
            mScroller.scrollTo(
                    0,
                    0);
        }
    }

    /**
     * Scrolls to a specific item
     * @param index The step index
     */
    public void scrollToStep(final int index) {

        // A negative index leaves the selection and the scroll position untouched.
        if(mScroller == null || index < 0) {
            return;
        }

        // Reset
        mPrevScrollToItem = mOverviewItems.get(0);

        // Loop thru all overview items and select the transit/walk item
        // to be displayed
        for (int i=1; i < mOverviewItems.size(); i ++) {
            // Keeps the last item whose start index is at most index and stops at the first item
            // past it. With items starting at steps 0, 3 and 7 and index 5, the item at 3 is kept
            // and the loop breaks at 7. The first item is the fallback because the loop starts at
            // 1.
            PublicTransitRouteOverviewItem item = mOverviewItems.get(i);
            final int startIndex = item.getStepIndex();

            // Same, quit
            if (index == startIndex) {
                mPrevScrollToItem = item;
                break;
            }

            // Passed
            if (index <= startIndex) {
                break;

            } else {
                // Good, so far
                mPrevScrollToItem = item;
            }
        }

        // Open
        if (mPrevScrollToItem instanceof PublicTransitRouteOverviewWalkItem) {
            // Only walking items are expanded to show their sub-steps; transit items are just
            // highlighted.
            mPrevScrollToItem.expandSteps();
        }

        // Highlight the selected item
        mPrevScrollToItem.setButtonPressed(true);

        // new Handler() binds to the calling thread's looper, so the scroll runs on a later turn
        // of it. mPrevScrollToItem is read at that time, so a resetScrollView call in between
        // cancels the scroll.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mPrevScrollToItem != null) {
                    // Delayed scroll
                    mScroller.smoothScrollTo(0, mPrevScrollToItem.getTop());
                }
            }
        });
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Adapt viewport height set on the layout itself to this view's layout
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // Must precede super.onMeasure so the timelines measure against the new viewport height
        // and size their rows anew.
        mLayoutLeft.setViewportHeight(height);
        mLayoutRight.setViewportHeight(height);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * This will refresh the layout and request for a new one
     */
    public void refreshLayout() {
        // Request for layout
        invalidate();
        // Only the left column and the line container get a new layout request here; the right
        // column is not asked directly.
        mLayoutLeft.requestLayout();
        mLineContainer.requestLayout();
        mLineContainer.invalidate();
    }

    /**
     * Set the route to be drawn.
     */
    public void setRoute(final PublicTransitRoute route, final RoutingController controller) {
        // The controller is handed to every item created below, so it must be stored before any
        // section is added.
        mController = controller;
        // Clearing all three columns and the item list makes a second call replace the old route
        // instead of appending to it.
        mLayoutLeft.clear();
        mLineContainer.clear();
        mLayoutRight.clear();
        mOverviewItems.clear();

        // Display attribution
        if (route.getSourceAttribution() != null) {
            // The attribution is HTML; LinkMovementMethod makes its links respond to taps. With no
            // attribution, the view is GONE.
            mSourceAttribution.setClickable(true);
            mSourceAttribution.setMovementMethod(LinkMovementMethod.getInstance());
            mSourceAttribution.setText(Html
                    .fromHtml(route.getSourceAttribution()));
            mSourceAttribution.setVisibility(View.VISIBLE);
        } else {
            mSourceAttribution.setVisibility(View.GONE);
        }

        mLineContainer.setHasCustomColors(route.hasCustomColors());
        // previousSection is the last section actually shown and names where the next walk starts.
        // currentStepIndex is the route-wide index of the current section's first step. For
        // example, when a skipped short walk has 2 steps, the transit section after it starts at
        // step 2.
        PublicTransitRouteSection previousSection = null;
        int currentStepIndex = 0;

        for (final PublicTransitRouteSection section : route.getPublicTransitRouteSections()) {
            // Walking sections no longer than mMinWalkingDistance add no group or item and do not
            // become previousSection, but their steps still count, so each item's index stays a
            // step of the whole route.
            if (section.getTransportationMode() == TransportationMode.TRANSIT
                    || section.getDistance() > mMinWalkingDistance) {
                // This is null for the first shown section, which makes a walk item fall back to
                // the starting-point label.
                final String previousEndLocation = previousSection == null ? null
                        : previousSection.getLastStopName();
                addSection(section, previousEndLocation, currentStepIndex);
                previousSection = section;
            }
            currentStepIndex += section.getStepCount();
        }

        // Arrival time view
        final TimelineGroup timeGroup = new TimelineGroup();
        addTimeView(route.getEndTime(), timeGroup, null);
        mLineContainer.addSegment(timeGroup, false, null, false, true);

        final LayoutInflater mInflater = LayoutInflater.from(getContext());

        // Destination item
        final PublicTransitRouteOverviewWalkItem walkingStep
            = (PublicTransitRouteOverviewWalkItem) mInflater.inflate(mWalkLayoutId, this, false);

        // The destination item takes the route's last step index, so scrollToStep with that index
        // selects it.
        walkingStep.init(this, mController, route.getStepCount() - 1);
        walkingStep.showDestination();
        mLayoutRight.addView(timeGroup, walkingStep);
        mOverviewItems.add(walkingStep);

        // Reset the scroll position
        mScroller.setScrollY(0);

        // If the route is walking only, expand the first item
        if (route.isWalkingOnly()) {
            // Index 0 is the first shown section's item, or the destination item when no section
            // was shown.
            mOverviewItems.get(0).expandSteps();
        }

        // Request a new layout from the parent
        refreshLayout();
    }

    /**
     * A null section adds nothing. Otherwise the first step's mode decides the content: TRANSIT
     * uses the transit layout and stop sub-groups, and any other mode uses the walk layout and
     * instruction sub-steps. The parent group gets its time view, its segment and its item in that
     * order, so the three columns stay in step. The group is linked to the item only after its
     * sub-groups exist, then collapsed.
     */
    private void addSection(final PublicTransitRouteSection section,
            final String previousEndLocation, final int stepIndex) {

        if (section != null) {
            final RouteStep firstStep = section.getFirstStep();
            final boolean isTransitStep = firstStep.getTransportMode() == TransportationMode.TRANSIT;

            // Create group for the departure time view
            final TimelineParentGroup timeGroup = new TimelineParentGroup();
            addTimeView(firstStep.getPTStartTime(), timeGroup, firstStep);
            // A first step whose mode is neither TRANSIT nor WALK gets the walk layout but a solid
            // line.
            final boolean isDash = firstStep.getTransportMode() == TransportationMode.WALK;
            // Null when the step has no line colour set; the same value is passed on to every
            // sub-group segment of this section.
            final Integer color = firstStep.isLineColorSet() ? firstStep.getPTLineColor() : null;
            mLineContainer.addSegment(timeGroup, isDash, color, false, false);

            // Main step (where sub group goes)
            final LayoutInflater mInflater = LayoutInflater.from(getContext());
            final PublicTransitRouteOverviewItem pTItem = (PublicTransitRouteOverviewItem) mInflater
                    .inflate(isTransitStep ? mTransitLayoutId : mWalkLayoutId, this, false);

            // Add to item list as well
            pTItem.init(this, mController, stepIndex);
            mLayoutRight.addView(timeGroup, pTItem);
            mOverviewItems.add(pTItem);

            // Transit step
            if (isTransitStep) {
                ((PublicTransitRouteOverviewTransitItem) pTItem).setTransitStep(firstStep);
                addTransitStops(timeGroup, section, color);

                // Walking step
            } else {
                ((PublicTransitRouteOverviewWalkItem) pTItem).setWalkingStep(
                        firstStep, previousEndLocation,
                        section.getTravelTime(),
                        section.getDistance());
                addWalkingSubSteps(timeGroup, section, color);
            }

            // Link the sub-group summary
            pTItem.setGroup(timeGroup);

            // Collapse all sub-items by default (if any)
            timeGroup.collapse();
        }
    }

    /**
     * The parent group's weight is the first stop's travel time, and each later stop becomes a
     * sub-group weighted by its own travel time, with the final one flagged as last. For stop
     * times of 0, 120000 and 180000 ms, the sub-groups are the second and third stops. Their
     * weights are 120000 and 180000, and the start times passed are the step start, then two
     * minutes later. A null or empty list adds nothing, and a single stop only sets the weight.
     */
    private void addTransitStops(final TimelineParentGroup timeGroup,
            final PublicTransitRouteSection section, final Integer color) {
        final List<PublicTransitStop> stops = section.getPTStops();
        if (stops != null && stops.size() > 0) {
            timeGroup.setWeight(stops.get(0).getTravelTimeMillis());

            if (stops.size() > 1) {
                long subGroupStartTime = section.getFirstStep().getPTStartTime().getTime();
                final int size = stops.size();

                for (int i = 0, len = size; i < len; i++) {
                    final PublicTransitStop stop = stops.get(i);

                    if (i > 0) {
                        addSubGroup(timeGroup, new Date(subGroupStartTime),
                                stop.getTravelTimeMillis(), stop.getStopName(),
                                color, i == size - 1, false);
                    }

                    // Advance to the start time of the next stop
                    subGroupStartTime += stop.getTravelTimeMillis();
                }
            }
        }
    }

    /**
     * Adds one dashed sub-group per step of the walking section, in order, using the step's
     * instruction, start time and travel time, and flags the final step as last.
     */
    private void addWalkingSubSteps(final TimelineParentGroup timeGroup,
            final PublicTransitRouteSection section, final Integer color) {
        final int size = section.getStepCount();
        for (int i = 0, len = size; i < len; i++) {
            final RouteStep step = section.getStep(i);
            final CharSequence instruction = step.getInstruction();
            addSubGroup(timeGroup, step.getPTStartTime(),
                    step.getTravelTimeMillis(), instruction,
                    color, i == size - 1, true);
        }
    }

    /**
     * Adds a child group with a hidden time view, so the left column has an entry for it too. It
     * also adds a segment marked as a sub-segment, a summary row on the right and a weight equal
     * to duration.
     */
    private void addSubGroup(final TimelineParentGroup parentGroup, final Date arrivalTime,
            final long duration, final CharSequence summary, final Integer color,
            final boolean isLast, final boolean isDash) {
        final TimelineGroup timeGroup = new TimelineGroup();
        parentGroup.addSubGroup(timeGroup);
        addTimeView(null, timeGroup, null);
        mLineContainer.addSegment(timeGroup, isDash, color, true, false);
        addSubGroupSummary(timeGroup, summary, isLast);
        timeGroup.setWeight(duration);
    }

    private void addSubGroupSummary(final TimelineGroup timeGroup,
            final CharSequence summary, final boolean isLast) {
        final int viewLayoutId = ThemeUtils.getOptionalResourceId(getContext(),
                R.attr.public_transit_overview_schematic_subitem,
                R.layout.public_transit_overview_schematic_subitem);
        final View subSummary = LayoutInflater.from(getContext()).inflate(viewLayoutId,
                this, false);

        final TextView summaryText = MissingViewException.findViewByIdOrThrow(subSummary,
                R.id.summary, TextView.class);
        summaryText.setText(summary);

        mLayoutRight.addView(timeGroup, subSummary);
    }

    /**
     * Every group gets one time view in the left column. The text and mode icon show only when a
     * step is given; without a step the whole view is GONE. A null time yields empty text. All
     * three views are made inaccessible to screen readers.
     */
    private void addTimeView(final Date time, final TimelineGroup group, final RouteStep step) {
        // Create time view for transit
        final View timeView = LayoutInflater.from(getContext()).inflate(mTimeLayoutId,
                this, false);

        final TextView timeTextView =
                MissingViewException.findViewByIdOrThrow(timeView, R.id.departure_time,
                        TextView.class);
        final BaseImageView transitIconView =
                MissingViewException.findViewByIdOrThrow(timeView, R.id.transit_mode_icon,
                        BaseImageView.class);
        final String timeString = time == null ? "" : mFormatter.formatTime(time);

        if (step != null) {
            transitIconView.setImageResource(RouteUtil.getPTSmallTransitModeIcon(
                    step.getPTLineType()));
            timeTextView.setText(timeString);
        } else {
            timeTextView.setVisibility(View.GONE);
            transitIconView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
        }

        // Inaccessible
        Accessibility.makeInaccessible(timeTextView);
        Accessibility.makeInaccessible(transitIconView.getView());
        Accessibility.makeInaccessible(timeView);

        mLayoutLeft.addView(group, timeView);
    }
}
