package com.amazon.geo.client.maps.routing;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.annotations.GuardedBy;
import com.amazon.geo.client.maps.log.KPILogger;
import com.amazon.geo.client.maps.network.NetworkInspector;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Preconditions;
import com.amazon.geo.client.maps.util.Timer;
import com.amazon.geo.client.maps.util.Validation;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * A routing command uses the FindEndpointsCommand and EndpointsToRouteCommand to find start and end
 * points and the routes between them.
 */
@ThreadSafe
public class FindRouteCommand {

    private static final String TAG = MapsLog.getTag(FindRouteCommand.class);
    private static final boolean DEBUG = true;

    private final ExecutorService mExecutor;
    private final Handler mForeground;
    private final FindEndpointsCommand mFindEndpointsCommand;
    private final EndpointsToRouteCommand mEndpointsToRouteCommand;
    private final RouteRequestParams mRouteRequestParams;
    private final ApplicationMetricEvent mMetricEvent;

    /**
     * Filled with the mode name and then the route size, giving names like
     * "FindRouteCommand_Mode_<mode>_SHORT".
     */
    private final static String ROUTE_MODE_COUNTER_FORMAT = "FindRouteCommand_Mode_%s_%s";
    /**
     * Base delay of the connection backoff. Retry n sleeps MILLISECONDS * 2^n, so retry 0 waits
     * 100 ms and retry 3 waits 800 ms.
     */
    private final static int MILLISECONDS = 100;
    /**
     * Highest backoff exponent still allowed. Exponents 0 to 10 give 11 retries, the last one
     * sleeping 102400 ms, about 205 s in all.
     */
    private final static int MAX_BACKOFF = 10;
    private final static String ROUTE_TIMER_NAME_FORMAT = "FindRouteCommand_%s";

    private final static String FAILURE_COUNTER_NAME = "FindRouteCommand_FAILURE";
    private final static String SUCCESS_COUNTER_NAME = "FindRouteCommand_SUCCESS";

    /**
     * One worker instance serves the whole command. Retries loop inside its run() instead of being
     * resubmitted.
     */
    private final BackgroundWorker mWorker = new BackgroundWorker();

    @GuardedBy("this")
    private Future<Void> mWorkerFuture;

    @GuardedBy("this")
    private FindRouteListener mListener;

    @GuardedBy("this")
    private List<Route> mRoutes;

    @GuardedBy("this")
    private int mState = STATE_IDLE;

    @GuardedBy("this")
    private Throwable mError = null;

    @GuardedBy("this")
    private Runnable mTimeoutTask;

    @GuardedBy("this")
    private boolean mIsExecuted = false;

    @GuardedBy("this")
    private final NetworkInspector mNetworkInspector;

    /**
     * Never reset, so the retry budget covers the whole life of the command and not each failure.
     */
    @GuardedBy("this")
    private int mExponentialBackoff;

    /*
     * 0: idle 1: running, not canceled 2: running, canceling 3: running, background completed 4:
     * foreground succeeded with routes result available 5: foreground failed with error result
     * available 6: foreground canceled 7: pre-running
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_RUNNING_CANCELING = 2;
    private static final int STATE_RUNNING_SET_ROUTE = 3;
    private static final int STATE_OK = 4;
    private static final int STATE_FAIL = 5;
    private static final int STATE_CANCELED = 6;
    /**
     * Held only inside execute(), between the start dispatch and handoffToBackground(), which
     * moves it to STATE_RUNNING.
     */
    private static final int STATE_PRE_RUNNING = 7;

    /**
     * Constructor
     * 
     * @param foreground Thread to listen for state update callbacks on
     * @param executor Thread to use to execute heavy work
     * @param findEndpointsCommand Command object for finding start/endpoints
     * @param calculateRouteCommand Command object for finding the routes
     * @param routeRequestParams Parameters for this request
     * @param metricEvent Application metric event to track counters/timers
     * @param context context used to obtain the Android application context
     */
    public FindRouteCommand(Handler foreground, ExecutorService executor,
            FindEndpointsCommand findEndpointsCommand, EndpointsToRouteCommand calculateRouteCommand,
            RouteRequestParams routeRequestParams, ApplicationMetricEvent metricEvent,
            Context context) {
        Preconditions.checkArgument(foreground != null, "foreground cannot be null");
        Preconditions.checkArgument(executor != null, "executor cannot be null");
        Preconditions.checkArgument(findEndpointsCommand != null,
                "findEndpointsCommand cannot be null");
        Preconditions.checkArgument(calculateRouteCommand != null,
                "calculateRouteCommand cannot be null");
        Preconditions.checkArgument(routeRequestParams != null, "routeRequestParams cannot be null");
        Preconditions.checkArgument(context != null, "context cannot be null");

        mExecutor = executor;
        mForeground = foreground;
        mFindEndpointsCommand = findEndpointsCommand;
        mEndpointsToRouteCommand = calculateRouteCommand;

        mRouteRequestParams = routeRequestParams;
        mMetricEvent = metricEvent;

        mNetworkInspector = new NetworkInspector(context.getApplicationContext());
        mExponentialBackoff = 0;
    }

    /**
     * Allows the caller to find how good their request will be before kick-off.
     * 
     * @param requestParams The parameters for a potential request.
     * @throws MapsException If there is an error under this layer.
     */
    public void precheck(RouteRequestParams requestParams) throws MapsException {
        mFindEndpointsCommand.precheck(requestParams);
        mEndpointsToRouteCommand.precheck(requestParams);
    }

    /**
     * Execute route calculation asynchronously. When the route has been found, callbacks will be
     * fired to signal success (or failure).
     */
    public void execute() {
        synchronized (this) {
            // A command runs at most once. A second execute() throws even after the first run has
            // finished.
            if (mIsExecuted) {
                throw new IllegalStateException("Command not idle state: " + mState);
            }
            mIsExecuted = true;

            // If cancel() came before execute(), no work is started. cancel() has already posted
            // the foreground step that reports the cancel.
            if (!isStateCanceled(mState)) {
                mState = STATE_PRE_RUNNING;
                // The start callback is posted before any result can be posted to the same
                // Handler, so listeners see start before success, fail or cancel.
                dispatchStarted();
                handoffToBackground();
            }
        }
    }

    /**
     * Cancels the task if possible. This will not guarantee or require that the task is killed. It
     * will just stop listeners from being told about completion.
     *
     * After a cancel request has been issued, it is not possible to un-cancel or reattach a
     * listener.
     */
    public void cancel() {
        MapsLog.debug(TAG, DEBUG, "cancel requested");

        Future<Void> future;
        synchronized (this) {
            // OK, FAIL and CANCELED are terminal. A cancel after any of them is ignored, so a
            // delivered result is never replaced.
            if (isStateDone(mState)) {
                // Nothing to do, it's already done.
                return;
            }

            // This also covers IDLE and PRE_RUNNING, so a cancel before execute() leaves the
            // command permanently canceled.
            mState = STATE_RUNNING_CANCELING;
            future = mWorkerFuture;
        }

        MapsLog.debug(TAG, DEBUG, "canceling");

        // Posted outside the lock. The foreground step turns CANCELING into CANCELED and tells the
        // listener.
        handoffToForeground();

        if (future != null) {
            // The worker is not interrupted. It notices the cancel through its own state checks.
            future.cancel(false); // The worker implements an utter hack solution to cancellation,
            // but we want to try this anyway.
        }
    }

    /**
     * Cancel this routing command after a given time. This will simply call
     * {@link FindRouteCommand#cancel()} after some time, if it has not already been canceled.
     * 
     * @param canceledAfterMilliseconds A long value to specify the number of milliseconds to wait
     *            before cancelling this request.
     */
    public void cancelAfterTime(long canceledAfterMilliseconds) {

        if (canceledAfterMilliseconds < 0) {
            // A negative delay clears any pending timeout and schedules nothing.
            synchronized (this) {
                mTimeoutTask = null;
            }
            return;
        }

        final long millis = canceledAfterMilliseconds;
        // The runnable blocks one executor thread for the whole delay.
        Runnable timeoutTask = new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(millis);
                    synchronized (FindRouteCommand.this) {
                        // Only the most recent timeout may fire. A later cancelAfterTime call or a
                        // returned route result disarms this one.
                        if (mTimeoutTask != this) {
                            return;
                        }

                        mTimeoutTask = null;
                    }
                    // Called outside the lock, because cancel() takes the lock itself.
                    FindRouteCommand.this.cancel();
                } catch (InterruptedException e) {
                    // No harm, no foul.
                    MapsLog.debug(TAG, "interrupted while waiting to cancel routing request");
                }
            }

        };

        synchronized (this) {
            mTimeoutTask = timeoutTask;
        }

        mExecutor.execute(timeoutTask);
    }

    /**
     * Set the listener for updates on this task.
     *
     * @param listener to be notified of completion of task.
     */
    public void setListener(FindRouteListener listener) {
        synchronized (this) {
            mListener = listener;
            if (listener != null) {
                // A listener attached after completion is told the result at once, on the caller's
                // thread, while the lock is held.
                if (mState == STATE_OK) {
                    listener.onFindRouteSuccess(this, mRoutes);
                } else if (mState == STATE_CANCELED) {
                    listener.onFindRouteCancel(this);
                } else if (mState == STATE_FAIL) {
                    listener.onFindRouteFail(this, mError);
                }
            }
        }
    }

    /**
     * The transportation mode to use for this command.
     * 
     * @return The transportation mode
     */
    public TransportationMode getMode() {
        return mEndpointsToRouteCommand.getMode();
    }

    /**
     * The routes for this request. Can be null.
     * 
     * @return The routes for this request. Null if no routes were found.
     */
    public List<Route> getRoutes() {
        synchronized (this) {
            // Null until the background step stores a route result.
            return mRoutes;
        }
    }

    /**
     * Gets the original route request params
     * 
     * @return The route request params for this route.
     */
    public RouteRequestParams getRouteRequestParams() {
        return mRouteRequestParams;
    }

    private static boolean isStateDone(int state) {
        // Terminal states. No transition leaves them.
        return (state == STATE_CANCELED) || (state == STATE_FAIL) || (state == STATE_OK);
    }

    private static boolean isStateCanceled(int state) {
        // Includes a cancel that has been requested but not yet reported on the foreground.
        return (state == STATE_CANCELED) || (state == STATE_RUNNING_CANCELING);
    }

    /**
     * The caller must hold the lock, as execute() does.
     */
    private void handoffToBackground() {
        mState = STATE_RUNNING;

        // Kick it off on the background
        mWorkerFuture = mExecutor.submit(mWorker, null);
    }

    /**
     * Runnable used to run work in the background.
     */
    private class BackgroundWorker implements Runnable {

        @Override
        public void run() {
            /*
             * This method diverts execution in three different ways: 1. by exception execution:
             * will exit runnable 2. by re-entry execution: will run again, similar to recursive
             * iterations 3. inline execution: will continue in the same run. This is an optimized
             * case that is equivalent to an unrolled loop where the loop condition was "false".
             */

            // TODO Determine if this is sufficient or if we should limit how
            // many outstanding requests can be executing if they already have cancel requests
            // pending.
            while (executeInBackground()) {
                // put the state back to running, because onExecuteFail puts the state to fail.
                // we want to start running a new request.
                synchronized (FindRouteCommand.this) {
                    if (isStateCanceled(mState)) {
                        break;
                    }
                    mState = STATE_RUNNING;
                }
            }
        }
    }

    /**
     * Does (heavyweight) work in the background. Should not be run directly.
     * 
     * @return true if this method should be executed again. This represents the retry logic because
     *         networks are unreliable.
     */
    private boolean executeInBackground() {
        // With no metric event, every counter and timer below is skipped.
        MetricEvent metricEvent = null;
        if (mMetricEvent != null) {
            metricEvent = mMetricEvent.unwrapAs(MetricEvent.class);
        }

        try {
            Timer timer = new Timer(TAG, 0);
            Timer timer2 = new Timer(TAG, 1);
            final FindEndpointsCommand.EndpointsResult endpoints;
            try {
                // An endpoint failure goes straight to onExecuteFail, so it is also eligible for
                // connection retries.
                endpoints = mFindEndpointsCommand.findEndpoints();
            } catch (Exception e) {
                return onExecuteFail(e);
            }
            timer2.step("find endpoints");
            KPILogger.logEvent("ROUTE_ENDPOINTS_FOUND");

            boolean isCanceled;
            // A cancel that arrived during the endpoint search stops the work here. Nothing is
            // posted, because cancel() already posted the report.
            synchronized (this) {
                isCanceled = isStateCanceled(mState);
            }
            if (isCanceled) {
                return false;
            }
            timer2.step("sync canceled");

            // Make sure that we have both a start and an end.
            if (endpoints.getStartPlace() == null || endpoints.getEndPlace() == null) {
                throw new EndpointsNotFoundException(endpoints.getStartPlace() == null,
                        endpoints.getEndPlace() == null);
            }

            final RouteSize routeSize = RouteSize.getRouteSize(endpoints.getStartPlace(),
                    endpoints.getEndPlace());
            if (metricEvent != null) {
                metricEvent.addCounter(
                        String.format(ROUTE_MODE_COUNTER_FORMAT, getMode().name(), routeSize), 1.0);
            }

            // This measures only the route calculation, not the endpoint search above.
            long startTime = System.currentTimeMillis();

            Validation<Throwable, List<Route>> routeResult = mEndpointsToRouteCommand
                    .execute(endpoints.getStartPlace(), endpoints.getEndPlace());
            timer2.step("mEndpointsToRouteCommand.execute");
            synchronized (this) {
                // A cancel that has already fired still holds. Only a pending timeout is disarmed.
                mTimeoutTask = null; // Now that we have the result, the timeout task is no longer
            // necessary.
            }

            if (routeResult.isFail()) {
                Throwable failReason = routeResult.getFail();
                return onExecuteFail(failReason);
            }
            timer2.step("routeResult.isFail");

            final List<Route> routes = routeResult.getSuccess();
            // If a cancel arrived in the meantime, the routes are dropped. The success counter and
            // timer below are still recorded.
            onExecuteSuccess(routes);
            timer2.step("onExecuteSuccess");

            timer.step("find route");

            if (metricEvent != null) {
                metricEvent.addCounter(SUCCESS_COUNTER_NAME, 1.0);

                long endTime = System.currentTimeMillis();
                long elapsedTime = endTime - startTime;
                metricEvent.addTimer(String.format(ROUTE_TIMER_NAME_FORMAT, routeSize.name()),
                        elapsedTime);

            }
        } catch (Exception ex) {
            // Any other failure, including missing endpoints, also goes through the retry check.
            MapsLog.error(TAG, "executeInBackground - exception caught", ex);
            return onExecuteFail(ex);
        }
        return false;
    }

    /**
     * Defines the size of the route. This information can be used to lump routes together when
     * calculating timing metrics.
     */
    public static enum RouteSize {
        SHORT, MEDIUM, LONG;

        /**
         * Defines the maximum distance for a route to be considered {@link RouteSize#SHORT}.
         */
        private static final double SHORT_ROUTE_MAX_METERS = 16093.4; // meters (10 miles)

        /**
         * Defines the minimum distance for a route to be considered {@link RouteSize#LONG}.
         */
        private static final double LONG_ROUTE_MIN_METERS = 482803.2; // meters (300 miles)

        public static RouteSize getRouteSize(Place startPlace, Place endPlace) {
            float[] distResultContainer = new float[1];
            // Writes the distance in meters into element 0. For example, 100 km is MEDIUM: not
            // under 16093.4 m and below 482803.2 m.
            Location.distanceBetween(startPlace.getAddress().getLatitude(), startPlace.getAddress()
                    .getLongitude(), endPlace.getAddress().getLatitude(), endPlace.getAddress()
                    .getLongitude(), distResultContainer);

            if (distResultContainer[0] < SHORT_ROUTE_MAX_METERS) {
                return SHORT;
            } else if (distResultContainer[0] >= LONG_ROUTE_MIN_METERS) {
                return LONG;
            } else {
                return MEDIUM;
            }
        }
    }

    private void handoffToForeground() {
        mForeground.post(new ForegroundWorker());
    }

    /**
     * Runnable that is used to run work in the foreground.
     */
    private class ForegroundWorker implements Runnable {
        @Override
        public void run() {
            executeInForeground();
        }
    }

    /**
     * Does foreground callback work in the foreground. Should not be run directly.
     */
    private void executeInForeground() {
        // Move state to done and determine how we tell the listener we're done
        int state;
        List<Route> routes = null;
        Throwable error;
        FindRouteListener listener;
        synchronized (this) {
            // Already reported. This happens when both a result post and a cancel post are queued,
            // and the first one delivered the cancel.
            if (mState == STATE_CANCELED) {
                // Nothing to do
                return;
            }

            // Routes are captured only on this path. Fail and cancel hand a null list along.
            if (mState == STATE_RUNNING_SET_ROUTE) {
                routes = mRoutes;

                // NOTE: it is still possible to try to switch to STATE_CANCELED at this point,
                // but that request will be ignored because invariants require
                // that switches out of a DONE state are prohibited.
                mState = STATE_OK;
            }

            if (mState == STATE_RUNNING_CANCELING) {
                mState = STATE_CANCELED;
            }

            if (!isStateDone(mState)) {
                MapsLog.wtf(TAG, "Invariant violation; mState: " + mState);
            }

            // Make local shallow copies of state as one "picture" to remove the possibility of
            // inconsistent multi-threading errors.
            state = mState;
            error = mError;
            listener = mListener;

        }

        // Tell the listener the result.
        if (listener == null) {
            return;
        }
        // Callbacks run outside the lock, so listeners may call back into the command.
        switch (state) {
            case STATE_OK:
                listener.onFindRouteSuccess(this, routes);
                break;
            case STATE_FAIL:
                listener.onFindRouteFail(this, error);
                break;
            case STATE_CANCELED:
                listener.onFindRouteCancel(this);
                break;
            default:
                break;

        }
    }

    private boolean onExecuteSuccess(List<Route> results) {
        synchronized (this) {
            // The routes are dropped. The cancel's own foreground post reports the cancel instead.
            if (isStateCanceled(mState)) {
                return false;
            }

            // Routes are stored before the state switch, under the same lock, so the foreground
            // step always sees them together.
            mRoutes = results;
            mState = STATE_RUNNING_SET_ROUTE;
        }
        // Needs to run on the front
        handoffToForeground();
        return true;
    }

    /**
     * Handles execution failure. This method will tell the FindRouteCommand to re-execute if we
     * detect a network failure and based on the {@link FindRouteCommand#mExponentialBackoff}
     * function.
     * 
     * @param error A throwable to handle.
     * @return True if this task should be executed again, false otherwise.
     */
    private boolean onExecuteFail(Throwable error) {
        MapsLog.error(TAG, "Route calculation failed", error);

        boolean shouldReExecute = false;

        // A retry leaves the state untouched, does not count a failure and posts nothing.
        if (checkHandleConnectionFailures()) {
            shouldReExecute = true;
        } else {
            // The failure is counted before the cancel check, so a request canceled during its
            // failure still counts.
            if (mMetricEvent != null) {
                mMetricEvent.unwrapAs(MetricEvent.class).addCounter(FAILURE_COUNTER_NAME, 1.0);
            }

            synchronized (this) {
                // A pending cancel wins over the failure. The error is not recorded.
                if (isStateCanceled(mState)) {
                    return shouldReExecute;
                }

                mState = STATE_FAIL;
                mError = error;
            }

            // Needs to run on the front
            handoffToForeground();
        }
        return shouldReExecute;
    }

    /**
     * Dispatches command start on foreground thread.
     */
    private void dispatchStarted() {
        final FindRouteListener listener;
        synchronized (this) {
            listener = mListener;
        }
        if (listener != null) {
            mForeground.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFindRouteStart(FindRouteCommand.this);
                }
            });
        }
    }

    /**
     * Checks if the {@link FindRouteCommand#mNetworkInspector} is in the
     * {@link NetworkInspector.NetworkState#CONNECTING} state. If it is, we sleep for a while and
     * re-execute.
     * 
     * @return True to re-execute this command or false to drop the task.
     */
    public boolean checkHandleConnectionFailures() {
        boolean shouldExecute = false;

        if (mNetworkInspector.getNetworkState() == NetworkInspector.NetworkState.CONNECTING) {
            try {
                // Once the budget is spent, a connecting network gets no more retries and the
                // failure is reported.
                if (mExponentialBackoff <= MAX_BACKOFF) {
                    Long sleepTimeout = MILLISECONDS * (1L << mExponentialBackoff);
                    mExponentialBackoff++;

                    // Sleeps on the calling thread. During routing this is the background worker
                    // thread.
                    Thread.sleep(sleepTimeout);
                    shouldExecute = true;
                }
            } catch (InterruptedException e) {
                MapsLog.error(TAG, "Error handling exponetial backoff");

                // Because InterruptedException clears the interrupted state. Let's restore the
                // interrupted state so this thread actually respects the interrupt.
                e.printStackTrace();
                // After an interrupt the method returns false, so no retry follows.
                Thread.currentThread().interrupt();
            }
        }

        return shouldExecute;
    }
}
