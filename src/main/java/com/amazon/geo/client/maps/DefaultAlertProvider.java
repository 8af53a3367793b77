/*
 * Shows the activity's error, optional and confirmation dialogs, and builds the registration and
 * unsupported-device dialogs. Error alerts go through a private showAlert that remembers the
 * current dialog and a DialogToken describing it, so an equal request while it is visible is
 * dropped and a different one replaces it. For Wifi and Wireless errors, a demo dialog from
 * RetailDemoManager is shown instead when demo mode is on. createAlertBuilder picks buttons by
 * error type, offering a settings screen for Wifi and LBS, and subclasses can override
 * createAlert(ErrorType) to supply a whole dialog.
 */
package com.amazon.geo.client.maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentInner;
import com.amazon.geo.client.maps.account.AccountInfoManager;
import com.amazon.geo.client.maps.account.AccountRegistrationDialogObserver;
import com.amazon.geo.client.maps.account.MapsUnsupportedDialogObserver;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.demo.RetailDemoManager;
import com.amazon.geo.client.maps.util.LazyInitializer;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.identity.auth.device.api.MAPAccountManager;

public class DefaultAlertProvider extends ActivityComponentInner implements AlertProvider {

    /**
     * Name of the SharedPreferences file that stores, per alert id, whether the user chose not to
     * see that optional alert again.
     */
    public static final String PREFS_ALERT_PROVIDER = "prefsAlertProvider";

    private static final String TAG = MapsLog.getTag(DefaultAlertProvider.class);
    /**
     * Shared listener for the plain Close and Cancel buttons.
     */
    private static final DialogInterface.OnClickListener DISMISS_ON_CLICK =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            };

    /**
     * May be null, in which case showAlert(MapsException) skips metrics.
     */
    private final SessionMetricsManager sessionMetricsManager;

    /**
     * The dialog most recently shown through the private showAlert, paired with its token;
     * together they let repeats be dropped and the old dialog be dismissed when a different one
     * arrives.
     */
    private AlertDialog mDialogAlert = null;
    private DialogToken mDialogToken = null;
    /**
     * Taken from AccountInfoManager; whether it holds null decides if the registration dialog gets
     * a Register button.
     */
    private final LazyInitializer<MAPAccountManager> mMapAccountManager;

    public DefaultAlertProvider(final ActivityComponent parent,
            SessionMetricsManager sessionMetricsManager) {
        super(parent.getActivityContext());
        this.sessionMetricsManager = sessionMetricsManager;

        AccountInfoManager accountInfoManager =
                Required.from(getActivityContext(), AccountInfoManager.class);

        mMapAccountManager = accountInfoManager.getMapAccountManager();
    }

    private void showAlert(final AlertDialog alert, DialogToken alertToken) {
        // Shows when nothing tracked is visible or the new token differs from the current one. A
        // null token, as from showAlert(AlertDialog), never matches, so such alerts always show
        // and replace what was up. Example: the same title, message and type requested twice while
        // the first is visible shows only once.
        if (mDialogAlert == null || !mDialogAlert.isShowing() || mDialogToken == null
                || (!mDialogToken.equals(alertToken))) {
            // Dismissing first keeps at most one tracked alert on screen.
            if (mDialogAlert != null && mDialogAlert.isShowing()) {
                mDialogAlert.dismiss();
            }
            alert.show();
            mDialogToken = alertToken;
            mDialogAlert = alert;
        }
    }

    @Override
    public void showAlert(final AlertDialog alert) {
        showAlert(alert, null);
    }

    @Override
    public void showAlert(final int titleId, final int msgId) {
        showAlert(titleId, msgId, MapsErrorTextProvider.ErrorType.Warning);
    }

    @Override
    public void showAlert(final int titleId, final int msgId,
            final MapsErrorTextProvider.ErrorType errorType) {

        // When the demo dialog was shown instead, no error alert is created or tracked.
        if (!tryShowDemoDialog(errorType)) {
            final AlertDialog alert = createAlert(titleId, msgId, errorType);

            // Passing alert.getClass() lets DialogToken compare plain AlertDialogs by ids and
            // type, and AlertDialog subclasses by class alone.
            showAlert(alert, new DialogToken(titleId, msgId, errorType, alert.getClass() ));
        }
    }

    @Override
    public void showAlert(final MapsException exception) {

        final MapsErrorTextProvider errorProvider =
                new MapsErrorTextProvider(getActivityContext());

        // The type is needed first because it decides both the demo substitution and which buttons
        // the alert gets.
        final MapsErrorTextProvider.ErrorType errorType = errorProvider.getType(exception);

        if (!tryShowDemoDialog(errorType)) {
            final String title = errorProvider.getTitle(exception);
            final String message = errorProvider.getMessage(exception);
            final AlertDialog alert = createAlert(title, message, errorType);
            // The token uses the exception's resource ids, not the resolved strings, so two
            // exceptions with the same ids count as the same alert.
            showAlert(alert, new DialogToken(exception.getTitleId() ,exception.getMessageId(), errorType, alert.getClass() ));

            // Errors reach the session metric event only when the real alert was shown and both a
            // manager and a current event exist.
            if (sessionMetricsManager != null) {
                final ApplicationMetricEvent event = sessionMetricsManager.getMetricEvent();
                if (event != null) {
                    final MapsExeceptionMetricsVisitor metricsVisitor =
                            new MapsExeceptionMetricsVisitor(event);
                    metricsVisitor.reportError(exception);
                }
            }
        }
    }

    @Override
    public boolean showOptionalAlert(final int titleId, final int msgId,
            final MapsErrorTextProvider.ErrorType errorType, final String id) {
        boolean alertDisplayed = false;

        final SharedPreferences prefs =
                getActivityContext().getSharedPreferences(PREFS_ALERT_PROVIDER, Context.MODE_PRIVATE);
        // An id never stored reads as false, so the alert keeps appearing until the user ticks the
        // box.
        if (!prefs.getBoolean(id, false)) {
            final Editor settingsEditor = prefs.edit();
            final Builder builder = createAlertBuilder(errorType);

            final View view =
                    View.inflate(builder.getContext(), R.layout.alert_dont_show, null);

            final CheckBox checkBox =
                    (CheckBox)view.findViewById(R.id.alert_dont_show);
            // Each toggle writes and applies the state at once, so unticking before closing
            // restores the alert for next time.
            checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settingsEditor.putBoolean(id, isChecked);
                    settingsEditor.apply();
                }
            });

            final String title = getResources().getString(titleId);
            final String msg = getResources().getString(msgId);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setView(view);

            logAlert(title, msg);
            // Built straight from createAlertBuilder, so neither the createAlert(ErrorType) hook
            // nor the demo dialog applies to optional alerts.
            final AlertDialog alert = builder.create();
            showAlert(alert, new DialogToken(titleId, msgId,  errorType, alert.getClass() ));
            // True means the dialog was built and handed to showAlert, which can still skip it if
            // an equal alert is already visible.
            alertDisplayed = true;
        }

        return alertDisplayed;
    }

    @Override
    public void showConfirmationAlert(final int msgId, final ConfirmationAlertStyle style) {
        logConfirmationAlert(getResources().getString(msgId));
        // Confirmation alerts bypass the tracked showAlert, so they neither replace the tracked
        // alert nor get dismissed by it.
        createConfirmationAlert(null, msgId, style).create().show();
    }

    @Override
    public void showConfirmationAlert(final CharSequence message, final ConfirmationAlertStyle style) {
        logConfirmationAlert(message);
        // The id 0 goes unused here, since a non-null message takes precedence in
        // createConfirmationAlert.
        createConfirmationAlert(message, 0, style).create().show();
    }

    @Override
    public AlertDialog createRegistrationDialog() {
        // In demo mode the demo dialog stands in for the registration prompt.
        AlertDialog dialog = tryCreateDemoDialog();

        if (dialog == null) {
            final Activity activity = Required.from(getActivityContext(), Activity.class);

            final OnClickListener observer =
                    new AccountRegistrationDialogObserver(activity, mMapAccountManager);

            final Builder builder = new Builder(activity);
            builder.setTitle(R.string.dialog_register_not_registered)
                    .setMessage(R.string.dialog_register_message)
                    .setIconAttribute(R.attr.maps_alert_icon)
                    .setNegativeButton(R.string.dialog_register_exit, observer)
                    .setCancelable(false);

            // Without an account manager only the exit button is offered, and since the dialog is
            // not cancelable that button is then the only way out.
            if (mMapAccountManager != null) {
                builder.setPositiveButton(R.string.dialog_register_register, observer);
            }

            dialog = builder.create();
        }

        return dialog;
    }

    @Override
    public AlertDialog createMapsUnsupportedDialog() {
        final Activity activity = Required.from(getActivityContext(), Activity.class);
        final OnClickListener observer = new MapsUnsupportedDialogObserver(activity);
        final Builder builder = new Builder(activity);
        builder.setMessage(R.string.dialog_maps_unsupported_message)
                .setIconAttribute(R.attr.maps_alert_icon)
                .setPositiveButton(R.string.ok, observer).setCancelable(false);
        return builder.create();
    }

    @Override
    public AlertDialog createAlert(final int titleId, final int msgId,
            final MapsErrorTextProvider.ErrorType errorType) {

        // The Registration type or a subclass override can supply a complete dialog; only
        // otherwise is a generic one built and logged.
        AlertDialog alert = createAlert(errorType);

        if (alert == null) {
            final AlertDialog.Builder builder =
                    createAlertBuilder(errorType).setTitle(titleId).setMessage(msgId);

            logAlert(getResources().getString(titleId), getResources()
                    .getString(msgId));

            alert = builder.create();
        }

        return alert;
    }

    protected AlertDialog createAlert(final String title, final String message,
            final MapsErrorTextProvider.ErrorType errorType) {

        // Same fallback as the id-based overload, but with already resolved text, as MapsException
        // alerts need.
        AlertDialog alert = createAlert(errorType);

        if (alert == null) {
            final AlertDialog.Builder builder = createAlertBuilder(errorType);
            builder.setTitle(title);
            builder.setMessage(message);

            logAlert(title, message);

            alert = builder.create();
        }

        return alert;
    }

    protected AlertDialog tryCreateDemoDialog() {
        final RetailDemoManager retailDemoManager =
                Optional.from(getApplicationContext(), RetailDemoManager.class);
        AlertDialog demoDialog = null;

        // Without a registered demo manager or outside demo mode this returns null, and callers
        // show their normal dialog.
        if ((retailDemoManager != null) && retailDemoManager.isDemoMode()) {
            final Activity activity = Required.from(getActivityContext(), Activity.class);

            demoDialog = retailDemoManager.createDemoDialog(activity);
        }
        return demoDialog;
    }

    private AlertDialog.Builder createConfirmationAlert(final CharSequence message,
            final int msgId, final ConfirmationAlertStyle style) {

        final Context actx = getActivityContext();

        // Any style other than EMPHASIS, null included, uses the default layout.
        int layoutId = R.layout.alert_confirmation;
        if (style == ConfirmationAlertStyle.EMPHASIS)
            layoutId = R.layout.alert_confirmation_emphasis;

        final AlertDialog.Builder builder = new Builder(actx);

        // Inflating with the builder's context gives the custom layout the dialog's theme.
        final View simpleAlert =
                View.inflate(builder.getContext(), layoutId, null);

        builder.setPositiveButton(R.string.close, DISMISS_ON_CLICK);

        final TextView simpleText =
                MissingViewException.findViewByIdOrThrow(simpleAlert,
                        R.id.alert_simple_text0, TextView.class);
        // A null message means the caller gave a resource id instead.
        if (message == null) {
            simpleText.setText(msgId);
        } else {
            simpleText.setText(message);
        }

        builder.setView(simpleAlert);

        return builder;
    }

    private AlertDialog.Builder createAlertBuilder(final MapsErrorTextProvider.ErrorType errorType) {
        final AlertDialog.Builder builder = new Builder(getActivityContext());

        String settingIntent = null;
        int settingButtonTextId = R.string.dialog_turn_on_setting;
        // Wifi and LBS get a settings button plus Cancel and no icon; every other type, Wireless
        // included, gets only Close with the alert icon. For example, an LBS error shows the
        // generic turn-on-setting label opening the location source settings.
        switch (errorType) {
            case Wifi:
                settingButtonTextId = R.string.dialog_turn_on_wifi_setting;
                settingIntent = Settings.ACTION_WIFI_SETTINGS;
                break;
            case LBS:
                settingIntent = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                break;
            default:
                builder.setPositiveButton(R.string.close, DISMISS_ON_CLICK);
                builder.setIconAttribute(R.attr.maps_alert_icon);
        }

        if (settingIntent != null) {
            final String action = settingIntent;

            final DialogInterface.OnClickListener positiveClick =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                final int which) {
                            final Intent nextActivity = new Intent(action);
                            // NEW_TASK is set so the settings screen starts in its own task.
                            nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            getActivityContext().startActivity(nextActivity);
                        }
                    };
            builder.setPositiveButton(settingButtonTextId, positiveClick);
            builder.setNegativeButton(R.string.cancel, DISMISS_ON_CLICK);
        }

        return builder;
    }

    private boolean tryShowDemoDialog(MapsErrorTextProvider.ErrorType errorType) {
        boolean showedDialog = false;

        // Only these two network types are swapped for the demo dialog; any other type returns
        // false.
        if ((errorType == MapsErrorTextProvider.ErrorType.Wifi)
                || (errorType == MapsErrorTextProvider.ErrorType.Wireless)) {

            AlertDialog demoDialog = tryCreateDemoDialog();

            if (demoDialog != null) {
                demoDialog.show();
                showedDialog = true;
            }
        }

        return showedDialog;
    }

    /**
     * Override to provide an alert for an errorType.
     * 
     * @return an alert or null if the associated errorType doesn't have an alert
     */
    protected AlertDialog createAlert( final MapsErrorTextProvider.ErrorType errorType) {
        AlertDialog alert = null;

        // By default only Registration gets a ready-made dialog, the registration or demo dialog.
        if (errorType == MapsErrorTextProvider.ErrorType.Registration) {
            alert = createRegistrationDialog();
        }

        return alert;
    }

    private static void logAlert(final CharSequence title, final CharSequence message) {
        MapsLog.debug(TAG, String.format("Show alert: title=\"%s\", message=\"%s\"", title, message) );
    }
    private static void logConfirmationAlert(final CharSequence message) {
        MapsLog.debug(TAG, String.format("Show confirmation alert: message=\"%s\"", message));
    }

    /**
     * Identity of a shown alert, used only by the repeat check in showAlert.
     */
    private class DialogToken {
        final int mMsg;
        final int mTitle;
        final MapsErrorTextProvider.ErrorType mType;
        final Class<? extends AlertDialog> mDialogClass;

        DialogToken(int msg, int title, MapsErrorTextProvider.ErrorType type, Class<? extends AlertDialog> dialogClass) {
            this.mMsg = msg;
            this.mTitle = title;
            this.mType = type;
            this.mDialogClass = dialogClass;
        }

        @Override
        public boolean equals(final Object obj) {
            boolean result = true;
            // Null and non-token arguments never match.
            if (obj == null || !(obj instanceof DialogToken)) {
                result = false;
            } else {
                DialogToken token = (DialogToken) obj;
                // The argument's dialog class decides the rule: for an AlertDialog subclass only
                // the classes must match, so two dialogs of the same subclass are equal whatever
                // their ids; for a plain AlertDialog the ids and type must all match and this
                // token's class is not checked.
                if (token.mDialogClass != AlertDialog.class) {
                    if (this.mDialogClass != token.mDialogClass)
                        result = false;
                }
                else if ((this.mMsg != token.mMsg)
                        || (this.mTitle != token.mTitle)
                        || (this.mType != token.mType)) {
                    result = false;
                }
            }
            return result;
        }
    }
}
