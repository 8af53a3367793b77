/*
 * Shows a fullscreen, titleless dialog over an activity and closes that activity when the user
 * taps the dialog's frame or cancels the dialog. Creating the dialog also locks the activity to
 * portrait.
 */
package com.amazon.geo.client.maps.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.common.R;

/**
 * Fullscreen dialog shown to the user in demo mode.
 * When a user taps anywhere on the screen, we'll bail out of the activity immediately.
 */
public class DemoDialog extends AlertDialog {
    protected final Activity mActivity;

    public DemoDialog(Activity activity) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this stays ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_dialog);

        View content = MissingViewException.findViewByIdOrThrow(this, R.id.demo_dialog_frame, View.class);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap path dismisses the dialog itself; the cancel path below only finishes
                // the activity, since cancelling a dialog already dismisses it.
                dismiss();
                mActivity.finish();
            }
        });

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mActivity.finish();
            }
        });
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
