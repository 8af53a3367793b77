/*
 * Follows the side panel's settings entry to the settings screen and picks metric distance units.
 * It then checks the choice three ways: the row's radio button, the stored value in the settings
 * file, and what MapsSettings reports.
 */
package com.amazon.geo.client.maps.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioButton;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.sidepanels.SidePanelController;
import com.amazon.geo.client.maps.util.MetricSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class SettingsActivityTest {

    @Test
    public void sidePanelSettingsEntryOpensTheDistanceUnitChoice() {
        final Activity maps = MapsStart.launch(null);
        // The menu handler is called directly with the settings item's id boxed as a Long.
        Required.from(maps, SidePanelController.class).onMenuItemClick(Long.valueOf(R.id.menu_item_settings), -1);

        // The intent that the side panel started is captured and launched through MapsStart.
        final Activity settings = MapsStart.launch(shadowOf(maps).getNextStartedActivity());
        assertTrue(settings instanceof SettingsActivityEac);
        assertTrue(MapsStart.screenTexts(settings).contains(settings.getString(R.string.settings_metric)));

        final ListView list = (ListView) settings.findViewById(android.R.id.list);
        // Position 2 is used for the view, the position and the id. The checks below show that
        // this row is the metric choice.
        list.performItemClick(list.getChildAt(2), 2, 2);
        MapsStart.idle();
        assertTrue(((RadioButton) list.getChildAt(2).findViewById(R.id.settings_radio_button)).isChecked());

        // The choice is stored as the enum constant's name in the settings file, opened with mode
        // 0, which is private.
        assertEquals(SettingsActivity.DistanceSetting.METRIC.name(), settings.getSharedPreferences(
                MapsSettings.SETTINGS_FILE, 0).getString(settings.getString(R.string.settings_distanceunit_key), null));
        // Reading it back through MapsSettings shows that the rest of the app sees metric.
        assertEquals(MetricSystem.METRIC, MapsSettings.getDistanceUnitSystem(settings));
    }
}
