/*
 * Handles clicks on the account registration dialog. The negative button closes the dialog and
 * finishes the host activity. The positive button closes the dialog and starts web-view sign-in
 * through the account manager, passing domain, association handle and page id options in a bundle.
 * Any other button, such as neutral, is ignored.
 */
package com.amazon.geo.client.maps.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.amazon.geo.client.maps.util.LazyInitializer;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.SigninOption;

/**
 * Observer of the account registration dialog.
 *
 */
public class AccountRegistrationDialogObserver implements DialogInterface.OnClickListener {
    private static final String PAGE_ID = "amzn_device_common_dark";
    private static final String ASSOCIATION_HANDLE = "amzn_device_na";

    private final Activity mActivity;
    /**
     * get() is called only on the Sign In branch, so aborting never touches the manager.
     */
    private final LazyInitializer<MAPAccountManager> mMapAccountManager;

    public AccountRegistrationDialogObserver(final Activity activity,
            final LazyInitializer<MAPAccountManager> mapAccountManager) {
        mActivity = activity;
        mMapAccountManager = mapAccountManager;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (which) {
        case DialogInterface.BUTTON_NEGATIVE: // Abort button was pressed
            dialog.dismiss(); // Close this dialog
            // Declining sign-in ends the activity rather than returning to it.
            mActivity.finish(); // Close the activity

            break;
        case DialogInterface.BUTTON_POSITIVE: // Sign In button was pressed
            dialog.dismiss(); // Close this dialog

            // Options for the web view sign-in page.
            final Bundle options = new Bundle();
            options.putString("com.amazon.identity.ap.domain", "amazon.com");
            options.putString("com.amazon.identity.ap.assoc_handle", ASSOCIATION_HANDLE);
            options.putString("com.amazon.identity.ap.pageid", PAGE_ID);

            // The activity is left running on this branch, unlike the abort branch, so it stays
            // alive beneath the sign-in UI.
            mMapAccountManager.get().registerAccountWithUI(mActivity, SigninOption.WebviewSignin,
                    options, null);

            break;
        default:
            break;
        }
    }
}
