/*
 * Drives map drawing for the render loop by forwarding each frame step to the native bridge, and
 * only draws, processes, snoozes or handles a resize once setMapIsReady(true) has been called. It
 * times display, process and whole-frame intervals, which are exposed as rendering statistics and
 * passed back to the bridge after each process step. While the renderer snoozes, the snooze
 * interval grows from a start value to an end value read from resources, and onSleep() resets it.
 * A version change signalled from the UI thread is delivered once to the callbacks on the next
 * ready draw.
 */
package com.amazon.geo.client.renderer;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.log.KPILogger;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.TimingStatistics;
import com.amazon.geo.client.renderer.egl.Renderer;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Map renderer capable of processing map messages.
 */
class MapRenderer implements Renderer, MapRendererStatistics {

    private static final String TAG = MapsLog.getTag(MapRenderer.class);

    /**
     * When true, onSurfaceChanged logs the stored map width and height.
     */
    private static final boolean DEBUG = true;

    private final TimingStatistics mDrawFrequency = new TimingStatistics();
    private final TimingStatistics mFrameTime = new TimingStatistics();
    private final TimingStatistics mProcessTime = new TimingStatistics();
    private final TimingStatistics mDisplayTime = new TimingStatistics();

    /**
     * Set on the UI thread and cleared on the render side, so it is atomic; several signals before
     * one draw still produce a single callback.
     */
    private final AtomicBoolean mVersionChanged = new AtomicBoolean(false);

    /**
     * Snooze bounds and growth factor come from resources; mSnoozeInterval is the current value,
     * reset to the start value on sleep.
     */
    private int mSnoozeStartInterval;
    private int mSnoozeEndInterval;
    private float mSnoozeInc;
    private int mSnoozeInterval;

    @ThreadRestricted("Renderer")
    private final NativeSystemBridge mBridge;

    private final MapRendererCallbacks mRendererListener;
    
    /**
     * Display time of the last drawn frame, reused by onProcess when it reports frame timing to
     * the bridge.
     */
    private double mCurrentDisplayTime;

    /**
     * Volatile because it is set from outside the render loop and read on each frame callback.
     */
    private volatile boolean mMapIsReady;

    /**
     * Constructor.
     * 
     * @param rendererListener
     *            the listener for renderer callbacks
     * @param bridge
     *            the native bridge for communicating renderer calls to native
     *            code
     * @param res
     *            the container's resources
     */
    MapRenderer(final MapRendererCallbacks rendererListener,
            final NativeSystemBridge bridge, final MapsResources res) {
        mRendererListener = rendererListener;
        mBridge = bridge;
        mSnoozeStartInterval = res.getInteger(R.string.renderer_snooze_interval_start);
        mSnoozeEndInterval = res.getInteger(R.string.renderer_snooze_interval_end);
        mSnoozeInc = res.getFloat(R.string.renderer_snooze_interval_inc);
        mSnoozeInterval = mSnoozeStartInterval;
        mMapIsReady = false;
    }

    /**
     * Signal that the map version data has changed.
     */
    @ThreadRestricted("UI")
    public void signalVersionChange() {
        mVersionChanged.set(true);
        mBridge.requestRender();
    }

    public void setMapIsReady( boolean mapIsReady ) {
        this.mMapIsReady = mapIsReady;
    }

    @Override
    public final void onProcessEvents() {
        mBridge.processEvents();
    }

    @Override
    public void captureFrameStartTime() {
        mBridge.captureFrameStartTime();
    }

    @Override
    public void captureFrameEndTime() {
        mBridge.captureFrameEndTime();
    }

    @Override
    public final boolean onDrawFrame(final GL10 gl) {
        boolean drewFrame = false;

        if (mMapIsReady) {

            // getAndSet consumes the flag, so the listener runs once per signal even if the flag
            // was set several times.
            if (mVersionChanged.getAndSet(false)) {
                mRendererListener.onVersionChangeSignalled();
            }

            mDisplayTime.startSilent();
            drewFrame = mBridge.display((GL11) gl);
            mCurrentDisplayTime = mDisplayTime.stopSilent();
            
            // Frames with nothing drawn stop the draw-frequency timer, so idle gaps do not lower
            // the measured frequency.
            if (drewFrame) {
                /* a frame was drawn - count it */
                mDrawFrequency.step();
            } else if (mDrawFrequency.isActive()) {
                /* nothing drawn - stop timing the draw frequency */
                mDrawFrequency.stop();
            }
        }

        return drewFrame;
    }

    @Override
    public void onFrameSkipped() {
        if (mDrawFrequency.isActive()) {
            mDrawFrequency.stop();
        }
    }

    @Override
    public void onProcess() {
        if (mMapIsReady) {
            mProcessTime.startSilent();
            mBridge.process(true);
            double timeProcess = mProcessTime.stopSilent();

            // Frame time is stepped after processing and sent with this frame's process time and
            // the previous draw's display time.
            double timeFrame = mFrameTime.step();
            mBridge.timerFramePeer(timeFrame, timeProcess, mCurrentDisplayTime);
        }
    }

    @Override
    public void onSleep() {
        /* reset snooze to start time */
        mSnoozeInterval = mSnoozeStartInterval;
        if (mDrawFrequency.isActive()) {
            mDrawFrequency.stop();
        }
        // Stopping the frame timer here keeps the time spent asleep out of the next frame's
        // interval.
        mFrameTime.stop();
    }

    @Override
    public void onSnoozeFrame() {
        // The interval grows by the factor but by at least 1 and never past the end value; for
        // example, start 10 with factor 0.05 gives (int)10.5 = 10, so max() lifts it to 11.
        if (mMapIsReady) {
            /* inform the MapView of our decision so that it can adjust timers */
            mBridge.onSnoozeFrame();

            /*
             * incrementally slow down renderer to reduce cpu usage when camera
             * is still
             */
            mSnoozeInterval = Math.min(Math.max(
                    (int) (mSnoozeInterval * (1.0 + mSnoozeInc)), mSnoozeInterval + 1),
                    mSnoozeEndInterval);
        }
    }

    @Override
    public long getSnoozeInterval() {
        return mSnoozeInterval;
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        // The early return means dimensions are not stored for a resize that comes before the map
        // is ready.
        if (!mMapIsReady) {
            MapsLog.warn(TAG, true,
                    "Got onSurfaceChanged before the renderer was ready.");
            return;
        }

        final MapCamera camera = mBridge.getCamera();
        // This check runs only when assertions are enabled; otherwise a null camera fails on the
        // next line.
        assert (camera != null) : "Got onSurfaceChanged before NativeSystemBridge had created its camera.";

        /* Store viewport dimensions */
        camera.setMapWidth(width);
        camera.setMapHeight(height);
        // Width, height, orientation and DPI are set before the screen centre is restored and the
        // viewport pushed, so those steps use the new size.
        final int displayOrientation = mBridge.getDisplayOrientation();
        camera.setDisplayOrientation(displayOrientation);

        /* Update camera with which ever DPI it's currently configured with */
        camera.resetDpi();

        if (DEBUG) {
            MapsLog.info(TAG, "Recorded: map width ", camera.getMapWidth(), "map height", camera.getMapHeight());
        }

        /* Restore recorded center */
        camera.restoreScreenCenter();

        /* Update the camera and tell the core */
        camera.pushViewport((GL11) gl);
        // Listeners and the native core are told only after the camera holds the new viewport.
        mRendererListener.onSurfaceChanged(gl, width, height);
        mBridge.surfaceChanged();

    }

    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {

        // The KPI timer covers the clear and both callbacks.
        KPILogger.timerStart("LAUNCH_ON_EGL_SURFACE_CREATED");

        /* clear the new surface to black before any map data is drawn */
        doClearSurface(gl, config);

        mRendererListener.onSurfaceCreated(gl, config);
        mBridge.surfaceCreated();

        KPILogger.timerEnd("LAUNCH_ON_EGL_SURFACE_CREATED");
    }

    @Override
    public TimingStatistics getDisplayFrequency() {
        return mDrawFrequency;
    }

    @Override
    public TimingStatistics getFrameFrequency() {
        return mFrameTime;
    }

    @Override
    public TimingStatistics getProcessTime() {
        return mProcessTime;
    }

    @Override
    public TimingStatistics getRenderTime() {
        return mDisplayTime;
    }

    @ThreadRestricted("renderer")
    private void doClearSurface(final GL10 gl, final EGLConfig config) {
        // Clears to opaque black and flushes, so the new surface shows black until map data is
        // drawn.
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glFlush();
    }

}
