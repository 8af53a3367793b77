package com.amazon.geo.client.renderer;

import android.view.View;

import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentLifecycle;
import com.amazon.client.framework.acf.activity.ContextComponent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.bootstrap.MapDescriptor;
import com.amazon.geo.client.renderer.interactivity.Pick;
import com.amazon.geo.client.renderer.interactivity.effects.DesaturationController;
import com.amazon.geo.client.renderer.interactivity.overlays.OverlayLayer;
import com.amazon.geo.client.renderer.prefetch.MapPrefetcher;
import com.amazon.geo.client.renderer.touch.TapDelegate;

/**
 * Represents a controllable map instance. There can be several map instances
 * within the application.
 */
@RegisteredComponent("comp.activity.geo.MapControl")
public interface MapControl extends MapRendererQueue, FocalRegionController,
        ActivityComponent, ContextComponent, ActivityComponentLifecycle {

    static final String TAG = MapsLog.getTag(MapControl.class);

    /** Default of target frames per second */
    static final int TARGET_FPS_DEFAULT = 60;

    /** Target frames per second, when throttled */
    static final int TARGET_FPS_THROTTLED = 30;

    /**
     * The location where the tap delegate should be inserted into the tap
     * delegate list.
     */
    public static enum TapDelegateLayer {
        /** At front, in chrome overlay */
        CHROME,

        /** At back, in map renderer */
        MAP;
    }

    /**
     * Allow legends to load for all areas on the map. For example this may
     * prevent usage of the off-screen overlay.
     * 
     * @param allowLegends
     *            true iff legends are allowed on all map backgrounds
     */
    @ThreadSafe
    public void setAllowLegends(boolean allowLegends);

    /**
     * Adds a view over the map renderer to receive touch events.
     * 
     * @param delegate
     *            the touch overlay view
     * @param layer
     *            the layer to insert the view into
     */
    public void addTapDelegate(TapDelegate delegate, TapDelegateLayer layer);

    /**
     * Removes a previously added tap delegate.
     * 
     * @param delegate
     *            the delegate to remove
     */
    public void removeTapDelegate(TapDelegate delegate);

    /**
     * Adds a MapLoadListener to the MapControl, so listeners can be informed
     * about load state changes.
     * 
     * @param listener
     *            The map load listener of interest
     */
    public void addMapLoadListener(MapControl.MapLoadListener listener);

    /**
     * Adds a MapControlOptionsListener to the MapControl, so listeners can be
     * informed about option setting changes.
     * 
     * @param listener
     *            The MapControlOptionsListener of interest
     */
    @ThreadSafe
    public void addMapOptionsListener(MapControl.MapControlOptionsListener listener);

    /**
     * Adds a MapSurfaceListener to the MapControl, so listeners can be informed
     * about surface changes, e.g., DimensionsChange, DensityChange.
     * 
     * @param listener
     *            The MapSurfaceListener of interest
     */
    public void addMapSurfaceListener(MapControl.MapSurfaceListener listener);

    /**
     * Adds a new overlay on the map, at the same 2D level as map chrome.
     * 
     * @param overlay
     *            the new overlay
     */
    @ThreadRestricted("UI")
    public void addScreenOverlay(ScreenOverlay overlay);

    /**
     * Add a touch listener to the view over the map.
     * 
     * @param listener
     *            the listener
     */
    public void addTouchListener(View.OnTouchListener listener);

    /**
     * Get the map camera
     * 
     * @return the map camera
     */
    public MapCamera getCamera();

    /**
     * Returns the path of the directory where the assets are cached and aged.
     * 
     * @return path to external storage
     */
    public String getCachePath();

    /**
     * Returns the descriptor for the map.
     * 
     * @return MapDescriptor
     */
    public MapDescriptor getMapDescriptor();

    /**
     * Returns the {@link MapPrefetcher} associated with this map control.
     * 
     * This is a ThreadSafe method; It can be called from any Thread.
     * 
     * @return the {@link MapPrefetcher} associated with this map control
     */
    @ThreadSafe
    public MapPrefetcher getMapPrefetcher();

    /**
     * Get the map rendering statistics.
     * 
     * @return the map rendering statistics
     */
    public MapRendererStatistics getMapRendererStatistics();

    /**
     * Returns the overlay layer, used for pins etc.
     * 
     * @return the layer
     */
    public OverlayLayer getOverlayLayer();

    /**
     * Returns an object capable of interpreting screen coordinates for clients
     * to map to rendered geometry.
     * 
     * @return the Pick object
     */
    public Pick getPick();

    /**
     * Returns the path of the directory where the download data is written.
     * 
     * @return path to external storage
     */
    public String getDataPath();

    /**
     * Returns a string describing the current mapview viewport. This is intended
     * to be used for bootstrapping other map controls, e.g., to start a new
     * mapview at approximately the same location.
     * 
     * @return A string describing the viewport
     */
    public String getViewportString();

    /**
     * Returns a boolean indicating whether or not the latest map preference is
     * set to Satellite Hybrid Mode
     * 
     * This is a ThreadSafe method; It can be called from any Thread
     * 
     * @return true if satellite hybrid mode is enabled
     */
    @ThreadSafe
    public boolean isSatelliteHybridEnabled();

    /**
     * Get the view width.
     * 
     * @return the view width
     */
    public int getWidth();

    /**
     * Get the view height.
     * 
     * @return the view height
     */
    public int getHeight();

    /**
     * Returns a boolean indicating if a map is attached to this object
     * 
     * @return boolean indicating if a map is attached
     */
    @ThreadSafe
    public boolean isMapAttached();

    /**
     * Returns a boolean indicating if the map has loaded near the initial
     * center.
     * 
     * @return boolean indicating if the map has loaded
     */
    @ThreadSafe
    public boolean isMapLoaded();

    /**
     * Queries whether satellite/hybrid mode can be set to true.
     * 
     * @return boolean indicating whether this device can support Satellite/Hybrid Mode
     */
    @ThreadSafe
    public boolean isSatelliteHybridAvailable();

    /**
     * Removes a MapLoadListener from the MapControl, so listeners can be
     * informed about load state changes.
     * 
     * @param listener
     *            The map load listener of interest
     */
    public void removeMapLoadListener(MapControl.MapLoadListener listener);

    /**
     * Removes a MapOptionsListener from the MapControl.
     * 
     * @param listener
     *            The Map Options Listener of interest
     */
    @ThreadSafe
    public void removeMapOptionsListener(MapControl.MapControlOptionsListener listener);

    /**
     * Removes a MapSurfaceListener from the MapControl.
     * 
     * @param listener
     *            The MapSurfaceListener
     */
    public void removeMapSurfaceListener(MapControl.MapSurfaceListener listener);

    /**
     * Removes an overlay from the map renderer.
     * 
     * @param overlay
     *            the overlay to remove
     */
    @ThreadRestricted("UI")
    public void removeScreenOverlay(ScreenOverlay overlay);

    /**
     * Remove a specific touch listener.
     * 
     * @param listener
     *            the listener
     */
    public void removeTouchListener(View.OnTouchListener listener);

    @ThreadSafe
    public void setCompassVisibility(boolean visible);

    /**
     * Controls the visibility of data attribution.
     * 
     * <p>
     * <b>Thread:</b> This method <u>must</u> be called on the Main/UI thread.
     * </p>
     * 
     * @param visible
     *            true to show attributions, false to hide them
     */
    @ThreadRestricted("UI")
    public void setDataAttributionVisibility(final boolean visible);
    
    /**
     * Set whether background labels should be displayed using TBT colors
     * 
     * @param toTBTColors
     *            flag which indicates whether to use the colors or not
     */
    @ThreadSafe
    public void setTBTLabelColorsEnabled(boolean toTBTColors);

    /**
     * Sets whether the map should be using lower buildings defined as a boolean
     * 
     * @param useLowerBuildings
     *            A boolean to be set to lower buildings
     */
    @ThreadSafe
    public void setLowerBuildingsEnabled(boolean useLowerBuildings);

    /**
     * Provides an abstract implementation of rendering. Will enable rendering
     * if called with true, and will disable rendering, otherwise.
     * 
     * @param enabled
     *            a Boolean indicating if rendering should be enabled/disabled
     */
    public void setRenderingEnabled(boolean enabled);

    /**
     * Sets whether the map preference is satellite hybrid mode and
     * initiates a map mode change, if applicable.
     * 
     * This is a ThreadSafe method; It can be called from any Thread.
     * 
     * @param enable
     *            where true is hybrid mode and false is not hybrid mode
     * @return Whether the map mode changed or not
     */
    @ThreadSafe
    public boolean setSatelliteHybridEnabled(boolean enable);

    /**
     * Signal version manifest status data is ready.
     */
    @ThreadRestricted("UI")
    public void signalVersionManifestRefreshed();

    /**
     * Enables/disables perf budget frame logging.
     */
    public void togglePerfBudgetLogging();

    /**
     * Toggles whether satellite/hybrid mode is enabled.
     * 
     * This is a ThreadSafe method; It can be called from any Thread.
     * 
     * @return the resulting state, where true is hybrid mode
     */
    @ThreadSafe
    public boolean toggleSatelliteHybridEnabled();

    /**
     * Requests that the map be rendered.
     */
    public void requestRender();

    /**
     * Set the target FPS, defaulting to TARGET_FPS_DEFAULT and throttling to
     * TARGET_FPS_THROTTLED.
     * 
     * @param targetFPS
     *            the target number of frames per second.
     */
    @ThreadSafe
    public void setTargetFPS(int targetFPS);

    @ThreadSafe
    public void setMapDesaturation(boolean shouldDesaturate,
            DesaturationController.DesaturationGroup desaturationGroup);

    /**
     * Triggers force re-visibility-check of all elements.
     */
    public void forceVisibilityRefresh();

    /**
     * A listener for the map load state.
     */
    @ThreadRestricted("UI")
    public static interface MapLoadListener {

        /**
         * Called at the point when initial map loading, or reloading for a
         * modified center or floor has been completed.
         * 
         * @param mapControl
         *            this map control
         * @param initialLoad
         *            true iff this the first load for the map control
         */
        void onMapLoadEnd(MapControl mapControl, boolean initialLoad);

        /**
         * Called at the point when initial map loading, or reloading for a
         * modified center or floor has been triggered.
         * 
         * @param mapControl
         *            this map control
         * @param initialLoad
         *            true iff this the first load for the map control
         */
        void onMapLoadStart(MapControl mapControl, boolean initialLoad);

        /**
         * After unloading map, agent of unload (MapControl) is passed to listener
         * 
         * @param mapControl
         *            this map control
         */
        void onMapUnload(MapControl mapControl);

    }

    /**
     * A listener for map options
     */
    @ThreadRestricted("UI")
    public static interface MapControlOptionsListener {

        /**
         * Called upon any map options being altered
         * 
         * @param mapControl
         *            this map control
         */
        void onOptionsChanged(MapControl mapControl);

    }

    /**
     * A listener for map surface changes.
     */
    @ThreadRestricted("UI")
    public static interface MapSurfaceListener {

        /**
         * Called upon any map surface changes
         * 
         * @param mapControl
         *            this map control
         */
        void onMapSurfaceChanged(MapControl mapControl);

    }
}
