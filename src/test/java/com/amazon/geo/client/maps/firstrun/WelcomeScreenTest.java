/*
 * Tests first-start dialogs on a landscape tablet configuration. One test expects the welcome
 * title on the first launch and clicks the acknowledge view in whichever shown dialog holds it. It
 * then checks that the title is gone, both at once and on a second launch. The other test sets the
 * build's manufacturer and device, expects the terms-of-use dialog, and accepts it through its
 * positive button. It then checks the dialog does not come back on relaunch, so both tests depend
 * on acceptance lasting across launches within a test.
 */
package com.amazon.geo.client.maps.firstrun;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class WelcomeScreenTest {

    @Test
    public void welcomeShowsOnTheFirstStartOnlyUntilAcknowledged() {
        final Activity first = MapsStart.launch(null);
        final String welcome = first.getString(R.string.welcome_title);
        assertTrue(MapsStart.screenTexts(first).contains(welcome));

        // Every shown dialog is scanned, since other dialogs may be recorded too; each one still
        // showing that holds the acknowledge view is clicked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.welcome_acknowledge) != null) {
                dialog.findViewById(R.id.welcome_acknowledge).performClick();
            }
        }
        MapsStart.idle();
        assertFalse(MapsStart.screenTexts(first).contains(welcome));

        first.finish();
        // Resets the shadow's record of shown dialogs, so the second launch starts without the
        // first launch's dialogs.
        ShadowDialog.reset();
        final Activity second = MapsStart.launch(null);
        assertFalse(MapsStart.screenTexts(second).contains(welcome));
    }

    @Test
    public void termsOfUseOnSixthGenerationDevicesUntilAccepted() {
        // Manufacturer and device are set before launch, so the first launch already runs with
        // them.
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setDevice("thor");
        final Activity first = MapsStart.launch(null);
        final String terms = first.getString(R.string.dialog_tou_title);
        assertTrue(MapsStart.screenTexts(first).contains(terms));

        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The terms dialog is found by comparing each showing AlertDialog's title with the
            // localized terms string.
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && terms.equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        MapsStart.idle();
        assertFalse(MapsStart.screenTexts(first).contains(terms));

        first.finish();
        final Activity second = MapsStart.launch(null);
        assertFalse(MapsStart.screenTexts(second).contains(terms));
    }
}
