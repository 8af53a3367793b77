/*
 * Runs operations on a scheduled thread pool after a fixed delay and keeps only the latest request
 * pending. Each invoke cancels the previously scheduled future before scheduling the new one, so
 * with a delay of 300 ms, calls at 0 and 100 ms leave only the second, which runs at about 400 ms.
 * The listener receives a record holding the new future.
 */
package com.amazon.geo.client.maps.operation;

import com.amazon.geo.client.maps.util.MapsLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DelayedExecutorInvoker extends OperationInvoker {
    private final String TAG = MapsLog.getTag(DelayedExecutorInvoker.class);
    private final boolean DEBUG = false;
    private final ScheduledExecutorService mExecutor;
    private final long mDelayMs;
    private ScheduledFuture<?> mLastSubmitted = null;

    public DelayedExecutorInvoker(int numThreads, long delayMs) {
        mExecutor = Executors.newScheduledThreadPool(numThreads);
        mDelayMs = delayMs;
    }

    /**
     * Synchronized so the cancel-and-replace of mLastSubmitted is not interleaved between threads.
     */
    @Override
    public synchronized <TInput, TOutput> void invoke(Operation<TInput, TOutput> operation,
            TInput input, OperationListener<TInput, TOutput> listener) {

        if (mLastSubmitted != null) {
            long delay = mLastSubmitted.getDelay(TimeUnit.MILLISECONDS);
            MapsLog.debug(TAG, DEBUG, "Canceling submitted request with time: " + delay);
            // cancel(false) does not interrupt a run already in progress, and it has no effect
            // once the task is done.
            mLastSubmitted.cancel(false);
        }

        final ScheduledFuture<TOutput> scheduledFuture = mExecutor.schedule(new InvokerCallable(
                operation, input, listener), mDelayMs, TimeUnit.MILLISECONDS);

        mLastSubmitted = scheduledFuture;

        if (listener != null) {
            OperationInvocationRecord<TInput, TOutput> record = new OperationInvocationRecord<TInput, TOutput>(
                    this, operation, input, scheduledFuture);
            listener.onInvoke(record);
        }
    }
}
