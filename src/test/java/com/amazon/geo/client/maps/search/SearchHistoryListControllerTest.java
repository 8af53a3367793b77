/*
 * Checks that past searches seeded through the history store appear in the history tab of the
 * bookmarks list screen. It also checks that marking one row in edit mode and confirming the
 * delete dialog removes only that entry, from both the list and the store, and that ending the
 * demo empties the recent searches. Each test seeds the store first and then waits for the
 * asynchronous work through MapsStart before it asserts. The names helper reads the row texts by
 * building each adapter row afresh.
 */
package com.amazon.geo.client.maps.search;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.actionbar.ActionBarItem;
import com.amazon.geo.client.maps.bookmarks.places.view.BookmarksListActivity;
import com.amazon.geo.client.maps.bookmarks.places.view.BookmarksListFragment;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.history.SearchHistoryDataSource;
import com.amazon.geo.client.maps.search.history.SearchHistoryDataSource.SearchHistoryTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of past searches, and deleting some of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class SearchHistoryListControllerTest {

    @Test
    public void historyListShowsPastSearchesAndDeletesTheMarkedOnes() {
        // The history store comes from the application, not from an activity, so the entries added
        // here are the same ones the list activity reads later.
        final SearchHistoryDataSource history =
                Required.from(RuntimeEnvironment.getApplication(), SearchHistoryDataSource.class);
        // Each entry carries only its query text, with the other fields null and the plain
        // text-search type.
        history.addOrUpdateSearchHistory("pizza", null, null, null, null, SearchHistoryTypes.SEARCH_TEXT);
        history.addOrUpdateSearchHistory("coffee", null, null, null, null, SearchHistoryTypes.SEARCH_TEXT);
        // Lets the queued writes finish before the activity opens and loads its list.
        MapsStart.idle();

        // The extra selects the history tab, and SidePanelControllerTest checks that the side
        // panel sends this same value.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookmarksListActivity.class)
                .putExtra(BookmarksListFragment.SELECTED_TAB_TAG, "SEARCH_HISTORY_TAB");
        final Activity activity = Robolectric.buildActivity(BookmarksListActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list_bookmarks_listview);
        // The list fills asynchronously, so the test waits until both seeded names show before it
        // asserts.
        MapsStart.waitFor(() -> names(list).size() == 2);
        assertEquals(2, names(list).size());

        final ActionBar actionBar = Required.from(activity, ActionBar.class);
        // Edit mode is entered through the action bar's current scheme, and edit mode is what
        // gives each row its delete check box.
        actionBar.getCurrentScheme().onActionBarItemClick(actionBar, ActionBarItem.EDIT);
        MapsStart.idle();
        // The row is found by its name because this test does not assert the row order.
        final int pizza = names(list).indexOf("pizza");
        // getView with a null convert view builds a new row, not the one on screen, so the click
        // must mark the entry in the adapter's own state for the delete below to find it.
        list.getAdapter().getView(pizza, null, list).findViewById(R.id.bookmarksCheckBoxDelete)
                .performClick();
        final ArrayList<View> delete = new ArrayList<View>();
        // The delete button is found inside the tab bar by its content description, not by an id.
        activity.findViewById(R.id.bookmarksTabBar).findViewsWithText(delete,
                activity.getString(R.string.delete), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Delete only opens a confirmation dialog, and the entry is removed only when its positive
        // button is pressed.
        delete.get(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();

        // The check on the store's matching items shows that the entry was deleted from storage as
        // well as from the list.
        MapsStart.waitFor(() -> names(list).size() == 1);
        assertEquals("coffee", names(list).get(0));
        assertEquals(1, history.getMatchingItems("").size());
    }

    @Test
    public void endOfTheDemoClearsTheRecentSearches() {
        final SearchHistoryDataSource history =
                Required.from(RuntimeEnvironment.getApplication(), SearchHistoryDataSource.class);
        history.addOrUpdateSearchHistory("pizza", null, null, null, null, SearchHistoryTypes.SEARCH_TEXT);
        // Adding is asynchronous, so the test waits until the recent list holds the entry before
        // it ends the demo.
        MapsStart.waitFor(() -> history.getRecentSearchHistory().size() == 1);

        // The size is read right after this call with no wait, so the clearing has to take effect
        // before the call returns.
        history.demoFinished();
        assertEquals(0, history.getRecentSearchHistory().size());
    }

    /**
     * Returns an empty list while no adapter is set, which lets the wait conditions poll before
     * the list is ready without hitting a null.
     */
    private static List<String> names(ListView list) {
        final List<String> names = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            final View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.bookmarks_list_item_nameTextView))
                    .getText().toString());
        }
        return names;
    }
}
