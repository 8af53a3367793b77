/*
 * Provides one application-wide executor that runs every submitted task in order on a single
 * low-priority thread, passing each ExecutorService call to an inner single-thread executor.
 * Callers cannot shut it down, because both shutdown methods throw, so the state queries report an
 * inner executor that this class never stops. As an application component it ignores memory and
 * configuration callbacks and supplies no activity lifecycle callbacks. When built with the debug
 * flag, the worker thread gets a strict mode policy before it runs tasks.
 */
package com.amazon.geo.client.maps;

import android.app.Application;
import android.content.res.Configuration;
import android.os.StrictMode;

import com.amazon.client.framework.acf.ApplicationComponent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@RegisteredComponent("comp.app.geo.backgroundexecutor")
public class BackgroundExecutor implements ExecutorService, ApplicationComponent {
    private final ExecutorService mInnerExecutor;

    /* package */ BackgroundExecutor(boolean isDebug) {
        // A single thread means tasks run one at a time in submission order, so a long task delays
        // every later one.
        mInnerExecutor = Executors.newSingleThreadExecutor(new BackgroundExecutorThreadFactory(isDebug));
    }

    @Override
    public void execute(Runnable command) {
        mInnerExecutor.execute(command);
    }

    /**
     * Throws so that no caller can stop the shared executor for all the others.
     */
    @Override
    public void shutdown() {
        throw new UnsupportedOperationException("External consumers cannot shutdown the background executor.");
    }

    @Override
    public List<Runnable> shutdownNow() {
        throw new UnsupportedOperationException("External consumers cannot shutdown the background executor.");
    }

    @Override
    public boolean isShutdown() {
        return mInnerExecutor.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return mInnerExecutor.isTerminated();
    }

    /**
     * Since this class never shuts the inner executor down, this blocks for the full timeout and
     * returns false.
     */
    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return mInnerExecutor.awaitTermination(timeout, unit);
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        return mInnerExecutor.submit(task);
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        return mInnerExecutor.submit(task, result);
    }

    @Override
    public Future<?> submit(Runnable task) {
        return mInnerExecutor.submit(task);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
        return mInnerExecutor.invokeAll(tasks);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout,
                                         TimeUnit unit) throws InterruptedException {
        return mInnerExecutor.invokeAll(tasks, timeout, unit);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
        return mInnerExecutor.invokeAny(tasks);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout,
                           TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return mInnerExecutor.invokeAny(tasks, timeout, unit);
    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    /**
     * Null tells the component manager there are no activity lifecycle callbacks to register.
     */
    @Override
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        return null;
    }

    private static final class BackgroundExecutorThreadFactory implements ThreadFactory {
        private final boolean mIsDebug;

        /* package */ BackgroundExecutorThreadFactory(boolean isDebug) {
            mIsDebug = isDebug;
        }

        @Override
        public Thread newThread(final Runnable r) {
            // StrictMode thread policies apply to the thread that sets them, so the policy is set
            // inside the new thread before r runs.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mIsDebug) {
                        // Detects all violations but permits disk reads and writes on this
                        // background thread. Each violation is logged and flashes the screen.
                        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll()
                                .penaltyLog().penaltyFlashScreen().permitDiskReads().permitDiskWrites().build());
                    }
                    r.run();
                }
            }, "BackgroundExecutor");
            // Minimum priority lets other threads, including the UI thread, run ahead of
            // background work.
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    }
}
