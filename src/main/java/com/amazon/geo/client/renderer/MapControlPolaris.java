package com.amazon.geo.client.renderer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.UIRegistrar;
import com.amazon.client.framework.acf.VersionInfo;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentHandler;
import com.amazon.client.framework.acf.activity.ActivityComponentInner;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.client.framework.mvcp.controller.RootController;
import com.amazon.client.framework.mvcp.controller.StatefulAttributeHelper;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.SessionMetricsManager;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.annotations.GuardedBy;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.log.KPILogger;
import com.amazon.geo.client.maps.network.NetworkInspector;
import com.amazon.geo.client.maps.realtime.TrafficListener;
import com.amazon.geo.client.maps.realtime.TrafficService;
import com.amazon.geo.client.maps.search.transformer.RFC5870;
import com.amazon.geo.client.maps.util.FileUtils;
import com.amazon.geo.client.maps.util.IOUtils;
import com.amazon.geo.client.maps.util.LocaleOverride;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.versions.Tileset;
import com.amazon.geo.client.maps.versions.VersioningComponent;
import com.amazon.geo.client.renderer.bootstrap.MapDescriptor;
import com.amazon.geo.client.renderer.bootstrap.MultisampleConfigChooser;
import com.amazon.geo.client.renderer.egl.GLSurfaceView;
import com.amazon.geo.client.renderer.interactivity.CompassView;
import com.amazon.geo.client.renderer.interactivity.Pick;
import com.amazon.geo.client.renderer.interactivity.ScreenOverlayView;
import com.amazon.geo.client.renderer.interactivity.effects.DesaturationController;
import com.amazon.geo.client.renderer.interactivity.effects.EffectTracerController;
import com.amazon.geo.client.renderer.interactivity.overlays.OverlayLayer;
import com.amazon.geo.client.renderer.labeling.LabelLayer;
import com.amazon.geo.client.renderer.location.GeoLocation;
import com.amazon.geo.client.renderer.math.BoundingBox;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.model.Model;
import com.amazon.geo.client.renderer.motion.Glide;
import com.amazon.geo.client.renderer.prefetch.MapPrefetcher;
import com.amazon.geo.client.renderer.touch.Gesture;
import com.amazon.geo.client.renderer.touch.TapDelegate;
import com.amazon.geo.client.renderer.touch.TapDelegateBase;
import com.amazon.geo.client.renderer.util.JSONUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import lombok.SneakyThrows;

/**
 * Top-level controller of our map rendering code and the native window that contains it.
 * <p>
 * 
 * The rendering work is delegated to the native code through a {@link NativeSystemBridge}.
 */
class MapControlPolaris extends ActivityComponentInner implements MapControl, MapControlInternal,
        MapRendererQueue {
    private static final boolean DEBUG = true;
    public static final String DATA_PARENT_DIR = "locale";
    public static final int RENDER_MODE = 0;

    private final ActivityComponentHandler mHandler;
    private static final int PERF_BUDGET_LOG_ACTIVATION_BOX_SIZE = 100;

    private final int MAP_UNLOAD_MESSAGEID;
    private final int MAP_SURFACE_CHANGED_MESSAGEID;
    private final int MAP_OPTIONS_CHANGED_MESSAGEID;

    private final NativeSystemBridge mNativeBridge;
    private final MapRenderer mRenderer;
    private final EffectTracerController mEffectTracerController;
    private final ConnectivityBroadcastReceiver mConnectivityReceiver;
    private final TrafficLegendController mTrafficLegendController;
	
    private ScreenOverlayView mTrafficLegendView;
    private volatile GLSurfaceView mMapView;
    private FocalRegionLayout mFocalRegion;
    private CompassView mCompassView;
    private StatefulAttributeHelper mStatefulAttributes;
	
    private final OnTouchForwarder mTouchForwarder;
    private final TapDelegateForwarder mTapDelegateForwarder;
    private final SessionMetricsManager mMetricsManager;

    private final List<MapSurfaceListener> mMapSurfaceListeners;
    private final List<MapLoadListener> mMapLoadListeners;
    private final UIRegistrar<MapControlOptionsListener> mMapOptionListeners;

    private final boolean mRespondToTouch;
    private volatile boolean mMapIsLoaded;

    /**
     * True once this map control has been attached to the native bridge. Only accessed on the
     * renderer thread.
     */
    @ThreadRestricted("Renderer")
    private boolean mMapControlIsAttached;

    /**
     * Whether we are currently destroying the activity.
     */
    private volatile boolean mDestroyed;

    private AtomicReference<MapDescriptorDataContainer> mMapDescriptorContainer = new AtomicReference<MapDescriptorDataContainer>();

    /**
     * Callbacks from the map renderer.
     */
    private final MapRendererCallbacks mMapRendererListener = new MapRendererCallbacks() {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Attach happens only once. A surface recreated while still attached does not attach
            // to the bridge again.
            if (!mMapControlIsAttached) {
                attachToBridge(gl);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            MapsLog.debug(TAG, true, "onSurfaceChanged", "width", width, "height", height);

            // The focal region has to be recalculated when the surface changes.
            if (mFocalRegion != null) {
                mFocalRegion.forceResetFocalRegion();
            }

            // Surface listeners are notified through the handler, so they run on the handler's
            // thread and not on the renderer thread.
            mHandler.sendEmptyMessage(MAP_SURFACE_CHANGED_MESSAGEID);
        }

        @Override
        public void onVersionChangeSignalled() {
            checkTileVersionChange();
        }
    };

    /**
     * Low level detached / attached surface callbacks from SurfaceFlinger
     */
    private final SurfaceHolder.Callback mSurfaceObserver = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            MapsLog.debug(TAG, String.format("onMapLoadStart [%s]", getActivityContext().toString()));
            // Listeners are told this is the first load when no load has completed yet, or when an
            // unload has reset mMapIsLoaded.
            boolean firstTime = !mMapIsLoaded;
            for (MapLoadListener l : mMapLoadListeners) {
                l.onMapLoadStart(MapControlPolaris.this, firstTime);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    /**
     * Camera callbacks which request that the dirty frame is set so that the image is updated
     * during user interactions.
     */
    private MapCameraListener mDirtyFrameCameraListener = new MapCameraListener() {
        @Override
        public void onCameraStartedEvent(MapCamera camera, Gesture.MotionType type, Vector3d centerStart) {
            // Do nothing. Actual movements are tracked below.
        }

        @Override
        public void onCameraEndedEvent(MapCamera camera, Gesture.MotionType type, Vector3d centerEnd) {
        }

        @Override
        public void onCameraMoved(MapCamera camera, Vector3d delta, boolean firstPerson) {
            // Every camera movement requests a frame so the image follows user interaction.
            mMapView.requestRender();
        }

        @Override
        public void onCameraTilted(MapCamera camera, double delta) {
            mMapView.requestRender();
        }

        @Override
        public void onCameraRolled(MapCamera camera, double delta) {
            mMapView.requestRender();
        }

        @Override
        public void onCameraGlideStarted(MapCamera camera, Glide glide) {
            mMapView.requestRender();
        }

        @Override
        public void onCameraGlideFinished(MapCamera camera, Glide glide) {
        }

        @Override
        public void onCameraGlideCanceled(MapCamera camera, Glide glide, long finishReason) {
        }
    };

    private Intent mProcessedIntent = null;

    /** Lock for protecting access to mSatelliteHybridEnabled and mSatelliteHybridAvailable. */
    private final Object mSatelliteHybridLock = new Object();

    // metric names
    private static final String SATELLITE_MODE_METRIC_NAME = "SatelliteHybridTime";

    private static final String PREF_SATELLITE_HYBRID_ENABLED = "MapControl_SatelliteHybridEnabled";

    /**
     * Whether or not the map is currently set to display a Hybrid view that is
     * primarily satellite data.
     */
    @GuardedBy("mSatelliteHybridLock")
    private boolean mSatelliteHybridEnabled;

    /**
     * Whether or not Satellite Hybrid mode may currently be displayed.
     */
    @GuardedBy("mSatelliteHybridLock")
    private boolean mSatelliteHybridAvailable;

    /**
     * Whether or not this map client is capable of displaying a Hybrid view that is primarily
     * satellite data.
     */
    private final boolean mSatelliteHybridCapable;

    private static final int ZERO_ROLL_GLIDE_ROTATION = 200;

    /** Enables the effect tracer if true. */
    private static final boolean TRACER_EFFECTS_ENABLED = false;

    /** Path of the optional map override headers on Android. */
    private static final String EDITOR_MAP_OVERRIDE_HEADERS_PATH = "editor/world_headers.json";

    /** Scheme of intents that carry an initial camera location. */
    private static final String LOCATION_INTENT_SCHEME = "location";

    /**
     * Constructs a controller for a native-controlled window
     * 
     * @param outerContext the component whose activity context is used
     * @param respondToTouch whether the map responds to touch input
     */
    MapControlPolaris(ActivityComponent outerContext, boolean respondToTouch) {
        super(outerContext.getActivityContext());

        Activity activity = Required.from(getActivityContext(), Activity.class);

        mHandler = ActivityComponentHandler.from(this);
        // Message ids are taken from the shared handler so that they do not collide with other
        // components' messages. They must be assigned before the callback below can compare
        // against them.
        MAP_UNLOAD_MESSAGEID = mHandler.getNextMessageId();
        MAP_SURFACE_CHANGED_MESSAGEID = mHandler.getNextMessageId();
        MAP_OPTIONS_CHANGED_MESSAGEID = mHandler.getNextMessageId();

        mHandler.addMessageHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (MAP_UNLOAD_MESSAGEID == msg.what) {
                    MapsLog.debug(TAG, String.format("onMapUnload [%s]", getActivityContext()
                            .toString()));
                    mMapIsLoaded = false;

                    for (MapLoadListener l : mMapLoadListeners) {
                        l.onMapUnload(MapControlPolaris.this);
                    }
                } else if (MAP_SURFACE_CHANGED_MESSAGEID == msg.what) {
                    for (MapSurfaceListener listener : mMapSurfaceListeners) {
                        listener.onMapSurfaceChanged(MapControlPolaris.this);
                    }
                } else if (MAP_OPTIONS_CHANGED_MESSAGEID == msg.what) {
                    for (MapControlOptionsListener listener : mMapOptionListeners) {
                        listener.onOptionsChanged(MapControlPolaris.this);
                    }
                }

                // Returns false so the message is reported as not consumed.
                return false;
            }
        });

        // Copy-on-write lists let listeners be added or removed while the handler or surface
        // callbacks are iterating them.
        mMapSurfaceListeners = new CopyOnWriteArrayList<MapSurfaceListener>();
        mMapLoadListeners = new CopyOnWriteArrayList<MapLoadListener>();
        mMapOptionListeners = new UIRegistrar<MapControlOptionsListener>();
        mTouchForwarder = new OnTouchForwarder();
        mTrafficLegendController = new TrafficLegendController();
        mRespondToTouch = respondToTouch;
        mMapIsLoaded = false;
        mMapControlIsAttached = false;

        MapsResources res = Required.from(this, MapsResources.class);
                    
        // The container stays null until this call, so it has to run before areNewDirectories()
        // and before any getter below reads the descriptor or paths.
        resetMapDescriptorUsingVersioning();
        
        // runOnUiThread runs the task at once when the caller is already on the UI thread, so the
        // old directories are deleted during construction in that case.
        if (mMapDescriptorContainer.get().areNewDirectories()) {
            //Clear old data from upgrades to disk, and 
            //clear old data from previous tile set from cache and disk.
            activity.runOnUiThread(new DeleteAllButDirectoryTask(buildRootDirectoryPath(getApplicationContext()
                    .getFilesDir().getAbsoluteFile().toString()), mMapDescriptorContainer.get().getDataPath()));

            activity.runOnUiThread(new DeleteAllButDirectoryTask(buildRootDirectoryPath(getApplicationContext()
                    .getCacheDir().getAbsoluteFile().toString()), mMapDescriptorContainer.get().getCachePath()));
        }

        mNativeBridge = Required.from(this, NativeSystemBridge.class);

        // Create the renderer we will use to render this map
        mRenderer = new MapRenderer(mMapRendererListener, mNativeBridge, res);

        Context context = getApplicationContext();

        mEffectTracerController = new EffectTracerController(this);

        mConnectivityReceiver = new ConnectivityBroadcastReceiver(new NetworkInspector(context));

        mTapDelegateForwarder = new TapDelegateForwarder();
        addTapDelegate(new MapControlTapDelegate_Chrome(), TapDelegateLayer.CHROME);
        addTapDelegate(new MapControlTapDelegate_Map(), TapDelegateLayer.MAP);

        // The metrics manager is optional. The timer helpers do nothing when it is absent.
        mMetricsManager = Optional.from(getActivityContext(), SessionMetricsManager.class);
        // Setup Satellite hybrid mode state.
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        mSatelliteHybridCapable = res.getBoolean(R.string.satellite_hybrid_mode_available);
        // Availability starts true. The stateful rules may turn it off once they are applied.
        mSatelliteHybridAvailable = true;
        if (mSatelliteHybridCapable) {
            // The saved choice is honoured only on capable clients. Otherwise the mode stays off.
            mSatelliteHybridEnabled = preferences.getBoolean(PREF_SATELLITE_HYBRID_ENABLED,
                    false);
        } else {
            mSatelliteHybridEnabled = false;
        }
    }

    @ThreadRestricted("UI")
    private void resetMapDescriptorUsingVersioning() {
        Context context = getApplicationContext();

        VersioningComponent versioningComponent = Required.from(getActivityContext(),
                VersioningComponent.class);

        MapsResources mapsRes = Required.from(getActivityContext(), MapsResources.class);
        Activity activity = Required.from(getActivityContext(), Activity.class);

        MapDescriptorDataContainer newMapDescriptorDataContainer =
                new MapDescriptorDataContainer(activity, setupMapDescriptor(context, mapsRes,
                        versioningComponent),
                        context);

        MapsLog.info(TAG, "Versioning: Resetting Map descriptor. ",
                "CurrentMapDescriptorContainer",
                mMapDescriptorContainer.get(), "newMapDescriptorContainer",
                newMapDescriptorDataContainer);

        // The descriptor and its paths are swapped as one object, so a reader on another thread
        // sees either the old or the new set, never a mix.
        mMapDescriptorContainer.set(newMapDescriptorDataContainer);
        TrafficService ts = Optional.from(getActivityContext(), TrafficService.class);
        if (ts != null) {
            ts.setDoesTilesetSupportTrafficDisplay(newMapDescriptorDataContainer.getMapDescriptor().isLiveTrafficEnabled());
        }
    }

    /**
     * Resets the map descriptor from the latest recommended version on the UI thread, then
     * signals the renderer so that it switches the map to the new tileset if it changed.
     */
    @Override
    @ThreadRestricted("UI")
    public void signalVersionManifestRefreshed() {
        resetMapDescriptorUsingVersioning();
        mRenderer.signalVersionChange();
    }

    /**
     * Adds a listener to be notified when the map is loaded or unloaded.
     */
    @Override
    public void addMapLoadListener(MapLoadListener listener) {
        mMapLoadListeners.add(listener);
    }

    /**
     * Removes a listener previously added with {@link #addMapLoadListener(MapLoadListener)}
     */
    @Override
    public void removeMapLoadListener(MapLoadListener listener) {
        mMapLoadListeners.remove(listener);
    }

    /**
     * Adds a listener for changes in certain map options/settings that affect how the rendered map
     * appears.
     */
    @Override
    public void addMapOptionsListener(MapControlOptionsListener listener) {
        mMapOptionListeners.add(listener);
    }

    /**
     * Removes a listener previously registered {@link #addMapOptionsListener(MapControlOptionsListener)}
     */
    @Override
    public void removeMapOptionsListener(MapControlOptionsListener listener) {
        mMapOptionListeners.remove(listener);
    }

    /**
     * Returns true if the native-controlled window is attached, which means
     * we can do useful things like rendering.
     */
    @Override
    public boolean isMapAttached() {
        return mNativeBridge.isMapControlAttached();
    }

    @Override
    public void forceVisibilityRefresh() {
        mNativeBridge.forceVisibilityRefresh();
    }
    
    @Override
    public void requestRender() {
        mMapView.requestRender();
    }

    @Override
    public void setRenderingEnabled(boolean enabled) {
        if (enabled) {
            mMapView.setRenderMode(0);
            // Requests a frame right away so the view updates as soon as rendering resumes.
            mMapView.requestRender();
        } else {
            mMapView.setRenderMode(2);
        }
    }

    /**
     * Adds a listener to receive on-screen taps and (some) clicks. We can add several of
     * these listeners to a single MapControl.
     */
    @Override
    public void addTapDelegate(TapDelegate listener, TapDelegateLayer layer) {
        mTapDelegateForwarder.addTapDelegate(listener, layer);
    }

    @Override
    public void removeTapDelegate(TapDelegate listener) {
        mTapDelegateForwarder.removeTapDelegate(listener);
    }

    @Override
    public void addTouchListener(View.OnTouchListener listener) {
        mTouchForwarder.addSecondaryListener(listener);
    }

    @Override
    public void removeTouchListener(View.OnTouchListener listener) {
        mTouchForwarder.removeSecondaryListener(listener);
    }

    /**
     * @return the MapDescriptor for the tileset currently being displayed.
     */
    @Override
    public MapDescriptor getMapDescriptor() {
        return mMapDescriptorContainer.get().getMapDescriptor();
    }

    /**
     * Gets a reference to the camera for the given context.
     */
    @Override
    public MapCamera getCamera() {
        return mNativeBridge.getCamera();
    }

    /**
     * Gets a reference to the pick system for the given context.
     */
    @Override
    public Pick getPick() {
        return mNativeBridge.getPick();
    }

    /**
     * Gets a reference to the overlay layer for the given context.
     */
    @Override
    public OverlayLayer getOverlayLayer() {
        return mNativeBridge.getOverlayLayer();
    }

    /**
     * Adds a screen overlay that will be added on the next frame. May not be added immediately
     * and is not guaranteed to be added in the order called. Should be called on the UI thread.
     * @param s an initialized screen overlay.
     */
    @Override
    public void addScreenOverlay(final ScreenOverlay s) {
        s.initPeer();
        // The peer is captured so the queued native task does not depend on the overlay object. A
        // zero peer means there is nothing to add.
        final long peer = s.getNativePeer();
        if (peer != 0) {
            queueTask(new Runnable() {
                @Override
                public void run() {
                    MapsLog.debug(TAG, "Adding screen overlay");
                    mNativeBridge.addScreenOverlay(peer);
                }
            });
        }
    }

    /**
     * Removes a previously added screen overlay. May not be removed immediately and is not
     * guaranteed to be removed in the order called. Should be called on the UI thread.
     * @param s a initialized screen overlay.
     */
    @Override
    public void removeScreenOverlay(final ScreenOverlay s) {
        // The handle is read before releasePeer, so the queued task can still remove the native
        // overlay.
        final long peer = s.getNativePeer();
        s.releasePeer();

        if (peer != 0) {
            queueTask(new Runnable() {
                @Override
                public void run() {
                    MapsLog.debug(TAG, "Removing screen overlay");
                    mNativeBridge.removeScreenOverlay(peer);
                }
            });
        }
    }

    /**
     * Control the visibility of the compass.
     * 
     * @param visible, control the visibility of the compass. set true if you want to make the
     *            compass visible, false to hide it.
     */
    @Override
    public void setCompassVisibility(boolean visible) {
        if (mCompassView != null) {
            mCompassView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Allows or stops the Map from ever showing legends.
     */
    @Override
    public void setAllowLegends(boolean allowLegends) {
        mTrafficLegendController.setCanShowView(allowLegends);
    }

    /**
     * Controls the visibility of the data attribution text.
     * 
     * @param visible, Control the visibility of the AttributionDataText. set true if you want to
     *            make it visible, false to hide it.
     */
    @Override
    public void setDataAttributionVisibility(boolean visible) {
        mNativeBridge.setDataAttributionVisibility(visible);
    }

    @Override
    public int getWidth() {
        return mMapView.getWidth();
    }

    @Override
    public int getHeight() {
        return mMapView.getHeight();
    }

    /**
     * @return statistics about the map renderer
     */
    @Override
    public MapRendererStatistics getMapRendererStatistics() {
        return mRenderer;
    }

    /**
     * @return whether this map is currently loaded.
     */
    @Override
    public boolean isMapLoaded() {
        return mMapIsLoaded;
    }

    @Override
    public void togglePerfBudgetLogging() {
        mNativeBridge.togglePerformanceBudgetLogging();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSatelliteHybridEnabled() {
        /*
         * Unlike other getter methods we need to sync access here because the hybrid
         * mode can be changed from other threads.
         */
        synchronized (mSatelliteHybridLock) {
            return mSatelliteHybridEnabled;
        }
    }

    @Override
    public boolean isSatelliteHybridAvailable() {
        synchronized (mSatelliteHybridLock) {
            return mSatelliteHybridAvailable;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean setSatelliteHybridEnabled(boolean enabled) {
        boolean success = false;
        // A client without the capability never changes the mode and always returns false.
        if (mSatelliteHybridCapable) {
            synchronized (mSatelliteHybridLock) {
                // if satellite hybrid isn't available, don't set it to
                // visible
                if (mSatelliteHybridAvailable) {
                    success = mNativeBridge.setSatelliteHybridVisible(enabled);
                } else {
                    success = true;
                }

                if (success) {
                    mSatelliteHybridEnabled = enabled;
                    // Options listeners are notified through the handler, so they run outside this
                    // lock.
                    mHandler.sendEmptyMessage(MAP_OPTIONS_CHANGED_MESSAGEID);

                    // The metric timer runs only while hybrid mode is enabled. Resume and pause
                    // restart and stop it.
                    if (mSatelliteHybridEnabled) {
                        startTimer(SATELLITE_MODE_METRIC_NAME);
                    } else {
                        stopTimer(SATELLITE_MODE_METRIC_NAME);
                    }

                    SharedPreferences preferences = Required.from(getActivityContext(), Activity.class)
                            .getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(PREF_SATELLITE_HYBRID_ENABLED, enabled);
                    editor.apply();
                }
            }
        }
        return success;
    }

    /* {@inheritDoc} */
    @Override
    public void setLowerBuildingsEnabled(boolean enabled) {
        mNativeBridge.setLowerBuildingsEnabled(enabled);
    }

    /* {@inheritDoc} */
	@Override
    public void setTBTLabelColorsEnabled(boolean enabled) {
        mNativeBridge.setTBTLabelColorReplaceEnabled(enabled);
    }

    /* {@inheritDoc} */
    @Override
    public void setMapDesaturation (boolean desaturate, DesaturationController.DesaturationGroup group) {
        mNativeBridge.setMapDesaturation (desaturate, group);
    }

    /** {@inheritDoc} */
    @Override
    public boolean toggleSatelliteHybridEnabled() {
        boolean ret = false;
        if (mSatelliteHybridCapable) {
            synchronized (mSatelliteHybridLock) {
                // The nested synchronized on the same lock is allowed because Java monitors are
                // reentrant. The returned value is the new state, or the old one if native refused
                // the change.
                setSatelliteHybridEnabled(!mSatelliteHybridEnabled);
                ret = mSatelliteHybridEnabled;
            }
        }
        return ret;
    }

    @Override
    public String getViewportString() {
        String viewportURI = null;
        final MapCamera camera = getCamera();

        // With no camera yet the viewport string is null.
        if (camera != null) {
            final BoundingBox viewport = camera.getViewportBounds();
            viewportURI = RFC5870.asUri(mNativeBridge.getProjector(), viewport);
        }

        return viewportURI;
    }

    /* {@inheritDoc} */
    @Override
    public String getDataPath() {
        return mMapDescriptorContainer.get().getDataPath();
    }


    /* {@inheritDoc} */
    @Override
    public String getCachePath() {
       return mMapDescriptorContainer.get().getCachePath();
    }

    /**
     * Must be called as soon as we are attached to an Activity
     * 
     * @param icicle ... the Bundle, if any
     */
    @Override
    public void onActivityCreate(Bundle icicle) {
        mDestroyed = false;
        final Activity act = Required.from(getActivityContext(), Activity.class);
        mNativeBridge.attachContext(getActivityContext());
        final GLSurfaceView mapView =
                MissingViewException.findViewByIdOrThrow(act, R.id.map3dView, GLSurfaceView.class);
        mapView.setSurfaceHolderObserver(mSurfaceObserver);

        mFocalRegion =
                MissingViewException.findViewByIdOrThrow(act, R.id.focalRegionLayout,
                        FocalRegionLayout.class);
        mFocalRegion.setHandler(mHandler);
        mFocalRegion.setListener(new FocalRegionLayout.FocalRegionChangeListener() {
            @Override
            public void onFocalRegionChanged(Rect focalRegion) {
                MapCamera camera = mNativeBridge.getCamera();
                if (camera != null) {
                    camera.onFocalRegionChanged(focalRegion);
                }
            }
        });

        mCompassView = (CompassView) mFocalRegion.findViewById(R.id.compassOverlay);
        if (mCompassView != null) {
            mCompassView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Accessibility.announceForAccessibility(mCompassView,
                        mCompassView.getResources().getString(R.string.compass_announcement));
                    // Tapping the compass glides the camera back to zero roll.
                    getCamera().glideToRoll(0.0F, ZERO_ROLL_GLIDE_ROTATION);
                    mCompassView.clearFocus();
                }
            });
        }
        mTrafficLegendView = (ScreenOverlayView)mFocalRegion.findViewById(R.id.trafficLegendOverlay);
        TrafficService ts = Optional.from(getActivityContext(), TrafficService.class);
        if(ts != null) {
            ts.addTrafficListener(mTrafficLegendController);
            // The legend starts in step with the current traffic state. Later changes arrive
            // through the listener.
            mTrafficLegendController.setLegendVisibility(ts.isTrafficDisplayed());
        }

        RootController controller = Optional.from(getActivityContext(), RootController.class);
        if (controller != null) {
            UpdateMapTypeOnStateChangeObserver stateObserver =
                    new UpdateMapTypeOnStateChangeObserver(getApplicationContext());

            mStatefulAttributes = new StatefulAttributeHelper.StatefulAttributeHelperBuilder(controller)
                    .addEnableRule(UpdateMapTypeOnStateChangeObserver.SATELLITE_MODE_ENABLED_RULE_ID,
                            R.styleable.StatefulAttributes_MapControl, null,
                            0)
                    .addEnableRule(UpdateMapTypeOnStateChangeObserver.TRAFFIC_MODE_ENABLED_RULE_ID,
                            R.styleable.StatefulAttributes_MapControl, null,
                            1)
                    .setObserver(stateObserver)
                    .build();

            stateObserver.onApplyStateRules(mStatefulAttributes);
        } else {
            MapsLog.debug(TAG, "No RootController. Stateful map type feature is disabled.");
        }

        loadMap(mapView);
    }

    /**
     * Must be called as soon as we are started
     */
    @Override
    public void onActivityStart() {
        if (mStatefulAttributes != null) {
            mStatefulAttributes.startObserver();
        }
    }

    /**
     * Must be called as soon as we are restarted
     */
    @Override
    public void onActivityRestart() {
        // The renderer compares tileset ids, so this signal is harmless when the descriptor did
        // not change.
        mRenderer.signalVersionChange();
    }

    /**
     * Clear tile cache if the map descriptor has the flag to clear tile cache. And return a boolean stating,
     * if map data is wiped off.
     */
    private boolean clearTileCacheIfDescriptorHasFlagToClear() {

        MapDescriptorDataContainer mapDescriptorDataContainer = mMapDescriptorContainer.get();

        if (mapDescriptorDataContainer.getMapDescriptor().canClearTileCacheOnStart()) {
            boolean result = FileUtils.recursiveDelete(new File(mapDescriptorDataContainer.getDataPath()), null);

            if (!result) {
                MapsLog.error(TAG, "Failure to Delete " + mapDescriptorDataContainer.getDataPath(), "Failed");
            }
            result = FileUtils.recursiveDelete(new File(mapDescriptorDataContainer.getCachePath()), null);
            if (!result) {
                MapsLog.error(TAG, "Failure to Delete " + mapDescriptorDataContainer.getCachePath(), "Failed");
            }
            // The result reports only that the flag was set. Delete failures are logged and do not
            // change it.
            return true;
        }

        return false;
    }

    /**
     * Must be called as soon as we become the user-visible Activity
     */
    @Override
    public void onActivityResume() {
        // This will clear tile cache on re-start of the map control, if the descriptor asks for it.
        clearTileCacheIfDescriptorHasFlagToClear();

        //On resuming, we should always clear the touch event queue so that 
        //we can respond to fresh user touch events.
        mNativeBridge.clearTouchEventQueue();

        mMapView.onResume();
        MapsLog.debug(TAG, true, "Registered Connectivity receiver");
        // This registration must stay paired with the unregister in onActivityPause. Android
        // throws when unregistering a receiver that is not registered.
        getApplicationContext().registerReceiver(mConnectivityReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        if (MapCameraFileService.ENABLED) {
            processIntent();
        }

        synchronized (mSatelliteHybridLock) {
            if (mSatelliteHybridEnabled) {
                startTimer(SATELLITE_MODE_METRIC_NAME);
            }
        }
    }

    private void processIntent() {
        Activity act = Required.from(getActivityContext(), Activity.class);
        final Intent intent = act.getIntent();
        // Intent does not override equals, so this compares by reference. The same Intent instance
        // is handled only once across resumes.
        if (intent == null || intent.equals(mProcessedIntent)) { // Process each intent only once
            return;
        }
        mProcessedIntent = intent;
        final String data = intent.getDataString();
        if (data != null) {
            // The expected data is "map.camera.player:<cmd>" or "map.camera.recorder:<cmd>", where
            // cmd is "stop" or "start <path>". For example "map.camera.recorder:start
            // /sdcard/a.rec" starts recording to /sdcard/a.rec. A path containing ':' or ' ' is
            // cut at that character.
            String[] v = data.split(":");
            MapCameraFileService service;
            if ("map.camera.player".equals(v[0])) {
                service = mNativeBridge.getCameraPlayer();
            } else if ("map.camera.recorder".equals(v[0])) {
                service = mNativeBridge.getCameraRecorder();
            } else
                return; // Not recognized
            if (v.length == 1) {
                MapsLog.error(TAG, String.format("%s: missing command argument (start|stop)",
                        service.getScheme()));
            } else {
                v = v[1].split(" ");
                if ("start".equals(v[0])) {
                    if (v.length == 1) {
                        MapsLog.error(TAG, String.format("%s: missing file path argument",
                                service.getScheme()));
                    } else {
                        service.start(new File(v[1]));
                    }
                } else if ("stop".equals(v[0])) {
                    service.stop();
                } else {
                    MapsLog.error(TAG, String.format("%s: unrecognized command '%s'",
                            service.getScheme(), v[0]));
                }
            }
        }
    }

    /**
     * Must be called as soon as we leave the user-visible Activity
     */
    @Override
    public void onActivityPause() {
        MapsLog.info(TAG, "Map control pause requested...");
        mMapView.onPause();

        MapsLog.debug(TAG, true, "Unregistered Connectivity receiver");
        getApplicationContext().unregisterReceiver(mConnectivityReceiver);

        final SharedPreferences.Editor preferencesEditor = Required.from(getActivityContext(), Activity.class)
                .getPreferences(Context.MODE_PRIVATE).edit();

        final MapCamera camera = getCamera();

        if (camera != null) {
            final Vector3d position = camera.getPosition();
            if (getMapDescriptor().isCameraPositionValid( position.x, position.y, position.z,
                                                          camera.getRoll(), camera.getPitchClassical() )) {

                // The pose is stored as floats, so a restored position can differ from the saved
                // double by float rounding.
                preferencesEditor.putFloat("camera.position.x", (float)position.x);
                preferencesEditor.putFloat("camera.position.y", (float)position.y);
                preferencesEditor.putFloat("camera.position.z", (float)position.z);
                preferencesEditor.putFloat("camera.roll", (float)camera.getRoll());
                preferencesEditor.putFloat("camera.pitch", (float)camera.getPitchClassical());
                preferencesEditor.putBoolean("start.failed", false);
                preferencesEditor.apply();

                MapsLog.info(TAG, "Stored last camera position " + position);
            } else {
                MapsLog.wtf(TAG, "Camera position to be saved is invalid, not saving : [x,y,z,roll,pitch] [" +
                             position.x + "," +
                             position.y + "," +
                             position.z + "," +
                             camera.getRoll() + "," +
                             camera.getPitchClassical() + "]" );
            }
        }

        // This is true whenever the descriptor carries the clear flag, whether or not the deletes
        // succeeded. The activity is then finished after its data was wiped.
        if (clearTileCacheIfDescriptorHasFlagToClear()) {
            Activity act = Required.from(getActivityContext(), Activity.class);
            act.finish();
        }

        synchronized (mSatelliteHybridLock) {
            if (mSatelliteHybridEnabled) {
                stopTimer(SATELLITE_MODE_METRIC_NAME);
            }
        }
    }

    /**
     * Must be called as soon as we are stopped
     */
    @Override
    public void onActivityStop() {
        if (mStatefulAttributes != null) {
            mStatefulAttributes.stopObserver();
        }

        // Reset the map descriptor if the recommended tileset differs from the current one.
        if ( getMapDescriptor().getTileVersioningEnabled() ) {
            VersioningComponent versioningService =
                    Required.from(getActivityContext(), VersioningComponent.class);
            Tileset tilesetToUse = versioningService.getRecommendedTileset();
            if (!getMapDescriptor().getTileSetId().equals(tilesetToUse.getTileSetId())) {
                MapsLog.debug(TAG, true,
                        "Versioning: Version update detected. Will signal a tileset switch");
                resetMapDescriptorUsingVersioning();
            } else {
                MapsLog.debug(TAG, true, "Versioning: Version has not been updated.");
            }
        }
    }

    /**
     * Must be called as soon as we are destroyed
     */
    @Override
    public void onActivityDestroy() {
        // Set first, so that a detach callback arriving after this point does not call finish()
        // again.
        mDestroyed = true;

        if (mCompassView != null) {
            mCompassView.detachOverlay();
        }

        mNativeBridge.detachContext(getActivityContext());
        mStatefulAttributes = null;
    }

    /**
     * Queue a task to be run on the native shell thread. Useful for creating and initializing
     * resources.
     */
    @Override
    public void queueTaskForContext(final Runnable r) {
        mNativeBridge.queueTaskForContext(getActivityContext(), r);
    }

    /**
     * Tell the native shell to execute a command.
     */
    @Override
    public void sendCommandForContext(final int command, Object... args) {
        mNativeBridge.sendCommandForContext(getActivityContext(), command, args);
    }

    /**
     * Queue a task to be run on the native shell thread. Useful for creating and initializing
     * resources.
     */
    @Override
    public void queueTask(final Runnable r) {
        mNativeBridge.queueTask(r);
    }

    /**
     * Tell the native shell to execute a command.
     */
    @Override
    public void sendCommand(final int command, Object... args) {
        mNativeBridge.sendCommand(command, args);
    }

    /**
     * @return the associated GlSurfaceView
     */
    @Override
    public GLSurfaceView getMapView() {
        return mMapView;
    }

    /*
     * Callback from NativeSystemBridge to indicate that we have successfully attached our map to
     * the specified native code bridge.
     */
    @Override
    public void onMapControlAttached(NativeSystemBridge bridge, boolean firstTimeAttaching) {
        assert bridge == mNativeBridge : "Got onMapControlAttached from a bridge which was not our native bridge!?!";

        // Delegate to the bridge to load the map with the current descriptor.
        MapDescriptorDataContainer mapDescriptorContainer = mMapDescriptorContainer.get();

        mNativeBridge.loadMap(mapDescriptorContainer.getMapDescriptor(),
                                       mapDescriptorContainer.getDataPath(),
                                       mapDescriptorContainer.getCachePath(),
                                       extractInitialCameraPose(),
                                       getAppVersion());
        
        // The flag is read under the lock and applied outside it. Satellite labels are shown only
        // when the mode is both available and enabled.
        boolean satelliteHybridEnabled = false;
        synchronized (mSatelliteHybridLock) {
            satelliteHybridEnabled = mSatelliteHybridAvailable && mSatelliteHybridEnabled;
        }

        //Wire up preferences to native.
        LabelLayer.setOnlyShowSatelliteLabels(satelliteHybridEnabled);
        mNativeBridge.setSatelliteHybridVisiblePeer(satelliteHybridEnabled);

        // Finish the UI side of the attachment on the UI thread.
        mHandler.post(new OnMapAttachedToNativeSystemUIForwarder(firstTimeAttaching, mNativeBridge.getOnTouchListener()));

        // This is set after loadMap and the UI post, so onSurfaceCreated skips attachToBridge from
        // here on.
        mMapControlIsAttached = true;
        mRenderer.setMapIsReady(true);

        // Set initial radial pick policy.
        Pick p = getPick();
        p.setRadialPickingEnabled(true);
        // The detail level is a fixed constant.
        p.setRadialPickingDetail(262143); // pow(4, 9) - 1

        MapsResources res = Required.from(this, MapsResources.class);
        p.setRadialPickingRadius(res.getInteger(R.string.touch_pick_radius));

        // The camera listener is added last and removed in onMapControlDetached, so it is attached
        // only while the map is.
        getCamera().addListener(mDirtyFrameCameraListener);
    }

    /**
     * Start a metrics timer with the given name.
     */
    private void startTimer(String timerName) {
        if (mMetricsManager != null) {
            mMetricsManager.startTimer(timerName);
        }
    }

    /**
     * Stop a metrics timer.
     */
    private void stopTimer(String timerName) {
        if (mMetricsManager != null) {
            mMetricsManager.stopTimer(timerName);
        }
    }

    @ThreadRestricted("Renderer")
    private final void checkTileVersionChange() {
        MapDescriptor newDescriptor = getMapDescriptor();
        // Total resource unload and load on version change
        if (!newDescriptor.getTileSetId().equals(mNativeBridge.getNativeTileSetId())) {
            MapsLog.debug(TAG, true, "Switching to new tileset", "new tileset",
                    newDescriptor.getTileSetId());

            MapDescriptorDataContainer mapDescriptorDataContainer = mMapDescriptorContainer.get();

            mNativeBridge.switchMapVersion(mapDescriptorDataContainer.getMapDescriptor(),
                       mapDescriptorDataContainer.getDataPath(),
                       mapDescriptorDataContainer.getCachePath(),
                       getAppVersion());

            //Descriptor has been reset using latest version, clear all directories that are not the latest
            // found directory.

            final Activity activity = Required.from(getActivityContext(), Activity.class);

            //Clear files directory.
            activity.runOnUiThread(new DeleteAllButDirectoryTask(buildRootDirectoryPath(getApplicationContext().getFilesDir().getAbsoluteFile().toString()), mapDescriptorDataContainer.getDataPath()));

            //Clear cache directory.
            activity.runOnUiThread(new DeleteAllButDirectoryTask(buildRootDirectoryPath(getApplicationContext().getCacheDir().getAbsoluteFile().toString()), mapDescriptorDataContainer.getCachePath()));

            MapsLog.debug(TAG, true, "Version Switch completed!");
        }
    }

    /**
     * Extract the initial camera pose, from a location intent, the current location or the
     * last stored camera position.
     */
    private MapCameraPose extractInitialCameraPose() {
        MapDescriptor map = getMapDescriptor();
        Activity act = Required.from(getActivityContext(), Activity.class);

        SharedPreferences preferences = act.getPreferences(Context.MODE_PRIVATE);

        Vector3d vWorld = map.getCameraStart();
        double x = vWorld.x;
        double y = vWorld.y;
        double z = vWorld.z;
        float r = 0;
        float t = 0;

        Intent intent = act.getIntent();
        if (intent != null && intent.getData() != null &&
            intent.getAction().equals(Intent.ACTION_VIEW) &&
            intent.getData().getScheme().equals(LOCATION_INTENT_SCHEME)) {
            // Strips the scheme and its colon, so "location:1.5,2.5,3.0" yields "1.5,2.5,3.0".
            // Exactly three comma-separated values are required, or attachment fails with an
            // exception.
            String p = intent.getData().toString().substring(LOCATION_INTENT_SCHEME.length() + 1);
            String values[] = p.split(",");
            if (values.length != 3) {
                throw new IllegalArgumentException("Recieved invalid location intent with data ["
                        + p + "]: require an X, Y, and Z value!");
            }
            // Values are assigned one by one. If y fails to parse, x already holds the intent
            // value while y and z keep the descriptor start values.
            try {
                x = Double.parseDouble(values[0]);
                y = Double.parseDouble(values[1]);
                z = Double.parseDouble(values[2]);
            } catch (NumberFormatException e) {
                MapsLog.error(TAG, "Failed to parse received location intent "
                        + Arrays.toString(values), e);
            }
        } else {

            // The live location is validated with the descriptor's start z and zero roll and
            // pitch. It replaces only x and y.
            double[] liveLocation = getCurrentLocationIfValid(map, z, r, t);
            if (liveLocation != null) {
                x = liveLocation[0];
                y = liveLocation[1];
            }

            // The saved pose takes precedence over the live location. When nothing was saved, the
            // defaults are the current x, y and z, rounded to float, and they are validated the
            // same way.
            float pref_x =
                    preferences.getFloat("camera.position.x", (float)x);
            float pref_y =
                    preferences.getFloat("camera.position.y", (float)y);
            float pref_z =
                    preferences.getFloat("camera.position.z", (float)z);
            float pref_r =
                    preferences.getFloat("camera.roll", r);
            float pref_t =
                    preferences.getFloat("camera.pitch", t);

            // A stored pose is used only if the descriptor accepts all five values. Otherwise the
            // live or start position from above stays in place.
            if ( map.isCameraPositionValid( pref_x, pref_y, pref_z, pref_r, pref_t )) {
                x = pref_x; y = pref_y; z = pref_z;
                r = pref_r; t = pref_t;

                MapsLog.info(TAG, "Restored last camera position [x,y,z,roll,pitch] [" + x + ", " + y + ", " + z + ", " + r + "," + t + "]");
            } else {
                MapsLog.wtf(TAG, "Received invalid prior camera position, leaving default in place." +
                             " Invalid position is : [x,y,z,roll,pitch] [" +
                             pref_x + "," +
                             pref_y + "," +
                             pref_z + "," +
                             pref_r + "," +
                             pref_t + "]" );
            }
        }

        return new MapCameraPose(x, y, z, r, t);
    }

    /**
     * Returns the world coordinates of the current device location, or null if there is no
     * location or it is not a valid camera position.
     */
    private double[] getCurrentLocationIfValid(final MapDescriptor map, double z, double r,
            double t) {

        final GeoLocation geoLoc = Optional.from(getActivityContext(), GeoLocation.class);
        // A missing location service or an unknown location falls back to the other pose sources.
        if (geoLoc == null) {
            return null;
        }

        Location location = geoLoc.getMyLocation();
        if (location == null) {
            return null;
        }

        double x;
        double y;
        double[] coords = getWorldCoordinates(location);
        x = coords[0];
        y = coords[1];

        if (!map.isCameraPositionValid(x, y, z, r, t)) {
            return null;
        }

        return coords;
    }

    /**
     * Converts a location to world coordinates.
     * 
     * @return x-Y World Coordinates
     */
    private double[] getWorldCoordinates(Location loc) {
        double latInDegrees = loc.getLatitude();
        double lonInDegrees = loc.getLongitude();

        // Returns EPSG:3857 (Web Mercator) world coordinates as {x, y}.
        return mNativeBridge.getProjector().latLonTo3857World(latInDegrees, lonInDegrees);
    }

    /**
     * Callback from NativeSystemBridge to indicate that our native window has been detached.
     * 
     * @param bridge ... the MapControlBridge in use
     */
    @Override
    public void onMapControlDetached(NativeSystemBridge bridge) {
        // A detach that arrives while the activity is not being destroyed finishes the activity.
        if (!mDestroyed) { // The activity has finished the destruction itself if true
            Activity act = Required.from(getActivityContext(), Activity.class);
            act.finish();
        }

        assert bridge == mNativeBridge : "Got onMapControlDetached from a bridge that we were not attached to?";

        mRenderer.setMapIsReady(false);
        mMapControlIsAttached = false;

        // Unload listeners are notified through the handler, which also clears mMapIsLoaded there.
        mHandler.sendEmptyMessage(MAP_UNLOAD_MESSAGEID);

        MapCamera camera = getCamera();
        if (camera != null) {
            camera.removeListener(mDirtyFrameCameraListener);
        }
    }

    /**
     * Attaches this Map to the native system bridge
     */
    @ThreadRestricted("Renderer")
    private void attachToBridge(GL10 gl) {
        mNativeBridge.attachMapControl(Required.from(getActivityContext(), Activity.class), this, mRespondToTouch, gl);
    }

    /**
     * Sets up the map view and starts rendering.
     */
    @ThreadRestricted("UI")
    private void loadMap(final GLSurfaceView mapView) {
        // This timer ends when the load-end listeners have been notified on the UI thread.
        KPILogger.timerStart("LAUNCH_ON_MAP_LOAD");

        mMapView = mapView;
        mMapView.setEGLConfigChooser(new MultisampleConfigChooser(2));
        // Requests an OpenGL ES 2 context.
        mMapView.setEGLContextClientVersion(2);

        // This makes the context survive Activity.onPause() calls.
        mMapView.setPreserveEGLContextOnPause(true);

        VersionInfo versionInfo = Required.from(getActivityContext(), VersionInfo.class);
        mMapView.setRenderer(mRenderer, mNativeBridge.getEGLContextFactory(this),
                versionInfo.isDebug());
        mMapView.setRenderMode(0);
        // Make the MapView visible
        mMapView.setVisibility(View.VISIBLE);
        mMapView.requestRender();
    }

    /**
     * Lombok rethrows checked exceptions unchecked. A FileNotFoundException is wrapped explicitly,
     * and other read failures propagate as they are.
     */
    @SneakyThrows
    private static MapDescriptor setupMapDescriptor(final Context context,
            final MapsResources mapsRes, final VersioningComponent versioningComponent) {
        MapDescriptor desc;
        File externalDataDir = context.getExternalFilesDir(null);
        File editorMapOverrideHeadersFile = null;
        // getExternalFilesDir returns null when external storage is unavailable. The override file
        // is then not consulted.
        if (externalDataDir != null) {
            editorMapOverrideHeadersFile =
                    new File(externalDataDir.getAbsolutePath() + "/"
                            + EDITOR_MAP_OVERRIDE_HEADERS_PATH);
        }

        /* Load our map descriptor */
        Locale currentLocale = Locale.getDefault();
        LocaleOverride overrideController =
                Optional.from(context, LocaleOverride.class);
        if (overrideController != null) {
            currentLocale = overrideController.getLocale(currentLocale);
        }

        if (editorMapOverrideHeadersFile != null && editorMapOverrideHeadersFile.exists()) {
            MapsLog.info(TAG, "Using overriden editor-attached map headers");
            FileInputStream mapOverrideHeadersStream = null;
            try {
                mapOverrideHeadersStream = new FileInputStream(editorMapOverrideHeadersFile);
                String headersFileJSON = JSONUtils.parseJSONResource(mapOverrideHeadersStream);
                desc =
                        MapDescriptor.create(currentLocale, headersFileJSON, mapsRes,
                                versioningComponent );
            } catch (FileNotFoundException e) {
                MapsLog.error(TAG,
                        "Failed to load overriden editor-attached header and preload files", e);
                throw new RuntimeException(e);
            } finally {
                IOUtils.closeNoThrow(mapOverrideHeadersStream);
            }
        } else {
            desc =
                    MapDescriptor.create(currentLocale, null, mapsRes,
                            versioningComponent);
        }

        return desc;
    }

    private static String setupDataDir(String tilesetDataDir) {
        // Create the app-specific directory for the tiles if it does not exist yet
        File dataDirFile = new File(tilesetDataDir);
        if (!dataDirFile.exists()) {
            MapsLog.debug(TAG, true, "Creating new data directory", "dataDirPath", tilesetDataDir);
            // A failed mkdirs is only logged. The path is still returned and used as the data or
            // cache path.
            boolean createdDirs = dataDirFile.mkdirs();
            if (!createdDirs) {
                MapsLog.error(TAG, "Failed to create data directory", "dataDirPath", tilesetDataDir);
            }
        }
        return tilesetDataDir;
    }

    private static String buildRootDirectoryPath(String androidDataPathRoot) {
        StringBuilder rootPathBuilder = new StringBuilder();
        rootPathBuilder.append(androidDataPathRoot);
        rootPathBuilder.append("/").append(MapControlPolaris.DATA_PARENT_DIR);
        return rootPathBuilder.toString();
    }

    private static String buildDataDirectoryPath(String dataPathRoot, String zoneid, String tilesetID) {
        StringBuilder dataPathBuilder = new StringBuilder(dataPathRoot);
        dataPathBuilder.append("/").append(zoneid);
        dataPathBuilder.append("/").append(tilesetID);
        return dataPathBuilder.toString();
    }

    private static void deleteAllButDataDirectory(String rootPath, String directoryToKeepFullPath){

        MapsLog.info(TAG, "Deleting all in root path except one directory", "rootPath",
                rootPath, "excludedDirector", directoryToKeepFullPath);

        final File rootForDeletion = new File(rootPath);
        // The exclusion filter keeps the given directory while the rest of the root is deleted.
        boolean deleteStatus = FileUtils.recursiveDelete(rootForDeletion, new FileUtils.ExclusionFilter(directoryToKeepFullPath));

        if (!deleteStatus) {
            MapsLog.warn(TAG, "Failed to delete old app data");
        }
    }

    /**
     * Get the associated Native bridge
     * 
     * @return ... the NativeSystemBridge that has stashed a reference to us
     */
    NativeSystemBridge getNativeBridge() {
        return mNativeBridge;
    }

    /**
     * Used to allow a UI component to have lazy access to a registered TapDelegate.
     */
    @Override
    public TapDelegate getTapDelegate() {
        return mTapDelegateForwarder;
    }

    /**
     * Return the current App version from the version info, or a default when none is known.
     */
    private String getAppVersion() {
        VersionInfo versionComponent = Optional.from(getActivityContext(), VersionInfo.class);
        String appVersionName = versionComponent == null ? "" : versionComponent.getName();
        // An empty or missing version name falls back to a fixed string, because the version is
        // part of the data and cache directory names.
        return (appVersionName.equals("")) ? "0.0.0-0-0_000" : appVersionName;
    }

    /**
     * Adds a listener to be notified when the map surface changes.
     */
    @Override
    public void addMapSurfaceListener(MapSurfaceListener listener) {
        mMapSurfaceListeners.add(listener);
    }

    /**
     * Removes a listener previously added with {@link #addMapSurfaceListener(MapSurfaceListener)}
     */
    @Override
    public void removeMapSurfaceListener(MapSurfaceListener listener) {
        mMapSurfaceListeners.remove(listener);
    }

    /**
     * Set the desired rendering Frames-Per-Second of the Map.
     * 
     * @param targetFPS The desired rendering frame rate of the map.
     */
    @Override
    public void setTargetFPS(int targetFPS) {
        mNativeBridge.setTargetFPS(targetFPS);
    }

    /**
     * Gets the {@link MapPrefetcher} associated with this {@link MapControl}.
     * 
     * @return The map prefetcher.
     */
    @Override
    public MapPrefetcher getMapPrefetcher() {
        return mNativeBridge.getTilePrefetcher();
    }

    @Override
    public void getFocalRegion(Rect outFocalRegion) {
        mFocalRegion.getFocalRegion(outFocalRegion);
    }

    @Override
    public void getLatestFocalRegion(Rect outFocalRegion) {
        mFocalRegion.getLatestFocalRegion(outFocalRegion);
    }

    @Override
    public double getFocalRegionRatio() {
        return mFocalRegion.getFocalRegionRatio();
    }

    @Override
    public void addFocalRegionOffset(String offsetKey, int left, int top, int right, int bottom) {
        mFocalRegion.addFocalRegionOffset(offsetKey, left, top, right, bottom);
    }

    @Override
    public void removeFocalRegionOffset(String offsetKey) {
        mFocalRegion.removeFocalRegionOffset(offsetKey);
    }

    
    /**
     * Holds a map descriptor together with its data and cache paths.
     */
    private final class MapDescriptorDataContainer {
        private final MapDescriptor mMapDescriptor;
        private boolean newDirectories;
        private final String mDataPath;
        private final String mCachePath;

        public MapDescriptorDataContainer (Activity activity, MapDescriptor mapDescriptor, Context context) {
            mMapDescriptor = mapDescriptor;

            // The path is root/zone/tilesetId-appVersion, for example "/files" + "locale" + zone
            // "eu" + tileset "t5" at version "2.0" gives "/files/locale/eu/t5-2.0". A new tileset
            // or a new app version therefore always yields a directory that does not exist yet.
            String dataPath = buildDataDirectoryPath(buildRootDirectoryPath(context.getFilesDir().getAbsolutePath()), mMapDescriptor.getZone(), mMapDescriptor.getTileSetId() + "-" + getAppVersion());
            // Existence is checked before setupDataDir creates the directory, so this order is
            // what makes areNewDirectories() report a fresh tileset or version.
            newDirectories = !(new File(dataPath).exists());
            mDataPath = setupDataDir(dataPath);

            String cachePath = buildDataDirectoryPath(buildRootDirectoryPath(context.getCacheDir().getAbsolutePath()),  mMapDescriptor.getZone(), mMapDescriptor.getTileSetId() + "-" + getAppVersion());
            // Either path being new marks the container as new, which triggers removal of every
            // other tileset directory under both roots.
            newDirectories |= !(new File(cachePath).exists());
            mCachePath = setupDataDir(cachePath);
        }

        public MapDescriptor getMapDescriptor() {
            return mMapDescriptor;
        }

        public String getDataPath() {
            return mDataPath;
        }

        public String getCachePath() {
            return mCachePath;
        }

        public boolean areNewDirectories() {
            return newDirectories;
        }

        @Override
        public String toString() {
            return "MapDescriptorData[" +
                    " Descriptor tileSetId: " + mMapDescriptor.getTileSetId() +
                    " dataPath: " + mDataPath +
                    " cachePath: " + mCachePath;
        }
    }

    /**
     * Helper class to launch the on map attached UI events on the UI thread once touch input is
     * available.
     */
    private final class OnMapAttachedToNativeSystemUIForwarder implements Runnable {
        private final boolean mFirstTimeAttaching;
        private final View.OnTouchListener mNativeSystemTouchListener;

        OnMapAttachedToNativeSystemUIForwarder(boolean firstTimeAttaching,
                View.OnTouchListener nativeSystemTouchListener) {
            mFirstTimeAttaching = firstTimeAttaching;
            mNativeSystemTouchListener = nativeSystemTouchListener;
        }

        @Override
        public void run() {
            if (mStatefulAttributes != null) {
                mStatefulAttributes.startObserver();
            }

            // The map listener has to be set before the forwarder is installed on the view,
            // because onTouch calls it without a null check.
            mTouchForwarder.setMapListener(mNativeSystemTouchListener);
            mMapView.setOnTouchListener(mTouchForwarder);

            if (mCompassView != null) {
                mCompassView.attachOverlay(mNativeBridge.getCompass());
                mCompassView.attachCamera(getCamera());
            }

            if (mTrafficLegendView != null) {
                mTrafficLegendView.attachOverlay(mNativeBridge.getTrafficLegend());
            }

            // Announce that the MapControl has been loaded and is ready to be used.
            mMapIsLoaded = true;

            MapsLog.debug(TAG, String.format("onMapLoadEnd [%s]", getActivityContext().toString()));
            for (MapLoadListener l : mMapLoadListeners) {
                l.onMapLoadEnd(MapControlPolaris.this, mFirstTimeAttaching);
            }

            KPILogger.timerEnd("LAUNCH_ON_MAP_LOAD");
        }
    }

    /**
     * Task that deletes everything under a root directory except one directory.
     */
    private class DeleteAllButDirectoryTask implements Runnable {
        /**
         * The root directory whose contents are deleted in "deleteAllButDataDirectory"
         */
        final String mRootDir;

        /**
         * The data directory that we wish to keep.
         */
        final String mDataDir;

        public DeleteAllButDirectoryTask(String rootDir, String directoryToKeep) {
            mRootDir = rootDir;
            mDataDir = directoryToKeep;
        }

        @Override
        public void run() {
            deleteAllButDataDirectory(mRootDir, mDataDir);
        }
    }

    private class TrafficLegendController implements TrafficListener{
        private boolean mCanShowView = true;

        @Override
        public void onStateChange(TrafficService trafficService) {
            // The legend is shown only while traffic is displayed and legends are allowed.
            setLegendVisibility(trafficService.isTrafficDisplayed());
        }

        private void setCanShowView(boolean canShow){
            // Visibility is re-evaluated only when the permission actually changes.
            if(canShow != mCanShowView) {
                mCanShowView = canShow;

                TrafficService ts = Optional.from(getActivityContext(), TrafficService.class);
                if(ts != null) {
                    setLegendVisibility(ts.isTrafficDisplayed());
                }
            }
        }

        private void setLegendVisibility(boolean isEnabled) {
            if(mTrafficLegendView != null) {
                int visible = (isEnabled && mCanShowView) ? View.VISIBLE : View.INVISIBLE;
                mTrafficLegendView.setVisibility(visible);
            }
        }
    }

    /**
     * When we receive an on-screen tap location, forward to all of our TapDelegate
     * instances in order of precedence.
     */
    private static class TapDelegateForwarder implements TapDelegate {
        private final List<List<TapDelegate>> mTapDelegateArray;

        public TapDelegateForwarder() {
            // One list is created per TapDelegateLayer up front, so get(ordinal) in addTapDelegate
            // always finds its layer.
            final int layerCount = TapDelegateLayer.values().length;
            mTapDelegateArray = new CopyOnWriteArrayList<List<TapDelegate>>();
            for (int i = 0; i < layerCount; ++i) {
                mTapDelegateArray.add(i, new CopyOnWriteArrayList<TapDelegate>());
            }
        }

        @ThreadSafe
        public void addTapDelegate(TapDelegate listener, TapDelegateLayer priority) {
            final List<TapDelegate> layer = mTapDelegateArray.get(priority.ordinal());
            layer.add(listener);
        }

        @ThreadSafe
        public void removeTapDelegate(TapDelegate listener) {
            for (List<TapDelegate> layer : mTapDelegateArray) {
                // Removes only the first matching entry, from the lowest-ordinal layer that
                // contains it.
                if (layer.remove(listener)) {
                    break;
                }
            }
        }

        /**
         * Forwards the event in order of increasing precedence layer, until
         * consumed by one of the TapDelegate in the layer.
         */
        @Override
        @ThreadRestricted("Renderer")
        public boolean onModelTapped(Model model, float x, float y, Vector3d location) {
            // Layers are visited in TapDelegateLayer ordinal order. Every delegate in a layer sees
            // the tap even after one has handled it, and the first layer with a handler ends the
            // dispatch.
            for (List<TapDelegate> layer : mTapDelegateArray) {
                boolean handled = false;
                for (TapDelegate listener : layer) {
                    handled |= listener.onModelTapped(model, x, y, location);
                }
                if (handled)
                    return true;
            }
            return false;
        }

        /**
         * Forwards the event in order of increasing precedence layer, until
         * consumed by one of the TapDelegate in the layer.
         */
        @Override
        @ThreadRestricted("Renderer")
        public boolean onMapTapped(float x, float y) {
            for (List<TapDelegate> layer : mTapDelegateArray) {
                boolean handled = false;
                for (TapDelegate listener : layer) {
                    handled |= listener.onMapTapped(x, y);
                }
                if (handled)
                    return true;
            }
            return false;
        }
        
        /**
         * Asks the delegates in order of increasing precedence layer, stopping at the
         * first one that wants the model picked.
         */
        @Override
        @ThreadRestricted("Renderer")
        public boolean shouldPickModel(Model model) {
            for (List<TapDelegate> layer : mTapDelegateArray) {
                for (TapDelegate listener : layer) {
                    // Unlike taps, the pick query stops at the first delegate that answers true.
                    if (listener.shouldPickModel(model)) return true;
                }
            }
            return false;
        }

        @ThreadRestricted("UI")
        @Override
        public boolean onMapLongPress(float x, float y) {
            boolean handled = false;

            // Same rule as taps: the whole layer sees the long press, and dispatch stops after the
            // first layer that handled it.
            for(List<TapDelegate> layer: mTapDelegateArray) {
                for(TapDelegate listener: layer) {
                    handled |= listener.onMapLongPress(x , y);
                }
                if(handled) break;
            }

            return handled;
        }
    }

    private class MapControlTapDelegate_Map extends TapDelegateBase {
        @Override
        @ThreadRestricted("Renderer")
        public boolean shouldPickModel(Model m) {
            return false;
        }
        
        @Override
        public boolean onModelTapped(Model model, float x, float y, Vector3d location) {
            togglePerfBudgetLoggingIfTapInBox(x, y);
            // Always reports unhandled, so the tap still reaches the other delegates.
            return false;
        }

        @Override
        @ThreadRestricted("Renderer")
        public boolean onMapTapped(float x, float y) {
            togglePerfBudgetLoggingIfTapInBox(x, y);
            return false;
        }

        // Toggles performance budget logging on taps in the top-left activation box.
        @ThreadRestricted("Renderer")
        private void togglePerfBudgetLoggingIfTapInBox(float x, float y) {
            // Coordinates are in view pixels from the top-left. A tap at (40, 90) toggles logging;
            // one at (120, 10) does not.
            if (x <= PERF_BUDGET_LOG_ACTIVATION_BOX_SIZE && y <= PERF_BUDGET_LOG_ACTIVATION_BOX_SIZE) {
                togglePerfBudgetLogging();
            }
        }
    }

    private class MapControlTapDelegate_Chrome extends TapDelegateBase {
        @Override
        @ThreadRestricted("Renderer")
        public boolean shouldPickModel(Model m) {
            return false;
        }
        
        @Override
        @ThreadRestricted("Renderer")
        public boolean onModelTapped(Model model, float x, float y, Vector3d location) {
            return false;
        }

        @Override
        @ThreadRestricted("Renderer")
        public boolean onMapTapped(float x, float y) {
            return false;
        }
    }

    /**
     * Forwards touch events to the secondary listeners and then to the map's own listener.
     */
    private static class OnTouchForwarder implements View.OnTouchListener {
        private View.OnTouchListener mMapListener;
        private CopyOnWriteArrayList<View.OnTouchListener> mSecondaryListeners =
                new CopyOnWriteArrayList<View.OnTouchListener>();

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            for (int i = 0; i < mSecondaryListeners.size(); i++) {
                mSecondaryListeners.get(i).onTouch(view, event);
            }
            // Secondary listeners cannot consume an event. Only the map's own listener decides the
            // return value.
            return mMapListener.onTouch(view, event);
        }

        public void setMapListener(View.OnTouchListener listener) {
            mMapListener = listener;
        }

        public void addSecondaryListener(View.OnTouchListener listener) {
            // Do not add duplicate listeners
            mSecondaryListeners.addIfAbsent(listener);
        }
        
        public void removeSecondaryListener(View.OnTouchListener listener){
            mSecondaryListeners.remove(listener);
        }
    }

    private class UpdateMapTypeOnStateChangeObserver extends StatefulAttributeHelper.StatefulAttributeListener {
        /**
         * Enable rule ID for determining if satellite mode is enabled or not.
         */
        static final int SATELLITE_MODE_ENABLED_RULE_ID = 0;

        /**
         * Enable rule ID for determining if traffic mode is enabled or not.
         */
        static final int TRAFFIC_MODE_ENABLED_RULE_ID = 1;

        private final TrafficService mTrafficService;

        UpdateMapTypeOnStateChangeObserver(Context context) {
            mTrafficService = Optional.from(context, TrafficService.class);
        }

        @Override
        protected void onApplyStateRules(StatefulAttributeHelper helper) {
            if (helper.isEnabled(SATELLITE_MODE_ENABLED_RULE_ID,
                            /* default to satellite hybrid being available */true)) {
                setSatelliteHybridAvailable(true);
            } else {
                setSatelliteHybridAvailable(false);
            }
            if (mTrafficService != null) {
                if (helper.isEnabled(TRAFFIC_MODE_ENABLED_RULE_ID,
                                /* default to traffic display being compatible */true)) {
                    mTrafficService.setIsAppCompatibleWithTrafficDisplay(true);
                } else {
                    mTrafficService.setIsAppCompatibleWithTrafficDisplay(false);
                }
            }
        }

        /**
         * Enables or disables the availability of satellite hybrid tiles and notifies the
         * options listeners.
         * 
         * @param available if satellite hybrid mode may be displayed
         */
        private void setSatelliteHybridAvailable(boolean available) {
            if (mSatelliteHybridCapable) {
                synchronized (mSatelliteHybridLock) {
                    // Becoming available restores the user's saved choice. Becoming unavailable
                    // hides the layer but keeps mSatelliteHybridEnabled for later.
                    if (available && !mSatelliteHybridAvailable) {
                        mSatelliteHybridAvailable = true;
                        mNativeBridge.setSatelliteHybridVisible(mSatelliteHybridEnabled);
                    } else if (!available && mSatelliteHybridAvailable) {
                        mSatelliteHybridAvailable = false;
                        mNativeBridge.setSatelliteHybridVisible(false);
                    }
                    // Listeners are notified even when availability did not change.
                    mHandler.sendEmptyMessage(MAP_OPTIONS_CHANGED_MESSAGEID);
                }
            }
        }
    }

    /**
     * On receiving a Connectivity broadcast, notify the renderer whether the network is
     * connected.
     */
    public class ConnectivityBroadcastReceiver extends BroadcastReceiver {

        private final NetworkInspector inspector;

        public ConnectivityBroadcastReceiver(NetworkInspector inspector) {
            this.inspector = inspector;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Map<String,String> onOff;

            // Native receives {"status": "on"} when connected and {"status": "off"} for any other
            // state.
            if (inspector.getNetworkState().equals(NetworkInspector.NetworkState.CONNECTED)) {
                onOff = new HashMap<String, String>();
                onOff.put("status", "on");

            } else {
                onOff = new HashMap<String, String>();
                onOff.put("status", "off");
            }

            mNativeBridge.signalNative(NativeSystemBridge.NativeSignal.NETWORK_SWITCHED, onOff);
        }
    }
}
