/*
 * Decides whether to ask a server for this device's stage and fetches it on a background
 * AsyncTask. It then stores the stage and has ManifestDownloader either download a new manifest or
 * refresh on its usual schedule. The stage fetch runs only when the stored sync time, measured in
 * SystemClock.elapsedRealtime, is zero, ahead of the current clock, or older than a
 * resource-configured number of seconds; otherwise the manifest refresh is attempted directly.
 * downloadStageInfo runs on the worker thread and falls back to "prod" when the URL is malformed,
 * the read fails, or the body is empty or too large, while handleStageSyncResponse runs on the
 * main thread after it finishes.
 */
package com.amazon.geo.client.maps.versions;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Handles the task of finding out the stage of the current device and if needed gets the latest
 * manifest for the stage
 */
public class DeviceStageManager {

  private static final String TAG = MapsLog.getTag(DeviceStageManager.class);

  private final VersioningSharedPreferencesManager mSharedPreferences;

  private final ManifestDownloader mManifestDownloader;
  private final VersioningHelper mVersioningHelper;
  private final MapsResources mMapsResources;

  public DeviceStageManager(ManifestDownloader manifestDownloader,
      VersioningHelper versioningHelper, MapsResources mapsResources,
      VersioningSharedPreferencesManager versioningPreferenceManager) {
    mManifestDownloader = manifestDownloader;
    mVersioningHelper = versioningHelper;
    mMapsResources = mapsResources;
    mSharedPreferences = versioningPreferenceManager;
  }

  /** @return true if we should contact the backend to know the current stage of the device */
  public boolean shouldSyncStageInformation() {
    // Elapsed realtime restarts from zero at boot, so a stored time larger than now was saved
    // before a reboot, and resetting it to zero forces a sync.
    long now = SystemClock.elapsedRealtime();
    long lastStageInfoSyncTime = mSharedPreferences.getLastSyncTimeForStageInfo();
    if (lastStageInfoSyncTime > now) {
      MapsLog
          .info(TAG,
              "Invalid state of last stage info sync time, suspecting a recent reboot. Will refresh the stage info now");
      lastStageInfoSyncTime = 0;
    }
    // The resource is in seconds: with 3600 the limit becomes 3,600,000 ms, and a last sync at
    // 1,000,000 with now at 4,700,000 gives a gap of 3,700,000, so a sync is due.
    long minTimeToSyncStageInfo = 1000L * mMapsResources
        .getInteger(R.integer.versioning_min_time_to_refresh_stage_info_in_sec);
    return lastStageInfoSyncTime == 0 || now - lastStageInfoSyncTime > minTimeToSyncStageInfo;
  }

  /**
   * forceManifestRefresh is used only when the stage sync is skipped; after a stage sync,
   * handleStageSyncResponse chooses the manifest call on its own.
   */
  public void refreshDeviceStageInformationAndSyncManifest(boolean forceManifestRefresh) {
    if (shouldSyncStageInformation()) {
      final String urlForStageInfo = mVersioningHelper.getStageInfoURLForDevice();
      StageSyncOperation task = new StageSyncOperation();
      task.execute(urlForStageInfo);
    } else {
      MapsLog.info(TAG, "Not syncing stage info now. Attempting to sync the manifest now");
      mManifestDownloader.refreshLocalManifest(forceManifestRefresh, 0L);
    }
  }

  /**
   * Downloads the stage identification information and reads from the input stream
   *
   * @param urlForStageInfo
   */
  private String downloadStageInfo(String urlForStageInfo) {
    // Each caught failure and early exit below returns this default, so the caller gets "prod"
    // rather than no stage.
    String deviceStage = "prod";

    URL url = null;

    try {
      url = new URL(urlForStageInfo);
    } catch (MalformedURLException e) {
      MapsLog.error(TAG, "URLException - " + e.getMessage());
      return deviceStage;
    }

    InputStream stageInputStream = null;
    try {
      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
      stageInputStream = urlConnection.getInputStream();
      // Reads up to 128 bytes. A body that fills the whole buffer is treated as
      // too large, so stage text must be under 128 bytes.
      final byte[] stageStringBuffer = new byte[128];
      int readBytesCount = 0;
      int chunkCount;
      while (readBytesCount < stageStringBuffer.length
          && (chunkCount = stageInputStream.read(stageStringBuffer, readBytesCount,
              stageStringBuffer.length - readBytesCount)) != -1) {
        readBytesCount += chunkCount;
      }
      if (readBytesCount == stageStringBuffer.length) {
        MapsLog
            .error(TAG, "Unexpectedly large stage info file. Ignoring this download");
      } else {
        // An empty body keeps "prod". The bytes are decoded as UTF-8 with no trimming, so a
        // trailing newline sent by the server becomes part of the stage string.
        if (readBytesCount > 0) {
          deviceStage = new String(stageStringBuffer, 0, readBytesCount, "UTF-8");
        }
      }
    } catch (IOException e) {
      MapsLog.info(TAG, "No stage information available for this device. Will default to prod.");
    } finally {
      if (stageInputStream != null) {
        try {
          stageInputStream.close();
        } catch (IOException e) {
          MapsLog.error(TAG, "Error closing streams");
        }
      }
    }
    return deviceStage;
  }

  private void handleStageSyncResponse(String stageIdentifier) {
    // The previous stage is read before updateStageInfo overwrites it, so the comparison below
    // sees the old value.
    String prevDevStage = mSharedPreferences.getCurrentDeviceStage();

    mSharedPreferences.updateStageInfo(stageIdentifier);
    MapsLog.info(TAG, "Versioning: Device stage information saved", "stageIdentifier",
        stageIdentifier);

    // A changed stage calls initateAsyncDownload directly, skipping the time check in
    // refreshLocalManifest; an unchanged stage goes through that throttled path without forcing.
    if (!prevDevStage.equals(stageIdentifier)) {
      MapsLog.info(TAG, "Versioning: Detected a stage change. Will refresh the manifest now",
          "prevDevStage", prevDevStage, "stageIdentifier", stageIdentifier);

      mManifestDownloader.initateAsyncDownload(0);
    } else {
      mManifestDownloader.refreshLocalManifest(false, 0);
    }
  }

  /**
   * doInBackground runs downloadStageInfo on a worker thread, and onPostExecute hands its result
   * to handleStageSyncResponse on the main thread, where the preferences update and the manifest
   * request happen.
   */
  private class StageSyncOperation extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... url) {
      return downloadStageInfo(url[0]);
    }

    @Override
    protected void onPostExecute(final String stageIdentifier) {
      handleStageSyncResponse(stageIdentifier);
    }
  }
}
