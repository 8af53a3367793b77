/*
 * Holds process-wide debug state: whether this is a debug build, fixed once during class
 * initialization, and a lazily created shared DebugLibrary. The static initializer loads the
 * native library before isNativeDebug is called, reads BuildConfig.DEBUG reflectively, and only
 * warns when the native and Java flags disagree.
 */
package com.amazon.geo.client.maps;

import android.content.Context;
import android.util.Log;

import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.util.MapsLog;

public final class DebugUtils {
    public static final String TAG = MapsLog.getTag(DebugUtils.class);

    public static final String STRICTMODE_TAG = "StrictMode";

    public static DebugLibrary sDebugLibrary;

    private static final boolean DEBUG;
    static {
        // The hint is logged only while verbose logging is enabled for TAG.
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            MapsLog.verbose(TAG, String.format("Verbose %1$s logging is enabled. Use 'setprop log.tag.%1$s DEBUG' to disable it.", TAG));
        }

        // Must come before isNativeDebug() below, since that native method can only link once the
        // library is loaded.
        System.loadLibrary("polaris");

        boolean appBuildConfigDebug = false;
        try {
            // Read by reflection, so a missing class or field leaves the flag false and is only
            // logged.
            appBuildConfigDebug =
                    DebugUtils.class.getClassLoader()
                            .loadClass("com.amazon.geo.client.maps.BuildConfig")
                            .getField("DEBUG").getBoolean(null);
        } catch (Exception e) {
            MapsLog.error(TAG, "Failed to get BuildConfig.DEBUG from app package", e);
        }
        DEBUG = appBuildConfigDebug;

        final boolean nativeBuildConfigDebug = isNativeDebug();
        if (nativeBuildConfigDebug != DEBUG) {
            MapsLog.warn(TAG, "Debug/release mismatch between native library and APK");
        }
    }

    /**
     * Gets whether or not this is a debug build utiliziong the BuildConfig value specific to the
     * application package this code is executing within.
     * 
     * @return True if this is a debug build.
     */
    @ThreadSafe
    public static boolean isDebug() {
        return DEBUG;
    }

    public static boolean initDebugLibrary(Context context) {
        // Built only once; if that first attempt could not load the module, later calls return
        // false without retrying.
        if (sDebugLibrary == null) {
            sDebugLibrary = new DebugLibrary(context.getApplicationContext());
        }

        return sDebugLibrary.getDebugModule() != null;
    }

    public static DebugLibrary getDebugLibrary(Context context) {
        DebugLibrary lib = sDebugLibrary;
        // Callers get null both before initDebugLibrary and when loading failed, so a non-null
        // result always has a loaded module.
        if (lib == null || lib.getDebugModule() == null) {
            lib = null;
        }

        return lib;
    }

    public static String appendIfDebug(final String metricName) {
        // For example "route" becomes "route-debug" in a debug build and stays "route" otherwise.
        return metricName + (DebugUtils.isDebug() ? "-debug" : "");
    }

    @ThreadSafe
    public native static boolean isNativeDebug();

    private DebugUtils() {
        // uninstantiable
    }
}
