/*
 * Shows a public transit step in four text views: the line name with an optional destination, the
 * start time, the arrival description of the step's group, and the count of following stops. The
 * views are looked up once after inflation and hidden from accessibility. Refresh fills them, and
 * the content description is then built from their current text. The step icon is picked from the
 * transit line type.
 */
package com.amazon.geo.client.maps.routing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.PublicTransitLineType;
import com.amazon.geo.client.maps.routing.RouteStep;
import com.amazon.geo.client.maps.routing.RouteStepGroup;
import com.amazon.geo.client.maps.routing.TransportationMode;
import com.amazon.geo.client.maps.util.Comparisons;
import com.amazon.geo.client.maps.util.widget.FormattedTextView;

/**
 * ActionPanelView extension that applies formatting to strings once they have been bound, to the
 * panel text views.
 * 
 */
public class PublicTransitManeuverPanel extends ActionPanelView {

    /**
     * Selector values passed as the last format argument of the primary text: 1 when the step has
     * a destination, 0 when it is null or empty.
     */
    private static final int SHOW_DESTINATION = 1;
    private static final int DONT_SHOW_DESTINATION = 0;
    private FormattedTextView mPrimaryTextView;
    private FormattedTextView mSecondaryTextView;
    private TextView mTertiaryTextView;
    private FormattedTextView mNumberOfStopsTextView;

    public PublicTransitManeuverPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mPrimaryTextView = MissingViewException.findViewByIdOrThrow(this, R.id.routing_panel_action,
                FormattedTextView.class);
        mSecondaryTextView = MissingViewException.findViewByIdOrThrow(this,
                R.id.routing_panel_secondary_text, FormattedTextView.class);
        mTertiaryTextView = MissingViewException.findViewByIdOrThrow(this,
                R.id.routing_panel_tertiary_text, TextView.class);
        mNumberOfStopsTextView = MissingViewException.findViewByIdOrThrow(this,
                R.id.routing_panel_number_of_stops_text, FormattedTextView.class);

        // The panel's content description covers these texts
        Accessibility.makeInaccessible(mPrimaryTextView);
        Accessibility.makeInaccessible(mSecondaryTextView);
        Accessibility.makeInaccessible(mTertiaryTextView);
        Accessibility.makeInaccessible(mNumberOfStopsTextView);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Public Transit specific formatting
        RouteStep step = (RouteStep) getContent();
        String destination = step.getPTDestination();
        // Only transit steps are accepted; any other mode throws, after the destination has
        // already been read.
        if (step.getTransportMode() != TransportationMode.TRANSIT) {
            throw new IllegalStateException(
                    "PublicTransitManeuverPanel cannot be used to display a non-transit step.");
        }
        // The arrival description comes from the step's group, not from the step itself.
        RouteStepGroup stepGroup = step.getRouteStepGroup();

        // For a null or "" destination the selector is 0, so the line name is formatted without
        // it.
        mPrimaryTextView.format(step.getPTLineName(), destination, Comparisons
                .isNullOrEmpty(destination) ? DONT_SHOW_DESTINATION : SHOW_DESTINATION);
        mSecondaryTextView.format(step.getPTStartTime());
        mTertiaryTextView.setText(stepGroup.getArrivalDescription());
        mNumberOfStopsTextView.format(step.getPTFollowStopCount());
    }

    @Override
    protected void refreshContentDescription() {
        // This reads the texts that refresh wrote, so it must run after refresh, which
        // PanelView.bind ensures. The step index is turned one-based, so index 0 of 4 reads as 1
        // of 4.
        setContentDescription(mFormatter.formatPTManeuverPanelText(mPrimaryTextView.getText()
                .toString(), mNumberOfStopsTextView.getText().toString(), mSecondaryTextView
                .getText().toString(), mTertiaryTextView.getText().toString(), mStepIndex + 1,
                mStepCount));
    }

    @Override
    protected int getImageId(RouteStep step) {
        int imageId;
        // Train, regional and light rail, metro and monorail lines share the train icon. The bus
        // kinds and private service share the bus icon. Aerial, water and inclined lines each have
        // their own icon.
        PublicTransitLineType lineType = step.getPTLineType();
        if (lineType != null) {
            switch (lineType) {
            case trainRegional:
            case trainIntercity:
            case trainHighSpeed:
                imageId = R.drawable.route_icon_step_train;
                break;
            case busExpress:
            case busIntercity:
            case busTouristic:
                imageId = R.drawable.route_icon_step_bus;
                break;
            case privateService:
                imageId = R.drawable.route_icon_step_bus;
                break;
            case railMetroRegional:
            case railLight:
            case railRegional:
                imageId = R.drawable.route_icon_step_train;
                break;
            case railMetro:
                imageId = R.drawable.route_icon_step_train;
                break;
            case busPublic:
                imageId = R.drawable.route_icon_step_bus;
                break;
            case monoRail:
                imageId = R.drawable.route_icon_step_train;
                break;
            case aerial:
                imageId = R.drawable.route_icon_step_air;
                break;
            case water:
                imageId = R.drawable.route_icon_ferry;
                break;
            case inclined:
                imageId = R.drawable.route_icon_step_incline;
                break;
            // Any line type not named above falls back to the bus icon.
            default:
                imageId = R.drawable.route_icon_step_bus;
                break;
            }
        } else {
            // Without a line type, the superclass chooses the icon as it does for any other step.
            imageId = super.getImageId(step);
        }
        return imageId;
    }
}
