/*
 * Supplies the HEADER action bar scene over the search results list, with the current query as its
 * title. Its single close item logs a switch to the map view and pops the search display mode. The
 * header is tied to the fragment_search_list scroll view and animates along with it.
 */
package com.amazon.geo.client.maps.search;

import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.actionbar.ActionBarItem;
import com.amazon.geo.client.maps.actionbar.ActionBarScene;
import com.amazon.geo.client.maps.actionbar.ActionBarSchemeAdapter;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.clickstream.A9Actions;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;

/**
 * Generates the {@link ActionBarScene#HEADER} ActionBarScene for the search results UI.
 */
public class SearchListViewBarScheme extends ActionBarSchemeAdapter {
    
    private static final ActionBarItem[] ACTION_BAR_ITEMS = { ActionBarItem.CLOSE };
    
    /**
     * The controller passed in at construction supplies the query and handles the mode pop.
     */
    protected final SearchUIController mSearchController;
    
    public SearchListViewBarScheme(final SearchUIController comp) {
        mSearchController = comp;
    }

    @Override
    public ActionBarScene getScene() {
        return ActionBarScene.HEADER;
    }

    @Override
    public ActionBarItem[] getActionBarItems() {
        return ACTION_BAR_ITEMS;
    }

    @Override
    public CharSequence getPrimaryText() {
        // The title is read from the controller on each call, so it follows the current query.
        return mSearchController.getSearchQuery();
    }

    @Override
    public boolean onActionBarItemClick(final ActionBar actionBar,
            final ActionBarItem actionBarItem) {
        boolean consumed = false;
        if (actionBarItem == ActionBarItem.CLOSE) {
            // The action is logged before the mode is popped.
            Clickstream.logAction(A9Actions.CHANGE_TO_MAP_VIEW);
            // Popping the display mode leaves the results list.
            mSearchController.popDisplayMode();
            consumed = true;
        }
        return consumed;
    }
    
    @Override
    public int getScrollViewId() {
        // The header follows this scroll view, and shouldHeaderAnimateWithScrollView turns that
        // on.
        return R.id.fragment_search_list;
    }
    
    @Override
    public boolean shouldHeaderAnimateWithScrollView() {
        return true;
    }

}
