/*
 * Supplies the action bar for the transit route overview: one map button, with the route's
 * destination as the primary text. A map click returns to the OVERVIEW viewing mode, popping back
 * to it when popViewingModeTo succeeds and pushing it otherwise.
 */
package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.actionbar.ActionBarItem;
import com.amazon.geo.client.maps.search.model.PlaceUtils;

/**
 * Implementation of action bar data for all the items for the Route Overview.
 */
public class PublicTransitRouteOverviewActionBarScheme extends PublicTransitActionBarScheme {

    /**
     * Returned as is by getActionBarItems, so every caller gets this same array.
     */
    private static final ActionBarItem[] ACTION_BAR_ITEMS = {
        ActionBarItem.MAP
    };

    /**
     * Constructor.
     * 
     * @param controller application controller.
     */
    public PublicTransitRouteOverviewActionBarScheme(RoutingActivityControllerImpl controller) {
        super(controller);
    }

    @Override
    public ActionBarItem[] getActionBarItems() {
        return ACTION_BAR_ITEMS;
    }

    @Override
    public CharSequence getPrimaryText() {
        // Stays empty when the routing model holds no route, so the title is never null.
        String primary = "";
        Route route = mController.getRoutingModel().getRoute();
        if (route != null) {
            primary =
                    PlaceUtils.getDisplayName(mController.getApplicationContext(),
                            route.getEndPlace());
        }
        return primary;
    }

    @Override
    public boolean onActionBarItemClick(ActionBar actionBar, ActionBarItem which) {
        boolean handled = false;
        if (which == ActionBarItem.MAP) {
            // Map button.
            if (!mController.popViewingModeTo(RoutingActivityController.ViewingMode.OVERVIEW)) {
                mController.pushViewingMode(RoutingActivityController.ViewingMode.OVERVIEW);
            }
            handled = true;
        }
        // Any item other than MAP is reported as not handled.
        return handled;
    }
}
