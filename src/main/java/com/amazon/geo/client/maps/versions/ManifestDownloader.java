/*
 * Downloads the manifest JSON over HTTPS into a swap file, checks that it parses, renames it over
 * the local manifest, parses it again and hands the result to registered listeners on the main
 * thread. The AtomicBoolean mDownloadInProgress lets one download run at a time: the entry points
 * claim it with getAndSet and drop requests that find it set, and it is cleared when a result is
 * handled or when the blocking wait in downloadManifest(long) ends. A 404 for a stage URL retries
 * once with the default-stage URL while the flag stays set. Unless forced, downloads are throttled
 * by a stored last-download time.
 */
package com.amazon.geo.client.maps.versions;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.GlobalJsonFactoryHolderJackson;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Timer;
import com.amazon.geo.client.maps.versions.model.Manifest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

/**
 * This class is responsible for downloading the manifest file and passing it to the listeners
 * who want it
 */
public class ManifestDownloader {

  private static final String TAG = MapsLog.getTag(ManifestDownloader.class);
  private static final boolean DEBUG = true;

  /**
   * Stays true while a delayed message is pending and through the default-stage 404 retry, so
   * requests arriving in those windows are logged and dropped.
   */
  private final AtomicBoolean mDownloadInProgress = new AtomicBoolean(false);

  private final MapsResources mMapsResources;
  private final VersioningHelper mVersioningHelper;
  private VersioningSharedPreferencesManager mSharedPreferences;

  /**
   * CopyOnWriteArrayList iterates over a snapshot, so a listener may add or remove listeners
   * inside onManifestDownloaded without disturbing the delivery loop.
   */
  private final List<ManifestDownloadListener> mListeners;
  /**
   * Written by parseManifest on the worker thread and read by handleDownloadTaskResult on the main
   * thread, hence volatile; it is set back to null after each delivery.
   */
  private volatile Manifest mParsedManifest;

  private final int mManifestDownloadConnectTimeout;
  private final int mManfestDownloadReadTimeout;
  private final int mManifestMaxSize;
  private final int mDummyMessage = 1;

  /** Constructs the ManifestDownloader with the resources, versioning helper and preferences */
  public ManifestDownloader(MapsResources mapsResources, VersioningHelper versioningHelper,
      VersioningSharedPreferencesManager versioningPreferenceManager) {
    mMapsResources = mapsResources;
    mVersioningHelper = versioningHelper;
    mSharedPreferences = versioningPreferenceManager;

    mListeners = new CopyOnWriteArrayList<ManifestDownloadListener>();

    mManifestDownloadConnectTimeout =
        mMapsResources.getInteger(R.integer.versioning_manifest_download_connect_timeout_in_millisec);
    mManfestDownloadReadTimeout =
        mMapsResources.getInteger(R.integer.versioning_manifest_download_read_timeout_in_millisec);

    mManifestMaxSize =
        mMapsResources.getInteger(R.integer.versioning_max_allowed_size_for_manifest);
  }

  /** Adds a download listener */
  public void addDownloadListener(ManifestDownloadListener downloadListener) {
    mListeners.add(downloadListener);
  }

  /** Removes a download listener */
  public void removeDownloadListener(ManifestDownloadListener downloadListener) {
    mListeners.remove(downloadListener);
  }

  /**
   * Initiates an asynchronous download of the manifest file.
   */
  public void initateAsyncDownload(long delayExecutionByMilliseconds) {
    // The URL is resolved now, even for a delayed run, and travels in the message's obj field.
    String url = mVersioningHelper.getManifestUrlForStage();

    // getAndSet makes the check and the claim one atomic step, so two callers can't both start a
    // download.
    boolean oldSetValue = mDownloadInProgress.getAndSet(true);
    if (!oldSetValue) {
      Message msg = mManifestDownloadHandler.obtainMessage(mDummyMessage, url);
      if (delayExecutionByMilliseconds == 0) {
        new ManifestDownloadOperation().execute(msg.obj.toString());
      } else {
        // While the message waits, the flag is already true, so further requests during the delay
        // are dropped.
        mManifestDownloadHandler.sendMessageDelayed(msg, delayExecutionByMilliseconds);
      }
    } else {
      MapsLog.info(TAG,
          "Versioning: Device is already downloading manifest. Received another request to download manifest");
    }
  }

  /**
   * Synchronously downloads the manifest file. Blocks the caller while it is downloading.
   *
   * @return true if downloaded successfully. False otherwise
   */
  public boolean downloadManifest(long timeoutInMillisec) {
    String url = mVersioningHelper.getManifestUrlForStage();
    // When another download holds the flag this returns false at once without waiting.
    boolean oldSetValue = mDownloadInProgress.getAndSet(true);
    if (!oldSetValue) {
      try {
        MapsLog.debug(TAG, DEBUG, "Downloading new Manifest file", "url", url);
        ManifestDownloadOperation task = new ManifestDownloadOperation();
        task.execute(url);
        task.get(timeoutInMillisec, TimeUnit.MILLISECONDS);
        return true;
      } catch (InterruptedException e) {
        MapsLog.error(TAG, "Downloading the Manifest for interrupted. Ignoring!", e);
      } catch (ExecutionException e) {
        MapsLog.error(TAG, "Execution Exception during Manifest download. Ignoring!", e);
      } catch (TimeoutException e) {
        MapsLog.error(TAG, "Timed out downloading the manifest.", e);
      } finally {
        // The flag is cleared here whatever the outcome of the wait, including a timeout.
        mDownloadInProgress.set(false);
      }
    }
    return false;
  }

  public boolean shouldDownloadManifestNow() {
    long now = SystemClock.elapsedRealtime();
    long lastDownloadTime = mSharedPreferences.getLastManifestDownloadTime();

    // Same reboot rule as the stage sync: a stored time ahead of elapsedRealtime is treated as
    // zero, and zero always allows a download.
    if (lastDownloadTime > now) {
      MapsLog
          .info(TAG,
              "Invalid state of lastDownloadTime, suspecting a recent reboot. Will reload the manifest now");
      lastDownloadTime = 0;
    }

    // With a resource of 86400 seconds the limit is 86,400,000 ms; a download 90,000,000 ms ago
    // passes, one 80,000,000 ms ago does not.
    long minTimeToRefreshManifest = 1000L * mMapsResources
        .getInteger(R.integer.versioning_min_time_to_refresh_manifest_in_sec);
    return lastDownloadTime == 0 || now - lastDownloadTime > minTimeToRefreshManifest;

  }

  /** Attempts to refresh the manifest */
  public void refreshLocalManifest(boolean forceDownload, long delayExecutionByMilliseconds) {
    // This early check only avoids work; initateAsyncDownload repeats it atomically before
    // starting, and forceDownload never bypasses it.
    if (mDownloadInProgress.get()) {
      MapsLog.info(TAG, "Manifest download already in progress. Not refreshing the manifest again");
      return;
    }

    if (forceDownload || shouldDownloadManifestNow()) {
      initateAsyncDownload(delayExecutionByMilliseconds);
    } else {
      MapsLog.info(TAG, "Not refreshing the manifest now. Last download time");
    }
  }

  /**
   * Runs on the download worker thread, so the sleep blocks only that thread. renameTo is retried
   * once after a resource-configured sleep; if both attempts fail the swap file is deleted and
   * false leaves the existing manifest file in use.
   */
  private boolean swapManifestFile() {

    File downloadSwapFile = new File(mVersioningHelper.getDownloadSwapFileName());
    File manifestFile = new File(mVersioningHelper.getLocalManifestFileName());
    if (!downloadSwapFile.renameTo(manifestFile)) {
      int timeToSleepBeforRetry =
          mMapsResources.getInteger(R.integer.versioning_sleep_before_retry_swap_manifest);
      MapsLog.warn(TAG, DEBUG, "Retrying manifest file rename after sleep");
      SystemClock.sleep(timeToSleepBeforRetry);
      if (!downloadSwapFile.renameTo(manifestFile)) {
        MapsLog
            .error(
                TAG,
                "Manifest swapping failed. App will continue to use the existing manifest");
        downloadSwapFile.delete();
        return false;
      }
    }
    return true;
  }

  @ThreadRestricted("UI")
  public interface ManifestDownloadListener {

    /**
     * Sends a notification to all the listeners that manifest file has been downloaded
     *
     * @param manifest
     */
    public void onManifestDownloaded(Manifest manifest);
  }

  private enum DownloadTaskStatus {
    /**
     * SUCCESSFUL - Download was successful and the local file has been replaced
     *
     * HTTP_NOT_FOUND - HTTP response code was 404
     *
     * FAILED - Download failed for reasons other than 404
     */
    SUCCESSFUL, HTTP_NOT_FOUND, FAILED,
  }

  /**
   * Carries the URL that was tried so handleDownloadTaskResult can tell whether a 404 came from
   * the default-stage URL.
   */
  private class DownloadResult {
    private final DownloadTaskStatus mStatus;
    private final String mDownloadUrl;

    public DownloadResult(String downloadUrl, DownloadTaskStatus status) {
      this.mStatus = status;
      this.mDownloadUrl = downloadUrl;
    }
  }

  private class ManifestDownloadOperation extends AsyncTask<String, Void, DownloadResult> {

    @Override
    protected DownloadResult doInBackground(String... params) {
      Timer t = new Timer(TAG, 0, 3);

      String downloadUrl = params[0];
      DownloadTaskStatus taskStatus = DownloadTaskStatus.FAILED;

      try {
        // Only SUCCESSFUL leads to parsing. A parse error turns the result into FAILED, and content
        // that does not parse is rejected before it replaces the manifest file.
        taskStatus = downloadManifest(downloadUrl);
        t.step("Download manifest");

        if (taskStatus == DownloadTaskStatus.SUCCESSFUL) {
          parseManifest();
          t.step("Parse manifest");
        }
      } catch (JsonParseException e) {
        MapsLog.error(TAG, "Versioning: JSON Parse exception during parsing the manifest", e);
        taskStatus = DownloadTaskStatus.FAILED;
      } catch (IOException e) {
        MapsLog.error(TAG, "Versioning: IOexception during loading manifest", e);
        taskStatus = DownloadTaskStatus.FAILED;
      } catch (Exception e) {
        MapsLog.error(TAG, "Versioning: Exception during manifest download", e);
        taskStatus = DownloadTaskStatus.FAILED;
      }

      return new DownloadResult(downloadUrl, taskStatus);
    }

    @Override
    protected void onPostExecute(DownloadResult downloadResult) {
      handleDownloadTaskResult(downloadResult);
    }
  }

  /**
   * Copies the whole body with no size limit of its own, relying on the caller's length check.
   * Both streams are closed in finally, the file first.
   */
  private void writeStreamToFile(HttpURLConnection urlConnection, String localFile)
      throws IOException {
    InputStream downloadStream = urlConnection.getInputStream();
    FileOutputStream fileOutputStream = null;
    try {
      fileOutputStream = new FileOutputStream(localFile);
      byte[] b = new byte[1024]; // read in 1k chunks
      int bytesRead;
      while ((bytesRead = downloadStream.read(b)) != -1) {
        fileOutputStream.write(b, 0, bytesRead);
      }
    } finally {
      if (fileOutputStream != null) {
        fileOutputStream.close();
      }
      if (downloadStream != null) {
        downloadStream.close();
      }
    }
  }

  private DownloadTaskStatus downloadManifest(String urlAddress) {
    HttpsURLConnection urlConnection = null;
    try {
      URL url = new URL(urlAddress);
      urlConnection = (HttpsURLConnection) url.openConnection();
      urlConnection.setConnectTimeout(mManifestDownloadConnectTimeout);
      urlConnection.setReadTimeout(mManfestDownloadReadTimeout);
      urlConnection.setUseCaches(false);

      MapsLog.debug(TAG, DEBUG, "Reading Manifest Stream");
      switch (urlConnection.getResponseCode()) {
        case HttpURLConnection.HTTP_OK:
          // getContentLength returns -1 when the server sends no length, and -1 passes this check.
          if (urlConnection.getContentLength() > mManifestMaxSize) {
            MapsLog
                .error(TAG,
                    "Manifest file is unexpectedly large, deleting it. App will fallback to the existing manifest");
            return DownloadTaskStatus.FAILED;
          }

          writeStreamToFile(urlConnection, mVersioningHelper.getDownloadSwapFileName());

          // The download time is recorded before the validation parse, so a body that fails to
          // parse still pushes back the next throttled attempt.
          mSharedPreferences.updateLastManifestDownloadTime();
          // The swap file is parsed before the swap, so content that does not parse never replaces
          // the existing manifest.
          JensonUtils.parseAndClose(GlobalJsonFactoryHolderJackson.getInstance().getJsonFactory()
              .createJsonParser(new FileInputStream(mVersioningHelper.getDownloadSwapFileName())),
              new Manifest());
          break;
        case HttpURLConnection.HTTP_NOT_FOUND:
          return DownloadTaskStatus.HTTP_NOT_FOUND;
        default:
          return DownloadTaskStatus.FAILED;
      }

    } catch (MalformedURLException e) {
      MapsLog.error(TAG, "URLException - " + e.getMessage());
      return DownloadTaskStatus.FAILED;
    } catch (IOException e) {
      MapsLog.error(TAG, "IOException when downloading manifest", "url", urlAddress, e);
      return DownloadTaskStatus.FAILED;
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }

    // Reached only through the break in the HTTP 200 case, after the connection has been
    // disconnected; every other path has already returned.
    if (!swapManifestFile()) {
      return DownloadTaskStatus.FAILED;
    }
    return DownloadTaskStatus.SUCCESSFUL;
  }

  /**
   * Reads the renamed local file, so it runs only after a successful swap; its parse errors
   * propagate to doInBackground, which turns them into FAILED.
   */
  private void parseManifest() throws JsonParseException, IOException {
    File manifestFile = new File(mVersioningHelper.getLocalManifestFileName());
    FileInputStream fis = new FileInputStream(manifestFile);
    JsonParser parser =
        GlobalJsonFactoryHolderJackson.getInstance().getJsonFactory().createJsonParser(fis);
    mParsedManifest = JensonUtils.parseAndClose(parser, new Manifest());
  }

  private void handleDownloadTaskResult(DownloadResult downloadResult) {
    // Runs on the main thread via onPostExecute. The flag is cleared before listeners are
    // notified, so a listener can start a new download from its callback.
    if (downloadResult.mStatus == DownloadTaskStatus.SUCCESSFUL) {
      mDownloadInProgress.set(false);
      MapsLog.info(TAG, "Manifest download task complete");

      if (mParsedManifest != null) {
        for (ManifestDownloadListener listener : mListeners) {
          listener.onManifestDownloaded(mParsedManifest);
        }
        mParsedManifest = null;
      }
    } else if (downloadResult.mStatus == DownloadTaskStatus.HTTP_NOT_FOUND) {

      MapsLog.error(TAG, "HTTP 404 - Can't connect to the manifest URL");

      String androidPreprodManifestURL = mVersioningHelper.getManifestUrlForDefaultStage();

      // Only a non-default URL is retried, so a 404 from the default URL ends the chain; listeners
      // are not notified on either 404 branch.
      if (!downloadResult.mDownloadUrl.equals(androidPreprodManifestURL)) {
        MapsLog
            .info(TAG,
                "Will fall back to the default stage. Downloading the manifest for the default stage");
        ManifestDownloadOperation downloadTask = new ManifestDownloadOperation();
        downloadTask.execute(androidPreprodManifestURL);
      } else {
        mDownloadInProgress.set(false);
        MapsLog.info(TAG, "Manifest download task failed due to 404");
      }

    } else {
      // Any other failure clears the flag and notifies every listener with null instead of a
      // manifest.
      mDownloadInProgress.set(false);
      for (ManifestDownloadListener listener : mListeners) {
        listener.onManifestDownloaded(null);
      }
    }
  }

  /**
   * The no-argument Handler binds to the Looper of the thread that constructs this object. A
   * delayed message starts its download when it arrives, under the flag set when it was queued.
   */
  private final Handler mManifestDownloadHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == mDummyMessage) {
        new ManifestDownloadOperation().execute(msg.obj.toString());

      }
    }
  };
}
