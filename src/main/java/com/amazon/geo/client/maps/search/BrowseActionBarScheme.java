/*
 * Configures the main-scene action bar while search results are browsed. It shows the current
 * search query as the primary text, offers edit, list and close items, and sends each click to the
 * SearchUIController given at construction. Only those three items are handled; any other clicked
 * item returns false. Activating the scheme sets the activity title to the search-result title
 * string.
 */
package com.amazon.geo.client.maps.search;

import android.app.Activity;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.Controllers;
import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.actionbar.ActionBarItem;
import com.amazon.geo.client.maps.actionbar.ActionBarScene;
import com.amazon.geo.client.maps.actionbar.ActionBarSchemeAdapter;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.clickstream.A9Actions;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;

public class BrowseActionBarScheme extends ActionBarSchemeAdapter {
    /**
     * The same array instance is returned on every call, so a change to its contents would affect
     * every instance of this scheme.
     */
    private static final ActionBarItem[] ACTION_BAR_ITEMS = new ActionBarItem[] {ActionBarItem.EDIT, ActionBarItem.LIST, ActionBarItem.CLOSE};
    protected final SearchUIController mSearchController;

    public BrowseActionBarScheme(SearchUIController comp) {
        mSearchController = comp;
    }

    @Override
    public ActionBarScene getScene() {
        return ActionBarScene.MAIN;
    }

    @Override
    public CharSequence getPrimaryText() {
        return mSearchController.getSearchQuery();
    }

    @Override
    public ActionBarItem[] getActionBarItems() {
        return ACTION_BAR_ITEMS;
    }

    @Override
    public boolean onActionBarItemClick(ActionBar actionBar, ActionBarItem item) {
        boolean handled = true;

        switch (item) {
        case EDIT:
            // Edit while results are still loading cancels that search instead of opening a new
            // one; in any other mode it pushes the search URI as the root state to return to
            // search input.
            if (mSearchController.getDisplayMode() == DisplayMode.SEARCHING) {
                mSearchController.cancelSearch();
            } else {
                mSearchController.pushRootState(Controllers.SEARCH_URI);
            }
            break;

        case CLOSE:
            // Close logs the map-cleared clickstream action, cancels any search, then pops the
            // document root state to leave the search.
            Clickstream.logAction(A9Actions.MAP_CLEARED);
            mSearchController.cancelSearch();
            mSearchController.popDocumentRootState();
            break;

        case LIST:
            mSearchController.pushDisplayMode(DisplayMode.LIST);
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
        // Only close and list have content descriptions; -1 is returned for every other item,
        // including edit.
        return item == ActionBarItem.CLOSE ? R.string.cd_actionbar_clear_search
                : item == ActionBarItem.LIST ? R.string.cd_actionbar_search_list : -1;
    }

    @Override
    public void onSchemeActivated(ActionBar actionBar) {
        Activity activity = Required.from(actionBar.getActivityContext(), Activity.class);

        activity.setTitle(R.string.cd_search_result_title);
    }
}
