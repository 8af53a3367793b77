package com.amazon.geo.client.maps.versions;

import android.content.SharedPreferences;
import android.os.SystemClock;

import com.amazon.geo.client.maps.util.MapsLog;

/**
 * This class abstracts the stage information we need for Versioning as well as any other future
 * information that needs to be read and written into SharedPreferences.
 */
public class VersioningSharedPreferencesManager {

    private static final String TAG = MapsLog.getTag(VersioningSharedPreferencesManager.class);

    /**
     * Used when no stage is stored. VersioningHelper also appends it to the manifest URL prefix
     * for the default manifest.
     */
    public static final String SHARED_PREF_DEFAULT_DEVICE_STAGE = "prod";

    public static final String SHARED_PREF_DEVICE_STAGE_KEY = "manifest.deviceStage";

    public static final String SHARED_PREF_TILESET_VERSION_KEY = "manifest.tilesetVersion";

    public static final String SHARED_PREF_MANIFEST_LAST_DOWNLOAD_TIME_KEY =
            "manifest.lastDownloadTime";

    public static final String SHARED_PREF_MANIFEST_LAST_STAGE_SYNC_TIME_KEY =
            "manifest.lastStageSyncTime";

    public static final String SHARED_PREF_BYPASS_UPDATE_DIALOG = "versioning.bypassUpdateDialog";

    private final SharedPreferences mSharedPreferences;

    // We need to pass a valid sharedpreference object to mSharedPreferences
    public VersioningSharedPreferencesManager(final SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
    }

    /**
     * @return The last system elapsed time when a the device information was last successfully
     *         recorded into SharedPreference
     */
    public long getLastSyncTimeForStageInfo() {
        // Stored times come from SystemClock.elapsedRealtime, which restarts at boot, so after a
        // reboot a stored value can be larger than the current clock. 0 means no sync has been
        // recorded.
        return mSharedPreferences.getLong(SHARED_PREF_MANIFEST_LAST_STAGE_SYNC_TIME_KEY, 0L);
    }

    /**
     * @return the current device stage as stored in the shared preferences.
     */
    public String getCurrentDeviceStage() {
        // Gives an empty string when unset, whereas getStageInfoWithDefault gives "prod".
        return mSharedPreferences.getString(SHARED_PREF_DEVICE_STAGE_KEY, "");
    }

    /**
     * @return The device stage to use as stored in the shared preferences or the default.
     */
    public String getStageInfoWithDefault() {
        return mSharedPreferences.getString(SHARED_PREF_DEVICE_STAGE_KEY,
                SHARED_PREF_DEFAULT_DEVICE_STAGE);
    }

    /**
     * Updates the stage info into shared preferences with the latest one from server
     *
     * @param latestStage the latest device stage
     */
    public void updateStageInfo(final String latestStage) {
        // Stage and sync time go into one editor, so apply() makes both visible together in memory
        // and writes them to disk asynchronously.
        final SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
        prefEditor.putString(SHARED_PREF_DEVICE_STAGE_KEY, latestStage);
        prefEditor.putLong(SHARED_PREF_MANIFEST_LAST_STAGE_SYNC_TIME_KEY,
                SystemClock.elapsedRealtime());
        prefEditor.apply();
    }

    /**
     * Returns the user overriden TileSet ID
     *
     * @return The TileSet id used by the user or null if it wasn't overridden
     */
    public String getUserOverrideTilesetId() {
        return mSharedPreferences.getString(SHARED_PREF_TILESET_VERSION_KEY, null);
    }


    /**
     * Get latest manifest download time, in system elapsed time
     *
     * @return manifest download time, in ms
     */
    public long getLastManifestDownloadTime() {
        // 0 when no download time has been stored.
        return mSharedPreferences.getLong(
                SHARED_PREF_MANIFEST_LAST_DOWNLOAD_TIME_KEY,
                0L);
    }

    /**
     * Update manifest download time, using the system elapsed time
     */
    public void updateLastManifestDownloadTime() {
        final SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
        prefEditor.putLong(
                SHARED_PREF_MANIFEST_LAST_DOWNLOAD_TIME_KEY,
                SystemClock.elapsedRealtime());
        prefEditor.apply();
    }

    /**
     * Sets the device stage in shared preferences to be the given product stage. Ensures that no
     * tileset version overrides are active.
     *
     * @param productStage Product stage to use
     */
    public void overrideStageInfo(final String productStage) {
        final SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
        prefEditor.putString(SHARED_PREF_DEVICE_STAGE_KEY, productStage);
        // Reads the stored preferences, not this editor's pending changes. The removal is
        // committed in the same apply() as the new stage.
        final String userTilesetId = getUserOverrideTilesetId();
        if (userTilesetId != null) {
            prefEditor.remove(SHARED_PREF_TILESET_VERSION_KEY);
        }
        prefEditor.apply();
    }

    /**
     * Overrides the user tileset ID with the given tileSetId
     *
     * @param tileSetId The new tileset id to use
     *
     */
    public void overrideTilesetId(final String tileSetId) {
        final SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
        // Passing null removes the key, so getUserOverrideTilesetId then returns null again.
        prefEditor.putString(SHARED_PREF_TILESET_VERSION_KEY, tileSetId);
        prefEditor.apply();
    }
}
