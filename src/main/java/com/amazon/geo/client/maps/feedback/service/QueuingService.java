package com.amazon.geo.client.maps.feedback.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.amazon.client.framework.acf.ApplicationComponentAdapter;
import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricEventType;
import com.amazon.client.metrics.Priority;
import com.amazon.geo.client.maps.metrics.MapsMetricFactory;
import com.amazon.geo.client.maps.metrics.MapsModuleMetricFactory;
import com.amazon.geo.client.maps.network.NetworkInspector;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This is generic application service that will queue up whatever specific form of type T is. It will
 * also retry on network connection change if the initial attempt on a method does not succeed.
 *
 * @param <T> type of data to queue up.
 */
public abstract class QueuingService<T> extends ApplicationComponentAdapter {

    /* Maximum number of events to keep in the queue. */
    protected static final int MAX_QUEUE_SIZE = 100;

    /* Tag strings for session and task metrics. */
    private static final String QUEUINGSERVICE_METHOD_NAME = "QueuingService";
    protected static final String SESSION_QUEUE_ADDED_COUNT = "QueueAddedCount";
    protected static final String SESSION_QUEUE_SUBMITTED_COUNT = "QueueSubmittedCount";
    protected static final String TASK_SUBMISSION_SUCCESS = "SubmissionSuccess";

    /* Metric factory for this service, created with the method name given to the constructor. */
    protected final MapsModuleMetricFactory mMetricsFactory;
    /* Tag for task metrics. */
    protected final ApplicationMetricEvent mTaskMetrics;
    /* Tag for session metrics. */
    protected final ApplicationMetricEvent mSessionMetrics;

    /**
     * A concurrent queue is needed because queue() adds on the UI thread while the background task
     * removes items and adds them back.
     */
    protected final ConcurrentLinkedQueue<T> mQueue = new ConcurrentLinkedQueue<T>();
    protected final Context mContext;

    private final QueuingService<T>.ConnectivityBroadcastReceiver mConnectivityReceiver;
    private final NetworkInspector mNetworkInspector;
    private boolean mReceiverRegistered = false;

    /**
     * 0 means no processing task is pending or running, and 1 means one is. compareAndSet keeps it
     * to at most one task at a time.
     */
    private AtomicInteger mAsyncTaskQueued = new AtomicInteger(0);

    /**
     * @param context
     * @param methodName Name passed to the MapsModuleMetricFactory.
     *                   If a null is supplied "QueuingService" will be used.
     */
    public QueuingService(Context context, String methodName) {
        // The application context is kept so the receiver registration and the held reference are
        // not tied to the caller's activity.
        mContext = context.getApplicationContext();
        mNetworkInspector = new NetworkInspector(mContext);
        mConnectivityReceiver = new ConnectivityBroadcastReceiver();
        final MapsMetricFactory metricsFactory = Required.from(context, MapsMetricFactory.class);
        methodName = (methodName == null) ? QUEUINGSERVICE_METHOD_NAME : methodName;
        mMetricsFactory = new MapsModuleMetricFactory(metricsFactory, methodName,
                MetricEventType.AGGREGATING, false, Priority.NORMAL);
        mTaskMetrics = mMetricsFactory.createConcurrentMetricEvent();
        mSessionMetrics = mMetricsFactory.createConcurrentMetricEvent();
    }

    /**
     * Queues up the provided data of type T. If the queue successfully queues up data as a result it will
     * attempt to start process thread and if the thread is started and each time the network goes from
     * disconnected to connected the process thread is attempted to start again.
     *
     * @param input Object to queue up.
     */
    @ThreadRestricted("UI")
    public void queue(final T input) {
        mQueue.add(input);
        if (mSessionMetrics != null) {
            // This counts every add, including items later evicted by the size trim below.
            mSessionMetrics.unwrapAs(MetricEvent.class).addCounter(SESSION_QUEUE_ADDED_COUNT, 1);
        }
        // Keep the queue from growing larger than MAX_QUEUE_SIZE
        if (mQueue.size() > MAX_QUEUE_SIZE) {
            // This drops the head, which is the oldest entry. One add per call keeps the size at
            // or below MAX_QUEUE_SIZE, so the 101st item evicts the first.
            mQueue.remove();
        }
        queueProcessingTask();
        // The receiver is registered even when a task was just started, so a failed attempt is
        // retried on the next connectivity change.
        registerConnectivityReceiver(true);
    }

    /*
     * Returns true if the the backing queue is empty.
     */
    private boolean isQueueEmpty() {
        return mQueue.isEmpty();
    }

    /*
     * Checks to see if the network is connected and the local queue is not empty and
     * starts the AsyncTask to processing the local queue if both conditions are true.
     */
    @ThreadRestricted("UI")
    private void queueProcessingTask() {
        // compareAndSet is checked last so the flag is only taken when a task will actually be
        // executed. Taking it while disconnected would leave it at 1 with no task to reset it.
        if (mNetworkInspector.getNetworkState().equals(NetworkInspector.NetworkState.CONNECTED)
                            && !isQueueEmpty() && mAsyncTaskQueued.compareAndSet(0, 1)) {
            new ProccessQueueAsyncTask().execute();
        }
    }

    /*
     * Will register for or unregister from NW change events based on the param. It will do nothing if the
     * resister option and current registration state are the same.
     *
     * @param register True for register action or false for unregister action.
     */
    @ThreadRestricted("UI")
    private void registerConnectivityReceiver(final boolean register) {
        // The flag prevents double registration. Unregistering a receiver that was never
        // registered makes Android throw IllegalArgumentException.
        if (register && !mReceiverRegistered) {
            mContext.registerReceiver(mConnectivityReceiver, new IntentFilter(
                                    ConnectivityManager.CONNECTIVITY_ACTION));
            mReceiverRegistered = true;
        } else if (!register && mReceiverRegistered) {
            mContext.unregisterReceiver(mConnectivityReceiver);
            mReceiverRegistered = false;
        }
    }

    /**
     * Method for processing input from the queue. This is task must get ran on a background thread.
     *
     * @param input Object to process.
     */
    @ThreadRestricted("Background")
    abstract boolean processInput(final T input);

    /*
     * ActionBroadcastReceiver for listening for Network Changes.
     */
    private class ConnectivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
          // This fires on every connectivity broadcast, disconnects included. queueProcessingTask
          // checks the network state itself.
          queueProcessingTask();
        }
    }

    /*
     * AsyncTask that process the contents of the local queue.
     */
    private class ProccessQueueAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(final Void... params) {
            boolean success = false;

            // Each run processes exactly one item. Further items are handled by chaining from
            // onPostExecute.
            if (mNetworkInspector.getNetworkState().equals(NetworkInspector.NetworkState.CONNECTED)) {
                // Remove the object from the queue and then process it
                T input = mQueue.remove();
                success = processInput(input);

                // Add back to the queue if it was not successfully processed
                if (!success) {
                    // A failed item goes to the tail, so other queued items are tried before it
                    // next time.
                    mQueue.add(input);
                }
            }
            // The flag is released on the background thread before onPostExecute, so the
            // queueProcessingTask call there can take it again.
            mAsyncTaskQueued.compareAndSet(1, 0);
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // If the local queues still has entries try processing them again if the network is connected
            if (!isQueueEmpty() && success) {
                // A further task is chained only after a success. After a failure, the next
                // attempt waits for a connectivity broadcast or the next queue() call, and the
                // receiver stays registered while items remain.
                queueProcessingTask();
            } else if (isQueueEmpty()) {
                // Unregister broadcast receiver since the queue is empty
                registerConnectivityReceiver(false);
            }
        }
    }
}
