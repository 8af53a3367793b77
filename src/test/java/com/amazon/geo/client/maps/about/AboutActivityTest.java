/*
 * Checks that the side panel's About entry starts an intent which launches AboutActivity, and that
 * the screen shows a version line and the about form title. The Config qualifiers give a 1024 by
 * 600 dp landscape screen.
 */
package com.amazon.geo.client.maps.about;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.sidepanels.SidePanelController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class AboutActivityTest {

    @Test
    public void sidePanelAboutEntryOpensTheAboutScreenThroughTheManifest() {
        final Activity maps = MapsStart.launch(null);
        Required.from(maps, SidePanelController.class).onMenuItemClick(Long.valueOf(R.id.menu_item_about), -1);

        // The intent that the main activity started is handed to MapsStart.launch, so the screen
        // under test comes from resolving that intent and is not built directly.
        final Activity about = MapsStart.launch(shadowOf(maps).getNextStartedActivity());

        assertTrue(about instanceof AboutActivity);
        assertTrue(MapsStart.screenTexts(about).contains("Version 1.0.0.0.100"));
        assertTrue(MapsStart.screenTexts(about).contains(about.getString(R.string.about_form_title)));
    }
}
