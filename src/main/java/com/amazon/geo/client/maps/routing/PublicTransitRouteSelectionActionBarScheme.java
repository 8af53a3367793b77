/*
 * Action bar for choosing between transit routes, titled with a fixed resource string and holding
 * one close button. Close pops the document root state.
 */
package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.actionbar.ActionBarItem;
import com.amazon.geo.client.maps.common.R;

/**
 * Action bar scheme implementation for public transit route selection.
 */
public class PublicTransitRouteSelectionActionBarScheme extends PublicTransitActionBarScheme {

    private static final ActionBarItem[] ACTION_BAR_ITEMS = {
        ActionBarItem.CLOSE
    };

    /**
     * Read from resources once in the constructor and reused for every getPrimaryText call.
     */
    private final String mTitle;

    public PublicTransitRouteSelectionActionBarScheme(RoutingActivityController controller) {
        super(controller);
        mTitle = controller.getResources().getString(R.string.route_pt_select_route);
    }

    @Override
    public ActionBarItem[] getActionBarItems() {
        return ACTION_BAR_ITEMS;
    }

    @Override
    public CharSequence getPrimaryText() {
        return mTitle;
    }

    @Override
    public boolean onActionBarItemClick(ActionBar actionBar, ActionBarItem which) {
        boolean handled = false;
        // Only CLOSE is handled; any other item returns false.
        if (which == ActionBarItem.CLOSE) {
            mController.popDocumentRootState();
            handled = true;
        }
        return handled;
    }
}
