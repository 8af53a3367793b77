package com.amazon.geo.client.maps.routing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.RoutingActivityController;
import com.amazon.geo.client.maps.routing.RoutingController;
import com.amazon.geo.client.maps.util.widget.TimelineParentGroup;

/**
 * Overview row for one parent step: it can expand or collapse its sub-steps and jump to that step
 * in the steps view.
 */
public abstract class PublicTransitRouteOverviewItem extends LinearLayout {

    protected TimelineParentGroup mGroup;
    protected PublicTransitRouteOverviewSchematic mSchematic;
    protected TextView mLocationText;
    protected TextView mExpandCollapseText;
    protected View mExpandCollapseArea;
    protected View mGoToStepButton;
    protected RoutingActivityController mController;
    protected int mStepIndex;

    public PublicTransitRouteOverviewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublicTransitRouteOverviewItem(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLocationText = MissingViewException.findViewByIdOrThrow(this, R.id.location,
                TextView.class);
        mExpandCollapseText = MissingViewException.findViewByIdOrThrow(this, R.id.expand_collapse_text,
                TextView.class);
        mExpandCollapseArea = MissingViewException.findViewByIdOrThrow(this, R.id.expand_collapse_area,
                View.class);
        mGoToStepButton = MissingViewException.findViewByIdOrThrow(this, R.id.go_to_step_button,
                View.class);

        // The go-to button and the expand area get separate listeners; the area's touch listener
        // only mirrors the pressed state onto the text.
        mGoToStepButton.setOnClickListener(new GoToStepListener());
        // Make the text and the icon click the same listener, so that the area clicked on is larger.
        mExpandCollapseArea.setOnClickListener(new ExpandCollapseClickListener());
        // This moves the pressed state to the text view (which listens for state changes), where it needs to be.
        mExpandCollapseArea.setOnTouchListener(new ExpandCollapseTouchListener());
    }

    public void setGroup(TimelineParentGroup group) {
        mGroup = group;
        // The expand area is only ever made visible here, never hidden, and only when the group
        // has sub-groups.
        if (mGroup.getSubGroups().size() > 0) {
            mExpandCollapseArea.setVisibility(VISIBLE);
        }
    }

    public void init(PublicTransitRouteOverviewSchematic schematic, RoutingController controller, int stepIndex) {
        mSchematic = schematic;
        // The controller must be a RoutingActivityController, or this cast throws
        // ClassCastException.
        mController = (RoutingActivityController) controller;
        mStepIndex = stepIndex;
    }

    public void setButtonPressed(boolean isPressed) {
        mLocationText.setPressed(isPressed);
    }

    /**
     * A simple listener to mimic button behavior for the expand text view
     */
    protected class ExpandCollapseTouchListener implements View.OnTouchListener {
        // simple toggle, set to true when pressed, false when depressed.
        private boolean mIsPressed = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The flag ensures only a first DOWN sets the pressed state and only UP or CANCEL
            // after it clears it.
            if (!mIsPressed && event.getAction() == MotionEvent.ACTION_DOWN) {
                mExpandCollapseText.setPressed(true);
                mIsPressed = true;
            } else if (mIsPressed
                    && (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)) {
                mExpandCollapseText.setPressed(false);
                mIsPressed = false;
            }
            return false; // lets the view's click listener handle the click as well
        }
    }

    public int getStepIndex() {
        return mStepIndex;
    }

    /**
     * A simple listener to manage expand collapse behavior for clicking on the icon or the text,
     * and swapping the icon out for a different one.
     */
    protected class ExpandCollapseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The icon shows what the next click will do: a collapsed group shows the expand icon.
            if (mGroup.isExpanded()) {
                mGroup.collapse();
                mExpandCollapseText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.expanding_icon_selector_expand, 0);
            } else {
                mGroup.expand();
                mExpandCollapseText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.expanding_icon_selector_collapse, 0);
            }
            // The schematic is laid out again because expanding or collapsing changes how many
            // rows it shows.
            mSchematic.refreshLayout();
        }
    }

    /**
     * A simple listener to select the step and switch to the steps viewing mode when the go to
     * step button is clicked.
     * 
     */
    private class GoToStepListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The step is selected before STEPS mode is pushed, so the steps view opens on this
            // step.
            mController.selectRouteStep(mStepIndex);
            mController.pushViewingMode(RoutingActivityController.ViewingMode.STEPS);
        }
    }

    /**
     * Simulate expanding all the sub steps for the particular parent step associated with this item.
     * This is a simple toggle and so will only work if the item is not already expanded.
     */
    public void expandSteps() {
        // Does nothing before setGroup() or when already expanded. Going through the click
        // listener updates the icon and schematic as a tap would.
        if (mGroup != null) {
            if (!mGroup.isExpanded()) {
                mExpandCollapseArea.callOnClick();
            }
        }
    }

}
