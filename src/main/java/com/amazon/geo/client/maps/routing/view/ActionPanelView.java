/*
 * Shows a RouteStep's instruction text and icon as a routing panel. The attribute-reading
 * constructor chooses between dark and light icons. onFinishInflate finds the two child views, and
 * refresh fills them from the current step. refreshContentDescription builds the spoken text for
 * the panel, adding the step position once an index is set.
 */
package com.amazon.geo.client.maps.routing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.RouteStep;
import com.amazon.geo.client.maps.routing.TransportationMode;
import com.amazon.geo.client.maps.util.widget.BaseImageView;

/**
 * A panel view showing a route step's instruction and its icon.
 */
public class ActionPanelView extends PanelView {

    protected TextView mInstr;
    private BaseImageView mIcon;
    /**
     * Only the three-argument constructor, also reached from the two-argument one, sets this. The
     * context-only constructor keeps light icons.
     */
    private boolean mUseDarkIcon = false;

    public ActionPanelView(Context context) {
        super(context);
    }

    public ActionPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Parse the custom XML attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionPanelView);
        try {
            // Reads the first entry of the ActionPanelView styleable and falls back to light icons
            // when it is unset.
            mUseDarkIcon = a.getBoolean(0, false);
        } finally {
            // Recycling in finally returns the TypedArray even if the read throws.
            a.recycle();
        }
    }

    public ActionPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIcon = MissingViewException.findViewByIdOrThrow(this, R.id.routing_panel_icon, BaseImageView.class);
        mInstr = MissingViewException.findViewByIdOrThrow(this, R.id.routing_panel_action, TextView.class);
        // The instruction reaches accessibility through the panel's own content description set in
        // refreshContentDescription, not through these children.
        Accessibility.makeInaccessible(mInstr);
        Accessibility.makeInaccessible(mIcon.getView());
    }

    @Override
    protected void refresh() {
        super.refresh();

        // Both fields are assigned only in onFinishInflate, so calling refresh before inflation
        // fails here with a clear message.
        if (mIcon == null || mInstr == null) {
            throw new IllegalStateException("View not inflated");
        }

        RouteStep step = (RouteStep)getContent();
        mInstr.setText(step.getInstruction());
        mIcon.setImageResource(getImageId(step));
    }

    @Override
    protected void refreshContentDescription() {
        final String instruction = ((RouteStep)getContent()).getInstruction().toString();
        final CharSequence description;
        // mStepIndex is zero-based and shown one-based. For example, index 2 with a count of 5 is
        // formatted with 3 and 5.
        if (mStepIndexSet) {
            description =
                    mFormatter.format(R.string.cd_routing_panel_departure_stepcount, instruction, mStepIndex + 1, mStepCount);
        } else {
            description = instruction;
        }
        setContentDescription(description);
    }

    /**
     * Return the resource used as an icon
     */
    protected int getImageId(RouteStep step) {
        // A walking leg inside a transit route always gets the walk icon, whatever the dark-icon
        // setting is.
        if (step.getRouteTransportMode() == TransportationMode.TRANSIT &&
                step.getTransportMode() == TransportationMode.WALK) {
            return R.drawable.route_icon_step_walk;
        }
        return mUseDarkIcon ?
                step.getRouteAction().getDarkImageId() :
                    step.getRouteAction().getImageId();
    }

    /**
     * Return instruction textView
     */
    protected TextView getInstruction() {
        return mInstr;
    }

    /**
     * Return the step icon
     */
    protected BaseImageView getIcon() {
        return mIcon;
    }
}
