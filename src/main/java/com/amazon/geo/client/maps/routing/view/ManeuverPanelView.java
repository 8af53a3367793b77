/*
 * Shows a route step panel that adds the step's remaining length, formatted with the distance unit
 * system from the maps settings. The distance view is found once after inflation and filled on
 * each refresh. Its text is then reused to build the spoken content description.
 */
package com.amazon.geo.client.maps.routing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.RouteStep;
import com.amazon.geo.client.maps.settings.MapsSettings;
import com.amazon.geo.client.maps.util.MetricSystem;

/**
 * ManeuverPanelView has an additional field over ActionPanelView to display the distance of the
 * bound step, formatted in the user's distance unit system.
 * 
 */
public class ManeuverPanelView extends ActionPanelView {
    private TextView mDistance;

    public ManeuverPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ManeuverPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ManeuverPanelView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflation stops here if the layout lacks the distance view, so refresh can use mDistance
        // without a null check.
        mDistance = MissingViewException.findViewByIdOrThrow(this, R.id.routing_panel_distance,
                TextView.class);
        // Hidden from accessibility because the panel's own content description already speaks the
        // distance.
        Accessibility.makeInaccessible(mDistance);
    }

    /**
     * Update the view from the bound content. Requires a RouteStep to be bound as content.
     */
    @Override
    protected void refresh() {
        super.refresh();
        MetricSystem unitSystem = MapsSettings.getDistanceUnitSystem(getContext());
        // The cast assumes a RouteStep was bound; other content fails here.
        RouteStep step = (RouteStep) getContent();
        String distance = mFormatter.formatDistance(step.getLengthToArrive().intValue(), unitSystem,
                step.getRouteTransportMode());
        mDistance.setText(distance);
    }

    @Override
    protected void refreshContentDescription() {
        // PanelView.bind runs refresh before this, so mDistance already holds the new text. The
        // zero-based index is spoken one-based, so index 1 of 3 reads as step 2 of 3.
        if (mStepIndexSet) {
            setContentDescription(mFormatter.format(R.string.cd_routing_panel_maneuver_stepcount,
                    mDistance.getText(), ((RouteStep) getContent()).getInstruction(),
                    mStepIndex + 1, mStepCount));
        } else {
            setContentDescription(mFormatter.format(R.string.cd_routing_panel_maneuver,
                    mDistance.getText(), ((RouteStep) getContent()).getInstruction()));
        }
    }

}
