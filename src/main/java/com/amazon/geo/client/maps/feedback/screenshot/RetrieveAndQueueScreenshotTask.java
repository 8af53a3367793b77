/*
 * Grabs the current map screenshot on an AsyncTask worker thread and hands it to
 * CartoUploadService on the UI thread. doInBackground pairs the screenshot bytes with the key
 * passed to execute, forming a CartoUploadInput. onPostExecute then queues that input, and outside
 * debug builds it records one counter saying whether retrieval worked. The upload service, metric
 * factory and metric event are resolved once in the constructor, so one task records at most one
 * event.
 */
package com.amazon.geo.client.maps.feedback.screenshot;

import android.content.Context;
import android.os.AsyncTask;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricEventType;
import com.amazon.client.metrics.Priority;
import com.amazon.geo.client.maps.DebugUtils;
import com.amazon.geo.client.maps.feedback.service.CartoUploadInput;
import com.amazon.geo.client.maps.feedback.service.CartoUploadService;
import com.amazon.geo.client.maps.metrics.MapsMetricFactory;
import com.amazon.geo.client.maps.metrics.MapsModuleMetricFactory;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.NativeSystemBridge;

/**
 * Asynchronous task that retrieves the current screenshot.
 */
public class RetrieveAndQueueScreenshotTask extends AsyncTask<String, Void, CartoUploadInput> {
    private static final String TAG = MapsLog.getTag(RetrieveAndQueueScreenshotTask.class);
    private static final String SCREENSHOT_RETRIEVAL_SUCCESS = "ScreenshotRetrievalSuccess";
    private final NativeSystemBridge mNativeSystemBridge;
    private final CartoUploadService mCartoUploadService;
    private MapsModuleMetricFactory mMetricsFactory = null;
    private ApplicationMetricEvent mMetricEvent = null;

    /**
     * Constructor.
     *
     * @param nativeSystemBridge the NSB for retrieving the screenshot
     * @param applicationContext the application context
     */
    public RetrieveAndQueueScreenshotTask(NativeSystemBridge nativeSystemBridge,
            Context applicationContext) {
        mNativeSystemBridge = nativeSystemBridge;

        // The upload service is looked up here rather than in onPostExecute, so the UI-thread
        // callback only has to queue the input.
        mCartoUploadService = Required.from(applicationContext, CartoUploadService.class);


        final MapsMetricFactory metricsFactory =
                Required.from(applicationContext, MapsMetricFactory.class);

        // Metrics from this task are reported under the same "CartoUpload" name that
        // CartoUploadService passes to its superclass.
        mMetricsFactory = new MapsModuleMetricFactory(
                metricsFactory, "CartoUpload",
                MetricEventType.AGGREGATING, false, Priority.NORMAL);

        mMetricEvent = mMetricsFactory.createMetricEvent();
    }

    @Override
    protected CartoUploadInput doInBackground(final String... fileKey) {
        CartoUploadInput input = null;
        final byte[] screenshot = mNativeSystemBridge.getScreenshot();

        // A null screenshot leaves input null, which onPostExecute treats as a failed retrieval.
        if (screenshot == null) {
            MapsLog.error(TAG, "could not get screenshot");
        } else {
            // Only the first execute argument is used, so execute must be called with at least one
            // key; execute("k1") uploads under key "k1".
            input = new CartoUploadInput(fileKey[0], screenshot);
        }

        return input;
    }

    @Override
    protected void onPostExecute(final CartoUploadInput input) {
        // Nothing is queued when retrieval failed, but the metric below is still recorded with a
        // 0.
        if (input != null) {
            mCartoUploadService.queue(input);
        }

        if (!DebugUtils.isDebug()
                && mMetricEvent != null
                && mMetricsFactory != null) {
            final MetricEvent me = mMetricEvent.unwrapAs(MetricEvent.class);
            // Records 1.0 when an input was queued and 0.0 when the screenshot was missing, so the
            // aggregated counter reflects how many retrievals succeeded.
            me.addCounter(SCREENSHOT_RETRIEVAL_SUCCESS, input != null ? 1.0 : 0.0);
            mMetricsFactory.record(mMetricEvent);
        }
    }
}
