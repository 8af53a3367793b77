package com.amazon.geo.client.maps.routing.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.ThemeUtils;

/**
 * The factory class used to create list view panels.
 */
public class ListViewPanelFactory extends RoutingPanelFactory {

	private final int mLayoutManeuver;
	private final int mLayoutDestination;
	private final int mLayoutDeparture;
	private final int mLayoutOrigin;
	private final int mLayoutProblem;
	private final int mLayoutWarning;

	/**
	 * Constructor for ListViewPanelFactory.
	 *
	 * @param inflater
	 *            the LayoutInflater to inflate view
	 */
	public ListViewPanelFactory(LayoutInflater inflater) {
		// Each layout comes from its theme attribute when the theme sets one, else from the
		// bundled default, so a theme can replace any single panel layout.
		super(inflater, null);

		Context context = inflater.getContext();

		mLayoutManeuver = ThemeUtils.getOptionalResourceId(context,
				/* attr= */R.attr.routing_listview_maneuver_layout,
				/* defaultResId= */R.layout.routing_listview_maneuver);
		mLayoutDestination = ThemeUtils.getOptionalResourceId(context,
				/* attr= */R.attr.routing_listview_destination_layout,
				/* defaultResId= */R.layout.routing_listview_destination);
		mLayoutDeparture = ThemeUtils.getOptionalResourceId(context,
				/* attr= */R.attr.routing_listview_departure_layout,
				/* defaultResId= */R.layout.routing_listview_departure);
		mLayoutOrigin = ThemeUtils.getOptionalResourceId(context,
				/* attr= */R.attr.routing_listview_origin_layout,
				/* defaultResId= */R.layout.routing_listview_origin);
		mLayoutProblem = ThemeUtils.getOptionalResourceId(context,
				/* attr= */R.attr.routing_listview_problem_layout,
				/* defaultResId= */R.layout.routing_listview_problem);
		mLayoutWarning = ThemeUtils.getOptionalResourceId(context,
				/* attr= */R.attr.routing_listview_warning_layout,
				/* defaultResId= */R.layout.routing_listview_warning);
	}

	/**
	 * Returns the layout id of the specified RoutingPanel type.
	 *
	 * @param panelType
	 *            the routing panel type to get the layout for.
	 */
	@Override
	protected int getPanelLayoutId(PanelView.PanelType panelType) {
		switch (panelType) {
		case ORIGIN:
			return mLayoutOrigin;
		case DEPARTURE:
			return mLayoutDeparture;
		case MANEUVER:
			return mLayoutManeuver;
		case DESTINATION:
			return mLayoutDestination;
		case PROBLEM:
			return mLayoutProblem;
		case WARNING:
			return mLayoutWarning;
		// PTMANEUVER is the only PanelType with no list view layout, so it always lands here and
		// throws instead of inflating an unrelated layout.
		default: // Panel types without a list view layout
			throw new UnsupportedOperationException("The panelType " + panelType + " is not supported.");
		}
	}

	/**
	 * Highlights the specified routing panel.
	 *
	 * @param panelView
	 *            the routing panel to highlight.
	 * @param enabled
	 *            whether or not to enable to highlight.
	 */
	@Override
	protected void highlightPanel(View panelView, boolean enabled) {
		if (enabled) {
			// A highlighted panel gets the highlight drawable as its background.
			panelView.setBackgroundResource(R.drawable.listview_highlight);
		} else {
			// Clearing to transparent removes that drawable so the list's own background shows
			// again.
			panelView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

}
