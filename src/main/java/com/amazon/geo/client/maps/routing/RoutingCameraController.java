/*
 * Drives the map camera during routing. It listens for viewing-mode changes from the routing
 * controller and for route changes from the routing model, turns each viewing mode into a
 * CameraMode, and moves the camera to fit all routes, the selected route or the current step's end
 * point. The constructor registers for viewing-mode events. attach and detach add and remove the
 * route-model listener and the overview button overlay, so attach must run before route events
 * reach this class. While a GlideMonitor is set, it watches a running camera glide so the overview
 * button can switch between its idle and in-motion images. detach cancels that monitor.
 */
package com.amazon.geo.client.maps.routing;

import android.graphics.Rect;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentHandler;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.interactivity.NativeButton;
import com.amazon.geo.client.renderer.math.BoundingBox;
import com.amazon.geo.client.renderer.math.Maths;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.motion.AccelerationFunction;
import com.amazon.geo.client.renderer.motion.ArcGlideTuner;
import com.amazon.geo.client.renderer.motion.BasicArcGlideTuner;
import com.amazon.geo.client.renderer.motion.TunedCubicBezierAccelerationFunction;
import com.amazon.geo.client.renderer.util.CameraUtils;
import com.amazon.geo.client.renderer.util.GlideMonitor;

public class RoutingCameraController implements RoutingModelListener,
        RoutingViewingModeListener {

    /**
     * updateCamera switches on these values. SETUP frames the routes, STEP follows the current
     * step's end point, OVERVIEW frames the selected route, and DISABLED leaves the camera alone.
     */
    public enum CameraMode {
        SETUP, STEP, OVERVIEW, DISABLED
    }

    private final static String TAG = MapsLog
            .getTag(RoutingCameraController.class);

    /**
     * Factor passed to BoundingBox.scaleBy for drive and walk bounds, leaving a margin around the
     * routes.
     */
    private final static float DEFAULT_BOUNDING_BOX_PADDING = 1.25f;

    /**
     * Same factor, applied in transit mode, where only the selected route's bounds are scaled.
     */
    private final static float PT_BOUNDING_BOX_PADDING = 1.25f;

    /**
     * These four state values follow the order of OVERVIEW_BUTTON_IMAGES, which is passed to the
     * NativeButton with them. 0 and 2 are the idle states; 1 and 3 are set while a glide runs.
     */
    private final static int OVERVIEW_BUTTON_ZOOM_OUT = 0;

    private final static int OVERVIEW_BUTTON_ZOOM_IN = 2;

    private final static int OVERVIEW_BUTTON_ZOOMING_OUT = 1;

    private final static int OVERVIEW_BUTTON_ZOOMING_IN = 3;

    private final static int[] OVERVIEW_BUTTON_IMAGES = {
            R.drawable.btn_overview,
            R.drawable.btn_overview_o, R.drawable.btn_overview_2,
            R.drawable.btn_overview_2_o };

    private final ActivityComponentHandler mHandler;

    private final RoutingModel mRoutingModel;

    private final MapControl mMapControl;

    /**
     * Read from resources and passed as the minimum Z to both the step placement and the bounds
     * glide.
     */
    private final float mMinZ;

    /**
     * Cubic Bezier easing built from four resource values. It is used only for the arc glides in
     * moveCamera(RouteStep).
     */
    private final AccelerationFunction mEasingFunction;

    /**
     * Comes from the restored state, or is DISABLED when there is none. After construction it
     * changes through setCameraMode, so each real change reruns updateCamera.
     */
    private CameraMode mCameraMode;

    private final NativeButton mOverviewButton;

    /**
     * Non-null only while a glide is being watched. It is cleared when that glide changes or ends,
     * or when detach cancels it.
     */
    private GlideMonitor mGlideMonitor;

    private final MapsResources mRes;

    private final static int OVERVIEW_BUTTON_OFFSET_X = 98;

    /**
     * Reused buffer, filled by MapControl.getLatestFocalRegion before each bounds glide.
     */
    private final Rect mLatestFocalRegion = new Rect();

    /**
     * Takes the routing model from the controller, the MapControl from the activity context, and
     * the easing and offset values from resources. A null state starts the camera in DISABLED.
     * Because the view listener is registered here, viewing-mode events can arrive before attach
     * is called.
     */
    RoutingCameraController(final RoutingActivityController routingController,
            final ActivityComponent activityComponent,
            final MapsResources res, final RoutingCameraState state) {

        mRes = res;
        mHandler = ActivityComponentHandler.from(activityComponent.getActivityContext());

        mRoutingModel = routingController.getRoutingModel();
        mMapControl = Required.from(activityComponent.getActivityContext(), MapControl.class);

        mMinZ = res.getFloat(R.string.routing_min_z);

        // restore state if it exists
        if (state != null) {
            this.mCameraMode = state.getCameraMode();
        } else {
            this.mCameraMode = CameraMode.DISABLED;
        }

        mOverviewButton = new NativeButton(res, OVERVIEW_BUTTON_IMAGES,
                mMapControl);
        mOverviewButton.setOffsets(OVERVIEW_BUTTON_OFFSET_X, (int) res
                .getDimension(R.dimen.MapButton_Offset_Vertical));

        // The button's image follows the restored mode: the second idle image in OVERVIEW, the
        // first otherwise. The button starts hidden.
        mOverviewButton
                .setState(mCameraMode == CameraMode.OVERVIEW ? OVERVIEW_BUTTON_ZOOM_IN
                        : OVERVIEW_BUTTON_ZOOM_OUT);
        mOverviewButton.setVisibility(false);

        mEasingFunction = new TunedCubicBezierAccelerationFunction(
                res.getFloat(R.string.bezier_easing_x1),
                res.getFloat(R.string.bezier_easing_y1),
                res.getFloat(R.string.bezier_easing_x2),
                res.getFloat(R.string.bezier_easing_y2));

        routingController.addViewListener(this);
    }

    public CameraMode getCameraMode() {
        return mCameraMode;
    }

    /**
     * Only a real change reruns updateCamera. Setting the mode the camera already has does
     * nothing, so repeated mode events do not move the camera again.
     */
    public void setCameraMode(final CameraMode cameraMode) {
        if (this.mCameraMode != cameraMode) {
            this.mCameraMode = cameraMode;
            updateCamera();
        }
    }

    /**
     * From OVERVIEW this switches to STEP, and that mode change moves the camera. In any other
     * mode it moves straight to the current step. It skips the move when there is no route, when
     * the step index is negative, or when the route returns no step.
     */
    public void showCurrentStep() {
        if (getCameraMode() == CameraMode.OVERVIEW) {
            setCameraMode(CameraMode.STEP);
            return;
        } else {
            final Route currentRoute = mRoutingModel.getRoute();
            final int stepIndex = mRoutingModel.getRouteStep();
            if (currentRoute != null && stepIndex >= 0) {
                final RouteStep currentStep = currentRoute.getStep(stepIndex);

                if (currentStep != null) {
                    moveCamera(currentStep);
                }
            }
        }
    }

    /**
     * Left empty: a new set of routes does not move the camera by itself. This class moves the
     * camera only on selection, step and viewing-mode callbacks.
     */
    @Override
    public void onRoutesChanged(final Route[] routes, final int selectedRoute) {

    }

    /**
     * Any change of selection reframes in the current mode. In SETUP, for example, the newly
     * selected route's transportation mode decides which bounds are fitted.
     */
    @Override
    public void onRouteSelected(final Route[] routes, final int routeIndex,
            final int oldRouteIndex) {
        updateCamera();
    }

    @Override
    public void onRoutesReloaded(final Route[] routes, final int routeIndex,
            final int step) {

    }

    /**
     * Step changes move the camera only while in STEP mode. In SETUP or OVERVIEW the framed area
     * stays where it is.
     */
    @Override
    public void onRouteStepChanged(final Route route, final RouteStep step,
            final int index, final int oldIndex) {
        if (mCameraMode == CameraMode.STEP) {
            updateCamera();
        }
    }

    @Override
    public void onRoutesCleared() {

    }

    /**
     * The OVERVIEW viewing mode maps to SETUP, which frames the routes, and STEPS maps to STEP.
     * Every other mode, null included, maps to DISABLED.
     */
    @Override
    public void onViewingModeChanged(final String newMode) {
        if (RoutingActivityController.ViewingMode.OVERVIEW.equals(newMode)) {
            setCameraMode(CameraMode.SETUP);
        } else if (RoutingActivityController.ViewingMode.STEPS.equals(newMode)) {
            setCameraMode(CameraMode.STEP);
        } else {
            setCameraMode(CameraMode.DISABLED);
        }
    }

    /**
     * Paired with detach, which removes the same listener and overlay that this adds.
     */
    void attach() {
        mRoutingModel.addRouteChangeListener(this);
        mMapControl.addScreenOverlay(mOverviewButton);
    }

    void detach() {
        mRoutingModel.removeRouteChangeListener(this);
        mMapControl.removeScreenOverlay(mOverviewButton);

        // A glide still being watched is cancelled and cleared, and the button is set back to its
        // idle image so it does not stay in the in-motion state.
        if (mGlideMonitor != null) {
            mGlideMonitor.cancel();
            mGlideMonitor = null;
            endOverviewGlide();
        }
    }

    /**
     * Saves only the camera mode. The constructor reads it back into mCameraMode on restore.
     */
    RoutingCameraState getState() {
        return new RoutingCameraState(mCameraMode);
    }

    /**
     * Does nothing when no route is selected. SETUP computes its bounds now but posts the camera
     * move to the handler, so the glide starts later. STEP and OVERVIEW move the camera at once.
     */
    private void updateCamera() {
        final Route currentRoute = mRoutingModel.getRoute();

        if (currentRoute != null) {
            final CameraMode cameraMode = getCameraMode();
            switch (cameraMode) {
            case SETUP: {
                // The routes and the selected index are read now. The posted Runnable captures the
                // finished box, not the model, so later model changes do not alter what it frames.
                final BoundingBox allRoutesBounds = getBoundsForRoute(
                        mRoutingModel.getRoutes(), mRoutingModel.getRouteIndex());

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        moveCamera(allRoutesBounds);
                    }
                });
                break;
            }
            case STEP: {
                final RouteStep step = currentRoute.getStep(mRoutingModel
                        .getRouteStep());
                if (step != null) {
                    moveCamera(step);
                }
                break;
            }
            case OVERVIEW:
                moveCamera(currentRoute);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Watches the camera's current glide, where an id of -1 means there is none, and sets the
     * button to its in-motion image. Any earlier monitor is cancelled first, so only the newest
     * glide resets the button.
     */
    private void attachGlideMonitor() {
        final MapCamera camera = mMapControl.getCamera();
        final long glideId = camera.getGlideId();

        if (glideId != -1) {
            mOverviewButton
                    .setState(mCameraMode == CameraMode.OVERVIEW ? OVERVIEW_BUTTON_ZOOMING_OUT
                            : OVERVIEW_BUTTON_ZOOMING_IN);

            if (mGlideMonitor != null) {
                mGlideMonitor.cancel();
            }
            mGlideMonitor = new GlideMonitor(glideId, mMapControl, true,
                    new GlideMonitor.GlideListener() {

                        @Override
                        public void onGlideChanged(
                                final GlideMonitor glideMonitor) {
                            endGlide(glideMonitor);
                        }

                        @Override
                        public void onGlideCompleted(
                                final GlideMonitor glideMonitor) {
                            endGlide(glideMonitor);
                        }

                        private void endGlide(final GlideMonitor glideMonitor) {
                            // Ignores callbacks from a monitor that has already been replaced.
                            // Without this check, an older glide could reset the button or clear
                            // the newer monitor.
                            if (mGlideMonitor == glideMonitor) {
                                endOverviewGlide();
                                mGlideMonitor = null;
                            }
                        }
                    });
            // When activate returns false, the glide is treated as already over: the button is
            // reset and the monitor is dropped at once.
            if (!mGlideMonitor.activate()) {
                MapsLog.debug(TAG, "Glide immediately changed/ended");
                endOverviewGlide();
                mGlideMonitor = null;
            }
        }
    }

    /**
     * Builds the union of all route bounds by keeping the largest top and right and the smallest
     * bottom and left. For example, tops 10 and 12 with bottoms 2 and 4 give top 12 and bottom 2.
     * An empty array throws on index 0.
     */
    private BoundingBox getBounds(final Route[] allRoutes) {
        final BoundingBox bb = new BoundingBox(allRoutes[0].getBounds());

        for (int i = 1; i < allRoutes.length; i++) {
            final BoundingBox otherBounds = allRoutes[i].getBounds();
            bb.setTop(Math.max(bb.getTop(), otherBounds.getTop()));
            bb.setRight(Math.max(bb.getRight(), otherBounds.getRight()));
            bb.setBottom(Math.min(bb.getBottom(), otherBounds.getBottom()));
            bb.setLeft(Math.min(bb.getLeft(), otherBounds.getLeft()));
        }
        return bb;
    }

    /**
     * Drive and walk frame every route, and transit frames only the selected route. Any other mode
     * throws UnsupportedOperationException. A null mode throws NullPointerException from the
     * switch.
     */
    private BoundingBox getBoundsForRoute(final Route[] routes,
            final int routeIndex) {
        final Route currentRoute = routes[routeIndex];

        final TransportationMode mode = currentRoute.getTransportationMode();
        final BoundingBox result;
        float paddingFactor = DEFAULT_BOUNDING_BOX_PADDING;

        switch (mode) {
        case DRIVE:
        case WALK: {
            result = getBounds(routes);
            break;
        }
        case TRANSIT: {
            paddingFactor = PT_BOUNDING_BOX_PADDING;
            result = new BoundingBox(currentRoute.getBounds());
            break;
        }
        default:
            throw new UnsupportedOperationException(
                    "Unsupported transportation mode: " + mode);
        }

        result.scaleBy(paddingFactor);

        return result;
    }

    private void moveCamera(final Route route) {
        moveCamera(route.getBounds());
    }

    /**
     * Finds the camera position that puts the step's end point at screen fraction (0.5, 0.5), no
     * lower than mMinZ, and then chooses the kind of glide.
     */
    private void moveCamera(final RouteStep step) {
        final MapCamera camera = mMapControl.getCamera();
        final Vector3d destination = CameraUtils.showPointAt(camera,
                step.getEndPoint(), mMinZ, 0.5f, 0.5f);
        final Vector3d currentPosition = camera.getPosition();
        final double distance = destination.distance(currentPosition);
        // Glides flat when the move is shorter than the resource threshold, or when the current
        // detail level is above the next lower detail of the destination. Otherwise it flattens
        // the pitch and glides in an arc, with the bounce from resources and a duration based on
        // the distance.
        if (distance < mRes.getInteger(R.integer.routing_camera_arc_threshold)
                || camera.getDetailForZ((float) currentPosition.z) > camera
                        .getNextLowerDetail(camera.getDetailForZ((float) destination.z))) {
            camera.customGlideFlatTo(destination, true);
        } else {
            final double bounce = mRes.getDouble(R.string.routing_camera_bounce);
            final int glideDuration = calculateDuration(distance);
            final ArcGlideTuner arcGlideTuner = new BasicArcGlideTuner(bounce,
                    glideDuration, mEasingFunction, true);
            camera.setPitchClassical(0.0f); // Move to top-down view
            camera.glideArcTo(destination, 0.0, false, 0.0, 0.0, false,
                    arcGlideTuner, true);
        }
    }

    /**
     * Maps the distance from the resource range of glide distances onto the range of glide times
     * using Maths.interpolate. The int cast drops any fractional part.
     */
    private int calculateDuration(final double distance) {
        final double duration = Maths.interpolate(distance,
                mRes.getFloat(R.string.minGlide_distance),
                mRes.getFloat(R.string.maxGlide_distance),
                mRes.getFloat(R.string.minGlide_time),
                mRes.getFloat(R.string.maxGlide_time));
        return (int) duration;
    }

    /**
     * Refreshes the focal region before each fit, so the bounds are revealed inside the latest
     * focal region rather than a stale one.
     */
    private void moveCamera(final BoundingBox bounds) {
        final MapCamera camera = mMapControl.getCamera();
        mMapControl.getLatestFocalRegion(mLatestFocalRegion);
        camera.glideFlatToRevealBoundsInRegion(bounds, mLatestFocalRegion,
                mMinZ, 300, true);

    }

    private boolean isEasilyVisible(final RouteStep step) {
        final BoundingBox bounds = step.getBounds();

        final MapCamera camera = mMapControl.getCamera();

        return CameraUtils.intersectsWithFocalRegion(camera, bounds);
    }

    /**
     * Returns the button to its idle image for the current mode: the second idle image in
     * OVERVIEW, the first otherwise.
     */
    private void endOverviewGlide() {
        mOverviewButton
                .setState(mCameraMode == CameraMode.OVERVIEW ? OVERVIEW_BUTTON_ZOOM_IN
                        : OVERVIEW_BUTTON_ZOOM_OUT);
    }
}
