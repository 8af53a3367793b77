package com.amazon.geo.client.maps.account;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Observer of the dialog shown when maps are unsupported; closes the activity on confirmation.
 *
 */
public class MapsUnsupportedDialogObserver implements DialogInterface.OnClickListener {
    private final Activity mActivity;

    /**
     * Creates an instance of {@code MapsUnsupportedDialogObserver}.
     *
     * @param activity Android activity hosting the dialog
     */
    public MapsUnsupportedDialogObserver(final Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Only the positive button is handled; it closes the dialog and then the hosting activity.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            dialog.dismiss();
            mActivity.finish();
        }
    }
}
