package com.amazon.geo.client.maps.settings;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;

import com.amazon.client.framework.acf.ApplicationComponentAdapter;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.geo.client.maps.BackgroundExecutor;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.concurrent.ExecutionException;

/**
 * This class reads and writes the Location Reporting setting from the Settings
 * Provider.
 * 
 */
@RegisteredComponent("comp.app.geo.locationreporting")
public class LocationReporting extends ApplicationComponentAdapter {
    /** Tag for logging. */
    protected static final String TAG = MapsLog.getTag(LocationReporting.class);

    /** The name of the setting that indicates if location reporting is enabled. */
    private static final String ENABLED_SETTING_NAME = "location_reporting_enabled";

    /** The value for {@link #ENABLED_SETTING_NAME} when location reporting is enabled. */
    private static final int ENABLED_SETTING_ENABLED_VALUE = 1;

    /** The value for {@link #ENABLED_SETTING_NAME} when location reporting is disabled. */
    private static final int ENABLED_SETTING_DISABLED_VALUE = 0;

    /** The {@link Context} used to access the application's content resolver. */
    protected final Context mAppContext;

    /** Executor for background work. */
    private final BackgroundExecutor mExecutor;

    /** Asynchronous task that loads the value of the enabled setting. */
    private GetSettingTask mGetTask;

    /** True if the value was successfully read from Settings Provider, false if not. */
    private volatile boolean mIsSettingAvailable;

    /** Enabled/disabled state of location reporting. */
    private Boolean mIsEnabled = null;

    /**
     * Creates a new {@link LocationReporting}.
     * 
     * @param appContext
     *            The application's {@link Context}. This is provided by ACF.
     * @param executor
     *            The application's {@link BackgroundExecutor}. This is provided by ACF.
     */
    public LocationReporting(Context appContext, BackgroundExecutor executor) {
        // mAppContext is assigned before refreshSetting() below, because the background read uses
        // it to reach the content resolver.
        mAppContext = appContext;
        mExecutor = executor;
        /* Register content observer */
        Uri enabledSettingUri = Settings.System.getUriFor(ENABLED_SETTING_NAME);
        // If there is no URI, external changes to the setting are never observed, but the value is
        // still read once below.
        if (enabledSettingUri != null) {
            // notifyForDescendants is false, so only this exact setting URI triggers a reload.
            mAppContext.getContentResolver().registerContentObserver(enabledSettingUri, false,
                    new EnabledSettingObserver());
        }
        /* initialize the setting value */
        refreshSetting();
    }

    /**
     * Determines whether location reporting is currently enabled. If the value of this setting
     * has not yet been determined, this method will block until the value is available.
     * 
     * @return True if location reporting is enabled, false otherwise.
     */
    public boolean isEnabled() {
        // Blocks the caller until the first background read finishes. It returns the task result b
        // directly rather than waiting for mIsEnabled. onPostExecute, which sets mIsEnabled and
        // clears mGetTask, runs later on the main thread, so a main-thread caller would otherwise
        // still see null after get() returns.
        if (mIsEnabled == null && mGetTask != null) {
            try {
                Boolean b = mGetTask.get();
                if (b != null) {
                    return b;
                }
            } catch (InterruptedException e) {
                MapsLog.warn(TAG, "Interrupted while waiting to get enabled setting.");
                // Restores the interrupt flag that get() cleared, so callers can still see the
                // interruption. The method then falls through to the false default.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                MapsLog.error(TAG, "Error getting enabled setting.", e);
            }
        }
        // An unknown state (failed, interrupted or cancelled read) is reported as disabled.
        return (mIsEnabled != null) ? mIsEnabled : false;
    }

    /**
     * Determines whether the "enabled" setting itself is available on this device. Returns false
     * if the setting could not be found in the Settings Provider.
     * 
     * @return True if the Location reporting setting is available for this device.
     */
    public boolean isSettingAvailable() {
        return this.mIsSettingAvailable;
    }

    /**
     * Reads the enabled setting.
     */
    private void refreshSetting() {
        // Only one read runs at a time. A change notification that arrives while a read is pending
        // starts nothing new, because mGetTask is cleared only in onPostExecute or onCancelled.
        if (mGetTask == null) {
            mGetTask = new GetSettingTask();
            // The (Void[]) null cast selects the varargs call with no parameters, which
            // doInBackground ignores.
            mGetTask.executeOnExecutor(mExecutor, (Void[]) null);
        }
    }

    /**
     * Sets the Location Reporting setting.
     * 
     * @param enabled
     *            True if Location Reporting should be enabled.
     */
    void setEnabled(boolean enabled) {
        // Writes only on a real change, or when the state is still unknown. The cached value is
        // set first, so isEnabled() reports the new state before the background write lands.
        // onEnabledChanged runs synchronously on the caller's thread.
        if (mIsEnabled == null || enabled != mIsEnabled) {
            this.mIsEnabled = enabled;
            mExecutor.execute(new UpdateSettingRunnable(enabled));
            onEnabledChanged(enabled);
        }
    }

    /**
     * Called when the enabled setting changes. Subclasses should override if they wish to listen
     * for changes in the setting.
     * 
     * @param isEnabled
     *            True if changed to Enabled, false if changed to Disabled.
     */
    protected void onEnabledChanged(boolean isEnabled) {
        /* no-op */
    }

    /**
     * When the location reporting setting is changed in the Settings Provider, reloads its value.
     */
    private class EnabledSettingObserver extends ContentObserver {
        /**
         * Creates a new {@link EnabledSettingObserver}. Binds the content observer to
         * run on the thread that creates it.
         */
        public EnabledSettingObserver() {
            // new Handler() binds to the constructing thread's Looper. The LocationReporting
            // constructor must therefore run on a thread that has one, or Handler throws.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Runs on that handler's thread, the same one that created the first task.
            refreshSetting();
        }
    }

    /**
     * Updates the enabled setting asynchronously in a background thread.
     */
    private class UpdateSettingRunnable implements Runnable {
        private boolean mEnabled;

        public UpdateSettingRunnable(boolean enabled) {
            mEnabled = enabled;
        }

        @Override
        public void run() {
            boolean res = Settings.System.putInt(mAppContext.getContentResolver(),
                    LocationReporting.ENABLED_SETTING_NAME,
                    mEnabled ? LocationReporting.ENABLED_SETTING_ENABLED_VALUE
                            : LocationReporting.ENABLED_SETTING_DISABLED_VALUE);
            // A failed write is only logged. mIsEnabled already holds the new value, so the cache
            // and the provider can differ until the next read.
            if (!res) {
                MapsLog.error(TAG, "Failed to write system setting");
            }
        }
    }

    /**
     * Gets the value of the enabled setting asynchronously in a background thread.
     */
    private class GetSettingTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * {@inheritDoc}
         * <p>
         * Determines the state of the location reporting setting.
         * 
         * @return True if the location reporting setting is Enabled, false if Disabled.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // getInt without a default throws when the setting is absent, and this is how
                // availability is detected. mIsSettingAvailable is volatile because it is written
                // on the executor thread and read elsewhere.
                int value = Settings.System.getInt(mAppContext.getContentResolver(),
                        ENABLED_SETTING_NAME);
                mIsSettingAvailable = true;
                // Any stored value other than 1 counts as disabled.
                return value == ENABLED_SETTING_ENABLED_VALUE;
            } catch (Settings.SettingNotFoundException e) {
                MapsLog.error(TAG, ENABLED_SETTING_NAME + " not found in Settings.System", e);
            }
            mIsSettingAvailable = false;
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            MapsLog.debug(TAG, "Location reporting is " + ((result) ? "enabled" : "disabled"));
            // Clearing mGetTask lets the next change notification start a fresh read.
            mIsEnabled = result;
            mGetTask = null;
        }

        @Override
        protected void onCancelled() {
            // A cancelled read keeps any earlier value; with none, it falls back to disabled.
            if (mIsEnabled == null) {
                mIsEnabled = false;
            }
            mGetTask = null;
        }
    }
}
