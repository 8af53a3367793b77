/*
 * Adds an expand button to the alerting maneuver panel for use in maneuver lists. onFinishInflate
 * finds the button before the parent looks up the alert list. refresh runs the parent refresh,
 * which fills the list, then shows the button only when the step has more than one alert, and
 * links the button and the list to each other.
 */
package com.amazon.geo.client.maps.routing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.RouteStep;
import com.amazon.geo.client.maps.util.widget.CollapsibleListView;

/**
 * A panel view for each maneuver in the maneuver list routing panels. It contains the maneuver
 * instruction and possibly multiple alerts, and a button to expand the alert list.
 */
public class ListManeuverPanel extends AlertingManeuverPanelView {

    private ImageView mExpandAlerts;

    public ListManeuverPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListManeuverPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ListManeuverPanel(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        mExpandAlerts = MissingViewException.findViewByIdOrThrow(this, R.id.routing_panel_expand_alerts,
                ImageView.class);
        super.onFinishInflate();
    }

    @Override
    public void refresh() {
        super.refresh();

        if (mExpandAlerts == null) {
            throw new IllegalStateException("View not inflated");
        }

        RouteStep route = (RouteStep)getContent();
        // With one alert, the list's closed header already shows that alert's text, so no toggle
        // is needed. With three alerts, the button appears.
        if (route.getAlerts().length > 1) {
            mExpandAlerts.setVisibility(View.VISIBLE);
            CollapsibleListView alertList = getAlertList();
            // The list itself handles the button's clicks, and the button is passed back to the
            // list through setSelectedListener.
            mExpandAlerts.setOnClickListener(alertList);
            alertList.setSelectedListener(mExpandAlerts);

        } else {
            mExpandAlerts.setVisibility(View.GONE);
        }
    }

}
