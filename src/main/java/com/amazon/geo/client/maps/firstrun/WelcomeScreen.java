package com.amazon.geo.client.maps.firstrun;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.ThemeUtils;

/**
 * First run welcome screen.
 *
 */
public class WelcomeScreen {

    /**
     * Name of the preferences file holding the welcome screen state.
     */
    public static final String PREFS_FIRST_RUN_NAME = "FirstRun";

    /**
     * Preferences name for a key-value pair containing whether the user
     * has acknowledged the welcome screen.
     */
    public static final String PREF_WELCOME_ACKNOWLEDGED = "welcomeAcknowledged";

    /**
     * Preferences name for a key-value pair containing the version of the welcome screen the user
     * has seen.
     */
    public static final String PREF_WELCOME_VERSION = "welcomeVersion";

    /**
     * Shows the welcome screen at startup if the following conditions are met:
     * <ul>
     * <li>The welcome feature has not been disabled in configuration</li>
     * <li>The user has not seen this version of the welcome screen before</li>
     * </ul>
     *
     * @param activity The activity to show the welcome screen in front of.
     * @return True if the welcome screen was shown, otherwise false.
     */
    public static boolean showWelcomeScreenAtStartup(final Activity activity, MapsResources res) {

        // Do not show the welcome dialog if it has been disabled
        if (!res.getBoolean(R.string.show_welcome_screen))
        {
            return false;
        }

        // If the current welcome version has not been acknowledged by the user, show the dialog
        SharedPreferences settings = activity.getSharedPreferences(PREFS_FIRST_RUN_NAME,
                Activity.MODE_PRIVATE);
        int currentVersion = res.getInteger(R.integer.welcome_version);

        // The screen is shown if it was never acknowledged, or if the stored version (-1 when
        // absent) is below the configured one. Raising welcome_version from 2 to 3 shows it again
        // to users who acknowledged 2.
        if (!settings.getBoolean(PREF_WELCOME_ACKNOWLEDGED, false)
                || (settings.getInt(PREF_WELCOME_VERSION, -1) < currentVersion)) {
            showWelcomeScreen(activity);
            return true;
        }

        return false;
    }

    /**
     * Shows the welcome screen in a new dialog in front of an activity.
     *
     * @param activity The activity to show the welcome screen in front of.
     */
    private static void showWelcomeScreen(final Activity activity) {
        // The theme may supply its own layout through welcome_layout. Otherwise the beta screen
        // layout is used.
        int welcomeLayoutResId = ThemeUtils.getOptionalResourceId(
                activity, R.attr.welcome_layout, R.layout.welcome_beta_screen);

        final Dialog dialog = new Dialog(activity, R.style.WelcomeDialog);
        dialog.setContentView(welcomeLayoutResId);

        // This throws if the layout has no welcome_acknowledge button, so any themed layout must
        // include one.
        Button okButton = MissingViewException.findViewByIdOrThrow(dialog, R.id.welcome_acknowledge,
                Button.class);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acknowledge before dismissing so the next startup check skips the screen.
                disable(activity);
                dialog.dismiss();
            }
        });

        dialog.show();

        // Cancelling (for example with back) stores nothing and finishes the activity, so the
        // screen appears again on the next start.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
    }

    /**
     * Disables showing the welcome screen in this dialog version.
     *
     * @param context The context.
     */
    public static void disable(Context context) {
        int currentVersion = context.getResources().getInteger(R.integer.welcome_version);
        SharedPreferences settings = context.getSharedPreferences(PREFS_FIRST_RUN_NAME,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        // Both keys are written together because the startup check needs the flag to be true and
        // the version to be at least the current one.
        settingsEditor.putBoolean(PREF_WELCOME_ACKNOWLEDGED, true);
        settingsEditor.putInt(PREF_WELCOME_VERSION, currentVersion);
        settingsEditor.apply();
    }
}
