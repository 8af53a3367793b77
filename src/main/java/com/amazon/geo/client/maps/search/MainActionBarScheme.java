/*
 * Configures the main-scene action bar shown over the plain map. It has no primary text and shows
 * a search item and a directions item, each of which pushes its own root-state URI on the
 * controller given at construction. Any other clicked item returns false, and activating the
 * scheme sets the activity title to the map title string.
 */
package com.amazon.geo.client.maps.search;

import android.app.Activity;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.mvcp.controller.ComponentisedController;
import com.amazon.geo.client.maps.Controllers;
import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.actionbar.ActionBarItem;
import com.amazon.geo.client.maps.actionbar.ActionBarScene;
import com.amazon.geo.client.maps.actionbar.ActionBarSchemeAdapter;
import com.amazon.geo.client.maps.common.R;

public class MainActionBarScheme extends ActionBarSchemeAdapter {

    /**
     * The order here is the order handed to the action bar, and the same array is shared by all
     * instances.
     */
    private static final ActionBarItem[] ACTION_BAR_ITEMS = new ActionBarItem[] {ActionBarItem.SEARCH, ActionBarItem.DIRECTIONS};
    protected final ComponentisedController mController;

    public MainActionBarScheme(ComponentisedController comp) {
        mController = comp;
    }

    @Override
    public ActionBarScene getScene() {
        return ActionBarScene.MAIN;
    }

    @Override
    public CharSequence getPrimaryText() {
        // An empty string rather than null, so no query text is shown on the main map.
        return "";
    }

    @Override
    public ActionBarItem[] getActionBarItems() {
        return ACTION_BAR_ITEMS;
    }

    @Override
    public boolean onActionBarItemClick(ActionBar actionBar, ActionBarItem item) {
        boolean handled = true;

        switch (item) {
        case SEARCH:
            mController.pushRootState(Controllers.SEARCH_URI);
            break;

        case DIRECTIONS:
            mController.pushRootState(Controllers.ROUTING_URI);
            break;

        default:
            handled = false;
            break;
        }

        return handled;
    }

    @Override
    public boolean shouldAnimate() {
        return true;
    }

    @Override
    public int getItemContentDescription(ActionBarItem item) {
        // Only search has a content description; directions and every other item get -1.
        return item == ActionBarItem.SEARCH ? R.string.search : -1;
    }

    @Override
    public void onSchemeActivated(ActionBar actionBar) {
        Activity activity = Required.from(actionBar.getActivityContext(), Activity.class);

        activity.setTitle(R.string.cd_map_title);
    }
    
}
