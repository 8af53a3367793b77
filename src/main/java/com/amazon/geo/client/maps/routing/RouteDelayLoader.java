package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Timer;

import java.util.concurrent.Executor;

/**
 * Used to delay-load route information in a background thread. Calls
 * {@link RouteStep#ensureLoaded()} on every step of every route of the model, stopping early
 * when the routes are cleared.
 */
public class RouteDelayLoader implements Runnable {
    // For android logging.
    private static final String TAG = MapsLog.getTag(RouteDelayLoader.class);

    // routes which we need to pre-load the steps for
    private final Route[] mRoutes;

    // listens for cancellation of route loading
    private final CancelListener mCancelListener;

    // need the model in order to remove our cancellation listener
    private final RoutingModel mModel;

    // hard-stop flag to cancel the loading process
    private volatile boolean mCancel = false;

    // only creatable via static method {@code ensureRoutesLoaded}
    private RouteDelayLoader(final Route[] routes, final RoutingModel model) {
        // The listener is registered before the executor runs, so a clear that arrives after
        // queuing but before the run starts still cancels loading.
        mRoutes = routes;
        mModel = model;
        mCancelListener = new CancelListener();
        mModel.addRouteChangeListener(mCancelListener);
    }

    /**
     * Static flow control method. This will just enqueue a delay-loader on the executor which
     * will ensure the step details are loaded.
     *
     * @param model current routing model
     * @param executor executor to run the loader on.
     */
    public static void ensureRoutesLoaded(final RoutingModel model, final Executor executor) {
        final Route[] routes = model.getRoutes();
        // For null or empty routes nothing is queued and no listener is registered.
        if (routes != null && routes.length > 0) {
            final RouteDelayLoader loader = new RouteDelayLoader(routes, model);
            executor.execute(loader);
        }
    }

    @Override
    public void run() {
        MapsLog.debug(TAG, "Begin route delay-loading.");

        final Timer t = new Timer(TAG, 0);

        try {
            for (final Route route : mRoutes) {
                for (int i = 0; i < route.getStepCount(); i++) {
                    // Checked before each step, so a cancel takes effect between steps, never in
                    // the middle of one.
                    if (mCancel) {
                        MapsLog.info(TAG, "Route delay-loading canceled.");
                        return;
                    }
                    route.getStep(i).ensureLoaded();
                }
            }
        } catch (final Exception ex) {
            MapsLog.error(TAG, "Exception caught while loading route properties", ex);
        } finally {
            // Runs on completion, cancel and failure alike, so the listener is always removed once
            // run() starts.
            mModel.removeRouteChangeListener(mCancelListener);
            t.step("route delay-loading complete");
        }
    }

    private class CancelListener implements RoutingModelListener {
        @Override
        public void onRoutesCleared() {
            // Called on the model's thread; mCancel is volatile so the loader thread sees the
            // change.
            mCancel = true;
        }

        @Override
        public void onRouteStepChanged(final Route route, final RouteStep step,
                final int routeIdx, final int stepIdx) {
        }

        @Override
        public void onRoutesReloaded(final Route[] routes, final int routeIdx, final int stepIdx) {
        }

        @Override
        public void onRouteSelected(final Route[] routes, final int routeIdx,
                final int previousRouteIdx) {
        }

        @Override
        public void onRoutesChanged(final Route[] routes, final int routeIdx) {
        }
    }
}
