/*
 * Extends the maneuver panel with a collapsible list of the current step's RouteAlerts.
 * onFinishInflate finds the list and gives it the closed-header format string from resources.
 * refresh runs the parent refresh first, then fills the list from the current RouteStep, or hides
 * and clears it when the step has no alerts.
 */
package com.amazon.geo.client.maps.routing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.RouteAlert;
import com.amazon.geo.client.maps.routing.RouteStep;
import com.amazon.geo.client.maps.util.widget.CollapsibleListView;

/**
 * Common functionality of "maneuver" panel view for certain themes. Displays possibly multiple
 * alerts.
 */
public class AlertingManeuverPanelView extends ManeuverPanelView {

	private AlertsCollapsibleListView mAlertList;

	public AlertingManeuverPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AlertingManeuverPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlertingManeuverPanelView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mAlertList = MissingViewException.findViewByIdOrThrow(this, R.id.routing_panel_alert_list,
				AlertsCollapsibleListView.class);
		// The format must be in place before setData, because the list formats its closed header
		// with it when it receives more than one alert.
		mAlertList.setClosedStringFormat(getResources().getString(R.string.routing_multi_alert_step));
	}

	@Override
	public void refresh() {
		super.refresh();
		if (mAlertList == null) {
			throw new IllegalStateException("View not inflated");
		}
		RouteStep route = (RouteStep) getContent();
		RouteAlert[] alerts = route.getAlerts();
		// Clearing as well as hiding drops alerts from an earlier refresh when the panel is
		// refreshed again for a step with none.
		if (alerts.length == 0) {
			mAlertList.setVisibility(View.GONE);
			mAlertList.clear();
		} else {
			mAlertList.setVisibility(View.VISIBLE);
			mAlertList.setData(alerts);
		}

	}

	/**
	 * Return alert textviews
	 */
	protected CollapsibleListView getAlertList() {
		return mAlertList;
	}
}
