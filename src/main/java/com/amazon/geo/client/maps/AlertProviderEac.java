/*
 * Specializes the default alert provider with device-specific dialogs. The registration dialog is
 * a demo dialog when one is available. Otherwise it is a non-cancelable no-account dialog whose
 * negative button closes the activity. The LBS error type gets its own dialog, and every other
 * type is left to the parent.
 */
package com.amazon.geo.client.maps;

import amazon.dialog.AmazonNoAccountDialog;
import amazon.dialog.AmazonNoLBSDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponent;

public class AlertProviderEac extends DefaultAlertProvider {

    public AlertProviderEac(ActivityComponent activityComponent, SessionMetricsManager sessionMetricsManager) {
        super(activityComponent, sessionMetricsManager);
    }

    @Override
    public AlertDialog createRegistrationDialog() {
        AlertDialog dialog = tryCreateDemoDialog();
        if (dialog == null) {
            // The context is resolved as an Activity because the negative-button handler must
            // finish it.
            final Activity activity = Required.from(this.getActivityContext(), Activity.class);
            final AmazonNoAccountDialog d = new AmazonNoAccountDialog(activity);
            
            d.setButtonListener(DialogInterface.BUTTON_NEGATIVE, new DialogInterface.OnClickListener() {
    
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    activity.finish();
                }});
            
            // Not cancelable, so the back key cannot dismiss the dialog while the activity keeps
            // running.
            d.setCancelable(false);
            dialog = d;
        }
        return dialog;
    }

    @Override
    protected AlertDialog createAlert(MapsErrorTextProvider.ErrorType type) {
        AlertDialog dialog = null;
        switch (type) {
            case LBS:
                dialog = new AmazonNoLBSDialog(this.getActivityContext());
                break;

            default:
                dialog = super.createAlert(type);
                break;
        }
        return dialog;
    }
}
