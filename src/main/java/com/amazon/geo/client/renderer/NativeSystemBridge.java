/*
 * Connects the Android map UI to the native rendering library loaded when the class initializes:
 * Java calls native peer methods, and native calls back into the public accessor methods here for
 * network state, security keys, GPU tuning values, assets and raw resources. Work from any thread
 * is posted as Command objects to two concurrent queues, one for the whole service and one tagged
 * per attached activity context, and the renderer thread drains both in processEvents, offering
 * each command to registered handlers before the internal switch in handleCommand.
 * attachMapControl and detachMapControl, both under mActivityLock, build and tear down the camera,
 * pick, touch responder and screen overlay peers, while the EGL context factory either recreates
 * or keeps the GL context and detaches the control when its context is destroyed. Each frame,
 * display runs touch handling, camera updates and the native draw, and can hand a pixel read-back
 * to a thread blocked in getScreenshot through a latch.
 */
package com.amazon.geo.client.renderer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.SparseBooleanArray;
import android.view.View;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Registrar;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.ThreadSafeRegistrar;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.annotations.GuardedBy;
import com.amazon.geo.client.maps.annotations.NativeAccess;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.log.KPILogger;
import com.amazon.geo.client.maps.realtime.TrafficLegend;
import com.amazon.geo.client.maps.security.KeyManager;
import com.amazon.geo.client.maps.util.IOUtils;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.TimingStatistics;
import com.amazon.geo.client.renderer.bootstrap.MapDescriptor;
import com.amazon.geo.client.renderer.egl.EGLContextFactory;
import com.amazon.geo.client.renderer.egl.GLSurfaceView;
import com.amazon.geo.client.renderer.interactivity.Compass;
import com.amazon.geo.client.renderer.interactivity.Pick;
import com.amazon.geo.client.renderer.interactivity.effects.DesaturationController;
import com.amazon.geo.client.renderer.interactivity.overlays.OverlayLayer;
import com.amazon.geo.client.renderer.labeling.LabelLayer;
import com.amazon.geo.client.renderer.location.GeographicProjector;
import com.amazon.geo.client.renderer.location.MapProjector;
import com.amazon.geo.client.renderer.math.Normalizer;
import com.amazon.geo.client.renderer.model.Texture;
import com.amazon.geo.client.renderer.prefetch.MapPrefetcher;
import com.amazon.geo.client.renderer.touch.TapDelegate;
import com.amazon.geo.client.renderer.util.BufferUtils;
import com.amazon.geo.client.renderer.util.ImageUtils;
import com.amazon.geo.platform.KeyPair;
import com.amazon.geo.platform.KeySet;
import com.amazon.geo.platform.KeySetId;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Native control bridge. The bridge facilitates the communication between the
 * native rendering system, and the Android application.
 */
@RegisteredComponent("comp.app.geo.mapservice")
public class NativeSystemBridge implements MapControlService {

    /**
     * Commands with id lower than or equal to this value are reserved. User
     * cannot use them.
     */
    public static final int RESERVED_COMMAND_MAX = 4095;

    /**
     * Logging tag
     */
    private static final String TAG = MapsLog.getTag(NativeSystemBridge.class);

	/**
	 * Passed as the flag argument of every MapsLog.debug call in this class, in updateKeys and
	 * signalNative.
	 */
	private static final boolean DEBUG = true;

    /**
     * Load the native library -- done as part of the static initializer so
     * that it should finish loading by the time we get to invoking native
     * functions
     */
    static {
        // If the library cannot be loaded, System.loadLibrary throws and class initialization
        // fails, so no bridge instance can ever be constructed.
        System.loadLibrary("polaris");
    }

    /**
     * Internal reserved command ids
     */
	private static final int INTERNAL_COMMAND_GENERIC_TASK = 255;
	/**
	 * These ids, like 255 above, sit at or below RESERVED_COMMAND_MAX, so the public sendCommand
	 * and sendCommandForContext reject them; only sendCommandInternal and the internal queue can
	 * post them, and handleCommand dispatches each one in its switch. 255 also sits just above the
	 * native signal range that ends at 254, so the two ranges never overlap.
	 */
	private static final int INTERNAL_COMMAND_LOWMEM = 256;
	private static final int INTERNAL_COMMAND_CONFIGCHANGED = 257;
	private static final int INTERNAL_COMMAND_TOGGLEPERFLOGGING = 258;
	private static final int INTERNAL_COMMAND_SET_DESATURATION = 259;
	private static final int INTERNAL_COMMAND_TRIMMEMORY = 260;
	private static final int INTERNAL_COMMAND_SET_LOWER_BUILDINGS = 261;
	private static final int INTERNAL_COMMAND_SET_TBT_LABEL_COLOR = 262;
	private static final int INTERNAL_COMMAND_SET_HAS_TEST = 263;
	private static final int INTERNAL_COMMAND_SET_FPS = 264;

	/**
	 * Scratch buffer used when copying streams into transfer buffers.
	 */
	private final ThreadLocal<byte[]> copy_buffer = new ThreadLocal<byte[]>() {
		@Override
		protected byte[] initialValue() {
			// A fixed 4096-byte scratch array per thread, handed to BufferUtils while streaming
			// assets and resources, so native callbacks arriving on different threads never share
			// it.
			return new byte[4096];
		}
	};

	/*
	 * Per-thread direct buffer used to hand raw assets and resources over to
	 * native. It is replaced by a larger one when a bigger payload is needed.
	 */
	private final ThreadLocal<ByteBuffer> jniTransferBuffer = new ThreadLocal<ByteBuffer>() {
		@Override
		protected ByteBuffer initialValue() {
			// Initial capacity for each thread; getLocalBufferOfSize swaps in an exactly sized
			// direct buffer when a payload does not fit, and that replacement is then kept as the
			// thread's buffer for later calls.
			return ByteBuffer.allocateDirect(350401);
		}	
	};

    /*
     * Signal ids that can be sent to native in the format: Int id, ByteBuffer
     * parameters. The parameters are optional and may be empty.
     */
	public enum NativeSignal {
		/**
		 * Each value equals one of the INTERNAL_COMMAND_NATIVE_SIGNAL ids below (1 to 6);
		 * signalNative uses it directly as the command id, and the default branch of handleCommand
		 * forwards anything in 1 to 254 to handleSignal.
		 */
		NETWORK_SWITCHED(1),
		SUSPEND(2),
		RESUME(3),
		KEYS_UPDATED(4),
		DOWNLOAD_DISABLE(5),
		DOWNLOAD_ENABLE(6);

		private int mSignal;

		private NativeSignal(int signal) {
			mSignal = signal;
		}

		public int getValue() {
            return mSignal;
        }
    }

	/**
	 * Starts at RESERVED_COMMAND_MAX and getNextCommandId increments before returning, so the
	 * first id handed out is 4096, the lowest value sendCommand accepts. Being static, the counter
	 * hands out distinct ids across every bridge instance in the process.
	 */
	private static final AtomicInteger sNextCommandId = new AtomicInteger(RESERVED_COMMAND_MAX);

    /**
     * Ids 1 to 254 form the native signal range: handleCommand forwards any id inside it, named
     * below or not, to handleSignal as long as the bridge has attached to the native system.
     */
    private static final int INTERNAL_COMMAND_NATIVE_SIGNAL_MIN = 1;
	private static final int INTERNAL_COMMAND_NATIVE_SIGNAL_NETWORK_SWITCHED = 1;
	private static final int INTERNAL_COMMAND_NATIVE_SIGNAL_SUSPEND = 2;
	private static final int INTERNAL_COMMAND_NATIVE_SIGNAL_RESUME = 3;
	private static final int INTERNAL_COMMAND_NATIVE_SIGNAL_KEYS_UPDATED = 4;
	private static final int INTERNAL_COMMAND_NATIVE_SIGNAL_DOWNLAD_DISABLED = 5;
	private static final int INTERNAL_COMMAND_NATIVE_SIGNAL_DOWNLAD_ENABLED = 6;
	private static final int INTERNAL_COMMAND_NATIVE_SIGNAL_MAX = 254;

	public static final int EGL_CONTEXT_CLIENT_VERSION = 2;

	/**
	 * Calling Contexts
	 */
    private final Context mContext;

	/**
	 * Source of every configuration value read here (strings, floats, float arrays, booleans) and
	 * of the raw resources served to native.
	 */
	private final MapsResources mMapsRes;
	/**
	 * When true, MapsEGLContextFactory stores the first EGL context it creates and hands it back
	 * on every later createContext, and destroyContext never destroys it. It also turns off the
	 * forced refresh in onConfigurationChanged.
	 */
	private final boolean mKeepEGLContext;
	/**
	 * Orientation seen at the previous configuration change, seeded from resources in the
	 * constructor, so onConfigurationChanged can tell a rotation from any other change.
	 */
	@ThreadRestricted("UI")
	private int mLastOrientation;

    /**
     * Set in attachMapControl and cleared in detachMapControl; requestRender checks it for null,
     * while requestProcess and the screenshot path dereference it directly and so need an attached
     * control.
     */
    @ThreadRestricted("renderer")
	private GLSurfaceView mMapView;

	/**
	 * Written under mActivityLock during attach and detach, but read without the lock by the
	 * enqueue methods, which only use it to wake the view; volatile makes those unlocked reads see
	 * the latest control.
	 */
	private volatile MapControlInternal mMapControl;

    /**
     * Obtained on the first attach; until then updateKeys returns null and notifyKeyError throws.
     */
    private volatile KeyManager mKeyManager;

	/**
	 * True from the end of attachMapControl until detachMapControl; volatile so
	 * isMapControlAttached can be polled from any thread.
	 */
	private volatile boolean mIsAttached;

	/**
	 * Set once when the first attach calls attachToNativeSystem and never cleared here, so native
	 * startup and creation of the overlay layer, prefetcher and pick happen once per bridge.
	 * handleCommand also checks it before forwarding configuration changes and native signals.
	 */
	@ThreadRestricted("Renderer")
	private boolean mIsBridgeAttached;

	/**
	 * Guards the attached-context set, the context command queue, the EGL context fields and the
	 * attach/detach sequence. It must be reentrant: attachMapControl and destroyContext both call
	 * detachMapControl while already holding it, and the internal queue calls back into methods
	 * that lock it again.
	 */
	private final Lock mActivityLock = new ReentrantLock();

	/**
	 * processCommand offers each command to these handlers in registration order before falling
	 * back to the bridge's own switch; the first handler returning true claims it.
	 */
	private final Registrar<CommandHandler> mCommandHandlers = new ThreadSafeRegistrar<CommandHandler>();

	/**
	 * Native system modules
	 */
	private final MapProjector projector;
	/**
	 * Created once with the bridge; attached to each new camera in attachMapControl only when
	 * touch is enabled, and detached in detachMapControl.
	 */
	private final TouchResponder touchResponder;
	/**
	 * Created in attachMapControl and set to null in detachMapControl, so display, onSnoozeFrame,
	 * loadMap, switchMapVersion and deriveRuntimeScalingFactor all need an attached control.
	 */
	private MapCamera camera;
	/**
	 * This and the recorder below are created only when MapCameraFileService.ENABLED, and display
	 * uses them only under the same check.
	 */
	private MapCameraPlayer mCameraPlayer;
	private MapCameraRecorder mCameraRecorder;
	/**
	 * Created once on the first attach; its native side is attached on every attachMapControl and
	 * detached on every detachMapControl.
	 */
	private Pick pick;
	private OverlayLayer mOverlayLayer;
	private MapPrefetcher mTilePrefetcher;
	/**
	 * This overlay and the three below are built once in the constructor, but their native peers
	 * are created on each attach and released on each detach.
	 */
	private final Compass mCompass;
	private final TrafficLegend mTrafficLegend;
	private final ScreenOverlay mDefaultAttributionOverlay;
	private final ScreenOverlay mSatelliteAttributionOverlay;

	/**
	 * Read once from resources; when true, togglePerformanceBudgetLogging sends nothing.
	 */
	private final boolean mPerfBudgetLoggingDisabled;

	/**
	 * Queue for all our pending non-context specific tasks
	 */
	private final Queue<Command> mServiceCommands = new ConcurrentLinkedQueue<Command>();

	/**
	 * Queue for all our pending context specific tasks
	 */
	private final Queue<Command> mContextCommands = new ConcurrentLinkedQueue<Command>();

	/**
	 * Used in processCommands() to hold unhandled tasks.
	 */
	private final List<Command> mUnhandledCommands = new ArrayList<Command>();

	/**
	 * EGL Context handle that is set when created by the map view if we are
	 * told not to delete at the end of each lifecycle.
	 */
    @GuardedBy(value = "mActivityLock")
    private boolean mEGLContextActive;
    /**
     * Besides the stored context, mEGLContextActive is true from createContext until
     * destroyContext finishes, and processEvents drains the command queues only while it is true.
     * The stored context is non-null only when mKeepEGLContext is set.
     */
    @GuardedBy(value = "mActivityLock")
    private EGLContext mEGLContext;

	/**
	 * Keep track of how many times we've drawn a frame.
	 */
	private long frame;

	/**
	 * The system time when the current frame started.
	 */
    private long frameStartTime;

	/**
	 * Satellite mode task waiting to run; only one can be pending at a time.
	 */
    private final AtomicReference<SetSatelliteModeTask> mPendingSatelliteTask = new AtomicReference<SetSatelliteModeTask>();

    /**
     * Camera width and height saved by detachMapControl so the next attach can restore them into
     * the new camera; both stay 0 until a first detach, and a 0 skips the restore.
     */
    private float mMapWidth;
    private float mMapHeight;
    /**
     * Focal region copied out of the camera on detach and pushed into the next camera along with
     * the saved size.
     */
    private Rect mMapFocalRegion = new Rect();

    /**
     * Both timers are reset and restarted each frame in display, so their maximum elapsed time
     * covers that frame only before it is sent to timerUICamPeer.
     */
    private final TimingStatistics mTimerUI = new TimingStatistics();
    private final TimingStatistics mTimerCamera = new TimingStatistics();

	/**
	 * Lets handleDesaturationCommand create the native effect lazily on the first desaturation
	 * command and only once.
	 */
	@ThreadRestricted("Renderer")
	private boolean mDesaturationEffectCreated = false;

	/**
	 * Same lazy, create-once rule for the lower-buildings effect, checked in handleCommand.
	 */
	@ThreadRestricted("Renderer")
	private boolean mLowerBuildingEffectCreated = false;

    /**
     * When true, setTargetFPS caps the value sent to native at 30.
     */
    private volatile boolean fpsIsThrottled = false;

    /**
     * The last requested rate, stored unclamped, so that turning throttling off in setThrottledFPS
     * can resend the full value.
     */
    private volatile int targetFps = 60;

	/**
	 * Internal task queue for maps control. Allows the native controls to
	 * funnel their tasks into the native stream
	 */
	final MapRendererQueue mInternalQueue = new MapRendererQueue() {

        // Plain pass-through: the task lands on the service queue with no context tag.
        @Override
        public void queueTask(Runnable task) {
            NativeSystemBridge.this.queueTask(task);
        }

        @Override
        public void sendCommand(int commandId, Object... data) {
            NativeSystemBridge.this.sendCommand(commandId, data);
        }

		// Tags the task with the activity context of the map control attached right now; throws
		// when none is attached. Holding the lock across the lookup and the enqueue keeps a detach
		// from slipping in between, and the reentrant lock lets the outer queueTaskForContext take
		// it again.
		@Override
		public void queueTaskForContext(Runnable task) {
			mActivityLock.lock();
			try {
                final MapControlInternal currentControl = mMapControl;
                if (currentControl == null) {
					throw new IllegalStateException(
							"Cannot queue a rendering task through the map service without an attached map control.");
				}

                final Context context = currentControl.getActivityContext();
                NativeSystemBridge.this.queueTaskForContext(context, task);
			} finally {
				mActivityLock.unlock();
			}
		}

        // Goes through sendCommandForContextInternal rather than the public method, so reserved
        // ids are allowed here; onConfigurationChanged relies on this to post
        // INTERNAL_COMMAND_CONFIGCHANGED.
        @Override
        public void sendCommandForContext(int commandId, Object... data) {
            mActivityLock.lock();
            try {
                final MapControlInternal currentControl = mMapControl;
                if (currentControl == null) {
                    throw new IllegalStateException(
                            "Cannot send a rendering command through the map service without an attached map control.");
                }

                final Context context = currentControl.getActivityContext();
                NativeSystemBridge.this.sendCommandForContextInternal(context, commandId, data);
            } finally {
                mActivityLock.unlock();
            }
        }
	};

    /**
     * Set of attached contexts keyed by System.identityHashCode; context commands carry the same
     * code as their contextId, which lets detachContext find and purge them.
     */
    private final SparseBooleanArray mAttachedContexts = new SparseBooleanArray(2);

    /**
     * Flag used to signal a screenshot request to the rendering thread. After setting this to true, wait on
     * screenshotCountdownLatch.
     */
    private final AtomicBoolean screenshotRequested = new AtomicBoolean(false);

    /**
     * Storage for the screenshot. The byte buffer will be written to by the render loop and read from by the thread
     * that requested the screenshot.
     */
    private final AtomicReference<ByteBuffer> pixelBuffer = new AtomicReference<ByteBuffer>();

    /**
     * Countdown latch for signaling that a screenshot is available
     */
    private CountDownLatch screenshotCountdownLatch;

    /**
     * If a screenshot is requested, the thread that's requesting it will use this constant as a hard fail on the
     * timeout. This is in milliseconds.
     */
    private final int WAIT_FOR_SCREENSHOT_MS = 1500;

    /**
     * Quality argument passed to Bitmap.compress in getScreenshot.
     */
    private final int JPEG_COMPRESSION = 60; // out of 100

    /**
     * @param context
     *            Context associated with the control.
     * @param resources
     *            Maps resources.
     * @param keepEGLContext
     *            Flag indicating if when created the EGL context should
     *            remain for the lifetime of bridge.
     */
    public NativeSystemBridge(Context context, MapsResources resources, boolean keepEGLContext) {
        mContext = context;
		mMapsRes = resources;
		mKeepEGLContext = keepEGLContext;
		// Baseline for onConfigurationChanged; only later configuration changes are compared
		// against it.
		mLastOrientation = resources.getResources().getConfiguration().orientation;

		// The projector's constants come straight from resource values, so changing the world
		// header resources changes every projection made through getProjector.
		projector = new GeographicProjector(
				resources.getFloat(R.string.world_headers_length),
				resources.getFloat(R.string.world_headers_scale_factor),
				resources.getDouble(R.string.world_headers_origin_easting),
				resources.getDouble(R.string.world_headers_origin_northing));

		touchResponder = new TouchResponder(this, context);

        //get the screen density
        int screenDensity = context.getResources().getDisplayMetrics().densityDpi;

		// Button shadows are on only when the resource string is exactly "true"; any other text,
		// including different case, turns them off.
		boolean buttonsShadowMode = resources.getString(R.string.native_button_shadow_enabled).equals("true");
		float buttonShadowOffsetX =  resources.getFloat(R.string.native_button_shadow_offset_x);
		float buttonShadowOffsetY =  resources.getFloat(R.string.native_button_shadow_offset_y);

        mCompass = new Compass(mInternalQueue, resources, screenDensity, buttonsShadowMode,
                buttonShadowOffsetX, buttonShadowOffsetY);
        // Hidden until something enables it; the native peer does not exist yet and is created in
        // attachMapControl.
        mCompass.setVisibility(false);

		{
			// The resource must hold at least two floats: index 0 is passed as the x offset and
			// index 1 as the y offset.
			float[] offset = resources.getFloatArray(R.string.traffic_legend_shadow_offset);
			mTrafficLegend = new TrafficLegend(mInternalQueue, resources, buttonsShadowMode,
											   offset[0], offset[1]);
		}
        mTrafficLegend.setVisibility(false);

		mDesaturationEffectCreated = false;

		// Both attribution overlays start hidden; setDataAttributionVisibility picks which one to
		// show once a control is attached.
		mDefaultAttributionOverlay = new DataAttributionOverlay(resources, mInternalQueue, DataAttributionOverlay.getSize(screenDensity));
		mDefaultAttributionOverlay.setVisibility(false);
		mSatelliteAttributionOverlay = new SatelliteAttributionOverlay(resources, mInternalQueue, SatelliteAttributionOverlay.getSize(screenDensity));
		mSatelliteAttributionOverlay.setVisibility(false);

        // Like the shadow flag, only the exact string "true" disables performance logging.
        mPerfBudgetLoggingDisabled = resources.getString(R.string.application_disable_perf_logging).equals("true");
    }

	@NativeAccess
	public NetworkInfo getNetworkInfo() {
        // Returns null when no ConnectivityManager is obtained from the context, and otherwise
        // whatever the manager reports as the active network, which may itself be null.
        final ConnectivityManager cm = Optional.from(mContext, ConnectivityManager.class);
        return cm == null ? null : cm.getActiveNetworkInfo();
	}

	@NativeAccess
	public int getMobileNetworkType() {
        final TelephonyManager tm = Optional.from(mContext, TelephonyManager.class);
		// 0 is returned when no TelephonyManager is available, the same value TelephonyManager
		// uses for an unknown network type.
		return tm == null ? 0 : tm.getNetworkType();
	}

	/**
	 * Called from native with the tile version it wants keys for. Returns null before the first
	 * attach, while no control is attached, or when a required key set is missing; otherwise a
	 * buffer built by getByteBufferFromMap from version, expiry and key entries.
	 */
	@NativeAccess
	public ByteBuffer updateKeys(String tilesVersion) {
        if (mKeyManager == null) {
            MapsLog.info(TAG, "updateKeys called before we had attached to the native system.");
            return null;
        }

        if (mMapControl == null) {
            MapsLog.info(TAG, "updateKeys called before mapControl is attached or mapControl is deattached.");
            return null;
        }

        final String NOKIA_SATELLITE_VERSION = mMapsRes.getString(R.string.satellite_security_version);
        final String TRAFFIC_VERSION = mMapsRes.getString(R.string.live_traffic_security_version);

        MapsLog.debug(TAG, DEBUG, "UpdateKeys invoked", "version", tilesVersion);

        // With the dynamic server enabled, no tile keys are fetched: only the satellite set is
        // required and traffic is added when present.
        if (mMapControl.getMapDescriptor().isDynamicServerEnabled())
        {
            final KeySet nokiaSatelliteKeys = mKeyManager.fetchNewKeys(NOKIA_SATELLITE_VERSION,
                    KeySetId.NokiaSatellite);
            final KeySet trafficKeys = mKeyManager.fetchNewKeys(TRAFFIC_VERSION, KeySetId.Traffic);

            if (null != nokiaSatelliteKeys)
            {
                final Map<String, String> keys = new HashMap<String, String>();

                // Satellite key pairs go in under their bare names, while their version and expiry
                // get the "nok" prefix.
                putKeySetInMap("nok", NOKIA_SATELLITE_VERSION, nokiaSatelliteKeys, keys);

                if (null != trafficKeys)
                {
                    // Traffic pair names are prefixed ("tfc_" + name), so they cannot overwrite
                    // unprefixed pairs from the other sets.
                    putKeySetInMap("tfc", TRAFFIC_VERSION, trafficKeys, keys, true);
                }

                return getByteBufferFromMap(keys);
            }
        }
        else
        {
            // Without the dynamic server, both the tile and satellite sets must be fetched
            // successfully; if either is null the method falls through to return null, while a
            // missing traffic set only leaves traffic entries out.
            final KeySet tilesKeys = mKeyManager.fetchNewKeys(tilesVersion, KeySetId.AmazonTiles);
            final KeySet nokiaSatelliteKeys = mKeyManager.fetchNewKeys(NOKIA_SATELLITE_VERSION, KeySetId.NokiaSatellite);
            final KeySet trafficKeys = mKeyManager.fetchNewKeys(TRAFFIC_VERSION, KeySetId.Traffic);

            if (null != tilesKeys && null != nokiaSatelliteKeys)
            {
                final Map<String, String> keys = new HashMap<String, String>();

                // Tile and satellite pairs both go in unprefixed, so if the two sets share a pair
                // name, the satellite value put later replaces the tile one.
                putKeySetInMap("amz", tilesVersion, tilesKeys, keys);
                putKeySetInMap("nok", NOKIA_SATELLITE_VERSION, nokiaSatelliteKeys, keys);

                if (null != trafficKeys)
                {
                    putKeySetInMap("tfc", TRAFFIC_VERSION, trafficKeys, keys, true);
                }

                return getByteBufferFromMap(keys);
            }
        }

        // Reached when the required key sets were not all available.
        return null;
    }

	/**
	 * Convenience overload that stores key pair names without a prefix.
	 */
	private void putKeySetInMap(String keyPrefix, String keyMapVersion, KeySet keySet,
								Map<String, String> map)
	{
		putKeySetInMap(keyPrefix, keyMapVersion, keySet, map, false);
	}

    /**
     * Adds three kinds of entries: prefix_version, prefix_expirationTTL and one entry per key
     * pair. For prefix "tfc", an expiration of 86400000 ms and a pair named "k", it writes
     * "tfc_expirationTTL" = "86400" and "tfc_k" when prefixRequired, or "k" when not. Later puts
     * overwrite earlier ones with the same map key.
     */
    private void putKeySetInMap(String keyPrefix, String keyMapVersion, KeySet keySet,
            Map<String, String> map, boolean prefixRequired)
    {
        // The expiration is divided by 1000 with long integer division, so any leftover
        // milliseconds are dropped: 1999 ms becomes "1".
        map.put(keyPrefix + "_version", keyMapVersion);
        // convert to seconds
        map.put(keyPrefix + "_expirationTTL",
                Long.toString(keySet.getExpiration() / 1000L));
        for (KeyPair p : keySet.getKeyPairList()) {
            map.put(prefixRequired ? keyPrefix + "_" + p.getName() : p.getName(), p.getValue());
        }
    }

    /**
     * Reports the failure for the tile set at the given version and for the satellite set at its
     * resource version; the traffic set is not reported here.
     */
    @NativeAccess
    public void notifyKeyError(String version) {
        if (mKeyManager == null) {
            throw new IllegalStateException(
                    "Invoked too soon. Must be attached to a native bridge first.");
        }

        mKeyManager.notifyKeyError(version, KeySetId.AmazonTiles);
        mKeyManager.notifyKeyError(mMapsRes.getString(R.string.satellite_security_version),
                KeySetId.NokiaSatellite);
    }

	/**
	 * Only logs the code; nothing else reacts to disk errors in this class.
	 */
	@NativeAccess
	public void notifyDiskError(int errorCode) {
		MapsLog.info(TAG, "Recieved disk error:" + errorCode + " from the native system.");
	}

    /**
     * A new factory is created per call and bound to the given control; destroyContext compares
     * that control against the one attached at destroy time.
     */
    @ThreadSafe
    public EGLContextFactory getEGLContextFactory(MapControlInternal mapControl) {
        return new MapsEGLContextFactory(mapControl);
    }

	/**
	 * Called to notify the peer that its context was lost.
	 */
	@ThreadRestricted("Renderer")
	@NativeAccess
	private static void background() {
		// Static so native can call it without an instance; forwards to the texture peer when the
		// GL context is lost.
		Texture.backgroundPeer();
	}

	@ThreadRestricted("Renderer")
	@NativeAccess
	private static void restore() {
		// Counterpart of background, forwarding to Texture when the context comes back.
		Texture.restorePeer();
	}

	/**
	 * Internal flag used by the map control to detect when the control has
	 * been successfully attach to the native system.
	 */
    @ThreadSafe
    public boolean isMapControlAttached() {
        // Reads the volatile flag without locking, so the answer can be stale by the time the
        // caller acts on it.
        return mIsAttached;
    }

    /**
     * Adds the specified context {@code activity} to the list of contexts that
     * are associated with the head map control attached to this
     * {@link NativeSystemBridge}.
     *
     * @param activity the activity to attach.
     *
     * @throws IllegalArgumentException for a null {@code activity}.
     */
    @ThreadRestricted("UI")
    void attachContext(Context activity) {
        // Registration is required before any context-specific task or command can be queued for
        // this activity; both enqueue paths throw otherwise.
        if (activity == null) {
            throw new IllegalArgumentException("activity argument cannot be null.");
        }

        mActivityLock.lock();
        try {
            // Registering the same activity twice just overwrites the same entry.
            mAttachedContexts.put(System.identityHashCode(activity), true);
        } finally {
            mActivityLock.unlock();
        }
    }

    @ThreadRestricted("UI")
    void detachContext(Context activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity argument cannot be null.");
        }

        mActivityLock.lock();
        try {
            final int contextId = System.identityHashCode(activity);
            // Removes the registration first, so no new command can be queued for this context
            // once the lock is released.
            mAttachedContexts.delete(contextId);

            // Purges commands already queued for this context so they never run against a detached
            // activity; the lock keeps the check-and-add in the enqueue paths from racing with
            // this sweep.
            final Iterator<Command> i = mContextCommands.iterator();
            while (i.hasNext()) {
                final Command command = i.next();
                if (command.contextId == contextId) {
                    i.remove();
                }
            }
        } finally {
            mActivityLock.unlock();
        }
    }

    /**
     * Attaches the specified {@code mapControl} to the native system. The {@code activity} that is associated with the
     * map control can be attached or detached at any time. A map control can only be attached to a single
     * {@link NativeSystemBridge} at a time.
     *
     * @param mapControlActivity the activity context associated with the
     *                           control.
     * @param mapControl the control to attach.
     *
     * @throws IllegalArgumentException for a null {@code mapControl}.
     */
    @ThreadRestricted("Any Renderer")
    void attachMapControl(Activity mapControlActivity, MapControlInternal mapControl,
                          boolean touchEnabled, final GL10 gl) {
        if (mapControl == null) {
            throw new IllegalArgumentException("Null MapControl passed into attachMapControl method.");
        }

        mActivityLock.lock();
        try {
            // Create references to the new objects from this thread
            final MapControlInternal oldMapControl = mMapControl;
            // Cleared first and restored only when there was an old control, because
            // detachMapControl reads mMapControl, returns early when it is null, and otherwise
            // tears down that control's peers and notifies it.
            mMapControl = null;

            if (oldMapControl != null) {
                MapsLog.warn(TAG, "Map control was already attached. Booting the old one and "
                        + "attaching the new one.");
                mMapControl = oldMapControl;
                detachMapControl();
            }

            if (!mIsBridgeAttached) {
                // Measured before attachToNativeSystem runs, so the value covers Java-side startup
                // up to this point rather than native setup.
                final long javaStartup = SystemClock.elapsedRealtime() - KPILogger.getApplicationStartTime();

                // Required.from is used here, so a missing KeyManager fails the attach instead of
                // leaving key callbacks without a manager.
                mKeyManager = Required.from(mContext, KeyManager.class);
                // The native system has to be attached before the prefetcher and pick are created
                // and before any overlay peers are added below.
                attachToNativeSystem();
                timerJavaStartup(javaStartup, mMapsRes.getBoolean(R.string.log_startup_times));

                // Create objects that are not context-specific
                mOverlayLayer = new OverlayLayer();

                mTilePrefetcher = new MapPrefetcher(this, mMapsRes);
                pick = new Pick(this);

                // Values that we do not want to re-enable on each application
                // resume (eg. from going to the background and then foreground
                // the application)
                mIsBridgeAttached = true;
			}

            // The camera is only created once per attach cycle and must be
            // set up before the touch responder is attached.
            if (camera == null) {
                // Create objects that can theoretically be attached to the map
                // control across multiple stop/starts
                camera = new MapCamera(mMapsRes, mInternalQueue, mTilePrefetcher);
                // Restores the size and focal region saved by the last detach; on the very first
                // attach both sizes are 0 and the new camera keeps its defaults.
                if (mMapWidth > 0 && mMapHeight > 0) {
                    camera.setMapWidth(mMapWidth);
                    camera.setMapHeight(mMapHeight);
                    camera.onFocalRegionChanged(mMapFocalRegion);
                    // The cast assumes the GL object handed in also implements GL11.
                    camera.pushViewport((GL11) gl);
                }

                // Reads the rotation from the activity passed in, not from the control, so the
                // camera starts with the orientation of the window being attached.
                camera.setDisplayOrientation(mapControlActivity.getWindowManager().getDefaultDisplay().getRotation());
                camera.resetDpi();
                camera.restoreScreenCenter();

                if (MapCameraFileService.ENABLED) {
                    mCameraPlayer = new MapCameraPlayer(camera);
                    mCameraRecorder = new MapCameraRecorder(camera);
                }
            }

            // Published only after the camera exists; the calls below, notably
            // setDataAttributionVisibility, dereference mMapControl.
            mMapControl = mapControl;
            mMapView = mapControl.getMapView();

            final MapCamera currentCamera = this.camera;
            currentCamera.setFocalRegionController(mapControl);

            MapsLog.info(TAG, "A new activity has been attached. (Re)creating per-activity objects.");
            // Frame numbers restart at 0 for each attached control; display and onSnoozeFrame pass
            // them to the touch responder, camera and native.
            frame = 0L;

            pick.attachToNativeSystem();
            if (touchEnabled) {
                touchResponder.attach(currentCamera, mMapsRes);
            }

            ((ScreenOverlay) mCompass).initPeer();
            // Each overlay peer is created again on every attach because detachMapControl releases
            // it; the compass and traffic legend are cast to ScreenOverlay to reach initPeer.
            addScreenOverlay(mCompass.getNativePeer());

            ((ScreenOverlay) mTrafficLegend).initPeer();
            addScreenOverlay(mTrafficLegend.getNativePeer());

            mSatelliteAttributionOverlay.initPeer();
            mDefaultAttributionOverlay.initPeer();

            addScreenOverlay(mSatelliteAttributionOverlay.getNativePeer());
            addScreenOverlay(mDefaultAttributionOverlay.getNativePeer());

            // Shows exactly one attribution overlay, chosen by whether the control currently has
            // satellite imagery enabled.
            setDataAttributionVisibility(true);

            mIsAttached = true;

            // Invoked while the lock is still held, so the control sees a fully attached bridge
            // and no detach can interleave.
            mapControl.onMapControlAttached(this, true);
        } finally {
            mActivityLock.unlock();
        }
    }

    /**
     * Detaches the currently attached map control from this bridge.
     */
    @ThreadRestricted("Any Renderer")
    private void detachMapControl() {
        mActivityLock.lock();
        try {
            // Returning early makes a second detach harmless; attachMapControl uses this by
            // clearing mMapControl when nothing was attached.
            if (mMapControl == null) {
                MapsLog.warn(TAG, "No map control was attached to this control");
                return;
            }

			pick.detachFromNativeSystem();

			// An overlay is removed from the native scene while its peer handle is still valid,
			// and only then released.
			removeScreenOverlay(mCompass.getNativePeer());
			((ScreenOverlay)mCompass).releasePeer();

            removeScreenOverlay(mTrafficLegend.getNativePeer());
            ((ScreenOverlay) mTrafficLegend).releasePeer();

			removeScreenOverlay(mSatelliteAttributionOverlay.getNativePeer());
			mSatelliteAttributionOverlay.releasePeer();
			removeScreenOverlay(mDefaultAttributionOverlay.getNativePeer());
			mDefaultAttributionOverlay.releasePeer();

			// Forget references to the objects from this thread
            final MapControlInternal wasAttached = mMapControl;
			mMapControl = null;

			// Unhooks the control from the camera before the camera reference itself is dropped
			// below.
			camera.setFocalRegionController(null);

            // These values are read before camera is set to null below; the next attach restores
            // them.
            mMapWidth = camera.getMapWidth();
            mMapHeight = camera.getMapHeight();
            mMapFocalRegion.set(camera.getFocalRegion());

			// Detached unconditionally, whether or not the attach enabled touch.
			touchResponder.detach();

			// Frames should restart at 0
			frame = 0L;

			mMapView = null;
			mCameraPlayer = null;
			mCameraRecorder = null;
			camera = null;

            mIsAttached = false;

            // Uses the local copy because mMapControl was already cleared above.
            wasAttached.onMapControlDetached(this);
        } finally {
            mActivityLock.unlock();
		}
	}

	public Compass getCompass() {
		return mCompass;
	}

	public TrafficLegend getTrafficLegend() {
		return mTrafficLegend;
	}

	@ThreadRestricted("UI")
	public void setDataAttributionVisibility(boolean visible) {
        if (visible) {
            final boolean isSatelliteEnabled = mMapControl.isSatelliteHybridEnabled();
            mDefaultAttributionOverlay.setVisibility(!isSatelliteEnabled);
            mSatelliteAttributionOverlay.setVisibility(isSatelliteEnabled);
        } else {
            mDefaultAttributionOverlay.setVisibility(false);
            mSatelliteAttributionOverlay.setVisibility(false);
        }
	}

	public void togglePerformanceBudgetLogging() {
		// Does nothing when the resource disabled performance logging; otherwise the toggle runs
		// later on the renderer thread through handleCommand.
		if (!mPerfBudgetLoggingDisabled) {
			sendCommandInternal(INTERNAL_COMMAND_TOGGLEPERFLOGGING);
		}
	}

	/**
	 * Returns true only when this call queued a task. compareAndSet lets just one satellite task
	 * be pending: a second call before the first runs gets false. If the native layer is
	 * mid-transition the slot is released again and false is returned, so callers may retry later.
	 */
	public boolean setSatelliteHybridVisible(boolean visible) {
        boolean taskAdded = false;
        final SetSatelliteModeTask task = new SetSatelliteModeTask(visible);
        if (mPendingSatelliteTask.compareAndSet(null, task)) {
            if (!isSatelliteHybridInTransition()) {
                // only add the task if satellite is not in transition.
                queueTask(task);
                taskAdded = true;
            } else {
                // no task added, so null it out to allow others to be added
                mPendingSatelliteTask.set(null);
			}
		}

        return taskAdded;
	}

	/**
	 * Reads the target height percentage and transition time from resources and creates the native
	 * effect; called at most once, guarded by mLowerBuildingEffectCreated.
	 */
	private void createLowerBuildingEffect() {
		final float finalHeightPercent = mMapsRes.getFloat(R.string.lower_building_final_height_percent);
		final float transitionTime = mMapsRes.getFloat(R.string.lower_building_transition_seconds);
		createLowerBuildingEffectPeer(finalHeightPercent, transitionTime);
		mLowerBuildingEffectCreated = true;
	}

	public void setLowerBuildingsEnabled(final boolean enabled) {
		// The boolean travels in the command's data array and is unboxed on the renderer thread,
		// where the effect is created on first use.
		sendCommandInternal(INTERNAL_COMMAND_SET_LOWER_BUILDINGS, enabled);
	}

    public void setTBTLabelColorReplaceEnabled(final boolean enabled) {
        // The native result of enabling or disabling the effect is what handleCommand reports as
        // handled.
        sendCommandInternal(INTERNAL_COMMAND_SET_TBT_LABEL_COLOR, enabled);
	}

	@ThreadRestricted("Renderer")
	private void createDesaturationEffect() {
		final double transitionTime = mMapsRes.getDouble(R.string.desaturation_transition_seconds);
		final float[] waterColor = mMapsRes.getFloatArray(R.string.desaturation_water_rgb);
        createDesaturationEffectPeer(transitionTime, waterColor);
        mDesaturationEffectCreated = true;
    }

    @ThreadSafe
    public void setMapDesaturation(final boolean desaturate, final DesaturationController.DesaturationGroup group) {
        // Both values are boxed into the command; handleCommand casts data[0] to Boolean and
        // data[1] to DesaturationGroup, so the order matters.
        sendCommandInternal(INTERNAL_COMMAND_SET_DESATURATION, desaturate, group);
    }

    @ThreadSafe
    public void setHasTest(final boolean hasTest) {
        // Deferred to the renderer thread, where setHasTestPeer receives the unboxed flag.
        sendCommandInternal(INTERNAL_COMMAND_SET_HAS_TEST, hasTest);
    }

	/**
	 * Ratio of the camera's pixel density to the tileset's: a camera at 320 PPI over a tileset
	 * built for 160 PPI gives 2.0. It needs a camera, so only works while a control is attached.
	 */
	private float deriveRuntimeScalingFactor(final MapDescriptor map) {
        return camera.getPPI() / map.getActualPPIForTileset();
    }

    /**
     * Sends a signal to the native system.
     *
     * @param signal The signal being sent.
     * @param signalExtras Key/value data needed by the native side.
     */
    public void signalNative(NativeSignal signal, Map<String, String> signalExtras) {
        MapsLog.debug(TAG, DEBUG, "Maps-Java-Signal-Bridge: signalling native",
                "Signal", signal.getValue(),
                "extras", signalExtras);

        sendCommandInternal(signal.getValue(), signalExtras);
    }

	/**
	 * The native load runs first; only then are the normalizer zone, camera map and camera pose
	 * set from the descriptor. Requires an attached camera because the scaling factor is taken
	 * from it.
	 */
	@ThreadRestricted("Renderer")
	public void loadMap(MapDescriptor map, String assetsPath, String tileCachePath,
						MapCameraPose cameraPose, String buildDate) {
		loadMapPeer(map,
					assetsPath,
					tileCachePath,
					map.getDynamicTileGeneratorURL(),
					map.getDropURL(),
					map.getLiveTrafficURL(),
					map.getLiveTrafficVersion(),
					map.getLanguage(),
					buildDate,
					map.getTileBinaryFormatVersion(),
					deriveRuntimeScalingFactor(map));

		Normalizer.setZone(map);
		camera.setMap(map);
		camera.setPose(cameraPose);

		MapsLog.info(TAG, "Map is loaded!");
	}

	/**
	 * Unlike loadMap, passes the map's version string and leaves the camera's map and pose
	 * untouched.
	 */
	@ThreadRestricted("Renderer")
	public void switchMapVersion(MapDescriptor map, String assetsPath, String tileCachePath,
								 String buildDate) {
		switchMapVersionPeer(map,
							 assetsPath,
							 tileCachePath,
							 map.getDynamicTileGeneratorURL(),
							 map.getDropURL(),
							 map.getLiveTrafficURL(),
							 map.getLiveTrafficVersion(),
							 map.getLanguage(),
							 map.getVersion().toString(),
							 buildDate,
							 map.getTileBinaryFormatVersion(),
							 deriveRuntimeScalingFactor(map));
	}

	final void onSnoozeFrame() {
		// The frame counter advances whether or not the camera asked for a render, keeping frame
		// numbers consistent with display.
		if (camera.onSnoozeFrame(frame)) {
            requestRender();
        }
        frame++;
    }

    public void clearTouchEventQueue() {
        // Drops any touch events queued in the touch responder.
        if (touchResponder != null) {
            touchResponder.clearQueue();
        }
    }

    /**
     * One frame on the renderer thread: touch events, camera update, optional camera playback and
     * recording, matrix push, native draw, then a pixel read-back if a screenshot is pending.
     * Returns whatever displayPeer reports about drawing.
     */
    @ThreadRestricted("Renderer")
    final boolean display(final GL11 gl) {
        // Recorded before any work so the frame start covers touch and camera time as well.
        frameStartTime = System.currentTimeMillis();

        // Reset before start so getMaximumElapsedTimeMs reflects this frame's single measurement.
        mTimerUI.reset();
        mTimerUI.start();
        touchResponder.onFrame(frame);
        mTimerUI.stop();

        mTimerCamera.reset();
        mTimerCamera.start();
        camera.onFrame(frame);

        if (MapCameraFileService.ENABLED) {
            mCameraPlayer.playback();
            mCameraRecorder.record();
        }

        // Projection and view are pushed after camera.onFrame so this frame's camera movement is
        // in the matrices before the sync and native draw.
        camera.pushProjection();
        camera.pushView();
        camera.sync();

        mTimerCamera.stop();
        timerUICamPeer(mTimerUI.getMaximumElapsedTimeMs(), mTimerCamera.getMaximumElapsedTimeMs());

        final boolean drewFrame = displayPeer(frame);

        // The read happens after displayPeer so the buffer holds the frame just drawn. At 4 bytes
        // per pixel, a 1080 x 1920 view needs 2,073,600 pixels times 4 = 8,294,400 bytes.
        if (screenshotRequested.get()) {
            final int w = mMapView.getWidth();
            final int h = mMapView.getHeight();
            final int pixelsCount = w * h;

            final ByteBuffer buffer =
                    ByteBuffer.allocateDirect(pixelsCount * 4).order(ByteOrder.nativeOrder());
            gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);

            // The buffer is published before the flag is cleared and the latch released, so the
            // waiting thread finds it once await returns.
            pixelBuffer.set(buffer);

            screenshotRequested.set(false);
            screenshotCountdownLatch.countDown();
        }

        // Incremented after the draw so the frame number passed to touch, camera and native is the
        // one this frame started with.
        frame++;
        return drewFrame;
    }

    /**
     * Gets a screenshot of the current map rendering. This method blocks the current thread until a screenshot can be
     * returned, so call it from a background thread! If a screenshot fails to be retrieved, will return null.
     *
     * @return Screenshot image, default orientation, RGB565 values, JPEG compressed.
     */
    public final byte[] getScreenshot() {
        // The latch must exist before the flag is set, since display counts it down as soon as it
        // sees the flag.
        screenshotCountdownLatch = new CountDownLatch(1);
        screenshotRequested.set(true);
        requestRender();

        try {
            boolean success = screenshotCountdownLatch.await(WAIT_FOR_SCREENSHOT_MS, TimeUnit.MILLISECONDS);

            if (!success) {
                MapsLog.wtf(TAG, "Screenshot request timed out.");
                return null;
            }

            if (screenshotRequested.get()) {
                MapsLog.wtf(TAG, "screenshotRequested did not get reset after screenshot taken");
            }

            // Uses the view's size at this moment, so it has to match the size display used for
            // the read-back, otherwise the int array and buffer lengths disagree.
            final int w = mMapView.getWidth();
            final int h = mMapView.getHeight();
            final int pixelsCount = w * h;
            final int[] pixelData = new int[pixelsCount];

            final ByteBuffer buffer = pixelBuffer.get();

            // Each 4 bytes of the read-back become one int pixel.
            buffer.asIntBuffer().get(pixelData);

            // Orient the bitmap the right way
            final Bitmap screenshotImg = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            // Offset pixelsCount - w with stride -w starts at the last row and walks upward,
            // flipping the image vertically. For w = 3 and h = 2, bitmap row 0 takes ints 3 to 5
            // and row 1 takes ints 0 to 2.
            screenshotImg.setPixels(pixelData, pixelsCount - w, -w, 0, 0, w, h);
            // Clears the shared reference so the large buffer can be collected.
            pixelBuffer.set(null);

            // For some reason the image comes back in BGR 565 format, so we
            // need to reverse it. Use an array buffer rather than fiddling with pixels because pixels
            // involves creating another large array, which could lead to OOM's.
            final short[] imageData = new short[pixelsCount];
            final ShortBuffer imageBuffer = ShortBuffer.wrap(imageData);

            screenshotImg.copyPixelsToBuffer(imageBuffer);

            // Swaps the 5-bit fields at bits 11 to 15 and bits 0 to 4 and keeps the 6-bit middle
            // field. For 0xF800, r = 31 and b = 0, giving 0x001F; the masks also strip the sign
            // extension the short picks up when widened to int.
            for (int i = 0; i < pixelsCount; i++) {
                final int s = imageData[i];
                final int o = s & 0x1f;

                final int r = (s & 0xF800) >>> 11;
                final int g = (s & 0x7e0);
                final int b = o;

                imageData[i] = (short)((b << 11) | (g) | (r));
            }

            imageBuffer.rewind();
            screenshotImg.copyPixelsFromBuffer(imageBuffer);

            // Sized to the raw bitmap byte count, which the compressed JPEG does not exceed in
            // practice, so the stream rarely needs to grow.
            final ByteArrayOutputStream outStream = new ByteArrayOutputStream(screenshotImg.getByteCount());

            // Compress the entire image to JPEG before shipping it
            success = screenshotImg.compress(Bitmap.CompressFormat.JPEG, JPEG_COMPRESSION, outStream);

            if (!success) {
                MapsLog.wtf(TAG, "Screenshot compression failed");
                return null;
            }

            return outStream != null ? outStream.toByteArray() : null;
        } catch (InterruptedException e) {
            MapsLog.error(TAG, "Screenshot request interrupted", e);
            return null;
        }
    }

    @ThreadSafe
    public void setTargetFPS(final int fps) {
        this.targetFps = fps;
        // throttled rendering is capped at 30 fps
        sendCommandInternal(INTERNAL_COMMAND_SET_FPS, fpsIsThrottled ? Math.min(30,
                fps) : fps);
    }

    @Override
    @ThreadSafe
    public void setThrottledFPS(final boolean throttledFPS) {
        this.fpsIsThrottled = throttledFPS;
        setTargetFPS(this.targetFps);
    }

    @ThreadRestricted("Renderer")
    final void processEvents() {
        if (mMapControl != null && mEGLContextActive) {
            processCommands();
            processRenderingCommands();
        }
    }

    @ThreadRestricted("Renderer")
    final void process(final boolean isInFocus) {
        processPeer(isInFocus);
    }

    @NativeAccess
    public final void requestRender() {
        if (mMapView != null) {
            mMapView.requestRender();
        }
    }

    @NativeAccess
    public final void requestProcess() {
        // Unlike requestRender there is no null check, so native may only call this while a view
        // is attached.
        mMapView.requestProcess();
    }

    @NativeAccess
    public final void setCurrentThreadPriority(int priority) {
        android.os.Process.setThreadPriority(priority);
    }

	// method to get all of the hardware knobs. Default knobs are used unless an override exists for the GPU.
	@NativeAccess
	public final ByteBuffer getNativeKnobs(final String vendor, final String renderer)
	{
	    final Map<String, String> knobs = new HashMap<String, String>();

	    try {
	        final InputStream in = mContext.getResources().openRawResource(R.raw.native_knobs);
	        final Properties defaultKnobs = new Properties();

	        defaultKnobs.load(in);
	        in.close();

	        knobs.putAll((Map<String, String>) (Map) defaultKnobs);
	    } catch (IOException e) {
	        MapsLog.error(TAG, "Error loading default native knobs resource", e);
            // A missing or unreadable default file is fatal, unlike the override, whose failures
            // only get logged.
            throw new RuntimeException(e);
        }

	    // Need to normalize the GPU vendor and renderer strings referenced
	    final String normalizedVendor = vendor.toLowerCase(Locale.CANADA).replace(" ",
	            "_").replace("(", "").replace(")", "");
        // Only spaces and parentheses are rewritten; other characters such as dots or hyphens
        // stay, and a name that matches no resource simply finds no override.
        final String normalizedRenderer = renderer.toLowerCase(Locale.CANADA).replace(" ",
                "_").replace("(", "").replace(")", "");
        final String overrideFileName = "native_knobs_" + normalizedVendor + "_" + normalizedRenderer;

        MapsLog.info(TAG, "Searching for native knobs override file [" + overrideFileName + "]");

        try {
            final int resourceId =
                    mContext.getResources().getIdentifier(overrideFileName,
                            "raw",
                            mContext.getPackageName());
            // getIdentifier returns 0 when no resource has that name, and the thrown
            // NoSuchFieldException routes to the log-only branch below.
            if (resourceId == 0) {
                throw new NoSuchFieldException();
            } else {
                final InputStream in = mContext.getResources().openRawResource(resourceId);
                final Properties overrideKnobs = new Properties();

                overrideKnobs.load(in);
                in.close();

                // Applied only after the whole override file loaded, so a read error leaves the
                // defaults untouched rather than half merged.
                knobs.putAll((Map<String, String>) (Map) overrideKnobs);

                MapsLog.info(TAG, "Found native knobs override file [" + overrideFileName + "]");
            }
        } catch (NoSuchFieldException e) {
            MapsLog.info(TAG, "No override knobs found for GL vendor [" + vendor
                    + "], renderer [" + renderer + "] using search query [" + overrideFileName
                    + "]");
        } catch (IOException error) {
            MapsLog.error(TAG, "IO error when reading override native knobs for GL vendor ["
                    + vendor + "], renderer [" + renderer + "] -- will revert to default native knobs",
                            error);
        }

        return getByteBufferFromMap(knobs);
    }

    /**
     * Flattens the map into one buffer of alternating key and value strings, each written with
     * putStringUTF8NullTerm in the map's iteration order. The first pass sums the sizes so the
     * buffer is created at its exact length before the second pass writes. A null map yields a
     * null buffer.
     */
    private static final ByteBuffer getByteBufferFromMap(final Map<String, String> map) {
        ByteBuffer buffer = null;

        if (map != null) {
            int length = 0;

            for (Map.Entry<String, String> entry : map.entrySet()) {
                length += BufferUtils.sizeOfStringUTF8NullTerm(entry.getKey());
                length += BufferUtils.sizeOfStringUTF8NullTerm(entry.getValue());
            }

            buffer = BufferUtils.createByteBuffer(length);

            for (Map.Entry<String, String> entry : map.entrySet()) {
                BufferUtils.putStringUTF8NullTerm(entry.getKey(), buffer);
                BufferUtils.putStringUTF8NullTerm(entry.getValue(), buffer);
            }
        }

        return buffer;
    }

	@NativeAccess
	public final ByteBuffer getTextureAssetRGBA8888(final String textureId,
			final int[] outWidth,
			final int[] outHeight)
	{
		// Width and height come back through the first element of each one-element array, as
		// native expects.
		return ImageUtils.getTextureAssetRGBA8888(textureId, mContext, outWidth, outHeight);
	}

	@NativeAccess
    public final ByteBuffer getTextureAssetByIdRGBA8888(final int resId,
            final int[] outWidth,
            final int[] outHeight) {
        // Same as the string variant, but the texture is looked up by resource id.
        return ImageUtils.getTextureAssetRGBA8888(resId, mContext, outWidth, outHeight);
    }

	@NativeAccess
	public final ByteBuffer getAssetList(String path) {
		InputStream digestStream = null;

		try {
			// The file digest.txt under the given path lists the assets that
			// should be preloaded. If it's not found, nothing is preloaded.
			final List<String> assets = new ArrayList<String>();

			final String digestPath = path + "/" + "digest.txt";

			try {
				digestStream = mContext.getAssets().open(digestPath);
			} catch ( FileNotFoundException e ) {
				MapsLog.warn(TAG, "No digest file found for assets at path [" + digestPath +
							"] -- assets will not be preloaded");
				digestStream = null;
			}

            if (digestStream != null) {
                final BufferedReader digest =
                        new BufferedReader(new InputStreamReader(digestStream));

                String asset;
                while (null != (asset = digest.readLine())) {
					assets.add(asset);
				}
			}

            int length = 0;

            for (String asset : assets) {
                length += BufferUtils.sizeOfStringUTF8NullTerm(asset);
            }

            final ByteBuffer buffer = BufferUtils.createByteBuffer(length);

            for (String asset : assets) {
                BufferUtils.putStringUTF8NullTerm(asset, buffer);
            }

            return buffer;
        } catch (IOException error) {
            MapsLog.error(TAG, "IO exception reading assets list at path [" + path + "]", error);
            throw new RuntimeException(error);
        } catch (Exception e) {
            MapsLog.error(TAG, "Exception reading assets list at path [" + path + "]", e);
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeNoThrow(digestStream);
        }
    }

    /**
     * Reuses the calling thread's direct buffer from position 0 when it still has sizeRequired
     * bytes remaining; otherwise allocates one of exactly that size and keeps it as the thread's
     * buffer for later calls.
     */
    private ByteBuffer getLocalBufferOfSize(int sizeRequired) {
        ByteBuffer buffer = jniTransferBuffer.get();
        buffer.rewind();
        if (buffer.remaining() < sizeRequired) {
            buffer = ByteBuffer.allocateDirect(sizeRequired);
            jniTransferBuffer.set(buffer);
        }
        return buffer;
    }

    @NativeAccess
    public final ByteBuffer getRawAsset(String resourcePath, int[] outLength) {
        InputStream is = null;
        ByteBuffer buffer = null;
        try {
            is = mContext.getAssets().open(resourcePath);

            buffer = getLocalBufferOfSize(is.available());

            BufferUtils.streamToBuffer(is, copy_buffer.get(), buffer);
            // Flip sets the limit to the bytes written and the position back to 0, so limit() is
            // the asset length.
            buffer.flip();

            outLength[0] = buffer.limit();
        } catch (IOException error) {
            MapsLog.error(TAG, "IO exception reading asset [" + resourcePath + "]", error);
            throw new RuntimeException(error);
        } catch (Exception e) {
            MapsLog.error(TAG, "Exception reading asset [" + resourcePath + "]", e);
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeNoThrow(is);
        }

        return buffer;
    }

	@NativeAccess
    public final ByteBuffer getRawResource(final String name, final int[] outLength) {
		final int id = getRawResId(name);
        InputStream is = null;
        ByteBuffer buffer = null;

        try {
            is = mMapsRes.getResources().openRawResource(id);

            buffer = getLocalBufferOfSize(is.available());
            BufferUtils.streamToBuffer(is, copy_buffer.get(), buffer);
            buffer.flip();

            // Same contract as getRawAsset: the length comes from the limit and the buffer is the
            // thread's reused transfer buffer.
            outLength[0] = buffer.limit();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeNoThrow(is);
        }

        return buffer;
    }

    @ThreadRestricted("Renderer")
    @NativeAccess
    public final String getRawStringResource(String resourceName) {
        final int id = getRawResId(resourceName);
        InputStream is = null;

        try {
            is = mMapsRes.getResources().openRawResource(id);

            byte[] bytes = BufferUtils.streamToBytes(is, copy_buffer.get());
            // Decoded with the platform default charset.
            return new String(bytes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeNoThrow(is);
        }
    }

    @NativeAccess
    public final int getRawResId(final String name) {
        // Returns -1 when no raw resource field has this name.
        return getResId(name, mContext, R.raw.class);
    }

    @NativeAccess
    public final boolean isAcosDevice() {
        // True only when the resource string is exactly "true".
        return mMapsRes.getResources().getString(R.string.acos_device).equals("true");
    }

    /**
     * Reads a static int field named variableName from class c by reflection. For a static field
     * the object argument of getInt is ignored, so passing the Field itself works. Any failure is
     * logged and -1 is returned.
     */
    private final int getResId(final String variableName, final Context context, final Class<?> c) {
        int id = -1;
        try {
            final Field idField = c.getDeclaredField(variableName);
            id = idField.getInt(idField);
        } catch (Exception e) {
            MapsLog.error(TAG, "getResId()", e);
        }
        return id;
    }

    public TapDelegate getTapDelegate() {
        // Reads the volatile field once into a local so a concurrent detach cannot turn it null
        // between the check and the call.
        final MapControlInternal currentControl = mMapControl;
        return currentControl != null ? currentControl.getTapDelegate() : null;
    }

    @ThreadRestricted("Renderer")
    public View.OnTouchListener getOnTouchListener() {
        return touchResponder;
    }

    public final MapCamera getCamera() {
        // Null whenever no control is attached, since the camera only exists between attach and
        // detach.
        return camera;
    }

	public final MapCameraPlayer getCameraPlayer() {
		return mCameraPlayer;
	}

	public final MapCameraRecorder getCameraRecorder() {
		return mCameraRecorder;
	}

	@Override
	public MapProjector getProjector() {
		return projector;
	}

	public final Pick getPick() {
		return pick;
	}

	public final OverlayLayer getOverlayLayer() {
		return mOverlayLayer;
	}

	public final MapPrefetcher getTilePrefetcher() {
		return mTilePrefetcher;
	}

	@NativeAccess
	public final void wtf(String message) {
		MapsLog.wtf(TAG, message);
	}

	public final MapsResources getMapsResources() {
		return mMapsRes;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// if the orientation has not changed, force a visibility refresh
		int old = mLastOrientation;
		mLastOrientation = newConfig.orientation;
		if (old == mLastOrientation && !mKeepEGLContext) {
			mActivityLock.lock();
			try {
                if (mMapControl != null) {
                    MapsLog.info(TAG, "Configuration changed but did not rotate. Going to force a maps visibility refresh.");
                    mInternalQueue.sendCommandForContext(INTERNAL_COMMAND_CONFIGCHANGED);
                }
            } finally {
                mActivityLock.unlock();
            }
        }
    }

    @Override
    public void onLowMemory() {
        // Deferred to the renderer thread, where handleCommand calls receivedLowMemoryWarning.
        sendCommandInternal(INTERNAL_COMMAND_LOWMEM);
    }

    @Override
    public void onTrimMemory(int level) {
        // The level is boxed to an Integer in the command and unboxed in handleCommand before
        // reaching receivedTrimMemory.
        sendCommandInternal(INTERNAL_COMMAND_TRIMMEMORY, level);
    }

    @Override
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        // Not used with the native system bridge.
        return null;
    }

	@Override
	public void addCommandHandler(CommandHandler handler) {
		mCommandHandlers.add(handler);
	}

	@Override
	public void removeCommandHandler(CommandHandler handler) {
		mCommandHandlers.remove(handler);
	}

	@Override
	public int getNextCommandId() {
		// Ids come only from the shared static counter, so they are unique in the process and all
		// above RESERVED_COMMAND_MAX.
		return sNextCommandId.incrementAndGet();
	}

    @Override
    public void queueTaskForContext(Context activity, Runnable task) {
        if (activity == null) {
            throw new IllegalArgumentException("activity argument cannot be null.");
        }
        if (task == null) {
            throw new IllegalArgumentException("task argument cannot be null.");
        }

        mActivityLock.lock();
        try {
            if (!mAttachedContexts.get(System.identityHashCode(activity))) {
                throw new IllegalStateException(
                        "Cannot queue a rendering task for an unattached or detached activity.");
            }
            mContextCommands.add(
                    new Command(System.identityHashCode(activity), INTERNAL_COMMAND_GENERIC_TASK, task));
        } finally {
            mActivityLock.unlock();
        }

        final MapControlInternal currentControl = mMapControl;
        // The wake-up happens after the lock is released, using a snapshot of the volatile
        // control; with no control attached the command just waits for the next processEvents.
        if (currentControl != null) {
            // in order to get called across activity attaches
			currentControl.getMapView().requestEvents();
		}
	}

    @Override
    public void sendCommandForContext(Context activity, int commandId, Object... data) {
        if (activity == null) {
            throw new IllegalArgumentException("activity argument cannot be null.");
        }
        if (commandId <= RESERVED_COMMAND_MAX) {
            throw new IllegalArgumentException("Cannot send a reserved command from outside of " +
                    "this object. See NativeSystemBridge.RESERVED_COMMAND_MAX.");
        }

        sendCommandForContextInternal(activity, commandId, data);
    }

    @Override
    public void queueTask(Runnable task) {
        if (task == null) {
            throw new IllegalArgumentException("task argument cannot be null.");
        }

        mServiceCommands.add(new Command(0, INTERNAL_COMMAND_GENERIC_TASK, task));

        final MapControlInternal currentControl = mMapControl;
        if (currentControl != null) {
            // in order to get called across activity attaches
			currentControl.getMapView().requestEvents();
		}
	}

	@Override
    public void sendCommand(int commandId, Object... data) {
        if (commandId <= RESERVED_COMMAND_MAX) {
            throw new IllegalArgumentException("Cannot send a reserved command from outside of " +
                    "this object. See NativeSystemBridge.RESERVED_COMMAND_MAX.");
        }

        sendCommandInternal(commandId, data);
    }

    /**
     * No id check, so it carries both the reserved internal ids and native signals. The data array
     * is stored as passed: a single Object[] argument becomes data itself, while any other single
     * argument is wrapped in a one-element array.
     */
    private final void sendCommandInternal(int commandId, Object... data) {
        mServiceCommands.add(new Command(0, commandId, data));

        final MapControlInternal currentControl = mMapControl;
        if (currentControl != null) {
            // in order to get called across activity attaches
            currentControl.getMapView().requestEvents();
        }
    }

    /**
     * Throws IllegalStateException when the activity has not been registered through
     * attachContext; the check and the enqueue share the lock with detachContext's purge.
     */
    private void sendCommandForContextInternal(Context activity, int commandId, Object... data) {
        mActivityLock.lock();
        try {
            if (!mAttachedContexts.get(System.identityHashCode(activity))) {
                throw new IllegalStateException(
                        "Cannot queue a rendering task when there is no attached map control.");
            }

            mContextCommands.add(new Command(System.identityHashCode(activity), commandId, data));
        } finally {
            mActivityLock.unlock();
        }

        final MapControlInternal currentControl = mMapControl;
        if (currentControl != null) {
            // in order to get called across activity attaches
            currentControl.getMapView().requestEvents();
        }
    }

	/**
	 * Frame timing capture
	 */
    @ThreadRestricted("Renderer")
    public native void captureFrameEndTime();

    @ThreadRestricted("Renderer")
    public native void captureFrameStartTime();

    public native void deactivateEffectPeer(long descriptor);

    /**
     * Called from destroyContext only when this bridge actually destroyed the context of the
     * control that is currently attached.
     */
    native void eglContextDestroyed();

    /**
     * Forces the map to do a visibility refresh.
     */
    @ThreadSafe
    public native void forceVisibilityRefresh();

    /**
     * Gets the vertical offset of buttons on the screen.
     *
     * @return The offset currently applied
     */
    @ThreadRestricted("Renderer")
    public native float getButtonVerticalOffset();

    /**
     * Gets the id of the tileset currently in use.
     */
    @ThreadRestricted("Renderer")
    public native String getNativeTileSetId();

    /**
     * @return true if the compass is enabled, false otherwise.
     */
    @ThreadRestricted("Renderer")
    public native boolean isCompassEnabled();

    @ThreadRestricted("Renderer")
    public native boolean isLocatorButtonEnabled();

    public native void highlightModelPeer(long model);

    public native boolean isModelHighlighted(final long model);

    /**
     * Returns true if the satellite layer visibility is transitioning.
     */
    public native boolean isSatelliteHybridInTransition();

    /**
     * Returns if the satellite layer is enabled.
     */
    public native boolean isSatelliteHybridVisible();

    /**
     * Queues a forced visibility refresh.
     */
    @ThreadSafe
    public native void queueForcedVisibilityRefresh(int delayMs);

    @ThreadRestricted("Renderer")
    public native void receivedLowMemoryWarning();

    @ThreadRestricted("Renderer")
    public native void receivedTrimMemory(int level);

    /**
     * Sets the vertical offset of buttons on the screen.
     *
     * @param offsetPixels The offset to apply to the buttons
     */
    @ThreadRestricted("Renderer")
    public native void setButtonVerticalOffset(float offsetPixels);

    /**
     * Enables or disables the compass.
     *
     * @param enable true to enable the compass, false to disable.
     */
    @ThreadRestricted("Renderer")
    public native void setCompassEnabled(boolean enable);

    native boolean setLabelColorReplaceEffectEnabledPeer(boolean enabled);

    /**
     * Should the locator button be set to its activated state?
     *
     * @param activated Should the button be 'activated'?
     */
    @ThreadRestricted("Renderer")
    public native void setLocatorButtonActivated(boolean activated);

    /**
     * Enables or disables the locator button.
     *
     * @param enable true to enable the locator button, false to disable.
     */
    @ThreadRestricted("Renderer")
    public native void setLocatorButtonEnabled(boolean enable);

    native boolean setLowerBuildingsEnabledPeer(boolean enabled);

    native boolean setMapDesaturationPeer(boolean desaturate, double roadBrightness, double roadDesaturation,
            double polygonBrightness,
            double polygonDesaturation,
            double baseBrightness,
            double baseDesaturation,
            double staticBrightness,
            double staticDesaturation);

    /**
     * Called from SetSatelliteModeTask on the renderer thread after the label layer has been
     * switched.
     */
    native void setSatelliteHybridVisiblePeer(boolean visible);

    /**
     * Sets the visibility of the traffic layer.
     */
    native void setTrafficVisiblePeer(boolean visible);

    /**
     * Sets the visibility mask for the View
     *
     * @param mask The mask to set
     */
    @ThreadSafe
    public native void setVisibilityMask(int mask);

    /**
     * Takes the native handle returned by an overlay's getNativePeer, so the overlay's initPeer
     * must already have run.
     */
    @ThreadRestricted("Renderer")
    native void addScreenOverlay(long overlayPeer);

    native void createDesaturationEffectPeer(double transitionTime, float[] waterColor);

    native void createLowerBuildingEffectPeer(float finalHeightPercent, float transitionTime);

    @ThreadRestricted("Renderer")
    private native void processPeer(final boolean inFocus);

    private native void loadMapPeer(MapDescriptor map,
                                    String assetsPath,
                                    String tileCachePath,
                                    String dynamicTileGeneratorUrl,
                                    String dropUrl,
                                    String liveTrafficUrl,
                                    String liveTrafficVersion,
                                    String language,
                                    String buildDate,
                                    int tileBinaryFormatVersion,
                                    float runtimeScalingFactor);

    private native void switchMapVersionPeer(MapDescriptor map,
                                             String assetsPath,
                                             String tileCachePath,
                                             String dynamicTileGeneratorUrl,
                                             String dropUrl,
                                             String liveTrafficUrl,
                                             String liveTrafficVersion,
                                             String language,
                                             String mapVersion,
                                             String buildDate,
                                             int tileBinaryFormatVersion,
                                             float runtimeScalingFactor);

    @ThreadRestricted("Renderer")
    native void removeScreenOverlay(long overlayPeer);

    @ThreadRestricted("Renderer")
    native void surfaceChanged();

    @ThreadRestricted("Renderer")
    native void surfaceCreated();

    @ThreadRestricted("Renderer")
    public native void timerFramePeer(double uiMs, double cameraMs, double frameMs);

    public native void toggleSingleModelHighlightPeer(long model);

    @ThreadRestricted("Renderer")
    private native void timerUICamPeer(double uiMs, double cameraMs);

    private native void timerJavaStartup(double javaStartupMs, boolean logStartupTimes);

    @ThreadRestricted("Renderer")
    private native void togglePerfBudgetLogging(boolean logToFileOnScreenshot);

    @ThreadRestricted("Renderer")
    private native void enablePerfBudgetLogging();

    @ThreadRestricted("Renderer")
    private native void disablePerfBudgetLoggingWithSummary();

    /**
     * Receives the signal id and the flattened extras, or null when the command carried no data or
     * a null map.
     */
    @ThreadRestricted("Renderer")
    private native void handleSignal(final int signal, final ByteBuffer bundle);

    private native void setHasTestPeer(final boolean hasTest);

    private native void setTargetFpsPeer(final int targetFps);

	/**
	 * Native initializer -- attaches the native application to the activity.
	 */
	private native void attachToNativeSystem();

	/**
	 * Its result is what display returns to the view.
	 */
	@ThreadRestricted("Renderer")
	private native boolean displayPeer(long frame);

	/**
	 * A context factory which saves off a copy of the context to NativeBridge.
	 */
	private final class MapsEGLContextFactory implements EGLContextFactory {

        /**
         * Intentionally the control this factory was made for, shadowing the bridge's field of the
         * same name; destroyContext compares the two to decide whether the context being destroyed
         * belongs to the control still attached.
         */
        private MapControlInternal mMapControl;

        MapsEGLContextFactory(MapControlInternal mapControl) {
            mMapControl = mapControl;
        }

        /**
         * Under mActivityLock, either reuses the stored context or creates a new one sharing
         * nothing, and marks a context active either way so processEvents starts draining
         * commands.
         */
        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            mActivityLock.lock();
            try {
                final EGLContext context;
                if (mEGLContext == null) {
                    // 0x3098 is the EGL_CONTEXT_CLIENT_VERSION attribute
                    context =
                            egl.eglCreateContext(display,
                                    eglConfig,
                                    EGL10.EGL_NO_CONTEXT,
                                    new int[] {
                                            0x3098, 2, EGL10.EGL_NONE
                                    });

                    // Only kept contexts are stored; without mKeepEGLContext each createContext
                    // makes a fresh one.
                    if (mKeepEGLContext) {
                        // keep the context for the lifetime of the bridge
                        mEGLContext = context;
                    }
                } else {
                    context = mEGLContext;
                }

                mEGLContextActive = true;
                return context;
            } finally {
                mActivityLock.unlock();
            }
        }

        /**
         * Drains both command queues while the context still exists, destroys the context unless
         * it is kept, and, if the destroyed context belongs to the attached control, tells native
         * and detaches that control. Failure to destroy throws. contextLost is only used for the
         * log line.
         */
        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            mActivityLock.lock();
            try {
                final boolean contextLost =
                        ((EGL10) EGLContext.getEGL()).eglGetCurrentContext().equals(
                                EGL10.EGL_NO_CONTEXT) ? true : false;
                MapsLog.info(TAG, "Received notification to clean up EGL context "
                        + "[context already lost: " + contextLost + "]");

                // Process any pending commands before killing anything
                processCommands();
                processRenderingCommands();

                boolean eglContextWasDestroyed = false;
                // A kept context survives here and is handed back by the next createContext.
                if (!mKeepEGLContext) {
                    if (!egl.eglDestroyContext(display, context)) {
                        MapsLog.error(TAG, "display:" + display + " context: " + context);
                        throw new RuntimeException("eglDestroyContext failed: "
                                + egl.eglGetError());
                    }
                    eglContextWasDestroyed = true;
                }

                // Reference comparison: a factory created for an earlier control leaves the
                // current control and the stored context alone.
                if (mMapControl == NativeSystemBridge.this.mMapControl) {
                    if (eglContextWasDestroyed) {
                        mEGLContext = null;
                        eglContextDestroyed();
                    }

                    // In the event we were unexpecting the destroy but
                    // still destroyed the EGLContext
                    if (mIsAttached) {
                        MapsLog.debug(TAG,
                                "Destroyed EGL context while attached to bridge. Calling detach.");
                        // detachMapControl takes mActivityLock again, which the reentrant lock
                        // allows while this method holds it.
                        detachMapControl();
                    }
                } else {
                    MapsLog.info(TAG, "EGL context was destroyed for a previously attached "
                            + "map control.");
                }

                // Cleared on every path, so processEvents pauses until the next createContext.
                mEGLContextActive = false;
            } finally {
                mActivityLock.unlock();
            }
        }
    }

	public int getDisplayOrientation() {
        // Requires an attached control whose activity context yields an Activity; Required.from
        // fails otherwise.
        final Activity activity = Required.from(mMapControl.getActivityContext(), Activity.class);
		return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * contextId is 0 for service-queue commands and the activity's identity hash code for context
     * commands, which is how detachContext finds the ones to drop.
     */
    private static final class Command {
        final int contextId;

        final int id;

        final Runnable task;

        final Object[] data;

        /**
         * A null task means the command is only an id plus data; processCommand runs the task of
         * the other constructor only after the command is handled.
         */
        Command(int contextId, int id, Object... data) {
            this.contextId = contextId;
            this.id = id;
            this.task = null;
            this.data = data;
        }

        /**
         * Used for generic tasks: Java picks this overload when the third argument is a Runnable,
         * leaving data as an empty array.
         */
        Command(int contextId, int id, Runnable task, Object... data) {
            this.contextId = contextId;
            this.id = id;
            this.task = task;
            this.data = data;
        }

        @Override
        public String toString() {
            // Used only in the log line for unhandled context commands, reporting id, data length
            // and whether a task is attached.
            return String.format(Locale.CANADA,
                            "id=%d,data_length=%d,has_task=%s",
                            id, data != null ? data.length : 0, task == null ? "false" : "true");
        }
    }

    /**
     * Queued by setSatelliteHybridVisible and run on the renderer thread; it owns the single
     * pending-task slot until run clears it.
     */
    private class SetSatelliteModeTask implements Runnable {

        private final boolean mVisible;

        public SetSatelliteModeTask(final boolean vis) {
            mVisible = vis;
        }

        @Override
        public void run() {
            // if the overlays need to be changed, do that.
            if (mSatelliteAttributionOverlay.isVisible() || mDefaultAttributionOverlay.isVisible()) {
                mDefaultAttributionOverlay.setVisibility(!mVisible);
                mSatelliteAttributionOverlay.setVisibility(mVisible);
            }

            LabelLayer.setOnlyShowSatelliteLabels(mVisible);

            // set the SL on native
            setSatelliteHybridVisiblePeer(mVisible);

            // no longer pending
            mPendingSatelliteTask.set(null);
        }
    }

	/**
	 * Drains the service queue; commands no one handled are put back only after polling stops,
	 * which keeps this pass from looping on them. They are retried on the next processEvents,
	 * behind anything enqueued in the meantime.
	 */
	@ThreadRestricted("Renderer")
	private final void processCommands() {
		Command command;
		while ((command = mServiceCommands.poll()) != null) {
			if (!processCommand(command)) {
				mUnhandledCommands.add(command);
			}
		}

		for (int ii = 0; ii < mUnhandledCommands.size(); ++ii) {
		    mServiceCommands.add(mUnhandledCommands.get(ii));
		}
		mUnhandledCommands.clear();
	}

	/**
	 * Unlike the service queue, unhandled context commands are only logged and then dropped, never
	 * retried.
	 */
	@ThreadRestricted("Renderer")
	private final void processRenderingCommands() {
		Command command;
		while ((command = mContextCommands.poll()) != null) {
			if (!processCommand(command)) {
				MapsLog.info(TAG, String.format("Context specific task %s was not handled.",
										command.toString()));
			}
		}
	}

	/**
	 * Registered handlers get the command first, and the first to return true claims it; otherwise
	 * the bridge's own switch tries. A task runs only if the command was handled. An exception
	 * from handleCommand propagates out of the draining loop.
	 */
	private final boolean processCommand(Command command) {
		final int cmd = command.id;
		final Object[] data = command.data;
		final Runnable task = command.task;

		boolean handled = false;

		for (CommandHandler handler : mCommandHandlers) {
			if (handler.handleCommand(cmd, data)) {
				handled = true;
				break;
			}
		}

		if (!handled) {
			handled = handleCommand(cmd, data);
		}

		if (handled && task != null) {
			task.run();
		}

		return handled;
    }

	/**
	 * Returns true once an internal command is applied, false for a configuration change or native
	 * signal arriving before the bridge is attached, which makes the service queue retry it later.
	 * Ids outside the internal set and the 1 to 254 signal range throw UnhandledCommandException,
	 * so a custom id from sendCommand that no handler claims fails on the renderer thread.
	 */
	private final boolean handleCommand(int cmd, Object... data) {
		switch (cmd) {
			case INTERNAL_COMMAND_GENERIC_TASK:
			{
				// Generic tasks need no action here; returning true is what lets processCommand
				// run the attached Runnable.
				return true;
			}
			case INTERNAL_COMMAND_LOWMEM:
                receivedLowMemoryWarning();
                return true;

            case INTERNAL_COMMAND_TRIMMEMORY:
                receivedTrimMemory((Integer) data[0]);
				return true;

			case INTERNAL_COMMAND_CONFIGCHANGED:
				if (mIsBridgeAttached) {
					// Force a refresh on orientation changes
					forceVisibilityRefresh();
					return true;
				}
				break;

            case INTERNAL_COMMAND_TOGGLEPERFLOGGING:
                togglePerfBudgetLogging(mMapsRes.getBoolean(R.string.log_perf_summary_to_file));
                return true;

            case INTERNAL_COMMAND_SET_DESATURATION:
                final boolean desaturate = (Boolean) data[0];
                final DesaturationController.DesaturationGroup group =
                        (DesaturationController.DesaturationGroup) data[1];
                return handleDesaturationCommand(desaturate, group);

            case INTERNAL_COMMAND_SET_LOWER_BUILDINGS:
                if (!mLowerBuildingEffectCreated) {
                    createLowerBuildingEffect();
                }
                // The effect is created on first use, and the native result decides whether the
                // command counts as handled.
                return setLowerBuildingsEnabledPeer((Boolean) data[0]);

            case INTERNAL_COMMAND_SET_TBT_LABEL_COLOR:
                return setLabelColorReplaceEffectEnabledPeer((Boolean) data[0]);

            case INTERNAL_COMMAND_SET_HAS_TEST:
                setHasTestPeer((Boolean) data[0]);
                return true;

            case INTERNAL_COMMAND_SET_FPS: {
                setTargetFpsPeer((Integer) data[0]);
                return true;
            }

            default:
                if (cmd >= INTERNAL_COMMAND_NATIVE_SIGNAL_MIN && cmd <= INTERNAL_COMMAND_NATIVE_SIGNAL_MAX) {
                    if (mIsBridgeAttached) {
                        // A command with no data sends a null bundle; otherwise data[0] is cast to
                        // a string map and flattened, so signal extras must be a Map of strings.
                        handleSignal(cmd, data.length == 0 ? null : getByteBufferFromMap((Map<String, String>) data[0]));
                        return true;
                    }

                    break;
                }

                throw new UnhandledCommandException(cmd);
        }

        return false;
    }

    /**
     * Creates the desaturation effect the first time it is needed, then forwards the group's
     * brightness and desaturation pairs for roads, polygons, base and static layers in that order;
     * the native result becomes the command's handled state.
     */
    @ThreadRestricted("Renderer")
    private boolean handleDesaturationCommand(final boolean desaturate,
            final DesaturationController.DesaturationGroup group) {
        if (!mDesaturationEffectCreated) {
            createDesaturationEffect();
        }

        return setMapDesaturationPeer(desaturate, group.roadBrightness, group.roadDesaturation,
                group.polygonBrightness, group.polygonDesaturation,
                group.baseBrightness, group.baseDesaturation,
                group.staticBrightness, group.staticDesaturation);
    }
}
