/*
 * Keeps a map camera's position, pitch and roll, turns them into the viewport, projection and
 * modelview arrays the renderer draws with, and moves the camera either by direct gesture calls or
 * by Glide objects that onFrame steps once per frame. Pitch and roll live in two quaternions whose
 * product is the orientation; the angles are cached and recomputed lazily through dirty flags. On
 * the renderer thread, pushViewport derives the FOV from the map size, and pushProjection and
 * pushView rebuild the matrices. sync then hands all of it to the native peer, which also hears of
 * moves, tilts, rolls, glide completions and ended events after the Java listeners. Glide starters
 * and cancels synchronize on the camera, the listener list has its own lock, and the hyper-camera
 * flag is guarded by mutexMapState.
 */
package com.amazon.geo.client.renderer;

import android.graphics.Rect;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.annotations.NativeAccess;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.bootstrap.MapDescriptor;
import com.amazon.geo.client.renderer.math.BoundingBox;
import com.amazon.geo.client.renderer.math.Maths;
import com.amazon.geo.client.renderer.math.Matrix4d;
import com.amazon.geo.client.renderer.math.Projector;
import com.amazon.geo.client.renderer.math.Quaternion;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.math.Vector3f;
import com.amazon.geo.client.renderer.motion.AccelerationFunction;
import com.amazon.geo.client.renderer.motion.ArcGlideTuner;
import com.amazon.geo.client.renderer.motion.DefaultGlide;
import com.amazon.geo.client.renderer.motion.Glide;
import com.amazon.geo.client.renderer.motion.GlidePool;
import com.amazon.geo.client.renderer.motion.MotionGuides;
import com.amazon.geo.client.renderer.prefetch.MapPrefetcher;
import com.amazon.geo.client.renderer.touch.Gesture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.opengles.GL11;

/**
 * This class represents a virtual camera through which the user views a map.
 */
public class MapCamera {

    /**
     * The gesture kind recorded for the current frame. The pan, zoom, tilt and roll methods set
     * it, and onFrame hands it to the frame listener and then resets it to None, so each value
     * lasts until the next onFrame; isTiltCurrentlyAllowed also passes it along.
     */
    public static enum MapManipulation {
        None,
        Panning,
        Zooming,
        Tilting,
        Rolling,
    }

    private static final String TAG = MapsLog.getTag(MapCamera.class);

    private static final boolean DEBUG = false;
    private static final boolean DEBUG_SHOW_WHICH_GLIDE = false;
    private static final boolean DEBUG_CAMERA_MOVE_DELTA = false;
    private static Vector3d DEBUG_oldPos = new Vector3d();
    private static double DEBUG_oldDeltaMag = 0.0;

    /**
     * Native notifications of camera changes; the fire methods below call most of them, each after
     * telling the Java listeners.
     */
    @ThreadRestricted("Renderer")
    protected native void firePeerCameraMoved(Vector3d position);

    @ThreadRestricted("Renderer")
    protected native void firePeerCameraRolled(double inRoll);

    @ThreadRestricted("Renderer")
    protected native void firePeerCameraTilted(double inTilt);

    @ThreadRestricted("Renderer")
    protected native void firePeerCameraGlideCompletion(double percentCompleted);

    @ThreadRestricted("Renderer")
    protected native void firePeerCameraEnteredMode(boolean innerMode);

    @ThreadRestricted("Renderer")
    protected native void firePeerCameraEventEnded();

    @ThreadRestricted("Renderer")
    native boolean handleTapNative(float x, float y);

    /**
     * Viewport height, after PPI scaling, at which getFOVForViewportHeight returns exactly
     * FOV_BASE; taller viewports get a wider angle.
     */
    public static final float VIEWPORT_BASE = 256f;
    /**
     * Divisor for the runtime PPI scaling sent to native code in the constructor: a display whose
     * larger dpi equals this value gets a factor of 1.
     */
    private static final float PPI_TILESET = 324f;
    /**
     * Divisor that turns the display PPI into the scale by which the viewport height is shrunk
     * before the FOV is derived in pushViewport and getFOVForViewportHeightWithScale.
     */
    private static final float PPI_BASE = 108;
    public static final float FOV_BASE = 31.6343f;
    /**
     * Same value as the -Math.PI / 2 that the constructor and setPitchClassical store in
     * pitchOrientationAngle.
     */
    public final static double DEFAULT_PITCH_ORIENTED_ANGLE = -1.5707963267948966192;

    /**
     * Read in glideArcToRevealBounds for a height multiplier; while it is null that multiplier is
     * 1.
     */
    private volatile FocalRegionController mFocalRegionController;

    /**
     * Screen point, in pixels, at which the reveal glides aim their target; restoreScreenCenter
     * sets it to the map center.
     */
    private float screenCenterX;
    private float screenCenterY;

    @NativeAccess
    private int mDisplayOrientation;

    private final MapRendererQueue mMapRendererQueue;

    /**
     * Camera eye in world coordinates. getPosition hands out this live object, and orbitByRadians
     * and doTiltByRadians write into it directly, bypassing the wrap, clamp and move events of
     * setPosition.
     */
    @NativeAccess
    private final Vector3d position;
    /**
     * Pitch about the axis set by pitchOrientationAngle. Any nonzero value puts the camera in 3D
     * look-around mode (see is3DLookAround), and setPitchClassical zeroes it.
     */
    private double pitchOriented;
    private final Vector3d pitchOrientedAxisVector;
    private double pitchOrientationAngle;
    private double pitchClassical;
    /**
     * Cached roll angle, valid only while rollDirty is false; setRoll never writes it, and getRoll
     * recomputes it from rollQuat.
     */
    private double roll = 0d;
    /**
     * Vertical field of view in degrees, used by perspectiveFOV and every distance formula here.
     * pushViewport sets fovBase, and fov differs from it only by a delta set through setFOVDelta,
     * which the next pushViewport discards.
     */
    @NativeAccess
    private double fov;
    @NativeAccess
    private double fovBase; // FOV derived for the current viewport height

    /**
     * Combined rotation, recomputed with Quaternion.multiply(pitchQuat, rollQuat, ...) by every
     * setter of pitch or roll; pushView turns it into the rotation part of both modelview arrays.
     */
    private final Quaternion orientation;
    private final Quaternion rollQuat;
    /**
     * Scratch quaternion used only by getForwardVector_3DLookAround; it holds a rotation by +roll,
     * where rollQuat holds -roll.
     */
    private final Quaternion rollQuat_opposite;
    private final Quaternion pitchQuat;

    /**
     * Dirty flags for the lazily derived angles: while one is true, its getter rebuilds the cached
     * value from the quaternion before returning it.
     */
    private boolean rollDirty = false;
    private boolean pitchDirtyOriented = false;
    private boolean pitchDirtyClassical = false;

    /**
     * Projection and modelview are built in scratch arrays and published by swapping references,
     * so the volatile field never points at an array still being filled by that call; the replaced
     * array becomes the next scratch.
     */
    private volatile float[] projection;
    private volatile double[] modelview;
    /**
     * Float camera-local modelview built in pushView. It has the same rotation as modelview but is
     * translated only by the camera height, so geometry drawn with it is given relative to the
     * camera's ground point.
     */
    private final float[] omodelview;
    /**
     * Holds left, bottom, width and height in pixels, all zero until pushViewport first runs. With
     * a zero viewport the aspect in pushProjection is 0/0 = NaN and it throws; the pixel-to-world
     * conversions divide by these entries.
     */
    private final int[] viewport;
    /**
     * An x outside [minX, maxX] is wrapped by one world width, and y is clamped so the visible
     * span stays inside [minY, maxY]; see wrapAndClampPosition.
     */
    private final double[] worldBounds; // minX, maxX, minY, maxY
    /**
     * Holds only the orientation's rotation matrix, which calculateOModelViewPosition then copies
     * into the float omodelview.
     */
    @ThreadRestricted("Renderer")
    private final double[] mCameraLocalModelview =  new double[16];

    /**
     * Guards hyperCameraEnabled and nothing else; setMapState takes only this lock, never the
     * camera's monitor.
     */
    private final Object mutexMapState = new Object();
    private boolean hyperCameraEnabled = true;

    /**
     * sync calls this and then clears wrapNextSync and forceDirtyFrames, so the invalidate flag
     * and the dirty-frame count each reach the native side once.
     */
    @ThreadRestricted("Renderer")
    native void syncPeer(
            int[] viewport, 
            float[] omodelview, 
            double[] modelview, 
            float[] projection,  
            float roll, 
            float classicalTilt,
            float orientedTilt,
            float orientationAngle,
            float nearPlane, 
            float farPlane, 
            float htPixelOffsetX,
            float htPixelOffsetY,
            short[] focalRegion,
            boolean invalidate,
            double[] viewForward,
            int forceDirty);

    @ThreadRestricted("Renderer")
    private native void setToDirty();

    @ThreadRestricted("Renderer")
    public native long getNodeUnderCamera();

    @ThreadSafe
    public native int getLowestDetailInMask(int mask);

    @ThreadSafe
    public native int getHighestDetailInMask(int mask);

    @ThreadSafe
    public native int getDepthLevelForZ(double z);
    
    public native float getBottomOfDepthLevel(int depthLevel);
    public native float getTopOfDepthLevel(int depthLevel);
    
    @ThreadSafe
    public native int getDetailForZ(float elevation);
    
    @ThreadSafe
    public native float getTopOfDetail(int detailLevel);
    
    @ThreadSafe
    public native float getBottomOfDetail(int detailLevel);

    @ThreadRestricted("Renderer")
    public native boolean isPointVisible(double x, double y, double z);

    /**
     * Only the third rotation column scaled by -zRadial becomes the translation, so the world x
     * and y of the camera never enter this float matrix and its offsets stay on the scale of the
     * height.
     */
    @ThreadRestricted("Renderer")
    private void calculateOModelViewPosition(double[] cameraLocalModelview, double zRadial) {
        /* Move the camera back along its view axis (third column of the orientation matrix)
         * by zRadial, so that the modelview is local to the camera's ground position. */
        omodelview[12] = (float) (cameraLocalModelview[4*2] * - zRadial);
        omodelview[13] = (float) (cameraLocalModelview[4*2+1] * - zRadial);
        omodelview[14] = (float) (cameraLocalModelview[4*2+2] * - zRadial);
        // Copy the rotation part and the bottom right element.
        for (int count = 0; count < 4*3; ++count){
            omodelview[count] = (float)cameraLocalModelview[count];
        }
        omodelview[15] = (float)cameraLocalModelview[4*4-1];
    }

    private void calculateModelViewPosition (double[] mtx, Vector3d pos)
    {
        // The translation is -R · pos, using the rotation rows stored column-major. With an
        // identity rotation and pos (10, 20, 30) the result is (-10, -20, -30).
        mtx[12] = 0 - (mtx[0] * pos.x + mtx[4] * pos.y + mtx[8] * pos.z); // {GL does M*V, rather than V*M}
        mtx[13] = 0 - (mtx[1] * pos.x + mtx[5] * pos.y + mtx[9] * pos.z);
        mtx[14] = 0 - (mtx[2] * pos.x + mtx[6] * pos.y + mtx[10] * pos.z);
    }

    /**
     * Multiply modelview and projection, setting result in provided array
     */
    public void mvp(double[] mvp) {
        Maths.multMatrices_dfd(modelview, projection, mvp);
    }

    /**
     * Multiply the camera-local modelview and projection, setting result in provided array
     */
    public void mvpLocal(double[] mvp) {
        Maths.multMatrices_ffd(omodelview, projection, mvp);
    }

    /**
     * Multiply modelview and projection using provided position, setting result in provided array
     * <p>
     * This method will *not* modify any state in the MapCamera.
     */
    public void mvp(double[] localMvp, Vector3d pos) {
        // Allocates its own matrix and uses the current orientation and projection, so the
        // camera's fields stay untouched.
        double[] tempMtx = new double[16];
        orientation.toMatrix4(tempMtx);
        calculateModelViewPosition(tempMtx, pos);

        Maths.multMatrices_dfd(tempMtx, projection, localMvp);
    }

    /**
     * Inverts the modelview-projection matrix, setting result in provided array
     */
    public void mvpInverse(double[] mvpInverse) {
        double[] mvp = new double[16];
        mvp(mvp);
        Maths.invertMatrix(mvp, mvpInverse);
    }

    /**
     * Inverts the camera-local modelview-projection matrix, setting result in provided array
     */
    public void mvpInverseLocal(double[] mvpInverse) {
        double[] mvp = new double[16];
        mvpLocal(mvp);
        Maths.invertMatrix(mvp, mvpInverse);
    }

    /**
     * Inverts the modelview-projection matrix for the provided position, setting result in provided array
     * <p>
     * This method will *not* modify any state in the MapCamera.
     */
    public void mvpInverse(double[] mvpInverse, Vector3d pos) {
        double[] mvp = new double[16];
        mvp(mvp, pos);
        Maths.invertMatrix(mvp, mvpInverse);
    }

    private native void syncKnobs (float slight_movement_epsilon, float ppi_runtime_scaling);

    protected void syncKnobsCallNative(final float slightMovementEpsilon, final float runtimePPIScaling) {
        syncKnobs(slightMovementEpsilon, runtimePPIScaling);
    }

    private final ArrayList<MapCameraListener> motionListeners;

    /**
     * Focal region edges (left, top, right, bottom) in pixels, stored as shorts; updateFocalRegion
     * copies them from mFocalRegion and they are passed to syncPeer.
     */
    private final short[] focalRegion = new short[4];
    /**
     * Holds the near plane, then the far plane; pushProjection rebuilds them only while
     * refreshClippingPlanes is set.
     */
    private final double[] planes = new double[2];

    private final double[] mvp = new double[16];
    /**
     * Receives forward.toArray in sync, so the view direction crosses to native code without a new
     * allocation.
     */
    private final double[] forwardArray = new double[3];

    /**
     * Passed to the next sync and then zeroed.
     */
    private int forceDirtyFrames = 0;

    // Temporary scratch buffers, reused a lot
    private static final Vector3d glideOrigin = new Vector3d();
    /**
     * Static scratch vectors shared by every MapCamera instance. The glide starters fill
     * glideOrigin and glideDest before handing them to the pool, and getGlideDestination returns
     * glideDest itself while any glide runs.
     */
    private static final Vector3d glideScratch = new Vector3d();
    private static final Vector3d glideDest = new Vector3d();
    private final Vector3d velocity = new Vector3d();

    /**
     * Map height divided by the focal region's height, recomputed in updateFocalRegion.
     */
    private volatile double focalRegionRatio;

    /**
     * Static scratch for deriveClippingPlanes, shared by every instance; both callers of that
     * method are marked renderer-only.
     */
    private static final Vector3d xAxis = new Vector3d(1, 0, 0);
    private static final Vector3d fcpExtensor = new Vector3d();
    private static final  Vector3d rotatedExtensor =  new Vector3d();
    private static final Vector3d focalPtScratch = new Vector3d();
    private static final Matrix4d fcpScratchDoubleMtx = Matrix4d.identity();

    /**
     * Static scratch points that getGroundFocalPoint, getDistanceFromGroundFocalPoint and
     * orbitByRadians overwrite, the last reusing them under other local names; no value in them
     * should be relied on after the call that wrote it.
     */
    private static final Vector3d focalPt = new Vector3d();
    private static final Vector3d groundPt = new Vector3d();
    /**
     * setGlide increments this for every started glide and returns it to the caller; it starts at
     * 1, so the first glide gets id 2.
     */
    private long glideId = 1L;
    /**
     * Returned in place of an id when a glide cannot start because the current one is
     * uninterruptible, and by getGlideId while nothing glides.
     */
    public static final long NO_GLIDE_ID = -1L;

    /**
     * Position and elapsedRealtime time captured at each pushView; glideWithVelocity starts its
     * inertial glide from these.
     */
    private final Vector3d lastPosition = new Vector3d();
    private long lastPositionUpdateTime;

    // Scratch buffers
    private final Quaternion scratchQuat = new Quaternion();

    // Screen-specific variables
    @NativeAccess
    private float mapWidth;
    /**
     * Map size in pixels. The setters reject values at or below zero, so zero means not yet set,
     * and pushViewport refuses to run until both exceed 0.00001.
     */
    @NativeAccess
    private float mapHeight;
    /**
     * Filled from the display metrics by resetDpi.
     */
    @NativeAccess
    private float xdpi, ydpi;
    /**
     * The larger of the two display dpi values at construction; resetDpi does not refresh it.
     */
    private final float mPPI;

    /**
     * UI-side focal region. onFocalRegionChanged writes it under the camera's monitor, and
     * updateFocalRegion copies it into focalRegion on the renderer while mFocalRegionDirty is set.
     */
    private final Rect mFocalRegion = new Rect();
    private boolean mFocalRegionDirty = true;
    /**
     * One reusable task, so each focal region change queues the same object instead of allocating
     * a new one.
     */
    private final Runnable mSetToDirtyTask = new Runnable() {
        @Override
        public void run() {
            MapCamera.this.setToDirty();
        }
    };

    /**
     * Returns the live Rect rather than a copy; editing it directly neither sets mFocalRegionDirty
     * nor queues the renderer task that onFocalRegionChanged does.
     */
    @ThreadRestricted("UI")
    public Rect getFocalRegion() {
        return mFocalRegion;
    }

    /**
     * Copies the region under the camera's monitor, marks it dirty and queues setToDirty on the
     * renderer; the short copy and the ratio are rebuilt later on the renderer thread by
     * updateFocalRegion.
     */
    synchronized void onFocalRegionChanged(final Rect region) {
        mFocalRegion.set(region);
        mFocalRegionDirty = true;
        mMapRendererQueue.queueTask(mSetToDirtyTask);
    }

    @ThreadRestricted("Renderer")
    private synchronized void updateFocalRegion() {
        // Runs at the start of every sync but copies only when a change is pending. The (short)
        // casts keep the low 16 bits of each edge.
        if (mFocalRegionDirty) {
            MapsLog.debug("Maps-MapControl", "camera updating focal region");
            focalRegion[0] = (short)mFocalRegion.left;
            focalRegion[1] = (short)mFocalRegion.top;
            focalRegion[2] = (short)mFocalRegion.right;
            focalRegion[3] = (short)mFocalRegion.bottom;
            // For example, a 1000-pixel map with region top 100 and bottom 600 gives 1000 / 500 =
            // 2.0. A region of zero height divides a float by zero, which yields Infinity (or NaN
            // if the map height is also 0) rather than throwing.
            focalRegionRatio = getMapHeight() / (float)(focalRegion[3] - focalRegion[1]);
            mFocalRegionDirty = false;
        }
    }

    private MapManipulation mManipulation;
    /**
     * Set when wrapAndClampPosition shifts x by a world width; it is sent to syncPeer as its
     * invalidate flag and then cleared.
     */
    private boolean wrapNextSync;
    /**
     * Every reader copies this into a local before the null check, so a concurrent
     * setMapCameraFrameListener(null) cannot null it between the check and the call.
     */
    private volatile MapCameraFrameListener mFrameListener;

    /**
     * True means the forward field does not hold the classical view vector. The pitch and roll
     * setters and the look-around getter set it; getForwardVector clears it.
     */
    private boolean forwardDirty = true;

    /**
     * Set by height changes, the pitch setters and listener requests in onFrame; pushProjection
     * clears it after deriving the planes.
     */
    private boolean refreshClippingPlanes;
    /**
     * Second buffers that pushView and pushProjection fill and then swap with the published
     * arrays.
     */
    private double[] scratchModelview;
    private float[] scratchProjection;
    /**
     * Minimum change in any coordinate, in world units, for setPosition and translate to fire
     * onCameraMoved.
     */
    private static final double FIRE_MOVEMENT_EPSILON = 0.000001;

    /**
     * Per-thread 16-element buffer for the matrix used by convertScreenToWorld and
     * convertWorldToScreen, so calls from different threads never share it.
     */
    private static final ThreadLocal<double[]> convertMVP = new ThreadLocal<double[]>(){
        @Override
        protected double[] initialValue() {
            return new double[16];
        }
    };

    /**
     * Each DetailAll mask is the union of one three-bit group below: 0x20000 | 0x10000 | 0x08000 =
     * 0x38000 for the world group. Likewise 0x07000 covers the nation group, 0x00E00 the region
     * group, 0x001C0 the city group, 0x00038 the static group and 0x00007 the lowest group.
     */
    public static final int DetailAllWorld             = 0x38000;
    public static final int DetailAllNation            = 0x07000;
    public static final int DetailAllRegion            = 0x00E00;
    public static final int DetailAllCity              = 0x001C0;
    public static final int DetailAllNeighborhood      = 0x00038;
    public static final int DetailAllBlock             = 0x00007;

    /**
     * The single top bit; it lies outside DetailAll (0x3FFFF), which covers the 18 bits beneath
     * it.
     */
    public static final int DetailSolar                = 0x40000; // 1 bit
    public static final int DetailWorldLow             = 0x20000; // 3 bits
    public static final int DetailWorldMedium          = 0x10000; 
    public static final int DetailWorldHigh            = 0x08000; 
    public static final int DetailRegionLow            = 0x00800; // 3 bits
    public static final int DetailRegionMedium         = 0x00400; 
    public static final int DetailRegionHigh           = 0x00200; 
    /**
     * The nation group occupies bits 0x07000, above the region group at 0x00E00, even though it is
     * declared after it.
     */
    public static final int DetailNationLow            = 0x04000; // 3
    public static final int DetailNationMedium         = 0x02000; 
    public static final int DetailNationHigh           = 0x01000; 
    public static final int DetailCityLow              = 0x00100; // 3 bits
    public static final int DetailCityMedium           = 0x00080; 
    public static final int DetailCityHigh             = 0x00040; 
    public static final int DetailStaticLow            = 0x00020; // 3 bits
    public static final int DetailStaticMedium         = 0x00010; 
    public static final int DetailStaticHigh           = 0x00008; 
    /**
     * Within each group the Low bit is the largest and the High bit the smallest, and across
     * groups finer levels sit in lower bits, which is why getNextHigherDetail shifts right.
     */
    public static final int DetailLow                  = 0x00004; // 3 bits
    public static final int DetailMedium               = 0x00002; 
    public static final int DetailHigh                 = 0x00001; 
    /**
     * Every bit from DetailNationLow down to DetailHigh: 0x04000 * 2 - 1 = 0x07FFF.
     */
    public static final int DetailNationAndBelow       = 0x07FFF;
    public static final int DetailAll                  = 0x3FFFF;

    /**
     * Sets the lowest MAX_DETAIL_LEVEL - maxDetailLevel + 1 bits: level 19 gives 2^1 - 1 = 0x1
     * (DetailHigh), level 2 gives 0x3FFFF (DetailAll) and level 1 gives 0x7FFFF, which adds
     * DetailSolar. Levels 20 and 21 round to 0, and from 22 up Math.round gives 0 and the result
     * is -1.
     */
    public static int getDetailMask(final int maxDetailLevel) {
        return (int) Math.round(Math.pow(2, MAX_DETAIL_LEVEL - maxDetailLevel + 1)) - 1;
    }

    /**
     * The finest detail level; getDetailMask reads it even though it is declared below.
     */
    public static final int MAX_DETAIL_LEVEL = 19;

    /**
     * Pitch range and height factor for blending the far plane in deriveClippingPlanes, read once
     * from resources.
     */
    private final float fcpInterpolateLowPitch;
    private final float fcpInterpolateHighPitch;
    private final float fcpInterpolateFactor;

    /**
     * Roll and spin limits in radians, converted from the degree values in resources; below both,
     * snapToNorth glides the roll back to 0 over the stored duration.
     */
    private final double snapToNorthThreshold;
    private final int snapToNorthDuration;
    private final double snapToNorthVelocityThresh;

    /**
     * Tuning values read once from resources in the constructor: the near-plane bands and
     * far-plane floor for deriveClippingPlanes, the height floor, the elastic tilt limits for
     * tiltByRadians and the speed cap in startDecelerationGlide.
     */
    private final float camera_base_ncp;
    private final float camera_floor;
    private final float camera_max_pitch_breach_min_z;
    private final float camera_max_pitch_breach_min_z_pitch; 
    private final float camera_max_pitch_breach_max_z;
    private final float camera_max_pitch_breach_max_z_pitch;
    private final float camera_max_pitch_negative;
    private final float camera_min_fcp;
    private final float camera_ncp_flex_min_z;
    private final float camera_ncp_flex_ratio;
    private final float camera_ncp_tilt;
    private final float camera_ncp_tilt_max_z;
    private final float camera_zoom_max_deceleration_velocity;

    /**
     * Static and public, so setMap on any camera changes the ceiling for every instance;
     * clampZAndPitch and getCeiling read it.
     */
    public static double mCameraCeiling = 2E6d;

    /**
     * Distance and duration ranges onto which customGlideFlatTo maps a glide's straight-line
     * length.
     */
    private final float minGlide_distance;
    private final float minGlide_time;
    private final float maxGlide_distance;
    private final float maxGlide_time;
    /**
     * Multipliers applied to the current height by zoomInTowardWorld and zoomOutTowardWorld.
     */
    private final float touch_zoom_in_double_tap_factor;
    private final float touch_zoom_out_double_tap_factor;
    private final float touch_zoom_multiplier;

    private final GlidePool glidePool;
    /**
     * The running glide, or null. setGlide assigns it, and cancelGlide, cancelGlideImmediate and
     * onFrame clear it; the glide starters and cancels access it under the camera's monitor.
     */
    private Glide glide;

    private final MapsResources mMapsResources;
    private final MapPrefetcher mMapPrefetcher;

    /**
     * Static scratch for orbitByRadians and translateByScreenCoordinatesXY, shared by every
     * instance.
     */
    private static final Vector3d orbitAxis = new Vector3d();
    private static final Matrix4d orbitIdentity = Matrix4d.identity();
    private static final Vector3d worldMovement = new Vector3d();
    private static final double[] worldExtent = new double[2];
    /**
     * Output buffer returned by getUpVectorUntilted and overwritten on each call.
     */
    private final Vector3d pru;
    /**
     * Receives the frame listener's pan offset in pixels during sync.
     */
    private final Vector3f htPixelOffset;
    /**
     * up is (0, 1, 0). zAxis (0, 0, -1) serves both as the unrotated view direction and as the
     * normal of the ground plane z = 0 in the intersections.
     */
    private final Vector3d up;
    private final Vector3d zAxis;
    private final Vector3d origin;
    private final Vector3d forward;

    /**
     * Applies a map's limits: the static ceiling, and square world bounds from 0 to the world size
     * on both axes.
     */
    void setMap(final MapDescriptor map) {
        mCameraCeiling = map.getMaxCameraHeight();
        final double worldSize = map.getWorldSize();
        setWorldBounds(0, worldSize, 0, worldSize);
    }

    /**
     * Creates a new MapCamera.
     */
    @ThreadRestricted("Renderer")
    MapCamera(final MapsResources mapsResources, final MapRendererQueue rendererQueue, final MapPrefetcher mapPrefetcher) {
        mMapRendererQueue = rendererQueue;
        mMapPrefetcher = mapPrefetcher;

        final DisplayMetrics dm = mapsResources.getResources().getDisplayMetrics();
        // mPPI is fixed here. With xdpi 320 and ydpi 324 it is 324, and runtimePPIScaling = 324 /
        // 324 = 1.0.
        mPPI = Math.max(dm.xdpi, dm.ydpi);
        final float runtimePPIScaling = mPPI / PPI_TILESET;

        mMapsResources = mapsResources;

        fcpInterpolateLowPitch = mMapsResources.getFloat(R.string.camera_fcp_interpolate_low_pitch);
        fcpInterpolateHighPitch = mMapsResources.getFloat(R.string.camera_fcp_interpolate_high_pitch);
        fcpInterpolateFactor = mMapsResources.getFloat(R.string.camera_fcp_interpolate_factor);
        snapToNorthThreshold = Math.toRadians(mMapsResources.getDouble(R.string.camera_snap_north_threshold));
        snapToNorthDuration = mMapsResources.getInteger(R.integer.camera_snap_north_duration_ms);
        snapToNorthVelocityThresh = Math.toRadians(mMapsResources.getDouble(R.string.camera_snap_north_velocity_threshold));

        // Sends the movement epsilon and the PPI scaling to the native side while the camera is
        // still being built.
        syncKnobsCallNative(mMapsResources.getFloat(R.string.camera_slight_movement_epsilon), runtimePPIScaling);

        camera_base_ncp = mMapsResources.getFloat(R.string.camera_base_ncp);
        camera_floor = mMapsResources.getFloat(R.string.camera_floor);
        camera_max_pitch_breach_min_z = mMapsResources.getFloat(R.string.camera_max_pitch_breach_min_z);
        camera_max_pitch_breach_min_z_pitch = mMapsResources.getFloat(R.string.camera_max_pitch_breach_min_z_pitch);
        camera_max_pitch_breach_max_z = mMapsResources.getFloat(R.string.camera_max_pitch_breach_max_z);
        camera_max_pitch_breach_max_z_pitch = mMapsResources.getFloat(R.string.camera_max_pitch_breach_max_z_pitch);
        camera_max_pitch_negative = mMapsResources.getFloat(R.string.camera_max_pitch_negative);
        camera_min_fcp = mMapsResources.getFloat(R.string.camera_min_fcp);
        camera_ncp_flex_min_z = mMapsResources.getFloat(R.string.camera_ncp_flex_min_z);
        camera_ncp_flex_ratio = mMapsResources.getFloat(R.string.camera_ncp_flex_ratio);
        camera_ncp_tilt = mMapsResources.getFloat(R.string.camera_ncp_tilt);
        camera_ncp_tilt_max_z = mMapsResources.getFloat(R.string.camera_ncp_tilt_max_z);
        camera_zoom_max_deceleration_velocity = mMapsResources.getFloat(R.string.camera_zoom_max_deceleration_velocity);

        minGlide_distance = mMapsResources.getFloat(R.string.minGlide_distance);
        minGlide_time = mMapsResources.getFloat(R.string.minGlide_time);
        maxGlide_distance = mMapsResources.getFloat(R.string.maxGlide_distance);
        maxGlide_time = mMapsResources.getFloat(R.string.maxGlide_time);

        touch_zoom_in_double_tap_factor = mMapsResources.getFloat(R.string.touch_zoom_in_double_tap_factor);
        touch_zoom_out_double_tap_factor = mMapsResources.getFloat(R.string.touch_zoom_out_double_tap_factor);
        touch_zoom_multiplier = mMapsResources.getFloat(R.string.touch_zoom_multiplier);

        MotionGuides.initializeMapsResources(mMapsResources);

        glidePool = new GlidePool(mapsResources, this);

        orientation = new Quaternion();
        rollQuat = new Quaternion();
        rollQuat_opposite = new Quaternion();
        pitchQuat = new Quaternion();
        pitchOrientationAngle = -Math.PI / 2;
        pitchOrientedAxisVector = new Vector3d();
        htPixelOffset = new Vector3f();
        pru = new Vector3d();
        up = new Vector3d(0, 1, 0);
        zAxis = new Vector3d(0, 0, -1);
        origin = new Vector3d();
        forward =  new Vector3d(0, 0, -1);
        position = new Vector3d();

        projection = new float[16];
        modelview = new double[16];
        omodelview = new float[16];
        viewport = new int[4];               // left, bottom, width, height
        worldBounds = new double[4];        // minX, maxX, minY, maxY

        scratchProjection = new float[16];
        scratchModelview = new double[16];

        // Forces the first pushProjection to derive the clipping planes.
        refreshClippingPlanes = true;
        // mapWidth and mapHeight are still 0 here, so the screen center starts at (0, 0) until
        // restoreScreenCenter runs again after the size is set.
        restoreScreenCenter();
        motionListeners = new ArrayList<MapCameraListener>();
    }

    /**
     * World units per pixel at height z: half the visible ground height, z · tan(fov / 2), over
     * half the viewport. With fov 90, z 100 and a 200-pixel viewport, tan 45° = 1 gives 100 / 100
     * = 1.
     */
    public static double getWorldPerScreen(final double z, final double fov, final float viewportSize) {
        final double radians = fov / 2 * Math.PI / 180.0d;
        // The tangent is cast to float before multiplying, so results carry float precision.
        final double x = z * (float) Math.tan(radians);
        return x / (viewportSize / 2f);
    }

    /**
     * Inverse of getWorldPerScreen without the float cast: 1 world unit per pixel with fov 90 and
     * 200 pixels gives 1 / 1 · 200 / 2 = 100.
     */
    public static double getZFromWorldPerScreen(final double worldPerScreen, final double fov, final float viewportSize) {
        final double radians = fov / 2 * Math.PI / 180.0d;
        return worldPerScreen / Math.tan(radians) * viewportSize / 2;
    }

    /**
     * Uses the current fov and viewport height; before pushViewport the height is 0 and this
     * returns 0.
     */
    public double getZFromWorldPerScreen(final double worldPerScreen) {
        return getZFromWorldPerScreen(worldPerScreen, fov, getViewport()[3]);
    }

    /**
     * Writes the position fields directly, skipping the clamp, wrap and move events of
     * setPosition, then sets roll and classical pitch; the latter also turns off 3D look-around.
     */
    public void setPose(final MapCameraPose pose) {
        position.x = pose.getX();
        position.y = pose.getY();
        position.z = pose.getZ();
        setRoll(pose.getRoll());
        setPitchClassical(pose.getPitchClassical());
    }

    /**
     * Stored as minX, maxX, minY, maxY; wrapAndClampPosition and the date-line case of
     * glideArcToRevealBounds read them.
     */
    void setWorldBounds(final double minX, final double maxX, final double minY, final double maxY) {
        worldBounds[0] = minX;
        worldBounds[1] = maxX;
        worldBounds[2] = minY;
        worldBounds[3] = maxY;
    }

    /**
     * Restores the screen (focus) center to the center of the map (typically same as screen)
     */
    public void restoreScreenCenter() {
        // The reveal glides aim at screenCenterX/Y plus any pixel offset, so after this call they
        // center the target on the map.
        screenCenterX = mapWidth / 2f;
        screenCenterY = mapHeight / 2f;
    }

    /*
     * Derives the near and far clipping planes. The far plane is found where the edge of the
     * view frustum (the current pitch plus half the FOV) meets the ground.
     */
    @ThreadRestricted("Renderer")
    private void deriveClippingPlanes (final double[] planes) {
        fcpExtensor.set(0, 0, -1); // Z Axis 
        double pitch;
        double normalCameraHeight = position.z;
        final Vector3d pitchAxis;
        // In look-around mode the pitch turns about the oriented axis, otherwise about the x axis.
        if (is3DLookAround()){
            pitch = getPitchOriented();
            pitchAxis = pitchOrientedAxisVector;
        }
        else {
            pitch = getPitchClassical();
            pitchAxis = xAxis;
        }

        // Widens the pitch by half the FOV in the pitch's own direction, a pitch of exactly 0
        // counting as negative, so the ray follows the outer frustum edge. At 0.5 rad pitch and
        // fov 30 it becomes 0.5 + 0.2618 = 0.7618 rad.
        if (pitch > 0.0) {
            pitch += Math.toRadians(fov) / 2;
        }
        else {
            pitch -= Math.toRadians(fov) / 2;
        }
        // Rotates the view ray about the pitch axis through the origin, leaving the result in
        // rotatedExtensor.
        fcpExtensor.rotate(origin, pitchAxis, pitch, fcpScratchDoubleMtx, rotatedExtensor);
        focalPtScratch.clear();
        groundPt.set(0, 0, 0);
        // Casts that ray from the camera to the ground plane z = 0; the distance to the hit point
        // is the far-plane candidate.
        rotatedExtensor.intersectPlane(position, groundPt, zAxis, focalPtScratch);
        double zFCPInterpolation = focalPtScratch.distance(position);

        double ncpDistance;
        // Chooses the near plane by height band: below camera_ncp_tilt_max_z a fixed tilt value,
        // above camera_ncp_flex_min_z a share of the height, otherwise camera_base_ncp. If the
        // bands overlap, the first matching test wins.
        if (position.z < camera_ncp_tilt_max_z) {
            ncpDistance = camera_ncp_tilt;
        }
        else if (position.z > camera_ncp_flex_min_z) {
            ncpDistance = position.z * camera_ncp_flex_ratio;
        } else {
            ncpDistance = camera_base_ncp;
        }

        // Past the low pitch, the far plane is blended through Maths.interpolate over the
        // low-to-high pitch range, from the ground distance toward height × fcpInterpolateFactor.
        // This test uses the classical pitch in both modes.
        if (getPitchClassical() > fcpInterpolateLowPitch) {
            zFCPInterpolation = Maths.interpolate(
                    getPitchClassical(), 
                    fcpInterpolateLowPitch, 
                    fcpInterpolateHighPitch, 
                    zFCPInterpolation, 
                    normalCameraHeight * fcpInterpolateFactor); 
        }

        planes[0] = ncpDistance;

        // camera_min_fcp is the floor for the far plane, whatever the intersection gave.
        planes[1] = Math.max(camera_min_fcp, zFCPInterpolation);

    }

    /**
     * Sets the GL viewport to the full map size and rederives fovBase and fov; it throws while
     * either size is still unset.
     */
    void pushViewport (GL11 gl)
    {
        if (mapHeight <= 0.00001d || mapWidth <= 0.00001d) {
            throw new IllegalStateException("Map width [" + mapWidth + "] and/or height [" + mapHeight + "] set to illegal values!");
        }
        
        viewport[0] = 0;
        viewport[1] = 0;
        viewport[2] = (int)mapWidth;
        viewport[3] = (int)mapHeight;

        gl.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        // The viewport height is first divided by mPPI / PPI_BASE. At 324 PPI the scale is 3, so a
        // 768-pixel map becomes 256 and gets exactly FOV_BASE.
        final float ppiscale = mPPI / PPI_BASE;
        final double verticalFovRequired = getFOVForViewportHeight(viewport[3] / ppiscale);

        // Overwrites fov as well, dropping any delta set through setFOVDelta.
        fovBase = verticalFovRequired;
        fov = verticalFovRequired;
        MapsLog.info(TAG, "Derived FOVY", verticalFovRequired, "for screen height", viewport[3], "modified", viewport[3] / ppiscale);
    }

    /**
     * Returns the ratio of the widened angle to the base, 2 · atan(scale · tan(v / 2)) over v,
     * both in radians, so the tangent of the half angle grows linearly with the scale.
     */
    static private double getRequiredFOVScale(final float verticalFov, final float viewportScale) {
        final double verticalFovRad = Math.toRadians(verticalFov);
        return Math.atan(viewportScale * Math.tan(verticalFovRad / 2)) * 2 / verticalFovRad;
    }

    /**
     * FOV_BASE times that ratio, which comes out in degrees. A 256-pixel height gives FOV_BASE,
     * and 512 doubles tan(FOV_BASE / 2) to give about 59°.
     */
    static private double getFOVForViewportHeight(final float viewportHeight) {
        return FOV_BASE * getRequiredFOVScale(FOV_BASE, viewportHeight / VIEWPORT_BASE);
    }

    /**
     * Public form of the pushViewport computation for a given PPI.
     */
    public static double getFOVForViewportHeightWithScale(final float viewportHeight, final float ppi) {
        return getFOVForViewportHeight(viewportHeight / (ppi / PPI_BASE));
    }

    /**
     * Rebuilds the perspective matrix from fov, the viewport's aspect and the clipping planes; it
     * needs pushViewport to have run first.
     */
    @ThreadRestricted("Renderer")
    void pushProjection()
    {
        // The planes are rederived only after a height, pitch or listener change has asked for it.
        if (refreshClippingPlanes) {
            deriveClippingPlanes(planes);
            refreshClippingPlanes = false;
        }

        // A 1000 × 500 viewport gives an aspect of 2.0. A zero viewport gives NaN, and the check
        // throws rather than passing NaN to the projector.
        final double aspect = (double)viewport[2] / (double)viewport[3];
        if (Double.isNaN(aspect) || Double.isNaN(fov) || fov <= 0 || aspect <= 0) {
            throw new IllegalStateException("Invalid aspect ratio [" + aspect + "] or FOV [" + fov + "]. Aspect derived from viewport " +
                    Arrays.toString(viewport) + " with map width: " + mapWidth + " and map height: " + mapHeight);
        }
        Projector.perspectiveFOV(fov, aspect, planes[0], planes[1], scratchProjection);
        // Builds into the scratch array, then swaps so the published field switches to the
        // finished matrix in one write.
        final float[] temp = projection;
        projection = scratchProjection;
        scratchProjection = temp;
    }

    /**
     * Records the pose for inertial pans, then rebuilds the world modelview and the float
     * camera-local modelview from orientation and position.
     */
    @ThreadRestricted("Renderer")
    void pushView() {
        // glideWithVelocity starts its glide from this position and time.
        lastPositionUpdateTime = SystemClock.elapsedRealtime();
        lastPosition.copy(position);

        // Rotation comes from the quaternion and translation is -R · position; the result is
        // published by swapping, like the projection.
        orientation.toMatrix4(scratchModelview);
        calculateModelViewPosition(scratchModelview, position);

        final double[] temp = modelview;
        modelview = scratchModelview;
        scratchModelview = temp;
        
        // Rebuilt in the renderer-only double buffer, then copied into omodelview with only the
        // height as offset.
        orientation.toMatrix4(mCameraLocalModelview);
        calculateOModelViewPosition(mCameraLocalModelview, position.z);
    }

    /**
     * Republishes the modelviews and syncs the peer at once, without rebuilding the projection.
     */
    @ThreadRestricted("Renderer")
    public void forcePushView() {
        pushView();
        sync();
    }

    // light weight sync peer function 
    @ThreadRestricted("Renderer")
    void sync() {
        // Brings focalRegion up to date first, because syncPeer reads it.
        updateFocalRegion();
        float htPixelOffsetX = 0;
        float htPixelOffsetY = 0;

        // With no listener the pan offset sent is 0, 0.
        final MapCameraFrameListener frameListener = mFrameListener;
        if (frameListener != null) {
            frameListener.getCurrentPanDeltaPixels(htPixelOffset);
            htPixelOffsetX = htPixelOffset.x;
            htPixelOffsetY = htPixelOffset.y;
        }

        // Refreshes the forward field for the current mode, because forward.toArray below sends it
        // as the view direction.
        if (is3DLookAround()){
            getForwardVector_3DLookAround();
        }
        else {
            getForwardVector();
        }
        syncPeer(viewport,
                omodelview, 
                modelview,
                projection, 
                (float)getRoll(),
                (float)getPitchClassical(), 
                (float)getPitchOriented(), 
                (float)pitchOrientationAngle,
                (float)planes[0], 
                (float)planes[1], 
                htPixelOffsetX, 
                htPixelOffsetY, 
                focalRegion, 
                wrapNextSync, 
                forward.toArray(forwardArray),
                forceDirtyFrames);
        // Both values are one-shot: the dirty-frame count and the wrap flag reach the native side
        // in this sync only.
        forceDirtyFrames = 0;
        wrapNextSync = false;
    }

    @ThreadRestricted("Renderer")
    private void fireCameraMoved(final boolean automated) {
        // Iterates a snapshot taken under the list's lock, so listeners may add or remove
        // listeners during the callback.
        for (final MapCameraListener listener : getListenersSnapshot()) {
            listener.onCameraMoved(this, position, automated);
        }
        firePeerCameraMoved(position);
    }

    @ThreadRestricted("Renderer")
    private void fireCameraRolled() {
        final double rollAngle = getRoll();
        for (final MapCameraListener listener : getListenersSnapshot()) {
            listener.onCameraRolled(this, rollAngle);
        }
        firePeerCameraRolled(getRoll());
    }

    @ThreadRestricted("Renderer")
    private void fireCameraTilted() {
        final double pitch = getPitchClassical();
        for (final MapCameraListener listener : getListenersSnapshot()) {
            listener.onCameraTilted(this, pitch);
        }
        firePeerCameraTilted(getPitchClassical());
    }
    @ThreadRestricted("Renderer")
    void fireMotionEventStarted(final Gesture.MotionType motionType) {
        // Only a zoom is recorded as a manipulation here; any other motion type resets it to None.
        mManipulation = motionType == Gesture.MotionType.Zoom ? MapManipulation.Zooming : MapManipulation.None;
        for (final MapCameraListener listener : getListenersSnapshot()) {
            listener.onCameraStartedEvent(this, motionType, position);
        }
    }

    @ThreadRestricted("Renderer")
    void fireMotionEventEnded(final Gesture.MotionType motionType) {
        mManipulation = motionType == Gesture.MotionType.Zoom ? MapManipulation.Zooming : MapManipulation.None;
        for (final MapCameraListener listener : getListenersSnapshot()) {
            listener.onCameraEndedEvent(this, motionType, position);
        }
        firePeerCameraEventEnded();
    }

    /**
     * Hands listeners the current glide field, so onFrame calls this before clearing glide;
     * percentCompleted goes only to the peer.
     */
    @ThreadRestricted("Renderer")
    private void fireGlideCompleted(final double percentCompleted) {
        for (final MapCameraListener listener : getListenersSnapshot()) {
            listener.onCameraGlideFinished(this, glide);
        }
        firePeerCameraGlideCompletion(percentCompleted);
    }

    /**
     * Receives the glide and id captured at cancel time, because by then the glide field may
     * already be null or replaced.
     */
    @ThreadRestricted("Renderer")
    private void fireGlideCanceled(final Glide interruptedGlide, final long glideId) {
        for (final MapCameraListener listener : getListenersSnapshot()) {
            listener.onCameraGlideCanceled(this, interruptedGlide, glideId);
        }
    }

    /**
     * Called from setGlide after the new glide has started and before glideId is incremented.
     */
    @ThreadRestricted("Renderer")
    private void fireGlideStarted() {
        for (final MapCameraListener listener : getListenersSnapshot()) {
            listener.onCameraGlideStarted(this, glide);
        }
    }

    /**
     * A height change affects both planes, so the next pushProjection rederives them.
     */
    @ThreadRestricted("Renderer")
    private void onZChange() {
        refreshClippingPlanes = true;
    }

    /**
     * Clamps only the height. The floor applies only while no glide runs, so glides may pass below
     * camera_floor; the ceiling always applies.
     */
    @ThreadRestricted("Renderer")
    private void clampZAndPitch() {
        if (glide == null && position.z < camera_floor) {
            position.z = camera_floor;
        }

        if (position.z > mCameraCeiling) {
            position.z = mCameraCeiling;
        }
    }

    @ThreadRestricted("Renderer")
    public void setPosition(final Vector3d newPos) {
        setPosition(newPos.x, newPos.y, newPos.z);
    }

    @ThreadRestricted("Renderer")
    public void setPosition(final Vector3d newPos, final boolean automated) {
        setPosition(newPos.x, newPos.y, newPos.z, automated);
    }

    @ThreadRestricted("Renderer")
    public void setPosition(final double x, final double y, final double z) {
        setPosition(x, y, z, false);
    }

    /**
     * Stores the new coordinates, clamps the height and wraps x, then notifies listeners and the
     * peer if the requested point differs from the old one.
     */
    @ThreadRestricted("Renderer")
    public void setPosition(final double x, final double y, final double z, final boolean automated) {
        final double oldX = position.x;
        final double oldY = position.y;
        final double oldZ = position.z;
        position.x = x;
        position.y = y;
        position.z = z;

        // Height changes under 0.001 neither refresh the planes nor clamp the height.
        if(Math.abs(z - oldZ) > 0.001) {
            onZChange();
            clampZAndPitch();
        }
        // Runs on every call, so x is wrapped and y clamped even when the height is unchanged.
        wrapAndClampPosition();

        // Compares the requested values with the old ones, not the clamped result. Moving z from
        // 100 to 100.0005 skips the clamp above but still fires onCameraMoved.
        if(Math.abs(oldX - x) > FIRE_MOVEMENT_EPSILON || Math.abs(oldY - y) > FIRE_MOVEMENT_EPSILON || Math.abs(oldZ - z) > FIRE_MOVEMENT_EPSILON) {
            fireCameraMoved(automated);
        }
    }

    /**
     * Returns the live position vector; writing to it skips clamping, wrapping and events.
     */
    public Vector3d getPosition () {
        return position;
    }

    /**
     * Writes the current pan delta in world coordinates into the given vector,
     * or zero if there is no frame listener.
     */
    public void getCurrentPanDeltaWorld(final Vector3d deltaPanWorldCoords) {
        final MapCameraFrameListener frameListener = mFrameListener;
        if (frameListener != null) {
            frameListener.getCurrentPanDeltaWorld(deltaPanWorldCoords);
        } else {
            deltaPanWorldCoords.x = 0;
            deltaPanWorldCoords.y = 0;
            deltaPanWorldCoords.z = 0;
        }
    }

    /**
     * Wraps x into the world's horizontal range and keeps y far enough from the vertical edges
     * that the view stays inside.
     */
    void wrapAndClampPosition() {
        boolean wrapped = false;
        double deltaX = 0.0d;
        // Only one world width is added or removed: with bounds 0 to 1000, x = -10 becomes 990 and
        // 1010 becomes 10, but 2500 becomes 1500.
        if (position.x < worldBounds[0]) { // negative wrap
            deltaX = worldBounds[1] - worldBounds[0];
            wrapped = true;
        } 
        else if (position.x > worldBounds[1]) {
            deltaX = worldBounds[0] - worldBounds[1];
            wrapped = true;
        }
        if (wrapped){
            position.x += deltaX;

            // The running glide is shifted by the same amount so it keeps heading for the wrapped
            // target; wrapNextSync tells the native side on the next sync.
            if (glide != null){
                glide.translate(deltaX, 0.0);
            }
            wrapNextSync = true;
        }

        // keep the visible area inside the vertical world bounds
        final double maxDeltaFromCenter = position.z*Math.tan(Math.toRadians(fov/2));
        // With z 100 and fov 90 the margin is 100, so y is held in [100, 900] for bounds 0 to
        // 1000. When the margin exceeds half the height, y ends at minY + margin.
        position.y = Math.max(worldBounds[2]+maxDeltaFromCenter, Math.min(position.y, worldBounds[3]-maxDeltaFromCenter));

    }

    /**
     * Starts a tilt glide back inside the allowed pitch range after a gesture overshot it. The
     * local named fov holds the target pitch from MotionGuides, not a field of view.
     */
    @ThreadRestricted("Renderer")
    void bounceToTiltBoundary() {
        mManipulation = MapManipulation.Tilting;
        final double fov = MotionGuides.getPitchTargetForPosition(this, position);
        final double currentPitch = getPitchClassical();
        // Nothing to do when the pitch lies within 0.01 rad of [0, target].
        if (currentPitch  < 0.01 + fov && currentPitch > -0.01){
            return;
        }
        // Abort any existing glide immediately
        if (cancelGlideImmediate() == false) {
            // An uninterruptible glide keeps running and no bounce starts.
            return;
        }

        double targetPitch = fov;
        // Below the range (under -0.01) the target is 0; otherwise it is the upper limit, so pitch
        // 1.0 with target 0.8 glides to 0.8.
        if (currentPitch < fov) {
            targetPitch = 0;
        }

        final Vector3d destination = new Vector3d();
        // getPitchClassical was just called, so the pitchClassical field read here is current. The
        // position is moved along the tilt by the pitch difference, and its height is then
        // clamped.
        MotionGuides.getTiltPosition(position, targetPitch - pitchClassical, getForwardVector(), getUpVectorUntilted(), destination);
        destination.z = Math.max(getFloor(), Math.min(getCeiling(), destination.z));
        setGlide(glidePool.getTiltGlide(position, destination, getPitchClassical(), targetPitch));
    }

    /**
     * Glides the roll to 0 over snapToNorthDuration only when both the roll and the spin speed are
     * under their thresholds; otherwise it only records Rolling.
     */
    void snapToNorth (double angularVelocity)
    {
        mManipulation = MapManipulation.Rolling;
        if (Math.abs(getRoll()) < snapToNorthThreshold && Math.abs(angularVelocity) < snapToNorthVelocityThresh) {
            glideToRoll(0, snapToNorthDuration);
        }
    }

    /**
     * Rotates the camera about the vertical line through the point it looks at on the ground, and
     * turns the roll by the same angle.
     */
    @ThreadRestricted("Renderer")
    public void orbitByRadians(final double inRadians) {
        groundPt.set(0, 0, 0);

        if (is3DLookAround()){
            getForwardVector_3DLookAround();
        }
        else {
            getForwardVector();
        }

        // focalPt is the point where the forward ray meets the plane z = 0.
        forward.intersectPlane(position, groundPt, zAxis, focalPt);

        Vector3d centerPt= groundPt; // use groundPt as a scratch buffer, this is fine.

        // The orbit axis is the vertical through the focal point.
        centerPt.set(focalPt.x, focalPt.y, position.z);
        // centerPt minus focalPt is (0, 0, z - focalPt.z), so after normalizing, the axis is
        // vertical.
        centerPt.subtract(focalPt, orbitAxis);
        orbitAxis.normalize();

        orbitIdentity.toIdentity();

        Vector3d rotatingPt = focalPt; // use focalPt as a scratch buffer, this is fine.

        rotatingPt.copy(position);
        // The result is written straight into position, so no wrap, clamp or onCameraMoved
        // happens; only the roll event fires.
        rotatingPt.rotate(centerPt, orbitAxis, inRadians, orbitIdentity, position);

        // Update roll
        double newRoll = (getRoll() + inRadians);
        // Adds the angle to the roll and normalizes it; the cast to float drops precision from the
        // angle.
        newRoll = Maths.normalizeAnglePI((float)newRoll);
        setRoll(newRoll);

        fireCameraRolled();
    }

    /**
     * Moves the camera along the tilt path using the forward and up vectors from before the pitch
     * changes, then adds the increment to the classical pitch and fires a tilt event but no move
     * event.
     */
    @ThreadRestricted("Renderer")
    private void doTiltByRadians (final double incrementRadians)
    {
        MotionGuides.getTiltPosition(position, incrementRadians, getForwardVector(), getUpVectorUntilted(), position);
        onZChange();
        setPitchClassical(getPitchClassical() + incrementRadians);
        refreshClippingPlanes = true;
        fireCameraTilted();
    }

    /**
     * Applies a tilt gesture with elastic limits: past the target pitch from MotionGuides, or
     * below 0, each step is damped more the farther the next pitch goes into the breach band.
     */
    @ThreadRestricted("Renderer")
    public void tiltByRadians (double inRadians)
    {
        // The listener is told even when tilting turns out to be disallowed below.
        final MapCameraFrameListener frameListener = mFrameListener;
        if (frameListener != null) {
            frameListener.tiltByRadians(inRadians, getPosition().z);
        }

        if (!isTiltCurrentlyAllowed()) {
            return;
        }

        final double fov = MotionGuides.getPitchTargetForPosition(this, position);
        double breachHorizon = Math.max(-fov, camera_max_pitch_negative);
        final double breachFOV1 = camera_max_pitch_breach_min_z;
        final double breachFOV2 = camera_max_pitch_breach_max_z;
        final double breachAngle1 = camera_max_pitch_breach_min_z_pitch;
        final double breachAngle2 = camera_max_pitch_breach_max_z_pitch;
        // Width of the breach band, chosen by height through Maths.interpolate between the min-z
        // and max-z pitch values.
        double elasticTilt = Maths.interpolate(position.z, breachFOV1, breachFOV2, breachAngle1, breachAngle2);

        // Allow pitching up past the target up to a max breach amount
        if (getPitchClassical() + inRadians > fov) {
            final double nextPitch = getPitchClassical() + inRadians;

            // Damp the tilt the further it breaches the limit
            double maxAngle = fov + elasticTilt;
            // The factor falls from 1 at the target to 0 at target + elasticTilt. With target 0.8,
            // band 0.2, pitch 0.85 and step 0.05, the next pitch is 0.9, halfway, so the step
            // becomes 0.025.
            inRadians *= Maths.interpolate(nextPitch, fov, maxAngle, 1, 0f);
        }

        // Allow pitching down up to a max breach amount
        if (getPitchClassical() + inRadians < 0) {
            final double nextPitch = getPitchClassical() + inRadians;

            // Damp the tilt the further it breaches the limit
            double minAngle = breachHorizon - elasticTilt;
            // Uses the step as already damped above. The factor rises from 0 at breachHorizon -
            // elasticTilt to 1 at pitch 0, where breachHorizon is the larger of -target and
            // camera_max_pitch_negative.
            inRadians *= Maths.interpolate(nextPitch, minAngle, 0, 0f, 1);
        }

        doTiltByRadians(inRadians);
    }

    @ThreadRestricted("Renderer")
    public void processGestureEnd() {
        final MapCameraFrameListener frameListener = mFrameListener;
        if (frameListener != null) {
            frameListener.processEndOfGesture();
        }
    }

    /**
     * Asks the frame listener whether an idle frame needs redrawing; false without a listener.
     */
    boolean onSnoozeFrame(final long elapsedFrame) {
        boolean refresh = false;
        final MapCameraFrameListener frameListener = mFrameListener;
        if (frameListener != null) {
            refresh = frameListener.onSnoozeFrame(elapsedFrame, this);
        }
        return refresh;
    }

    /**
     * Per-frame step on the renderer: lets the frame listener move the camera, clears the
     * manipulation, then advances any glide and reports whether one ran.
     */
    @ThreadRestricted("Renderer")
    synchronized boolean onFrame(final long elapsedFrame) {
        boolean refresh = false;
        final boolean hyperCamera;

        // Copies the flag once under its lock, so the listener call below sees one consistent
        // value.
        synchronized(mutexMapState) {
            hyperCamera = hyperCameraEnabled;
        }
        final MapCameraFrameListener frameListener = mFrameListener;
        if (frameListener != null) {
            // A refresh request from the listener is folded into refreshClippingPlanes, so the
            // next pushProjection rederives the planes; it does not change this method's return
            // value.
            refresh = refreshClippingPlanes;
            refresh |= frameListener.updateMapCameraOnFrame(this, elapsedFrame, hyperCamera, mDisplayOrientation, glide, mManipulation);
            refreshClippingPlanes = refresh;
        }

        // A manipulation lasts one frame; the gesture methods set it again when they run.
        mManipulation = MapManipulation.None;

        if (glide == null) {
            return false;
        }

        // A true result from update is treated as the end of the glide.
        final boolean glideEnded = glide.update(this);

        if (glideEnded == true)
        {
            // Completion is reported while glide still holds the finished glide. glide is cleared
            // before finish runs, so a glide that finish starts through setGlide is kept.
            fireGlideCompleted(1.0);
            final Glide temp = glide;
            glide = null;
            temp.finish(this);
        }

        // True for every frame in which a glide ran, including the one where it ended.
        return true;
    }

    /**
     * Cancels the current glide, caps the speed and starts an inertial pan; returns false when an
     * uninterruptible glide blocks it.
     */
    public boolean startDecelerationGlide(final Vector3d initialVelocity) {
        boolean ret = false;

        if (cancelGlide()) {
            double magnitude = initialVelocity.magnitude();
            // Scales the caller's vector in place: (30, 40, 0) with a cap of 10 becomes (6, 8, 0).
            if (magnitude > camera_zoom_max_deceleration_velocity) {
                initialVelocity.normalize();
                initialVelocity.scale(camera_zoom_max_deceleration_velocity, initialVelocity);
            }
            // glideWithVelocity calls cancelGlide again, which succeeds now that glide is null.
            glideWithVelocity(initialVelocity, false);
            ret = true;
        }
        return ret;
    }

    @ThreadSafe
    @NativeAccess
    public synchronized boolean isGliding() {
        // Synchronized so other threads see the glide field as the glide methods left it.
        return glide != null;
    }

    @ThreadSafe
    public synchronized boolean isUninterruptiblyGliding() {
        return glide != null && !glide.isInterruptible();
    }

    /**
     * Returns true when nothing glides or an interruptible glide was dropped, and false when an
     * uninterruptible glide must keep running.
     */
    @ThreadRestricted("UI")
    public synchronized boolean cancelGlide() {
        boolean canceled = true;
        // glide is cleared right away, but interrupt and the cancel event run later on the
        // renderer thread, with the glide and id captured here.
        if (glide != null && glide.isInterruptible()){
            // Queue up a task to interrupt this glide
            final Glide interruptedGlide = glide;
            final long interruptedGlideId = glideId;
            mMapRendererQueue.queueTask(new Runnable() {
                @Override
                public void run() {
                    interruptedGlide.interrupt(MapCamera.this);
                    fireGlideCanceled(interruptedGlide, interruptedGlideId);
                }
            });
            glide = null;
        } else if (glide != null) {
            canceled = false;
        }
        return canceled;
    }

    /**
     * Same outcomes as cancelGlide, but interrupt and the cancel event run now on the calling
     * renderer thread.
     */
    @ThreadRestricted("Renderer")
    public synchronized boolean cancelGlideImmediate() {
        boolean canceled = true;
        if (glide != null && glide.isInterruptible()){
            glide.interrupt(this);
            fireGlideCanceled(glide, glideId);
            glide = null;
        } else if (glide != null) {
            canceled = false;
        }
        return canceled;
    }

    /**
     * Returns the new glide's id, or NO_GLIDE_ID when an uninterruptible glide could not be
     * canceled.
     */
    public synchronized long setCustomGlide(final Glide customGlide) {
        if (!cancelGlide()) {
            return NO_GLIDE_ID;
        }
        return setGlide(customGlide);
    }

    /**
     * @param duration Duration of the glide.
     */
    @ThreadSafe
    public synchronized void glideFlatTo(final double x, final double y, final double z, final double targetRoll, final boolean allowTilting, final double targetTilt,
            final double duration, final boolean usePrefetching) {
        // Returns without starting a glide when the current one is uninterruptible.
        if (!cancelGlide()) {
            return;
        }
        glideOrigin.copy(position);
        glideDest.set(x, y, z);
        // The destination height is clamped to [floor, ceiling], as in the other destination-based
        // starters.
        glideDest.z = Math.max(getFloor(), Math.min(getCeiling(), glideDest.z));

        final DefaultGlide newGlide = glidePool.getFlatGlide(glideOrigin, glideDest, 0, duration, false, usePrefetching);
        // Tilt changes only when allowTilting is set, but roll always glides to targetRoll; both
        // use the pool's tuned easing.
        if (allowTilting) {
            newGlide.setTilt(getPitchClassical(), targetTilt);
            newGlide.setTiltEasing(glidePool.getTunedEasingFunction());
        }
        newGlide.setRoll(getRoll(), targetRoll);
        newGlide.setRollEasing(glidePool.getTunedEasingFunction());
        setGlide(newGlide);
    }

    /**
     * @param duration Duration of the glide.
     * @param deceleratingFinish deceleratingFinish will cause the end of the glide to slow down.
     */
    @ThreadSafe
    public synchronized void glideFlatTo(final double x, final double y, final double z, final double duration, final boolean deceleratingFinish, final boolean usePrefetching) {
        // Position-only variant: no roll or tilt is set on the glide.
        if (!cancelGlide()) {
            return;
        }
        glideOrigin.copy(position);
        glideDest.set(x, y, z);
        glideDest.z = Math.max(getFloor(), Math.min(getCeiling(), glideDest.z));

        final DefaultGlide newGlide = glidePool.getFlatGlide(glideOrigin, glideDest, 0, duration, deceleratingFinish, usePrefetching);
        setGlide(newGlide);
    }

    /**
     * @param height the height in world units of the object you wish to reveal
     * @param offsetScreenCenterX The x offset (in pixels) from the center of the screen where the
     *          object should reveal
     * @param offsetScreenCenterY The y offset (in pixels) from the center of the screen where the
     *          object should reveal
     */
    public synchronized void glideFlatToReveal(final double x, final double y, final double z, final double height,
            final float offsetScreenCenterX, final float offsetScreenCenterY, final boolean usePrefetching) {
        // Uses a fixed duration of 1000.
        glideFlatToReveal(x, y, z, height, 1000, offsetScreenCenterX, offsetScreenCenterY, usePrefetching);
    }

    /**
     * @param height the height in world units of the object you wish to reveal
     * @param offsetScreenCenterX The x offset (in pixels) from the center of the screen where the
     *          object should reveal
     * @param offsetScreenCenterY The y offset (in pixels) from the center of the screen where the
     *          object should reveal
     */
    @ThreadSafe
    public synchronized void glideFlatToReveal(final double x, final double y, final double z, final double height, final int duration,
            final float offsetScreenCenterX, final float offsetScreenCenterY, final boolean usePrefetching) {
        if (!cancelGlide()) {
            return;
        }
        glideOrigin.copy(position);
        glideScratch.set(x, y, z);
        // The destination eye point comes from Projector.findEyeToCenterPoint, given the target,
        // the shifted screen center and the height.
        Projector.findEyeToCenterPoint(glideScratch, this.screenCenterX + offsetScreenCenterX, this.screenCenterY + offsetScreenCenterY, height, this, glideDest);
        glideDest.z = Math.max(getFloor(), Math.min(getCeiling(), glideDest.z));
        setGlide(glidePool.getFlatGlide(glideOrigin, glideDest, 0, duration, false, usePrefetching));
    }

    /**
     * @param uninterruptible Amount of time the glide should be immune from user input interruptions.
     * @param deceleratingFinish deceleratingFinish will cause the end of the glide to slow down.
     * @return the id of the started glide, or NO_GLIDE_ID if the current glide could not be canceled
     */
    @ThreadSafe
    public synchronized long glideArcTo(final double x, final double y, final double z, final double targetRoll, final boolean allowTilting, final double targetTilt,
            final double uninterruptible, final boolean deceleratingFinish, final ArcGlideTuner tuner, final boolean usePrefetching) {
        // Arc variant. Neither roll nor tilt gets the tuned easing that glideFlatTo sets.
        if (!cancelGlide()) {
            return NO_GLIDE_ID;
        }
        glideOrigin.copy(position);
        glideDest.set(x, y, z);
        glideDest.z = Math.max(getFloor(), Math.min(getCeiling(), glideDest.z));

        final DefaultGlide newGlide = glidePool.getArcGlide(glideOrigin, glideDest, uninterruptible, deceleratingFinish, tuner, usePrefetching);
        newGlide.setRoll(getRoll(), targetRoll);
        if (allowTilting) {
            newGlide.setTilt(getPitchClassical(), targetTilt);
        }
        return setGlide(newGlide);
    }

    /**
     * @param uninterruptible Amount of time the glide should be immune from user input interruptions.
     * @param deceleratingFinish deceleratingFinish will cause the end of the glide to slow down.
     * @return the id of the started glide, or NO_GLIDE_ID if the current glide could not be canceled
     */
    @ThreadSafe
    public synchronized long glideArcTo(final Vector3d destination, final double targetRoll, final boolean allowTilting, final double targetTilt,
            final double uninterruptible, final boolean deceleratingFinish, final ArcGlideTuner tuner, final boolean usePrefetching) {
        return glideArcTo(destination.x, destination.y, destination.z, targetRoll, allowTilting, targetTilt, uninterruptible, deceleratingFinish, tuner,
                usePrefetching);
    }

    /**
     * @param height the height in world units of the object you wish to reveal
     */
    @ThreadSafe
    public synchronized void glideArcToReveal(final double x, final double y, final double z, final double height, final int uninterruptible, final boolean usePrefetching) {
        if (!cancelGlide()) {
            return;
        }
        glideOrigin.copy(position);
        glideScratch.set(x, y, z);
        // Aims at the screen center with no offset; the glide also receives the unmodified target
        // in glideScratch.
        Projector.findEyeToCenterPoint(glideScratch, this.screenCenterX, this.screenCenterY, height, this, glideDest);
        glideDest.z = Math.max(getFloor(), Math.min(getCeiling(), glideDest.z));
        setGlide(glidePool.getArcGlideToReveal(glideOrigin, glideScratch, glideDest, uninterruptible, usePrefetching));
    }

    /**
     * @param height the height in world units of the object you wish to reveal
     * @param offsetScreenCenterX The x offset (in pixels) from the center of the screen where the
     *          object should reveal
     * @param offsetScreenCenterY The y offset (in pixels) from the center of the screen where the
     *          object should reveal
     */
    @ThreadSafe
    public synchronized void glideArcToReveal(final double x, final double y, final double z, final double height, final boolean deceleratingFinish,
            final ArcGlideTuner tuner, final float offsetScreenCenterX, final float offsetScreenCenterY, final boolean usePrefetching) {
        if (!cancelGlide()) {
            return;
        }
        glideOrigin.copy(position);
        glideScratch.set(x, y, z);
        Projector.findEyeToCenterPoint(glideScratch, this.screenCenterX + offsetScreenCenterX, this.screenCenterY + offsetScreenCenterY, height, this, glideDest);
        glideDest.z = Math.max(getFloor(), Math.min(getCeiling(), glideDest.z));
        setGlide(glidePool.getArcGlideToReveal(glideOrigin, glideScratch, glideDest, tuner, deceleratingFinish, usePrefetching));
    }

    /**
     * Glides along an arc to a height where the given bounds are fully visible.
     */
    @ThreadRestricted("UI")
    public synchronized void glideArcToRevealBounds(final BoundingBox inBounds, final double uninterruptible, final boolean deceleratingFinish, final ArcGlideTuner tuner, final double minCameraHeightWhenRevealing, final boolean usePrefetching) {
        // Starts an arc glide to a height where the whole box fits, with roll and tilt gliding
        // back to 0; returns early if the current glide can't be canceled.
        if (!cancelGlide()) {
            return;
        }
        glideOrigin.copy(position);

        final double worldWidth = worldBounds[1] - worldBounds[0];
        double xCameraPosition;
        double horizFOV;
        // A left edge beyond the right means the box crosses the x wrap. With world width 1000,
        // left 950 and right 100, the half span is (50 + 100) / 2 = 75, and x = 1025 exceeds 1000,
        // so it becomes 100 - 75 = 25.
        if (inBounds.getLeft() > inBounds.getRight()) {
            // special case to handle view targets that cross the date line. This basically means take the average
            // between left and right and stick the camera there
            double leftBounds = worldWidth - inBounds.getLeft();           
            final double clampedWidth = (leftBounds + inBounds.getRight()) * 0.5;
            xCameraPosition = clampedWidth + inBounds.getLeft();
            if (xCameraPosition > worldWidth) {
                xCameraPosition = inBounds.getRight() - clampedWidth;
            }

            // Half width times height over width, so the horizontal fit can be checked against the
            // vertical FOV: a half span of 200 on a 1000 × 500 viewport counts as 100.
            horizFOV = viewport[3] * clampedWidth / viewport[2];
        } else {    
            xCameraPosition = inBounds.getX();
            horizFOV = inBounds.getWidth()*0.5*viewport[3]/viewport[2];
        }

        // Figure out the correct distance by looking at the the necessary "half height" amount 
        final float verticalHalfFOV_Rad = (float)(Math.toRadians(fov/2));
        // Distance at which half the box height fills half the vertical FOV: height 200 at fov 90
        // gives 100 / tan 45° = 100.
        final double verticalFOV_Dist = inBounds.getHeight()*0.5/Math.tan(verticalHalfFOV_Rad);

        // Figure out the correct "half width" amount
        final double horizontalHalfFOV_Rad = verticalHalfFOV_Rad;
        final double horizontalFOV_Dist = horizFOV / Math.tan(horizontalHalfFOV_Rad); 

        double ratio = 1.0;
        if (mFocalRegionController != null) {
            ratio = mFocalRegionController.getFocalRegionRatio();
        }

        // The larger fit distance wins, then minCameraHeightWhenRevealing, and the focal region
        // ratio scales the result: 100 with ratio 2 gives 200. This height is not clamped to the
        // ceiling.
        final double scaledCameraHeight = Math.max(Math.max(horizontalFOV_Dist, verticalFOV_Dist), minCameraHeightWhenRevealing) * ratio;

        glideOrigin.copy(position);

        glideDest.set(xCameraPosition, inBounds.getY(), scaledCameraHeight);

        // Prefetching happens here at high priority, so the arc glide itself is created with
        // prefetching off.
        if (usePrefetching) {
            mMapPrefetcher.prefetchBoundingBox(this, inBounds, scaledCameraHeight, MapPrefetcher.PrefetchPriority.High);
        }

        final DefaultGlide newGlide = glidePool.getArcGlide(glideOrigin, glideDest, uninterruptible, deceleratingFinish, tuner, false);
        newGlide.setRoll(getRoll(), 0);
        newGlide.setTilt(getPitchClassical(), 0);
        setGlide(newGlide);
    }

    /**
     * Same fit as glideArcToRevealBounds but without the focal region ratio; the flat glide resets
     * roll and tilt to 0.
     */
    @ThreadSafe
    public synchronized void glideFlatToRevealBounds(final BoundingBox bounds, final double minHeight, final int duration, final AtomicReference<Double> outHeight, final boolean usePrefetching) {
        // Figure out the correct "half height" amount
        final float verticalHalfFOV_Rad = (float) (Math.toRadians(fov / 2));
        final double verticalFOV_Dist = (bounds.getHeight() * 0.5) / Math.tan(verticalHalfFOV_Rad);

        // Figure out the correct "half width" amount
        final double horizontalHalfFOV_Rad = verticalHalfFOV_Rad;
        final double horizFOV = bounds.getWidth() * 0.5 * viewport[3] / viewport[2];
        final double horizontalFOV_Dist = horizFOV / Math.tan(horizontalHalfFOV_Rad);

        final double zoomHeight = Math.max(Math.max(horizontalFOV_Dist, verticalFOV_Dist), minHeight);

        // prefetch the world below the bounding.
        if (usePrefetching) {
            mMapPrefetcher.prefetchBoundingBox(this, bounds, zoomHeight, MapPrefetcher.PrefetchPriority.High);
        }

        // outHeight is set and prefetching issued before glideFlatTo runs, so both happen even
        // when glideFlatTo then returns without a glide because the current one is
        // uninterruptible.
        if (outHeight != null) {
            // Output this height so other methods can handle it appropriately
            outHeight.set(zoomHeight);
        }

        // Move to our calculated location
        glideFlatTo(bounds.getX(), bounds.getY(), zoomHeight, 0, true, 0, duration, false);
    }

    /**
     * Glides so that the given bounds fill the given region of the screen.
     *
     * @param bounds world extent to reveal
     * @param minHeight lowest allowed altitude
     * @param uninterruptibleDuration Duration of the glide.
     * @param usePrefetching Invoke the prefetch for the given bounds.
     */
    @ThreadSafe
    public synchronized void glideFlatToRevealBoundsInRegion(final BoundingBox bounds, final Rect visibleRegion, final double minHeight,
            final int uninterruptibleDuration, final boolean usePrefetching) {

        // Ground height visible per unit of camera height
        final double verticalHalfFOVRad = Math.tan(Math.toRadians(fov / 2)) * 2;
        final float screenHeight = getMapHeight();
        final float screenWidth = getMapWidth();
        final float screenRatio = screenWidth / screenHeight;

        final double bHeight = bounds.getHeight();
        final double bWidth = bounds.getWidth();

        final double yIdealVisibility = visibleRegion.height() / screenHeight;
        final double xIdealVisibility = visibleRegion.width() / screenWidth;

        // verticalHalfFOVRad holds 2 · tan(fov / 2), the ground height seen per unit of height. On
        // a 500 × 1000 screen at fov 90, a region covering the top half gives yIdeal 0.5 and
        // xIdeal 1, so a 100 × 100 box needs 100 / 2 / 0.5 = 100 vertically and 100 / 2 / 0.5 / 1
        // = 100 horizontally.
        final double verticalFOVDist = bHeight / verticalHalfFOVRad / yIdealVisibility;
        final double horizontalFOVDist = bWidth / verticalHalfFOVRad / screenRatio / xIdealVisibility;

        final double zoomHeight = Math.max(Math.max(verticalFOVDist, horizontalFOVDist), minHeight);

        // Clamped to [minHeight, ceiling] before the offsets, which scale with this height.
        final double clampedHeight = Math.min(Math.max(zoomHeight, minHeight), getCeiling());
        double x = bounds.getX();
        double y = bounds.getY();
        final double yOffsetZ;
        final double xOffsetZ;

        // Shifts the camera so the box center lands in the region's center. The region above (top
        // 0, bottom 500) gives (0 - 500) / 1000 · 0.5 · 100 · 2 = -50, moving y down by 50 world
        // units.
        yOffsetZ = ((visibleRegion.top - (screenHeight - visibleRegion.bottom)) / screenHeight * 0.5f) * clampedHeight * verticalHalfFOVRad;
        y += yOffsetZ;

        // Same shift across the screen; a region spanning the full width gives 500 - 500 - 0 = 0.
        xOffsetZ = ((screenWidth - visibleRegion.right - visibleRegion.left) / screenWidth * 0.5f) * clampedHeight * verticalHalfFOVRad * screenRatio;
        x += xOffsetZ;

        final double distanceToTarget = clampedHeight;

        // prefetch the world below the bounding.
        if (usePrefetching) {
            mMapPrefetcher.prefetchBoundingBox(this, bounds, distanceToTarget, MapPrefetcher.PrefetchPriority.High);
        }

        // Move to our calculated location
        glideFlatTo(x, y, distanceToTarget, 0, true, 0, uninterruptibleDuration, false);
    }

    /**
     * Simple helper method to allow calculating how far MapCamera should zoom to see a certain BoundingBox.
     */
    public double getZToRevealBounds(final BoundingBox bounds, final double minHeight) {
        // Figure out the correct "half width" amount
        final float verticalHalfFOV_Rad = (float) (Math.toRadians(fov / 2));
        // Gives the same height glideFlatToRevealBounds computes, without gliding: the larger of
        // the two fit distances and minHeight.
        final double verticalFOV_Dist = (bounds.getWidth() * 0.5 * viewport[3] / viewport[2]) / Math.tan(verticalHalfFOV_Rad);

        // Figure out the correct "half height" amount
        final double horizontalHalfFOV_Rad = verticalHalfFOV_Rad;
        final double horizFOV = bounds.getHeight() * 0.5;
        final double horizontalFOV_Dist = horizFOV / Math.tan(horizontalHalfFOV_Rad);

        return Math.max(Math.max(horizontalFOV_Dist, verticalFOV_Dist), minHeight);
    }

    /**
     * Glides flat to the destination, resetting tilt and roll.
     * Use from either UI or Renderer thread.
     */
    @ThreadSafe
    public synchronized void customGlideFlatTo(final double x, final double y, final double z, final boolean usePrefetching) {

        // Unlike the other glide starters this does not call cancelGlide, so any current glide,
        // interruptible or not, is replaced without an interrupt or a cancel event.
        glideOrigin.copy(position);
        glideDest.set(x, y, z);
        glideDest.z = Math.max(getFloor(), Math.min(getCeiling(), glideDest.z));

        final AccelerationFunction acceleration = glidePool.getTunedCubicEasingFunction();

        final double distance = glideOrigin.distance(glideDest);
        // The duration follows the straight-line distance, mapped by Maths.interpolate from the
        // min..max glide distance onto the min..max glide time.
        final double duration = Maths.interpolate(distance, minGlide_distance, maxGlide_distance, minGlide_time, maxGlide_time);

        final DefaultGlide newGlide =  glidePool.getFlatGlide(glideOrigin, glideDest, 0, duration, false, acceleration, usePrefetching);
        newGlide.setTilt(getPitchClassical(), 0);
        newGlide.setRoll(getRoll(), 0);
        newGlide.setRollEasing(glidePool.getTunedEasingFunction());
        newGlide.setTiltEasing(glidePool.getTunedEasingFunction());
        setGlide(newGlide);
    }

    /** Glides flat to the destination, resetting tilt and roll.
     * Use from either UI or Renderer thread.
     */
    @ThreadSafe
    public void customGlideFlatTo(final Vector3d destination, final boolean usePrefetching) {
        customGlideFlatTo(destination.x, destination.y, destination.z, usePrefetching);
    }

    /**
     * Starts a decelerating roll glide with the given angular velocity.
     */
    @ThreadSafe
    public synchronized boolean glideWithRotationVelocity (final double rads) {
        // Rolling is recorded even when an uninterruptible glide makes this return false.
        mManipulation = MapManipulation.Rolling;
        if (!cancelGlide()) {
            return false;
        }
        // The target roll is the current roll plus rads times a fixed factor.
        final Glide newGlide =  glidePool.getRotaryDecelerationGlide(rads, getRoll(), getRoll() + 65.75764 * rads);
        setGlide(newGlide);
        return true;
    }

    /**
     * Allows camera to react to zoom actions.
     */
    @ThreadSafe
    public synchronized boolean glideWithZoom(final Vector3d forward, final double velocity, final boolean increasing) {
        // The forward parameter shadows the field; the pool builds the zoom glide from the current
        // position along it.
        mManipulation = MapManipulation.Zooming;
        if (!cancelGlide()) {
            return false;
        }
        final Glide newGlide =  glidePool.getZoomGlide(position, forward, velocity, increasing);
        setGlide(newGlide);
        return true;
    }

    /**
     * Allows camera to react to pan events by panning inertially.
     */
    @ThreadSafe
    public synchronized boolean glideWithVelocity(final Vector3d velocity, final boolean clampPan) {
        mManipulation = MapManipulation.Panning;
        if (!cancelGlide()) {
            return false;
        }
        // Starts from the pose recorded by the last pushView, not from the live position.
        final Glide newGlide =  glidePool.getVelocityGlide(lastPosition, lastPositionUpdateTime, velocity, clampPan);

        setGlide(newGlide);
        return true;
    }

    @ThreadSafe
    public synchronized boolean glideToRoll(final float targetRoll, final int duration) {
        if (!cancelGlide()) {
            return false;
        }
        // Rotation-only glide over the given duration; only its roll is set.
        final DefaultGlide newGlide = glidePool.getRotationGlide(duration);
        newGlide.setRoll(getRoll(), targetRoll);
        setGlide(newGlide);
        return true;
    }

    /**
     * Installs and starts the glide, tells listeners, and returns a new id. Any previous glide is
     * overwritten without an interrupt; the callers above cancel first, except customGlideFlatTo.
     */
    private synchronized long setGlide(final Glide newGlide) {
        glide = newGlide;
        newGlide.start(MapCamera.this);

        fireGlideStarted();

        // Incremented after the listeners ran, so getGlideId inside onCameraGlideStarted still
        // gives the previous id.
        return ++glideId;
    }

    @ThreadRestricted("Renderer")
    public void translate(final Vector3d vector) {
        translate(vector, false);
    }

    /**
     * Pans by a world vector, clamping the height, wrapping x and clamping y, and fires a move
     * event based on the requested vector.
     */
    @ThreadRestricted("Renderer")
    public void translate(final Vector3d vector, final boolean automated) {
        mManipulation = MapManipulation.Panning;
        final double oldX = position.x;
        final double oldY = position.y;
        final double oldZ = position.z;

        position.add(vector, position);

        if (vector.z != 0){
            onZChange();
            clampZAndPitch();
            // When the clamp leaves z unchanged, for example moving (10, 5, 100) at the ceiling, x
            // and y are put back, so a zoom blocked in z does not slide the map sideways.
            if (oldZ == position.z) 
            {
                position.x = oldX;
                position.y = oldY;
            }
        }

        wrapAndClampPosition();

        // Tests the requested vector, so the event fires even when clamping reverted the move.
        if(Math.abs(vector.x) > FIRE_MOVEMENT_EPSILON 
                || Math.abs(vector.y) > FIRE_MOVEMENT_EPSILON 
                || Math.abs(vector.z) > FIRE_MOVEMENT_EPSILON) {
            fireCameraMoved(automated);
        }
    }

    @ThreadRestricted("Renderer")
    public void translateByScreenCoordinatesXY (final Vector3d movement) {
        translateByScreenCoordinatesXY(movement, false);
    }

    /**
     * Translates along the movement vector, (dx, dy on screen) in screen coordinates,
     * rotated by the current roll.
     */
    @ThreadRestricted("Renderer")
    public void translateByScreenCoordinatesXY (final Vector3d movement, final boolean automated) {
        // Converts a pixel drag into world units at the current height, then rotates it by the
        // roll so it follows the screen axes.
        mManipulation = MapManipulation.Panning;
        getRigidWorldExtentsWithZ(position.z, worldExtent);

        // pixelExtent is viewport -> normalized screen size -> multiply by world extent,
        // which is basically viewport size * pixel size;
        worldMovement.x = movement.x / viewport[2] * worldExtent[0];
        worldMovement.y = movement.y / viewport[3] * worldExtent[1];
        worldMovement.z = 0;
        worldMovement.rotateZ(getRoll(), worldMovement);
        translate(worldMovement, automated);
    }

    @ThreadRestricted("Renderer")
    public void zoomWithMagnitude (final double screenDeltaNormalized) {
        zoomWithMagnitude(screenDeltaNormalized, false);
    }

    @ThreadRestricted("Renderer")
    public void zoomWithMagnitude (final double screenDeltaNormalized, final boolean automated) {
        // Moves along the view direction, forward for a non-negative delta and backward for a
        // negative one, by |delta| times the height-dependent zoom factor from MotionGuides.
        mManipulation = MapManipulation.Zooming;
        boolean zoomingIn = (screenDeltaNormalized >= 0);

        // scale appropriately for zoom state
        double totalZoomDistance = Math.abs(screenDeltaNormalized) * MotionGuides.getZoomFactor(this, position.z);

        final double oldZ = position.z;

        boolean isPointingAtBottom = false;
        boolean isPointingAtSky = false;
        Vector3d axis = null;
        // In look-around mode the axis is the look-around forward vector, which also marks the
        // classical one dirty.
        if (is3DLookAround()){
            axis = getForwardVector_3DLookAround();
        }
        else {
            axis = getForwardVector();
        }

        final Vector3d vectorInWorldSpace =  Vector3d.scratch(9);
        vectorInWorldSpace.x = axis.x * totalZoomDistance;
        vectorInWorldSpace.y = axis.y * totalZoomDistance;
        vectorInWorldSpace.z = axis.z * totalZoomDistance;

        if (!zoomingIn) {
            vectorInWorldSpace.scale(-1, vectorInWorldSpace);
        }
        final Vector3d simTranslatePosition = Vector3d.scratch(5);
        position.add(vectorInWorldSpace, simTranslatePosition);

        Vector3d right; 
        if (is3DLookAround() == false){
            right = getForwardVector();
            isPointingAtSky = !zoomingIn;
            isPointingAtBottom = zoomingIn;
        }else{
            right = getForwardVector_3DLookAround();
            isPointingAtSky = !zoomingIn;
            isPointingAtBottom = zoomingIn;
        }

        // In both modes, zooming in moves along forward and zooming out moves against it, by the
        // distance computed above.
        if (isPointingAtBottom) {
            vectorInWorldSpace.x = right.x * totalZoomDistance;
            vectorInWorldSpace.y = right.y * totalZoomDistance;
            vectorInWorldSpace.z = right.z * totalZoomDistance;
        }

        if (isPointingAtSky){
            vectorInWorldSpace.x = - right.x * totalZoomDistance;
            vectorInWorldSpace.y = - right.y * totalZoomDistance;
            vectorInWorldSpace.z = - right.z * totalZoomDistance;
        }

        // translate already clamps a z change; in classical mode the planes are refreshed and the
        // clamp repeated.
        translate(vectorInWorldSpace, automated);
        if (is3DLookAround() == false){
            if (position.z != oldZ) {
                onZChange();
                clampZAndPitch();
            }
        }
    }

    /**
     * Flat decelerating glide to (x, y) at height × the zoom-in factor, over a duration of 1000,
     * without prefetching.
     */
    @ThreadRestricted("Renderer")
    public void zoomInTowardWorld (final double x, final double y) {
        final float factor = touch_zoom_in_double_tap_factor;
        final double duration = 1000d;
        glideFlatTo(x, y, position.z * factor, duration, true, false);
    }

    @ThreadRestricted("Renderer")
    public void zoomInTowardScreen (final float x, final float y) {
        mManipulation = MapManipulation.Zooming;
        final Vector3d worldCoord = Vector3d.scratch(0);
        // Projects the tap onto the ground plane z = 0 first.
        convertScreenToWorld(x, y, 0, worldCoord);
        zoomInTowardWorld(worldCoord.x, worldCoord.y);
    }

    @ThreadRestricted("Renderer")
    public void zoomOutTowardWorld (final double x, final double y) {
        mManipulation = MapManipulation.Zooming;
        final float factor = touch_zoom_out_double_tap_factor;
        final double duration = 1000d;
        glideFlatTo(x, y, position.z * factor, duration, true, false);
    }

    @ThreadRestricted("Renderer")
    public void zoomOutTowardScreen (final float x, final float y) {
        mManipulation = MapManipulation.Zooming;
        final Vector3d worldCoord = Vector3d.scratch(0);
        convertScreenToWorld(x, y, 0, worldCoord);
        zoomOutTowardWorld(worldCoord.x, worldCoord.y);
    }

    @ThreadRestricted("Renderer")
    public boolean isPointVisible(final Vector3d p) {
        return isPointVisible(p.x, p.y, p.z);
    }

    @ThreadSafe
    public int getNextHigherDetail(final int detailMask)
    {
        // Halves the mask: DetailMedium 0x2 becomes DetailHigh 0x1, and the last bit shifts out to
        // 0.
        return detailMask >> 1;
    }

    @ThreadSafe
    public int getNextLowerDetail(final int detailMask)
    {
        // Doubles the mask: DetailMedium 0x2 becomes DetailLow 0x4, and DetailWorldLow 0x20000
        // becomes DetailSolar 0x40000.
        return detailMask << 1;
    }

    /**
     * Axis-aligned ground box spanned by two opposite screen corners. Each corner is cast as a ray
     * to the plane z = 0 and capped at the far plane.
     */
    @ThreadRestricted("Renderer")
    public BoundingBox getViewportBounds() {
        final Vector3d unprojectedStart = new Vector3d();
        final Vector3d unprojectedEnd = new Vector3d();
        final Vector3d unprojectedVector = new Vector3d();
        final Vector3d inverseWorldsBottomRightUnprojectedStart = new Vector3d();
        final Vector3d inverseWorldsBottomRightUnprojectedEnd = new Vector3d();
        final Vector3d inverseWorldsBottomRightUnprojectedVector = new Vector3d();

        final double[] mvpInverse = new double[16];
        // Each corner is unprojected at depths 0 and 1 to get a ray; screen y is flipped, so (0,
        // mapHeight) and (mapWidth, 0) are opposite corners.
        mvpInverse(mvpInverse);

        // y is flipped
        Projector.unproject(0f, mapHeight, 0f, mvpInverse, viewport, unprojectedStart);
        Projector.unproject(0f, mapHeight, 1f, mvpInverse, viewport, unprojectedEnd);
        Projector.unproject(mapWidth, 0f, 0f, mvpInverse, viewport, inverseWorldsBottomRightUnprojectedStart);
        Projector.unproject(mapWidth, 0f, 1f, mvpInverse, viewport, inverseWorldsBottomRightUnprojectedEnd);

        unprojectedEnd.subtract(unprojectedStart, unprojectedVector);
        unprojectedVector.normalize();
        inverseWorldsBottomRightUnprojectedEnd.subtract(inverseWorldsBottomRightUnprojectedStart, inverseWorldsBottomRightUnprojectedVector);
        inverseWorldsBottomRightUnprojectedVector.normalize();

        final Vector3d worldCoordAtScreenBL = new Vector3d();
        // Intersects each ray with the plane z = 0.
        unprojectedVector.intersectPlane(unprojectedStart, Vector3d.ORIGIN, Vector3d.Z_AXIS, worldCoordAtScreenBL);
        final Vector3d worldCoordAtScreenTR = new Vector3d();
        inverseWorldsBottomRightUnprojectedVector.intersectPlane(inverseWorldsBottomRightUnprojectedStart, Vector3d.ORIGIN, Vector3d.Z_AXIS, worldCoordAtScreenTR);

        final double[] clippingPlanes = new double[2];
        deriveClippingPlanes (clippingPlanes);
        double fcp = clippingPlanes[1];
        // When the ground lies beyond the far plane, as under a steep tilt, the point is taken at
        // the far-plane distance along the ray instead.
        if (worldCoordAtScreenBL.distance(unprojectedStart) > fcp) {
            unprojectedVector.scale(fcp, worldCoordAtScreenBL);
            unprojectedStart.add(worldCoordAtScreenBL, worldCoordAtScreenBL);
        }  
        if (worldCoordAtScreenTR.distance(inverseWorldsBottomRightUnprojectedStart) > fcp) {
            inverseWorldsBottomRightUnprojectedVector.scale(fcp, worldCoordAtScreenTR);
            inverseWorldsBottomRightUnprojectedStart.add(worldCoordAtScreenTR, worldCoordAtScreenTR);
        }  

        // min and max keep the box ordered whichever way the roll has swapped the two corners.
        final double left = Math.min(worldCoordAtScreenBL.x, worldCoordAtScreenTR.x);
        final double right = Math.max(worldCoordAtScreenBL.x, worldCoordAtScreenTR.x);
        final double bottom = Math.min(worldCoordAtScreenBL.y, worldCoordAtScreenTR.y);
        final double top = Math.max(worldCoordAtScreenBL.y, worldCoordAtScreenTR.y);
        return new BoundingBox(left, right, bottom, top);
    }

    /**
     * Converts two opposite corners at z = 0 and uses them as they are, with no min/max, so under
     * a roll left can exceed right.
     */
    @ThreadRestricted("Renderer")
    public BoundingBox getCameraBoundsWithoutRotation() {
        final Vector3d BL = new Vector3d();
        final Vector3d TR = new Vector3d();
        convertScreenToWorld(0, mapHeight, 0, BL);
        convertScreenToWorld(mapWidth, 0, 0, TR);
        return new BoundingBox(BL.x, TR.x, BL.y, TR.y);
    }

    /**
     * Visible width on the plane zOffset along the screen row at height × mapHeight, plus a
     * matching height from the viewport aspect: a 400 width on 1000 × 500 gives 200.
     */
    @ThreadRestricted("Renderer")
    public void getFullWorldExtentsWithZ(final double zOffset, final float height, final double[] scratchExtents) {
        final Vector3d BL = Vector3d.scratch(0);
        final Vector3d BR = Vector3d.scratch(1);  

        convertScreenToWorld(0       , mapHeight * height, zOffset, BL);
        convertScreenToWorld(mapWidth, mapHeight * height, zOffset, BR);
        scratchExtents[0] = BL.distance(BR);
        scratchExtents[1] = scratchExtents[0] * viewport[3] * 1.0d / viewport[2];
    }

    /**
     * Ground size seen from height zOffset looking straight down: height is 2 · tan(fov / 2) ·
     * zOffset and width follows from the aspect, so z 100 at fov 90 on 1000 × 500 gives 200 tall
     * and 400 wide.
     */
    @ThreadRestricted("Renderer")
    public void getRigidWorldExtentsWithZ(final double zOffset, final double[] scratchExtents) {
        // assumes the camera isn't rotated.
        final double halfFOV = fov/2 * Math.PI / 180.0d;
        final double groundExtent = Math.tan(halfFOV) * zOffset;
        final double horizontalPixels = viewport[2];
        final double verticalPixels = viewport[3];

        scratchExtents[1] = 2*groundExtent;
        scratchExtents[0] = scratchExtents[1]*horizontalPixels / verticalPixels;
    }

    /**
     * Point where the current view ray meets the plane z = 0, using the look-around or classical
     * forward vector as the mode requires.
     */
    @ThreadRestricted("Renderer")
    public void getGroundFocalPoint(final Vector3d scratchVector) {
        groundPt.set(0,0,0);
        if (is3DLookAround()){
            getForwardVector_3DLookAround();
        }
        else {
            getForwardVector();
        }
        forward.intersectPlane(position, groundPt, zAxis, scratchVector);
    }

    @ThreadRestricted("Renderer")
    public double getDistanceFromGroundFocalPoint() {
        // Leaves the focal point in the static focalPt scratch.
        getGroundFocalPoint(focalPt);
        return (position.distance(focalPt));
    }

    /**
     * Converts a screen coordinate to a point on the plane z = worldZ in world coordinates.
     */
    @ThreadSafe
    public void convertScreenToWorld(final float x, final float y, final double worldZ, final Vector3d scratchVector) {
        // Uses this thread's buffer for the inverse, though mvpInverse itself allocates a
        // temporary matrix on each call.
        final double[] mvpInverse = convertMVP.get();
        mvpInverse(mvpInverse);
        Projector.convertScreenToWorld(x, y, worldZ, mvpInverse, viewport, scratchVector);
    }

    /**
     * Converts a points world coordinates to screen coordinates
     */
    @ThreadSafe
    public void convertWorldToScreen(final double x, final double y, final double z, final float[] scratchVector) {
        // Reads the modelview and projection fields as they stand at the moment of the call, on
        // whichever thread runs it.
        final double[] scratchMvp = convertMVP.get();
        mvp(scratchMvp);
        Projector.convertWorldToScreen(x, y, z, scratchMvp, viewport, scratchVector);
    }

    @ThreadSafe
    public void removeListener(final MapCameraListener listener) {
        synchronized (motionListeners) {
            motionListeners.remove(listener);
        }
    }

    @ThreadSafe
    public void addListener(final MapCameraListener listener) {
        synchronized (motionListeners) {
            motionListeners.add(listener);
        }
    }

    /**
     * Copies under the list lock, so the fire methods iterate without holding it.
     */
    private MapCameraListener[] getListenersSnapshot() {
        synchronized (motionListeners) {
            return motionListeners.toArray(new MapCameraListener[motionListeners.size()]);
        }
    }

    /**
     * Volatile write; each reader copies the field into a local before use.
     */
    @ThreadSafe
    public void setMapCameraFrameListener(final MapCameraFrameListener listener) {
        mFrameListener = listener;
    }

    void setFocalRegionController(final FocalRegionController controller) {
        mFocalRegionController = controller;
    }

    /**
     * @return the currentGlide
     */
    public Glide getGlide() {
        // Unsynchronized read of the current glide, which may be null.
        return glide;
    }

    /**
     * The id returned by the last setGlide while a glide runs, NO_GLIDE_ID otherwise.
     */
    public long getGlideId() {
        return glide == null ? NO_GLIDE_ID : glideId;
    }

    public double getFOV () {
        return fov;
    }

    /**
     * Delta from fovBase: with a base of 31.6 and fov 35 it is 3.4, and setFOVDelta(3.4) restores
     * fov 35 until pushViewport resets it.
     */
    public double getFOVDelta () {
        return fov - fovBase;
    }

    public void setFOVDelta (final double fovDelta) {
        fov = fovBase + fovDelta;
    }

    public double getFOVBase () {
        return fovBase;
    }
    /**
     * Returns the live array that pushViewport fills, not a copy.
     */
    public int[] getViewport () {
        return viewport;
    }

    /**
     * Returns the currently published array; pushView swaps a different one in next time.
     */
    public double[] getModelview () {
        return modelview;
    }

    public float[] getProjection() {
        return projection;
    }

    public Quaternion getQuatOrientation() {
        return orientation;
    }

    public float getMapHeight() {
        return mapHeight;
    }

    /**
     * Rejects zero and negative heights, which keeps pushViewport's check and the aspect valid.
     */
    public void setMapHeight(final float height) {
        if (height <= 0.0f) {
            throw new IllegalArgumentException("Received invalid map height [" + height + "]");
        }

        mapHeight = height;
    }

    public float getMapWidth() {
        return mapWidth;
    }

    public void setMapWidth(final float width) {
        if (width <= 0.0f) {
            throw new IllegalArgumentException("Received invalid map width [" + width + "]");
        }

        mapWidth = width;
    }

    /**
     * Handed to the frame listener on each onFrame.
     */
    public void setDisplayOrientation(final int displayOrientation) {
        mDisplayOrientation = displayOrientation;
    }

    /**
     * Refreshes only the dpi fields; mPPI and the FOV derivation keep the construction-time value.
     */
    public void resetDpi() {
        final DisplayMetrics dm = mMapsResources.getResources().getDisplayMetrics();
        xdpi = dm.xdpi;
        ydpi = dm.ydpi;
    }

    /**
     * Note the y component is inverted.
     */
    public Vector3d getForwardVector() {
        // Cached classical view direction: -Z rotated by the pitch and then the roll, with y
        // negated. It is rebuilt only when a setter or the look-around getter has set
        // forwardDirty.
        if (forwardDirty) {
            Quaternion.multiply(pitchQuat, zAxis, forward);
            Quaternion.multiply(rollQuat, forward, forward);
            forward.y = -forward.y;
            forwardDirty = false;
        }
        return forward;
    }

    /**
     * Look-around view direction built into the shared forward field: pitch, then a +roll rotation
     * about Z, with x and y negated. It reads the roll field directly rather than calling getRoll,
     * and marks forward dirty so the next classical call rebuilds it.
     */
    public Vector3d getForwardVector_3DLookAround() {
        Quaternion.multiply(pitchQuat, zAxis, forward);
        rollQuat_opposite.fromAngleAxis(Vector3d.Z_AXIS, roll);
        Quaternion.multiply(rollQuat_opposite, forward, forward);
        forward.x = -forward.x;
        forward.y = -forward.y;
        // forward no longer holds the classical vector
        forwardDirty = true;
        return forward;
    }

    @ThreadRestricted("Renderer")
    public void getForwardVectorWithPitch (final double pitchClassical, final Vector3d forward)
    {
        // Classical forward vector for a given pitch, written into the caller's vector; the
        // forward field and its cache stay untouched.
        scratchQuat.fromAngleAxis(Vector3d.X_AXIS, -pitchClassical);
        Quaternion.multiply(scratchQuat, zAxis, forward);
        Quaternion.multiply(rollQuat, forward, forward);
        forward.y = -forward.y;
    }

    @ThreadRestricted("Renderer")
    public Vector3d getUpVectorUntilted() {
        // Up vector with roll but no pitch, x negated, returned in the shared pru buffer.
        Quaternion.multiply(rollQuat, up, pru);
        pru.x = -pru.x;
        return pru;
    }

    @ThreadRestricted("Renderer")
    public void getUpVectorWithPitchClassical (final double pitchClassical, final Vector3d resultVector)
    {
        // Up vector for a given classical pitch and the current roll, with x and z negated.
        scratchQuat.fromAngleAxis(Vector3d.X_AXIS, -pitchClassical);
        Quaternion.multiply(scratchQuat, up, resultVector);
        Quaternion.multiply(rollQuat, resultVector, resultVector);
        resultVector.x = -resultVector.x;
        resultVector.z = -resultVector.z;
    }

    @ThreadRestricted("Renderer")
    public void getUpVectorWithPitchOriented (final double pitchOriented, final Vector3d resultVector)
    {
        // Also overwrites pitchOrientedAxisVector from the current orientation angle.
        pitchOrientedAxisVector.setRotatedXYAxis(pitchOrientationAngle);
        scratchQuat.fromAngleAxis (pitchOrientedAxisVector, -pitchOriented);
        Quaternion.multiply(scratchQuat, up, resultVector);
        Quaternion.multiply(rollQuat, resultVector, resultVector);
        resultVector.x = -resultVector.x;
        resultVector.z = -resultVector.z;
    }

    public double getRoll() {
        // Derived lazily from the roll quaternion's angle, negated and then normalized by
        // Maths.normalizeAnglePI.
        if (rollDirty) {
            roll = Maths.normalizeAnglePI(-rollQuat.toAngleAxis(null));
            rollDirty = false;
        }

        return roll;
    }

    /**
     * Sets the roll and the roll quaternion.
     */
    public void setRoll(final double roll) {
        rollQuat.fromAngleAxis(Vector3d.Z_AXIS, -roll);
        // Recomposes the orientation from the current pitch and the new roll; a roll change does
        // not refresh the clipping planes.
        Quaternion.multiply(pitchQuat, rollQuat, orientation);
        rollDirty = true; // roll is recomputed from the quaternion on the next read
        forwardDirty = true;
    }

    /**
     * Gets the oriented pitch; when dirty it is taken from the classical pitch.
     */
    public double getPitchOriented() {
        // When dirty, as after setPitchQuat, the oriented pitch is taken to equal the classical
        // pitch.
        if (pitchDirtyOriented) {
            pitchOriented = getPitchClassical();
            pitchDirtyOriented = false;
        }

        return pitchOriented;
    }

    /**
     * Gets the pitch in classical coordinate space, derived from the pitch quaternion when dirty.
     */
    public double getPitchClassical() {
        // Negated angle of the pitch quaternion, recomputed only after setPitchQuat has marked it
        // dirty.
        if (pitchDirtyClassical) {
            pitchClassical = -pitchQuat.toAngleAxis(null);
            pitchDirtyClassical = false;
        }

        return pitchClassical;
    }

    /**
     * Sets the orientation angle and the pitch relative to that angle, updating the pitch
     * quaternion and resetting the classical pitch to 0.
     */
    public void setPitchOriented(final double pitchOriented, final double pitchOrientationAngle) {
        // Stores both values as current, so no lazy recompute overrides them.
        this.pitchOriented = pitchOriented;
        this.pitchOrientationAngle = pitchOrientationAngle;
        pitchDirtyOriented = false;
        // The classical pitch is reported as 0 in this mode even though pitchQuat holds a
        // rotation.
        pitchClassical = 0;
        pitchDirtyClassical = false;

        // The pitch axis is the xy-plane axis at pitchOrientationAngle, and the quaternion turns
        // about it by -pitchOriented, the same sign setPitchClassical uses.
        this.pitchOrientedAxisVector.setRotatedXYAxis (this.pitchOrientationAngle);
        pitchQuat.fromAngleAxis(this.pitchOrientedAxisVector, -this.pitchOriented);
        Quaternion.multiply(pitchQuat, rollQuat, orientation);
        forwardDirty = true;
        refreshClippingPlanes = true;
    }

    /**
     * Sets the classical pitch and pitch quaternion.
     */
    public void setPitchClassical(final double pitchClassical) {
        // Rotation about X by -pitchClassical, recomposed with the roll.
        pitchQuat.fromAngleAxis (Vector3d.X_AXIS, -pitchClassical);
        Quaternion.multiply(pitchQuat, rollQuat, orientation);
        this.pitchClassical = pitchClassical;
        pitchDirtyClassical = false;
        // Zeroing the oriented pitch and restoring the -π/2 angle turns look-around mode off.
        pitchOriented = 0;
        pitchOrientationAngle = -Math.PI / 2;
        pitchDirtyOriented = false;

        forwardDirty = true;
        refreshClippingPlanes = true;
    }

    /**
     * A set for the roll quat that copies the input.
     */
    public void setRollQuat (final Quaternion roll) {
        // Copies the quaternion, so the caller may reuse its object; the roll is recomputed on the
        // next getRoll.
        rollQuat.copyFrom(roll);
        Quaternion.multiply(pitchQuat, rollQuat, orientation);
        rollDirty = true;
        forwardDirty = true;
    }

    /**
     * A set for the pitch quat that copies the input.
     */
    public void setPitchQuat (final Quaternion pitch) {
        pitchQuat.copyFrom(pitch);
        Quaternion.multiply(pitchQuat, rollQuat, orientation);
        // Both pitch angles become dirty, but the pitchOriented field keeps its old value until
        // getPitchOriented runs, and is3DLookAround reads that field.
        pitchDirtyClassical = true;
        pitchDirtyOriented = true;

        forwardDirty = true;
    }

    public void getRollQuat (final Quaternion roll) {
        roll.copyFrom(rollQuat);
    }

    public void getPitchQuat (final Quaternion pitch) {
        pitch.copyFrom(pitchQuat);
    }

    /**
     * True when no frame listener is set; otherwise the listener decides from the hyper-camera
     * flag, the glide and the manipulation.
     */
    public boolean isTiltCurrentlyAllowed() {
        boolean tiltAllowed = true;
        final MapCameraFrameListener frameListener = mFrameListener;
        if (frameListener != null) {
            final boolean hyperCamera;
            synchronized(mutexMapState) {
                hyperCamera = hyperCameraEnabled;
            }
            tiltAllowed = frameListener.isTiltCurrentlyAllowed(this, hyperCamera, glide, mManipulation);
        }
        return tiltAllowed;
    }

    /**
     * Look-around means a nonzero pitchOriented field; setPitchClassical, and setPitchOriented
     * with 0, leave it off.
     */
    public boolean is3DLookAround () {
        return pitchOriented != 0.0;
    }

    public double getFloor() {
        return camera_floor;
    }

    public double getCeiling () {
        return mCameraCeiling;
    }

    public float getPPI() {
        return mPPI;
    }

    /**
     * While any glide runs, returns the shared static glideDest, which holds the last target
     * written by a destination-based glide starter in any instance.
     */
    public Vector3d getGlideDestination () {
        return glide==null ? null : glideDest;
    }

    public MapPrefetcher getMapPrefetcher () {
        return mMapPrefetcher;
    }

    public void setMapState(final boolean hyperCameraEnabled) {
        synchronized(mutexMapState) {
            this.hyperCameraEnabled = hyperCameraEnabled;
        }
    }

    /**
     * Sent with the next sync and then reset to 0.
     */
    public void setDirtyFrames (final int numberDirtyFrames) {
        forceDirtyFrames = numberDirtyFrames;
    }

    public boolean hasFrameListener() {
        return mFrameListener != null;
    }
}
