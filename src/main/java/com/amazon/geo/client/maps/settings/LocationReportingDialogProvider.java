package com.amazon.geo.client.maps.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponentInner;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.location.GeoLocation;

/**
 * A component to display a dialog box asking if the user wants to enable location reporting.
 * It is only shown once current location is enabled and the user has not yet responded.
 * 
 */
@RegisteredComponent("comp.activity.geo.LocationReportingDialogProvider")
public class LocationReportingDialogProvider extends ActivityComponentInner {
    /** Tag for logging. */
    private static final String TAG = MapsLog.getTag(LocationReportingDialogProvider.class);

    /** Preferences file name. */
    private static final String PREFS_NAME = "MapsAppActivity_FirstRun";

    /** Key into the preferences specifying the last version responded to. */
    private static final String PREF_RESPONSED = "reportLocationResponded";

    /** URI of the learn more page. */
    private static final String LEARN_MORE_INTENT_URI = "settingswv://com.android.settings/terms_conditions";

    /** Response version indicating no user response yet. */
    private static final int RESPONSE_NONE = 0;

    /** Response version of the current prompt. */
    private static final int RESPONSE_VERSION = 1;

    /** Instance of the LocationReporting component used to check the current enabled state. */
    private final LocationReporting mLocationReporting;

    /** Instance of the GeoLocation component to check if location is on. */
    private final GeoLocation mGeoLocation;

    /**
     * Global dialog disable. Set to true to not show the dialog at all. This can be set by
     * applications to disable the dialog, and applications can make this behavior conditionally
     * enabled or disabled.
     */
    private static volatile boolean sDialogDisabled = false;

    /** The current dialog being shown. */
    private AlertDialog mDialog;

    /** Current location listener while waiting for location to be enabled. */
    private LocationListener mLocationListener;

    /** The latest version the user has responded to. */
    private int mResponseVersion;

    /**
     * Disables the location reporting dialog. Do this if you don't need to show the dialog at
     * all. This can be done globally at all times or under certain conditions.
     */
    public static void disable() {
        sDialogDisabled = true;
    }

    /**
     * Creates a new instance of the Location Reporting Dialog Provider.
     * 
     * @param context
     *            The application context provided by ACF.
     */
    public LocationReportingDialogProvider(Context context) {
        super(context);
        mLocationReporting = Required.from(context, LocationReporting.class);
        mGeoLocation = Required.from(context, GeoLocation.class);
    }

    /**
     * Returns whether or not the dialog is currently showing.
     * 
     * @return True if the dialog is showing, false otherwise.
     */
    public boolean isDialogShowing() {
        return (mDialog != null) && mDialog.isShowing();
    }

    @Override
    public void onActivityPostCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = getActivityContext().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // RESPONSE_NONE (0) means the prompt was never answered. If RESPONSE_VERSION is raised to
        // 2, users who answered version 1 have 1 < 2 and are asked again.
        mResponseVersion = prefs.getInt(PREF_RESPONSED, RESPONSE_NONE);
    }

    @Override
    public void onActivityResume() {
        // When disabled globally, resume neither shows nor dismisses the dialog.
        if (!sDialogDisabled) {
            // isEnabled() is evaluated before isSettingAvailable() on purpose. When it returns
            // false, it may first have blocked until the pending read finished, and that read is
            // what sets the availability flag.
            if (mResponseVersion < RESPONSE_VERSION && !mLocationReporting.isEnabled()
                    && mLocationReporting.isSettingAvailable()) {
                if (mGeoLocation.isCurrentLocationEnabled()) {
                    showDialog();
                } else {
                    // The listener is kept in a field so onActivityPause can remove it and the
                    // next resume can add the same object again.
                    if (mLocationListener == null) {
                        mLocationListener = new LocationListener();
                    }
                    // Location is off, so prompting waits until a provider change turns it on.
                    mGeoLocation.addLocationListener(mLocationListener);
                }
            } else {
                // Covers every other case: already answered, already enabled, or setting missing.
                // A dialog left over from an earlier resume is closed.
                dismissDialog();
            }
        }
    }

    @Override
    public void onActivityPause() {
        // Stops waiting while paused. The listener object is kept and re-added on the next resume.
        if (mLocationListener != null) {
            mGeoLocation.removeLocationListener(mLocationListener);
        }
    }

    @Override
    public void onActivityDestroy() {
        dismissDialog();
    }

    /**
     * Wait for the user's location to be enabled before showing the dialog.
     */
    private class LocationListener implements GeoLocation.GeoLocationListener {
        @Override
        public void onLocationChanged(Location newLocation) {
            /* not used */
        }

        @Override
        public void onProviderStateChanged(boolean networkStateAvialable, boolean gpsStateAvailable) {
            // Either provider change can enable current location. The listener is dropped once it
            // fires, and a later resume creates a new one if it still needs to wait.
            if (mGeoLocation.isCurrentLocationEnabled()) {
                // stop listening for location updates since we don't need them anymore
                mGeoLocation.removeLocationListener(mLocationListener);
                mLocationListener = null;
                showDialog();
            }
        }
    };

    /**
     * Shows the dialog.
     */
    private void showDialog() {
        // Reuses the existing dialog instead of building a second one; mDialog is cleared only by
        // dismissDialog().
        if (mDialog != null) {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
            View learnMore = View.inflate(builder.getContext(), R.layout.alert_learn_more, null);
            learnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LEARN_MORE_INTENT_URI));
                        getActivityContext().startActivity(intent);
                    } catch (SecurityException e) {
                        MapsLog.wtf(TAG, "Failed to launch learn more activity", e);
                    } catch (ActivityNotFoundException e) {
                        MapsLog.wtf(TAG, "Failed to launch learn more activity", e);
                    }
                }
            });
            builder.setTitle(R.string.dialog_location_reporting_title)
                    .setMessage(R.string.dialog_location_reporting_msg)
                    .setView(learnMore);
            builder.setPositiveButton(R.string.dialog_location_reporting_positive,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The answer is recorded before dismissing. dismissDialog() clears
                            // mDialog, so a later showDialog() builds a fresh dialog.
                            updateSettings(true);
                            dismissDialog();
                        }
                    });
            builder.setNegativeButton(R.string.dialog_location_reporting_negative,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateSettings(false);
                            dismissDialog();
                        }
                    });
            // Touches outside the dialog don't cancel it. The back key still can, and then no
            // response is recorded and the next resume shows the dialog again.
            mDialog = builder.show();
            mDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Dismisses the dialog.
     */
    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Records the user's response and enables location reporting if it was accepted.
     * 
     * @param enablePlaces
     *            Whether location reporting should be enabled.
     */
    private void updateSettings(boolean enablePlaces) {
        // Also updated in memory, so a later resume of this activity does not prompt again before
        // the preference is read back.
        mResponseVersion = RESPONSE_VERSION;
        SharedPreferences prefs = getActivityContext().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        prefs.edit().putInt(PREF_RESPONSED, RESPONSE_VERSION).apply();

        /* update the settings to enabled */
        if (enablePlaces) {
            mLocationReporting.setEnabled(true);
        }
    }
}
