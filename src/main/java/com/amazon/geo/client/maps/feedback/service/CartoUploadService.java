package com.amazon.geo.client.maps.feedback.service;

import android.content.ComponentCallbacks2;
import android.content.Context;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.geo.client.maps.feedback.exception.MapsKeyFetchException;
import com.amazon.geo.client.maps.feedback.screenshot.FeedbackKeyManager;
import com.amazon.geo.client.maps.security.KeyManager;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.ObjectMetadata;

import org.apache.http.HttpStatus;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Simple CartoUploadService. Just queues and processes upload requests.
 */
@RegisteredComponent("comp.app.geo.cartouploadservice")
public class CartoUploadService extends QueuingService<CartoUploadInput> {
    /** Logging identifier. */
    private static final String TAG = MapsLog.getTag(CartoUploadService.class);

    // Metric identifiers
    private static final String CARTOUPLOAD_METHOD_NAME = "CartoUpload";
    private static final String S3_BUCKET_NAME =
            "dp-polaris.feedback.screenshots.landing";
    // Max number of retries if S3 returns 500, 503, throttle error.
    // Other error codes will not be retried!
    // Does not include the first try!
    private static final int MAX_S3_RETRIES = 2;
    // Connection timeout in milliseconds.
    private static final int S3_CONNECTION_TIMEOUT_MS = 2000;
    // Socket timeout in milliseconds
    private static final int S3_SOCKET_TIMEOUT_MS = 3000;

    private final FeedbackKeyManager mFeedbackKeyManager;

    /**
     * Constructor to build a CartoUploadService with the applications
     * context.
     *
     * @param applicationContext The context that is associated with the
     *            {@link android.app.Application} for this process.
     */
    public CartoUploadService(final Context applicationContext) {
        // Only the application context is passed up, so this long-lived component does not hold on
        // to an Activity.
        super(applicationContext.getApplicationContext(),
                CARTOUPLOAD_METHOD_NAME);
        mFeedbackKeyManager = new FeedbackKeyManager(
                Required.from(mContext, KeyManager.class));
    }

    /**
     * Configures the default S3 client.
     */
    private AmazonS3 configureS3Client() {
        // Valid only after fetchKeys() returned normally; otherwise either getter may still return
        // null.
        final AWSCredentials credentials = new BasicAWSCredentials(
                mFeedbackKeyManager.getAccessKeyID(),
                mFeedbackKeyManager.getSecretAccessKey());

        ClientConfiguration config = new ClientConfiguration();
        // Counts retries after the first attempt, so one upload makes at most 3 requests.
        config.setMaxErrorRetry(MAX_S3_RETRIES);
        config.setSocketTimeout(S3_SOCKET_TIMEOUT_MS);
        config.setConnectionTimeout(S3_CONNECTION_TIMEOUT_MS);

        return new AmazonS3Client(credentials, config);
    }

    @Override
    public void onTrimMemory(final int level) {
        // Session metrics are recorded each time the UI is hidden or a deeper trim level arrives.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            // Record the metrics.
            MapsLog.debug(TAG, "metrics recorded",
                    mSessionMetrics.unwrapAs(MetricEvent.class));
            mMetricsFactory.record(mSessionMetrics);
        }
    }

    /**
     * Upload screenshot to the S3 bucket.
     *
     * @param input is a CartoUploadInput (containing key and data)
     * @return true if the screenshot was successfully uploaded
     */
    @ThreadRestricted("Background")
    @Override
    boolean processInput(final CartoUploadInput input) {
        // whether the upload succeeded
        boolean status = false;
        final String uploadKey = input.getKey();
        // The input and its screenshot must be non-null. The length is read before the try block,
        // so a null here is not caught below.
        final byte[] screenShot = input.getScreenshot();
        // File size is set in the object metadata
        final long contentLength = screenShot.length;

        try {
            // Keys are fetched again for every upload, and a new S3 client is built from them each
            // time.
            mFeedbackKeyManager.fetchKeys();

            final AmazonS3 s3Client = configureS3Client();

            // We use clone here to ensure the stream has independent state from
            // the metadata field
            final InputStream stream =
                    new ByteArrayInputStream(screenShot.clone());

            final ObjectMetadata metaData = new ObjectMetadata();
            metaData.setContentType("image/jpeg");
            // Supplying the length up front lets the S3 client stream the bytes instead of
            // buffering the stream to measure it.
            metaData.setContentLength(contentLength);

            s3Client.putObject(S3_BUCKET_NAME, uploadKey, stream, metaData);

            status = true;
            if (mSessionMetrics != null) {
                mSessionMetrics.unwrapAs(MetricEvent.class).addCounter(
                        "QueueSubmittedCount", 1);
            }

            MapsLog.debug(TAG, "Successfully uploaded image to S3",
                    "uploadKey", uploadKey);

        } catch (final MapsKeyFetchException e) {
            MapsLog.error(TAG, "Could not fetch S3 access keys", e);
        } catch (final AmazonS3Exception e) {
            MapsLog.error(TAG, "Caught exception uploading screenshot to S3",
                    "statusCode", e.getStatusCode(), e);

            // If access is denied, report the key error to the key manager
            if (e.getStatusCode() == HttpStatus.SC_FORBIDDEN) {
                MapsLog.error(TAG, "Access denied uploading screenshot to S3",
                        e);
                mFeedbackKeyManager.notifyError();
            }
        } catch (final Exception e) {
            MapsLog.error(TAG, "Exception while uploading screenshot", e);
        }

        // Recorded on both success and failure, with SubmissionSuccess set to 1 or 0.
        if (mTaskMetrics != null) {
            final MetricEvent taskMetric =
                    mTaskMetrics.unwrapAs(MetricEvent.class);
            taskMetric.addCounter("SubmissionSuccess", status ? 1 : 0);
            MapsLog.debug(TAG, "recording taskMetrics " + taskMetric);
            mMetricsFactory.record(mTaskMetrics);
        }
        return status;
    }
}
