/*
 * Launches the map screen with the device's location reporting setting off and checks that it asks
 * for consent. It then checks that accepting closes the dialog and writes 1 into that system
 * setting.
 */
package com.amazon.geo.client.maps.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;

import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class LocationReportingDialogProviderTest {

    @Test
    public void askedConsentIsStoredInTheDeviceSetting() {
        // A device with the location reporting setting, off.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "location_reporting_enabled", 0);
        // Lets the setting write settle before launch reads it.
        MapsStart.idle();
        final Activity activity = MapsStart.launch(null);
        // The title on screen shows that the prompt appeared on launch.
        assertTrue(MapsStart.screenTexts(activity).contains(activity.getString(R.string.dialog_location_reporting_title)));

        // The latest alert dialog is taken to be the consent dialog checked just above.
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapsStart.idle();

        assertFalse(dialog.isShowing());
        // The default of 0 makes a missing setting read as off, so the test fails unless the value
        // was written.
        assertEquals(1, Settings.System.getInt(activity.getContentResolver(), "location_reporting_enabled", 0));
    }
}
