/*
 * Tracks the device location reported by GeoLocation and turns each fix into map world
 * coordinates. It drives a native locator made of two pins and an uncertainty disc, plus an
 * on-screen button whose state is off, inactive, waiting or active. A tap first checks the
 * location settings and may show alerts. It then either glides the camera over the current fix or
 * enters waiting, which a timeout or any user camera motion cancels. Pin updates reach the native
 * peer as tasks queued on MapControl; while FollowMeGlide is the camera's custom glide, it steps
 * both camera and pin toward each new fix instead. The peer is created lazily once
 * onActivityCreate has built the overlays, and the state, enabled flag and glide id survive
 * through the saved instance bundle.
 */
package com.amazon.geo.client.renderer.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentHandler;
import com.amazon.client.framework.acf.activity.ActivityComponentInner;
import com.amazon.client.framework.acf.activity.ActivityComponentLifecycle;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.AlertProvider;
import com.amazon.geo.client.maps.MapsErrorTextProvider;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.demo.RetailDemoManager;
import com.amazon.geo.client.maps.settings.LocationReportingDialogProvider;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.MapCameraListener;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.NativeSystemBridge;
import com.amazon.geo.client.renderer.bootstrap.MapDescriptor;
import com.amazon.geo.client.renderer.interactivity.LocatorButton;
import com.amazon.geo.client.renderer.interactivity.NativeButton;
import com.amazon.geo.client.renderer.interactivity.ScreenOverlayView;
import com.amazon.geo.client.renderer.interactivity.overlays.ModelOverlay;
import com.amazon.geo.client.renderer.interactivity.overlays.Overlay;
import com.amazon.geo.client.renderer.math.Maths;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.motion.BasicArcGlideTuner;
import com.amazon.geo.client.renderer.motion.Glide;
import com.amazon.geo.client.renderer.motion.GlideProvider;
import com.amazon.geo.client.renderer.motion.TunedCubicBezierAccelerationFunction;
import com.amazon.geo.client.renderer.touch.Gesture;
import com.amazon.geo.client.renderer.util.GlideMonitor;

/**
 * Keeps track of the user's location and displays the "Locator" button which
 * re-centers the camera on user position
 * <p>
 * The Locator button moves the camera on top of the user's pin. A circle of
 * uncertainty around the pin is drawn, based on the accuracy of the location.
 * <p>
 * Note that the original source of location is provided by GeoLocation.
 */
public class LocatorNative extends ActivityComponentInner
        implements Locator, GeoLocation.GeoLocationListener, ActivityComponentLifecycle {

    private static final String TAG = MapsLog.getTag(LocatorNative.class);

    private final static int LOCATION_TIMEOUT_MILLIS = 7000;

    /**
     * Indicates that the map should follow GPS position. The camera is in
     * searching for the initial location.
     */
    private static final int STATE_WAITING = 2;
    /**
     * Indicates that the map should follow GPS position.
     */
    private static final int STATE_ACTIVE = 3;

    /**
     * Time after which the waiting-for-location state is cancelled.
     */
    private static final int WAITING_TIMEOUT_MILLIS = 30000;

    /**
     * Camera Z coordinate will (at least) follow a distance on GL ground
     * [radius * RADIUS_MULTIPLE_FOR_Z], but not to be lower than
     * Z_LOCATOR_GLIDE_MIN, to avoid clipping the view when flying in low
     * altitude.
     */
    private static final float RADIUS_MULTIPLE_FOR_Z = 6;

    /**
     * Minimum value of camera Z (altitude) when using locator button
     */
    private static final float Z_LOCATOR_GLIDE_MIN = 30.0f;

    /**
     * Drawable ids passed as they stand to LocatorButton along with its rotation period; the same
     * drawable appears at the first and fourth positions.
     */
    private static final int[] BUTTON_IMAGES = {
        R.drawable.btn_locator_glow_fixed,
        R.drawable.btn_locator,
        R.drawable.btn_locator_o,
        R.drawable.btn_locator_glow_fixed,
        R.drawable.btn_locator_glow_rotate
    };

    /** Extra padding for the button tap target */
    private static final int BUTTON_TAP_TARGET_PADDING = 3;

    private final static int LOCATOR_GLIDE_DURATION_MILLIS = 1000;

    /**
     * Shared preference keys used for saving/restoring previous dialog interacion
     */
    private static final String PREFS_NETWORK_DIALOG_KEY = "prefsNetworkDialogKey";
    private static final String PREFS_WIFI_DIALOG_KEY = "prefsWifiDialogKey";

    /* Values for Location Button State */
    private static final int STATE_OFF = 0;
    /**
     * Together with STATE_WAITING and STATE_ACTIVE these form the range 0 to 3 that the button
     * holds, that is saved in the bundle and that is read back with STATE_INACTIVE as the default.
     */
    private static final int STATE_INACTIVE = 1;

    /* Keys to store locator features in activity state */
    private final static String ACTIVITY_STATE_LOCATION_BUTTON_LOCATION_X =
            "LocatorNative_LocationButtonLocationX";
    private final static String ACTIVITY_STATE_LOCATION_BUTTON_LOCATION_Y =
            "LocatorNative_LocationButtonLocationY";
    /**
     * Written only while a GlideMonitor exists; when the key is absent, getLong yields 0, which
     * onActivityCreate treats as "no glide to resume".
     */
    private final static String ACTIVITY_STATE_LOCATION_BUTTON_GLIDE_ID =
            "LocatorNative_LocationButtonGlideID";
    private final static String ACTIVITY_STATE_LOCATION_STATE = "LocatorNative_LocationState";
    private final static String ACTIVITY_STATE_LOCATOR_ENABLED = "LocatorNative_Enabled";

    // Pointer to the JNI instance
    private long mNativeLocator;
    // Native custom glide.
    private final FollowMeGlide mGlide = new FollowMeGlide();
    /**
     * Id returned by setCustomGlide when FollowMeGlide is installed on the camera; -1 means it is
     * not installed, and cancelGlide restores that value.
     */
    private long mGlideId = -1;
    // Component map control
    protected final MapControl mMapControl;
    /**
     * Activity context, used to look up components with Required/Optional and to build the
     * ModelOverlays.
     */
    private final Context mContext;
    private final MapsResources mResources;
    // Map projection methods
    private final MapProjector mProjector;
    // Most-recently received user location
    private LocationWrapper mCurrentLocation;
    // Threshold values for when to show/hide the accuracy circle
    private int mInaccurateThresholdMeters;
    /**
     * Stored in milliseconds. It is both the age limit in LocationWrapper.isInaccurate and the
     * delay of mLocationTimeoutRunnable, so the pin is refreshed once a fix has gone unreplaced
     * this long; for example, a 5-minute resource gives 300000.
     */
    private int mInaccurateThresholdMillis;
    // User's location provider
    private final GeoLocation mGeoLocation;
    /**
     * The button's own state value is the only record of the locator state; setState, tap handling
     * and the listeners all read it back from here.
     */
    private final NativeButton mNativeButton;
    // The view which holds the button image
    private ScreenOverlayView mButtonView;
    /**
     * GlideMonitor which monitors glide started by pressing the locator
     * button
     */
    @ThreadRestricted("UI")
    private GlideMonitor mMotionListener;
    // Determines if the Locator functionality is used
    private boolean mEnabled = true;
    // Determines if the camera listener is currently registered.
    private boolean mCameraListenerRegistered = false;
    // Set to true after a request for locator in accessibility mode. Once GPS
    // fix is now available, announce "locator on".
    private boolean mAnnounceOnLocationUpdate = false;
    /**
     * Posts both delayed runnables; onActivityPause removes both, so no timeout fires while the
     * activity is paused.
     */
    private final Handler mHandler; // Handler used to trigger delayed events
    // ModelOverlays used to construct nativeLocator
    private ModelOverlay mLocationPin;
    /**
     * All three overlays must exist before getNativeLocator can create the peer; they are built
     * only in onActivityCreate, so native calls queued earlier do nothing.
     */
    private ModelOverlay mInaccurateLocationPin;
    private ModelOverlay mDiscOverlay;

    /**
     * Reads thresholds and button tuning from MapsResources, builds the button, and subscribes to
     * location updates. The button starts off and hidden until a location provider and a fix
     * arrive.
     */
    public LocatorNative(ActivityComponent outerComponent, MapControl mapControl) {
        super(outerComponent.getActivityContext());

        mMapControl = mapControl;
        mContext = getActivityContext();
        mResources = Required.from(mContext, MapsResources.class);
        mHandler = ActivityComponentHandler.from(mContext);

        NativeSystemBridge nativeSystemBridge = Required.from(mContext, NativeSystemBridge.class);
        mProjector = nativeSystemBridge.getProjector();

        mCurrentLocation = null;
        mNativeLocator = 0;

        // Instantiate locator button
        final boolean buttonShadowEnabled = mResources.getString(R.string.native_button_shadow_enabled).equals("true");
        final float buttonShadowOffsetX =
                mResources.getFloat(R.string.native_button_shadow_offset_x);
        final float buttonShadowOffsetY =
                mResources.getFloat(R.string.native_button_shadow_offset_y);
        mNativeButton =
                new LocatorButton(mResources, BUTTON_IMAGES,
                        mResources.getInteger(R.integer.locator_waiting_millis_per_rotation),
                        buttonShadowEnabled, buttonShadowOffsetX, buttonShadowOffsetY,
                        mMapControl);

        mInaccurateThresholdMeters = mResources.getInteger(R.integer.locator_inaccurate_threshold_meters);
        // Converts the minutes resource into milliseconds; for example, 10 minutes gives 10 * 60 *
        // 1000 = 600000.
        mInaccurateThresholdMillis = mResources.getInteger(R.integer.locator_inaccurate_threshold_minutes) * 60 * 1000;

        // Hide the locator until GeoLocation provides the first location
        mNativeButton.setState(STATE_OFF);
        mNativeButton.setVisibility(false);

        mGeoLocation = Required.from(mContext, GeoLocation.class);
        if (mGeoLocation != null) {
            mGeoLocation.addLocationListener(this);
        }
    }

    public ScreenOverlayView getButton() {
        return mButtonView;
    }

    /**
     * Radius is in world units, not meters. For example, a radius of 10 gives max(60, 30) = 60,
     * while a radius of 3 gives max(18, 30) = 30, so small uncertainty never brings the camera
     * below 30.
     */
    private float getZForRadius(float radius) {
        return Math.max(RADIUS_MULTIPLE_FOR_Z * radius, Z_LOCATOR_GLIDE_MIN);
    }

    @Override
    @ThreadRestricted("UI")
    public void refreshLocator() {
        // Replays the last known location through onLocationChanged, so that the pin, timeout and
        // first-fix handling run as they would for a fresh update; with no known location nothing
        // happens.
        final Location lastLocation = mGeoLocation.getMyLocation();
        if (lastLocation != null) {
            onLocationChanged(lastLocation);
        }
    }

    /**
     * In demo mode every settings check is skipped. Otherwise, when location services are off, an
     * alert is shown and the method returns with the state unchanged. When they are on, at most
     * one optional warning is raised before the glide or the wait starts.
     */
    @Override
    @ThreadRestricted("UI")
    public void glideToLocation(boolean announce) {

        /**
         * Don't check for lbs enabled during a demo
         */
        final RetailDemoManager demoManager = Optional.from(mContext, RetailDemoManager.class);
        if (demoManager == null || !demoManager.isDemoMode()) {
            if (mGeoLocation == null || !mGeoLocation.isCurrentLocationEnabled()) {
                AlertProvider t_alert;
                t_alert = Required.from(getActivityContext(), AlertProvider.class);
                t_alert.showAlert(R.string.err_lbs_disabled_title, R.string.err_lbs_disabled_message,
                        MapsErrorTextProvider.ErrorType.LBS);
                return;
            } else {
                /*
                 * Check for network or WiFi disabled
                 */
                final LocationReportingDialogProvider locReporting;
                locReporting = Optional.from(getActivityContext(),
                        LocationReportingDialogProvider.class);

                final boolean showingReporting = locReporting != null && locReporting.isDialogShowing();
                boolean didShowOrBlockDialog = false;

                /*
                 * Do not show the wifi warning if the provider is shown
                 */
                if (!showingReporting) {
                    // Network warning first. A true result from showOptionalAlert, or a visible
                    // reporting dialog, makes the WiFi check below skip, so one tap never raises
                    // both optional warnings.
                    if (!mGeoLocation.isNetworkEnabled()) {
                        /*
                         * Check for LBS improve off
                         */
                        didShowOrBlockDialog = Required.from(getActivityContext(), AlertProvider.class)
                                .showOptionalAlert(R.string.route_err_lbs_improve_title,
                                        R.string.route_err_lbs_network_message,
                                        MapsErrorTextProvider.ErrorType.LBS,
                                        PREFS_NETWORK_DIALOG_KEY);
                    } else {
                        didShowOrBlockDialog = showingReporting;
                    }
                } else {
                    // Always block the wifi warning if the provider dialog is visible
                    didShowOrBlockDialog = true;
                }

                if (!didShowOrBlockDialog) {
                    if (!mGeoLocation.isWifiEnabled()) {
                        Required.from(getActivityContext(), AlertProvider.class).showOptionalAlert(
                                R.string.route_err_lbs_improve_title,
                                R.string.route_err_lbs_wifi_message,
                                MapsErrorTextProvider.ErrorType.Wifi,
                                PREFS_WIFI_DIALOG_KEY);
                    }
                }
            }
        }
        // With a known fix the camera glides right away; the announcement goes only to a button
        // view that has already been created.
        if (mCurrentLocation != null) {
            // location has been found. Attempt to move the camera
            doGlideToCurrentLocation();
            if (announce && mButtonView != null) {
                Accessibility.announceForAccessibility(mButtonView,
                        mButtonView.getResources().getString(R.string.locator_announcement));
            }
        } else {
            // With no fix yet the button enters waiting and the 30-second timeout starts. The
            // glide then happens on the first fix in onLocationChanged, or in onMapLoadEnd if the
            // map was still loading.
            setState(STATE_WAITING);
            if (announce && mButtonView != null) {
                Accessibility.announceForAccessibility(mButtonView,
                        mButtonView.getResources()
                                .getString(R.string.locator_waiting_announcement));
                // Defers the "locator on" announcement until onLocationChanged receives the first
                // fix.
                mAnnounceOnLocationUpdate = true;
            }
        }
    }

    // Method will return the JNI instance. If one is not available, it will be
    // created. If one does not exist, it will return 0.
    private long getNativeLocator() {
        // Runs inside queued MapControl tasks. It returns 0 until all three overlays exist, so
        // callers skip native calls. On first creation it also sets render orders: both pins share
        // the button order and the disc has its own.
        if (mNativeLocator != 0) {
            return mNativeLocator;
        }
        // Check if we can initialize our nativePeer
        else if ((mLocationPin != null) && (mInaccurateLocationPin != null)
                && (mDiscOverlay != null)) {
            mNativeLocator = initPeer(mLocationPin.getNativePortal(), mInaccurateLocationPin.getNativePortal(),
                    mDiscOverlay.getNativePortal());
            mLocationPin.setRenderOrder(getResources().getInteger(R.integer.locator_button_render_order));
            mInaccurateLocationPin.setRenderOrder(getResources().getInteger(R.integer.locator_button_render_order));
            mDiscOverlay.setRenderOrder(getResources().getInteger(R.integer.locator_disc_render_order));
            return mNativeLocator;
        }
        return 0;
    }

    @Override
    public void setButtonVisible(boolean visible) {
        // Requires onActivityCreate to have run, since mButtonView is assigned there.
        mButtonView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Glide the map viewport to match the current location
     */
    @ThreadRestricted("UI")
    private void doGlideToCurrentLocation() {
        // Leaves the state untouched when the map is not loaded; if the button is waiting,
        // LocatorMapLoadListener retries once loading ends.
        if (!mMapControl.isMapLoaded()) {
            return;
        }

        // Invariant: a locator GlideMonitor exists only while the button is active, so a glide
        // already in progress is never restarted.
        assert (mMotionListener == null) || (mNativeButton.getState() == STATE_ACTIVE);
        if (null == mMotionListener) {

            final MapCamera camera = mMapControl.getCamera();

            final float radius = mCurrentLocation.radius;
            float zPos = getZForRadius(radius);

            // keep the camera above the configured minimum altitude
            final int minZPos = mResources.getInteger(R.integer.locator_min_z);
            // Altitude is the largest of 6 × radius, 30, and the locator_min_z resource; for
            // example, a radius of 8 gives 48, raised to 50 if locator_min_z is 50.
            zPos = Math.max(zPos, minZPos);

            // Straight-line distance from the camera to the target point, in world units; it only
            // sets the glide duration through createGlideTuner.
            final double dx = camera.getPosition().distance(
                    new Vector3d(mCurrentLocation.x, mCurrentLocation.y, zPos));
            // A return value of -1 means no glide was started.
            final long glideId =
                    camera.glideArcTo(mCurrentLocation.x, mCurrentLocation.y, zPos, 0, true,
                            0, 0, false, createGlideTuner(dx), true);

            if (glideId != -1) {
                setState(STATE_ACTIVE);

                // when the camera moves, enable continuous tracking mode
                mMotionListener = createGlideMonitor(glideId);
                // If the monitor cannot be activated, the button falls back to inactive and no
                // monitor is kept, which preserves the invariant above.
                if (!mMotionListener.activate()) {
                    setState(STATE_INACTIVE);
                    mMotionListener = null;
                }
            } else {
                // Failed to start a glide. User tapped on locator button before
                // the map initialize completed. In this case, reset the
                // waiting state to inactive.
                setState(STATE_INACTIVE);
            }
        }
    }

    /**
     * Maps the camera distance from the resource distance range onto the resource time range with
     * Maths.interpolate; the cast to int truncates any fractional milliseconds.
     */
    private int calculateDuration(final double distance) {
        final double minDistance = mResources.getFloat(R.string.locator_min_glide_distance);
        final double maxDistance = mResources.getFloat(R.string.locator_max_glide_distance);
        final double minTime = mResources.getFloat(R.string.locator_min_glide_time);
        final double maxTime = mResources.getFloat(R.string.locator_max_glide_time);
        final double duration = Maths.interpolate(distance, minDistance, maxDistance, minTime, maxTime);
        return (int) duration;
    }

    /**
     * Combines the bounce resource, a distance-based duration, and a cubic Bezier easing built
     * from four resource control points.
     */
    private BasicArcGlideTuner createGlideTuner(double distance) {
        final int bounce = mResources.getInteger(R.integer.locator_camera_bounce);
        final int duration = calculateDuration(distance);
        final TunedCubicBezierAccelerationFunction bezierCurve = new TunedCubicBezierAccelerationFunction(
                mResources.getFloat(R.string.locator_bezier_easing_x1),
                mResources.getFloat(R.string.locator_bezier_easing_y1),
                mResources.getFloat(R.string.locator_bezier_easing_x2),
                mResources.getFloat(R.string.locator_bezier_easing_y2));

        final BasicArcGlideTuner glideTuner = new BasicArcGlideTuner(bounce, duration,
                bezierCurve, false);
        return glideTuner;
    }

    @ThreadRestricted("UI")
    private synchronized void setState(int newState) {
        if (newState == STATE_WAITING) {
            // schedule a runnable to cancel the waiting state if no location
            // arrives before the waiting times out.
            mHandler.postDelayed(mCancelWaitingRunnable, WAITING_TIMEOUT_MILLIS);
            registerCameraListener();
        } else if (mNativeButton.getState() == STATE_WAITING) {
            unregisterCameraListener();
            mHandler.removeCallbacks(mCancelWaitingRunnable);
        }

        mNativeButton.setState(newState);
    }

    /**
     * Removes its own other pending posts first, since the camera listener may post it several
     * times. setState(STATE_INACTIVE) then also unregisters the listener and clears the timeout.
     */
    private final Runnable mCancelWaitingRunnable = new Runnable() {
        public void run() {
            mHandler.removeCallbacks(this);
            setState(STATE_INACTIVE);
        }
    };

    @ThreadRestricted("UI")
    private void handleTapOnLocatorButton() {
        // A tap while waiting cancels the wait; any other tap runs the full settings check and
        // glide, with accessibility announcements.
        if (mNativeButton.getState() == STATE_WAITING) {
            setState(STATE_INACTIVE);
        } else {
            glideToLocation(true);
        }
    }

    @Override
    @ThreadRestricted("UI")
    public void onLocationChanged(Location location) {

        // Each fix re-arms the timeout, so it fires only after mInaccurateThresholdMillis without
        // any new location.
        mHandler.removeCallbacks(mLocationTimeoutRunnable);
        mHandler.postDelayed(mLocationTimeoutRunnable,
                mInaccurateThresholdMillis);

        LocationWrapper newLocation = new LocationWrapper(location);

        // cancel the motion listener if glide to locator location already in
        // progress and the location has changed
        if (mNativeButton.getState() == LocatorNative.STATE_ACTIVE) {
            if ((mCurrentLocation == null) || (!mCurrentLocation.sameLocation(newLocation))) {
                setState(STATE_INACTIVE);
                mMotionListener.cancel();
                mMotionListener = null;
            }
        }

        // Only the first fix shows the native locator, following mEnabled, and runs a pending
        // glide if the button was waiting.
        boolean zeroLocatorBefore = mCurrentLocation == null;
        mCurrentLocation = newLocation;

        if (zeroLocatorBefore) {
            setLocatorNativeVisibility(mEnabled);
            if (mNativeButton.getState() == STATE_WAITING) {
                // if waiting for location, glide to the locator
                doGlideToCurrentLocation();
                if (mAnnounceOnLocationUpdate) {
                    mAnnounceOnLocationUpdate = false;
                    if (mButtonView != null) {
                        Accessibility.announceForAccessibility(mButtonView,
                                mButtonView.getResources().getString(R.string.locator_announcement));
                    }
                }
            }
        }

        // While the follow-me glide runs, it moves the locator itself
        final MapCamera camera = mMapControl.getCamera();
        // When FollowMeGlide is the camera's current glide, the fix becomes its new goal and the
        // glide moves the pin frame by frame. Otherwise the pin jumps to the fix, animated for
        // every fix except the first.
        if ((null != camera) && (camera.getGlide() == mGlide)) {
            mGlide.setPosition(mCurrentLocation);
        } else {
            moveLocator(mCurrentLocation.x, mCurrentLocation.y, !zeroLocatorBefore);
        }
    }

    /**
     * Does nothing while disabled. x and y are captured now, but radius and inaccuracy are read
     * from mCurrentLocation when the task runs, so intermediate FollowMeGlide positions are drawn
     * with the latest fix's radius.
     */
    private void moveLocator(final double x, final double y, final boolean animate) {
        if (mEnabled) {
            mMapControl.queueTask(new Runnable() {
                @Override
                public void run() {
                    final long nativeLocator = getNativeLocator();
                    if (nativeLocator != 0) {
                        setLocation(nativeLocator, x, y, mCurrentLocation.radius, animate, mCurrentLocation.isInaccurate());
                    }
                }
            });
        }
    }

    /**
     * Re-sends the unchanged position so the native locator gets an inaccuracy flag computed at
     * the current time, as the fix ages past the threshold.
     */
    private final Runnable mLocationTimeoutRunnable = new Runnable() {
        public void run() {
            if (mCurrentLocation != null) {
                moveLocator(mCurrentLocation.x, mCurrentLocation.y, true);
            }
        }
    };

    @Override
    public void onProviderStateChanged(boolean isNetworkEnabled, boolean isGPSEnabled) {
        MapsLog.debug(TAG, "Location provider state changed to network:" + isNetworkEnabled + ", gps:" + isGPSEnabled);
        if (!isNetworkEnabled && !isGPSEnabled) {
            setLocatorNativeVisibility(false);

            if (mNativeButton.getState() == STATE_WAITING) {
                // stop glide to locator context, and present alert
                AlertProvider t_alert;
                t_alert = Required.from(getActivityContext(), AlertProvider.class);

                t_alert.showAlert(R.string.err_lbs_disabled_title, R.string.err_lbs_disabled_message,
                                MapsErrorTextProvider.ErrorType.LBS);
            }

            // disable the button
            setState(STATE_OFF);
        } else {
            // only re-show the locator if there is a location
            if (mCurrentLocation != null) {
                setLocatorNativeVisibility(mEnabled);
            }

            // re-enable the button
            if (mNativeButton.getState() == STATE_OFF) {
                setState(STATE_INACTIVE);
            }
        }
    }

    /**
     * Visibility is applied on the renderer through the queue; it is a no-op if the peer cannot be
     * created yet.
     */
    private void setLocatorNativeVisibility(final boolean newVisible) {
        mMapControl.queueTask(new Runnable() {
            @Override
            public void run() {
                final long nativeLocator = getNativeLocator();
                if (nativeLocator != 0) {
                    setVisible(nativeLocator, newVisible);
                }
            }
        });
    }

    /**
     * Throws if the layout lacks the locator overlay view. Builds the three overlays that
     * getNativeLocator needs, then restores state from the bundle when the activity is recreated.
     */
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        // find the button, and attach to its view
        mButtonView = MissingViewException.findViewByIdOrThrow(
                getActivityContext(),
                R.id.locatorOverlay,
                ScreenOverlayView.class);
        mButtonView.attachOverlay(mNativeButton);
        mButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleTapOnLocatorButton();
            }
        });

        // Instantiate ModelOverlays for locator pieces
        mLocationPin = new ModelOverlay("pin_my_location", Overlay.OverlayProjection.ORTHOGRAPHIC, mContext);
        mInaccurateLocationPin = new ModelOverlay("pin_my_location_grey", Overlay.OverlayProjection.ORTHOGRAPHIC, mContext);
        mDiscOverlay = new ModelOverlay("circle_of_uncertainty", Overlay.OverlayProjection.PERSPECTIVE, mContext);

        // check the bundle and restore from our last position if possible
        if (savedInstanceState != null) {

            // Initialize internal variables
            final long glideID =
                    savedInstanceState.getLong(ACTIVITY_STATE_LOCATION_BUTTON_GLIDE_ID);
            final int locatorState =
                    savedInstanceState.getInt(ACTIVITY_STATE_LOCATION_STATE, STATE_INACTIVE);
            // Restoring waiting posts a fresh 30-second timeout and tries to register the camera
            // listener, so the timeout restarts from zero.
            setState(locatorState);

            final boolean enabled = savedInstanceState.getBoolean(ACTIVITY_STATE_LOCATOR_ENABLED);
            setLocatorEnabled(enabled);

            if (mNativeButton.getState() == STATE_ACTIVE) {
                // 0 is the getLong default when no glide id was saved, so an active state without
                // an id drops to inactive.
                if (glideID != 0) {
                    mMotionListener = createGlideMonitor(glideID);
                    if (!mMotionListener.activate()) {
                        setState(STATE_INACTIVE);
                        mMotionListener = null;
                    }
                } else {
                    setState(STATE_INACTIVE);
                }
            }
        }

        // Register for map load start/end calls
        mMapControl.addMapLoadListener(new LocatorMapLoadListener());
    }

    @Override
    public void onActivityRestart() {
        // Re-activates the monitor kept across onActivityStop; if it cannot activate, the button
        // drops to inactive.
        if (null != mMotionListener) {
            assert mNativeButton.getState() == STATE_ACTIVE;
            // when the app is restored, check if glide is occurring
            if (!mMotionListener.activate())
            {
                setState(STATE_INACTIVE);
                mMotionListener = null;
            }
        }
    }

    @Override
    public void onActivityStart() {
        // Paired with removeScreenOverlay in onActivityStop.
        mMapControl.addScreenOverlay(mNativeButton);
    }

    @Override
    public void onActivityResume() {
        // Replays the last known location before listening again, so the pin reflects anything
        // that changed while paused.
        refreshLocator();
        // start accepting location updates
        mGeoLocation.addLocationListener(this);
    }

    @Override
    public void onActivityPause() {
        // stop accepting location updates
        mGeoLocation.removeLocationListener(this);

        // remove any pending requests to take action for locator state change
        // actions
        mHandler.removeCallbacks(mCancelWaitingRunnable);
        // Without this, the location timeout could fire and queue native updates while paused.
        mHandler.removeCallbacks(mLocationTimeoutRunnable);
    }

    /**
     * Detaches the button and removes any camera listener still left from a wait.
     */
    @Override
    public void onActivityDestroy() {
        // clean up the button-over-map view
        mButtonView.detachOverlay();

        // Remove camera listener if it still existed when activity was paused
        unregisterCameraListener();

        // The peer is freed on the renderer thread, and mNativeLocator is cleared there too, so
        // queued tasks that run afterwards see 0 and skip their native calls.
        if (mNativeLocator != 0) {
            mMapControl.queueTask(new Runnable() {
                @Override
                public void run() {
                    destroyPeer(mNativeLocator);
                    mNativeLocator = 0;
                }
            });
        }
    }

    @Override
    public void onActivityStop() {
        // remove the button overlay from the map
        mMapControl.removeScreenOverlay(mNativeButton);

        // cancel any in-progress glide due to the locator button
        if (mMotionListener != null) {
            // The monitor is cancelled but kept, so onActivityRestart can try to reactivate it.
            mMotionListener.cancel();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
        // store our internal state in the provided bundle
        outState.putInt(ACTIVITY_STATE_LOCATION_STATE, mNativeButton.getState());
        outState.putBoolean(ACTIVITY_STATE_LOCATOR_ENABLED, mEnabled);
        // The glide id is saved only while a monitor exists; see the restore rule in
        // onActivityCreate.
        if (mMotionListener != null) {
            outState.putLong(ACTIVITY_STATE_LOCATION_BUTTON_GLIDE_ID,
                    mMotionListener.getGlideId());
        }
    }

    /**
     * The listener reacts only when the changed glide belongs to the current monitor, so an old
     * monitor cannot reset the state. Completion needs no action.
     */
    private GlideMonitor createGlideMonitor(long glideId) {
        return new GlideMonitor(glideId, mMapControl, false, new GlideMonitor.GlideListener() {
            @Override
            public void onGlideChanged(GlideMonitor glideMonitor) {
                if (mMotionListener == glideMonitor) {
                    setState(STATE_INACTIVE);
                    mMotionListener = null;
                }
            }

            public void onGlideCompleted(GlideMonitor glideMonitor) {
            }
        });
    }

    /**
     * Register the map camera listener
     */
    private void registerCameraListener() {
        // Registers at most once. If the camera is still null, the flag stays false so that a
        // later call, such as from onMapLoadEnd, can try again.
        if (!mCameraListenerRegistered) {
            MapCamera camera = mMapControl.getCamera();
            if (camera != null) {
                camera.addListener(mCameraListener);
                mCameraListenerRegistered = true;
            }
        }
    }

    /**
     * Unregister the map camera listener
     */
    private void unregisterCameraListener() {
        // Keeps the flag set while the camera is null, so the listener can still be removed later.
        if (mCameraListenerRegistered) {
            MapCamera camera = mMapControl.getCamera();
            if (camera != null) {
                camera.removeListener(mCameraListener);
                mCameraListenerRegistered = false;
            }
        }
    }

    @Override
    public void setLocatorEnabled(final boolean enabled) {
        MapsLog.debug(TAG, "set locator enabled flag to " + enabled);
        if (mEnabled != enabled) {
            mEnabled = enabled;
            mMapControl.queueTask(new Runnable() {
                @Override
                public void run() {
                    final long nativeLocator = getNativeLocator();
                    if (nativeLocator != 0) {
                        if (enabled && mCurrentLocation != null) {
                            setLocation(nativeLocator, mCurrentLocation.x, mCurrentLocation.y,
                                    mCurrentLocation.radius, false, mCurrentLocation.isInaccurate());
                        }
                        setVisible(nativeLocator, enabled && mGeoLocation.isCurrentLocationEnabled());
                    }
                }
            });
        }
    }

    @Override
    public long startGlide(GlideProvider.InterruptHandler interruptHandler) {
        mGlide.setInterruptHandler(interruptHandler);
        final MapCamera camera = mMapControl.getCamera();
        if (camera.getGlide() != mGlide)
        {
            mGlideId = camera.setCustomGlide(mGlide);
        }
        return mGlideId;
    }

    @Override
    public void cancelGlide() {
        MapCamera camera = mMapControl.getCamera();
        if (camera.getGlide() == mGlide) {
            camera.cancelGlide();
        }
        mGlideId = -1;
    }

    /* JNI methods */
    @ThreadRestricted("Renderer")
    private native void setLocation(long nativeObject, double x, double y, float radius, boolean animate, boolean isInaccurateLocation);

    @ThreadRestricted("Renderer")
    private native void destroyPeer(long nativeObject);

    @ThreadRestricted("Renderer")
    private native void setVisible(long nativeObject, boolean visible);

    @ThreadSafe
    private native long initPeer(long locationPin, long inaccurateLocationPin, long discOverlay);

    /**
     * x and y are EPSG:3857 world coordinates. radius is the accuracy in meters divided by the map
     * scale factor; for example, 20 m with a scale factor of 4 gives a radius of 5.
     */
    private class LocationWrapper {
        final double x;
        final double y;
        final float radius;
        final Location location;

        LocationWrapper(Location location) {
            MapDescriptor mapDescriptor = mMapControl.getMapDescriptor();

            double[] mercatorProjection = mProjector
                    .latLonTo3857World(location.getLatitude(), location
                            .getLongitude());
            float scaledRadius = location.getAccuracy() / mapDescriptor.getScaleFactor();

            x = mercatorProjection[0];
            y = mercatorProjection[1];
            radius = scaledRadius;
            this.location = location;
        }

        boolean sameLocation(LocationWrapper other) {
            // Exact double equality, so any change in the projected coordinates counts as a new
            // location.
            return x == other.x && y == other.y;
        }

        long getAge() {
            // Wall-clock time minus the fix timestamp, so the age keeps growing for as long as the
            // same fix is kept.
            return System.currentTimeMillis() - location.getTime();
        }

        boolean isInaccurate() {
            // Either condition is enough; for example, with a 50 m threshold a fix with 80 m
            // accuracy is inaccurate however fresh it is.
            return getAge() > mInaccurateThresholdMillis ||
                    (location.getAccuracy() > mInaccurateThresholdMeters);

        }
    }

    /**
     * Internal glide used to track the pin.
     */
    private final class FollowMeGlide implements Glide {
        /**
         * Camera x/y as the glide steps it; mVelocity holds the step per frame.
         */
        private final double[] mCurrentPosition = new double[2];
        private final double[] mVelocity = new double[2];

        /**
         * Altitude is clamped to [40, 200] while following.
         */
        private static final double MIN_Z = 40;
        private static final double MAX_Z = 200.0;
        private static final int GLIDE_FRAME_COUNT = 60;

        private GlideProvider.InterruptHandler mInterruptHandler;
        private LocationWrapper mGoalLocation;
        private LocationWrapper mNewLocation;
        private double mZPos;
        private int mFrame;

        private void setPosition(LocationWrapper newLocation) {
            mNewLocation = newLocation;
        }

        private void setInterruptHandler(GlideProvider.InterruptHandler interruptHandler) {
            mInterruptHandler = interruptHandler;
        }

        /**
         * Starts from the outer class's current fix, with no goal yet, so the first update
         * computes a zero velocity. The camera is forced to zero pitch and zero roll.
         */
        @Override
        public void start(MapCamera camera) {
            mFrame = 0;

            mNewLocation = mCurrentLocation;
            mGoalLocation = null;
            mCurrentPosition[0] = mNewLocation.x;
            mCurrentPosition[1] = mNewLocation.y;

            /*
             * We don't want to deal with relocating in odd camera angles, so
             * let's force the camera to be orthographic.
             */
            double zPos = camera.getPosition().z;
            final double oldPitch = camera.getPitchClassical();
            if (0 != oldPitch) {
                camera.setPitchClassical(0);
                // Keeps the distance along the old view line as the new altitude; for example, z =
                // 50 at a pitch of π/3 becomes 100, which lies within [40, 200].
                zPos /= Math.cos(oldPitch);
            }
            final double roll = camera.getRoll();
            if (0 != roll) {
                camera.setRoll(0);
            }
            mZPos = Math.min(MAX_Z, Math.max(MIN_Z, zPos));
        }

        @Override
        public boolean update(MapCamera camera) {
            // Each new goal sets the velocity to the remaining distance divided by 60 and restarts
            // the frame count; for example, 120 units east gives 2 per frame and arrives after 60
            // frames.
            if (mGoalLocation != mNewLocation) {
                // Amount of translation to achieve in each frame.
                mVelocity[0] = (mNewLocation.x - mCurrentPosition[0]) / GLIDE_FRAME_COUNT;
                mVelocity[1] = (mNewLocation.y - mCurrentPosition[1]) / GLIDE_FRAME_COUNT;
                mGoalLocation = mNewLocation;
                // Reset the frame count (to make it easier to have finite
                // precision).
                mFrame = 0;
            } else if (mFrame >= GLIDE_FRAME_COUNT) {
                // Goal reached; nothing left to move.
                return false;
            }

            ++mFrame;
            // Advance map location linearly.
            mCurrentPosition[0] += mVelocity[0];
            mCurrentPosition[1] += mVelocity[1];
            camera.setPosition(mCurrentPosition[0], mCurrentPosition[1], mZPos);
            // Moves the native pin in step with the camera, without animation.
            moveLocator(mCurrentPosition[0], mCurrentPosition[1], false);
            return false;
        }

        @Override
        public void finish(MapCamera camera) {
        }

        @Override
        public void translate(double dx, double dy) {

        }

        @Override
        public boolean isInterruptible() {
            // With no interrupt handler the glide can always be interrupted.
            return (null != mInterruptHandler) ? mInterruptHandler.isInterruptible() : true;
        }

        @Override
        public void interrupt(MapCamera camera) {
            // Delegates to the outer cancelGlide, which also resets mGlideId to -1.
            cancelGlide();
        }

        @Override
        public void usePrefetching(boolean prefetch) {
        }

        @Override
        public boolean isPrefetching() {
            return false;
        }

        @Override
        public boolean ignoresHT() {
            return false;
        }
    }

    /**
     * Registered only while the button is waiting. Tilts, rolls, gestures, glide starts and
     * non-automated moves outside a glide each post the cancel runnable to the handler rather than
     * running it here.
     */
    private MapCameraListener mCameraListener = new MapCameraListener() {

        @Override
        public void onCameraTilted(MapCamera camera, double deltaAngle) {
            mHandler.post(mCancelWaitingRunnable);
        }

        @Override
        public void onCameraMoved(MapCamera camera, Vector3d deltaPan, boolean automated) {
            // Automated moves and glide movement do not cancel the wait; only user-driven moves
            // do.
            if (automated || camera.isGliding()) {
                // only user-driven moves cancel the waiting state
                return;
            }

            mHandler.post(mCancelWaitingRunnable);
        }

        @Override
        public void onCameraRolled(MapCamera camera, double deltaAngle) {
            mHandler.post(mCancelWaitingRunnable);
        }

        @Override
        public void onCameraGlideStarted(MapCamera camera, Glide glide) {
            mHandler.post(mCancelWaitingRunnable);
        }

        @Override
        public void onCameraGlideFinished(MapCamera camera, Glide glide) {
        }

        @Override
        public void onCameraGlideCanceled(MapCamera camera, Glide glide, long glideId) {
        }

        @Override
        public void onCameraStartedEvent(MapCamera camera, Gesture.MotionType motionType,
                                         Vector3d deltaInPixels) {
            mHandler.post(mCancelWaitingRunnable);
        }

        @Override
        public void onCameraEndedEvent(MapCamera camera, Gesture.MotionType motionType,
                                       Vector3d deltaInPixels) {
        }
    };

    /**
     * Listener to begin the movement operation upon a map load completion
     */
    private class LocatorMapLoadListener implements MapControl.MapLoadListener {
        @Override
        public void onMapLoadStart(MapControl mapControl, boolean firstLoad) {
        }

        @Override
        public void onMapLoadEnd(MapControl mapControl, boolean firstLoad) {
            // A pending wait that already has a fix starts its glide now that the map is loaded.
            // Without a fix it retries the listener registration, which fails if the camera was
            // null when waiting began.
            if (mNativeButton.getState() == LocatorNative.STATE_WAITING) {
                if (mCurrentLocation != null) {
                    doGlideToCurrentLocation();
                } else {
                    registerCameraListener();
                }
            }
        }

        @Override
        public void onMapUnload(MapControl mapControl) {
        }
    }
}
