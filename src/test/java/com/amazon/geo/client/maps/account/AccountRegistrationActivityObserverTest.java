/*
 * Checks that starting the app with no registered account shows a no-account dialog and message,
 * and that the dialog's negative button finishes the activity. The @After method registers the
 * account again, so later tests that read the same MAPAccountManager state start with an account.
 */
package com.amazon.geo.client.maps.account;

import static org.junit.Assert.assertTrue;

import amazon.dialog.AmazonNoAccountDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.amazon.geo.client.maps.MapsStart;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class AccountRegistrationActivityObserverTest {

    @After
    public void registerAgain() {
        MAPAccountManager.setRegisteredAccount(MAPAccountManager.STAND_IN_ACCOUNT);
    }

    @Test
    public void withoutAnAccountTheAppAsksToRegisterOrExit() {
        MAPAccountManager.setRegisteredAccount(null);
        final Activity activity = MapsStart.launch(null);

        AlertDialog dialog = null;
        // Scans every dialog shown so far and keeps the last no-account dialog that is still
        // showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AmazonNoAccountDialog && shown.isShowing()) {
                dialog = (AlertDialog) shown;
            }
        }
        assertTrue(MapsStart.screenTexts(activity).contains("No account registered"));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs pending work so the click's result is in place before isFinishing is read.
        MapsStart.idle();
        assertTrue(activity.isFinishing());
    }
}
