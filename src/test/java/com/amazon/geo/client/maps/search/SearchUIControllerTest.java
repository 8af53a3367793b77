/*
 * Drives text search on the launched map screen and checks three outcomes. Results reach both the
 * result list and the map's pin overlay, an empty query submitted from the search box leaves no
 * active search and keeps the display mode, and a query with no matches shows the no-results
 * title. Every test uses the activity and the search controller set up in launch, which runs after
 * the search server starts.
 */
package com.amazon.geo.client.maps.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.renderer.interactivity.PinOverlayView;
import com.amazon.geo.stubs.server.SearchServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Text search from the map screen, against the replacement search server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class SearchUIControllerTest {
    /**
     * Set fresh for each test by launch, together with the controller below.
     */
    private Activity mActivity;
    private SearchUIController mSearch;

    @Before
    public void launch() {
        // The server starts before the activity so that the first query already has something to
        // answer it.
        SearchServer.start();
        mActivity = MapsStart.launch(null);
        mSearch = Required.from(mActivity, SearchUIController.class);
    }

    @Test
    public void textSearchShowsResultsInTheListAndAsPins() {
        mSearch.doQuerySearch("coffee seattle", null);
        final ListView list = ((ListFragment) mActivity.getFragmentManager()
                .findFragmentById(R.id.fragment_search_list)).getListView();
        // The wait asks for more than one row because the loop below leaves out the adapter's last
        // row.
        MapsStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        final Set<String> names = new HashSet<String>();
        final ListAdapter adapter = list.getAdapter();
        // The loop stops at count minus one so that the trailing row is not counted as a result.
        // The names go into a set because the result order is not asserted.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            final View row = adapter.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.nameText)).getText().toString());
        }
        assertEquals(new HashSet<String>(Arrays.asList("Pike Place Roasters",
                "Fremont Espresso")), names);
        // Two pins, one for each of the two result names above.
        assertEquals(2, Required.from(mActivity, PinOverlayView.class).getCurrentPinList().size());

        final View bar = mActivity.findViewById(R.id.actionbar_container);
        final ArrayList<View> listButton = new ArrayList<View>();
        // The list button is found in the action bar by its content description.
        bar.findViewsWithText(listButton, mActivity.getString(R.string.cd_actionbar_search_list),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        listButton.get(0).performClick();
        MapsStart.idle();
        final int[] firstRow = new int[2];
        // getLocationInWindow fills x, then y, so index 1 is the row's top. A top at or below the
        // bar's bottom means that the first row is not hidden under the action bar.
        list.getChildAt(0).getLocationInWindow(firstRow);
        assertTrue(list.isShown() && firstRow[1] >= bar.getBottom());
        // A row offers the place card's copy menu.
        assertTrue(list.getChildAt(0).showContextMenu());
    }

    @Test
    public void searchingAnEmptyBoxDoesNothing() {
        // Clicking the search bar enters typing mode, and that mode is captured so the test can
        // show that an empty submit does not leave it.
        mActivity.findViewById(R.id.search_bar).performClick();
        MapsStart.idle();
        final DisplayMode typing = mSearch.getDisplayMode();
        final EditText input = (EditText) mActivity.findViewById(R.id.actionbar_input_edittext);
        input.setText("");
        // Sends the keyboard's search action on the empty text, as pressing search on the soft
        // keyboard would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MapsStart.idle();

        assertFalse(mSearch.hasActiveSearch());
        assertEquals(typing, mSearch.getDisplayMode());
    }

    @Test
    public void queryWithNoMatchesShowsTheNoResultsWarning() {
        mSearch.doQuerySearch("zzyzx", null);
        final String title = mActivity.getString(R.string.search_err_no_results_title);
        // The warning shows only once the asynchronous search returns, so the test waits for the
        // title before it checks.
        MapsStart.waitFor(() -> MapsStart.screenTexts(mActivity).contains(title));
        assertTrue(MapsStart.screenTexts(mActivity).contains(title));
    }
}
