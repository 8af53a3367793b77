package com.amazon.geo.client.maps.routing;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;

/**
 * Listener for events related to route changes
 *
 */
@ThreadRestricted("UI")
public interface RoutingModelListener {

	/**
	 * Callback when a new routes are born on the RoutingModel
	 *
	 * @param routes
	 *            the new routes. Always navigate via the selected index.
	 * @param selectedIndex
	 *            the current selected route
	 */
	void onRoutesChanged(Route[] routes, int selectedIndex);

	/**
	 * Callback invoked when a new routes is selected
	 *
	 * @param routes
	 *            the current routes, in the same order as received via
	 *            {@link #onRoutesChanged(Route[], int)}.
	 * @param selectedIndex
	 *            the newly selected route
	 * @param previousIndex
	 *            the previous selected route, helpful for un-rendering a
	 *            previous routes.
	 */
	void onRouteSelected(Route[] routes, int selectedIndex, int previousIndex);

	/**
	 * Callback invoked when the step of a route changes.
	 *
	 * @param route
	 *            the {@link Route} containing the step
	 * @param step
	 *            the selected {@link RouteStep} on the route
	 */
	void onRouteStepChanged(Route route, RouteStep step, int currentStepIndex, int previousStepIndex);

	/**
	 * Callback invoked when the RoutingModel is cleared.
	 */
	void onRoutesCleared();

	/**
	 * Callback invoked when a notification occurs to reload the routes.
	 *
	 * @param routes the route
	 * @param currentRoute the selected route
	 * @param currentStep the current step of the route
	 */
	void onRoutesReloaded(Route[] routes, int currentRoute, int currentStep);
}
