/*
 * Opens the left side panel from the menu button, checks its rows and toggles satellite from its
 * layer row. It then reopens the panel and follows the recent searches row to the history tab of
 * the bookmarks screen. row finds a panel row by its visible text, so the test relies on labels
 * rather than ids.
 */
package com.amazon.geo.client.maps.sidepanels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.bookmarks.places.view.BookmarksListFragment;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.renderer.MapControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class SidePanelControllerTest {

    /** @return the row of the panel showing the text */
    private static View row(ViewGroup rows, String text) {
        // A row is either a bare TextView or a layout holding menu_item_text, and rows with
        // neither are skipped. A missing row throws an AssertionError that names the label.
        for (int i = 0; i < rows.getChildCount(); i++) {
            final View row = rows.getChildAt(i);
            final TextView title = row instanceof TextView ? (TextView) row
                    : (TextView) row.findViewById(R.id.menu_item_text);
            if (title != null && text.equals(title.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("No row " + text);
    }

    @Test
    public void menuButtonOpensThePanelWhoseLayerRowTogglesTheMap() {
        final Activity activity = MapsStart.launch(null);
        final SidePanelController controller = Required.from(activity, SidePanelController.class);

        activity.findViewById(R.id.leftpanel_button).performClick();
        MapsStart.idle();

        final View panel = activity.findViewById(R.id.left_panel_content);
        assertTrue(panel.isShown());
        final List<String> texts = MapsStart.screenTexts(activity);
        // Checks that each label is on screen, in any order.
        assertTrue(texts.containsAll(Arrays.asList("Layers", "Satellite", "Traffic", "Bookmarks", "Recent", "About",
                "Report a Problem", "Rate Your Experience", "Settings")));

        // The rows sit in the panel's first child.
        final ViewGroup rows = (ViewGroup) ((ViewGroup) panel).getChildAt(0);
        final MapControl map = Required.from(activity, MapControl.class);
        // The starting state is recorded so the test passes whichever way the map begins.
        final boolean satellite = map.isSatelliteHybridEnabled();
        row(rows, "Satellite").performClick();
        MapsStart.idle();

        assertEquals(!satellite, map.isSatelliteHybridEnabled());
        // Choosing a layer also closes the panel, and closeMenu returning false confirms that no
        // menu was left open.
        assertFalse(panel.isShown());
        assertFalse(controller.closeMenu());

        // The panel is reopened, and the same rows view is reused.
        activity.findViewById(R.id.leftpanel_button).performClick();
        MapsStart.idle();
        // The row is found through the string resource rather than a literal.
        row(rows, activity.getString(R.string.search_history)).performClick();
        MapsStart.idle();
        // The same tab value that SearchHistoryListControllerTest passes to open the history tab.
        assertEquals("SEARCH_HISTORY_TAB", shadowOf(activity).getNextStartedActivity()
                .getStringExtra(BookmarksListFragment.SELECTED_TAB_TAG));
    }
}
