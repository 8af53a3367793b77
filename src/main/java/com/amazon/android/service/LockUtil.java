/*
 * Static helpers that take and give back Android wake and wifi locks, logging each step at verbose
 * level or, when wifi is down, at warning level. Each acquire method creates a lock from a system
 * service, using the caller's tag both as the lock tag and in the log text. The release methods
 * accept whatever acquire returned and are meant to be called with it once the work is done.
 */
package com.amazon.android.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.amazon.logging.Logger;

/**
 * Utility class for acquiring and releasing wake locks and wifi locks.
 *
 */
public final class LockUtil {

    private static final Logger LOG = Logger.getLogger(LockUtil.class);

    private LockUtil() {
    }

    /**
     * levelAndFlags goes unchanged to newWakeLock, for example PARTIAL_WAKE_LOCK; the lock is
     * acquired without a timeout, so it stays held until passed to releaseWakeLock.
     */
    public static PowerManager.WakeLock acquireWakeLock(final Context context, final int levelAndFlags,
            final String logTag) {
        PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = mgr.newWakeLock(levelAndFlags, logTag);
        wakeLock.acquire();
        LOG.v("acquired wake lock for '" + logTag + "'. lock level and flag: " + levelAndFlags + ". lock: "
                + wakeLock.toString());
        return wakeLock;
    }

    public static WifiManager.WifiLock acquireWifiLock(final Context context, final int wifiMode,
            final String logTag) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiManager.WifiLock result = null;
        // Only a connected wifi network gets a lock; otherwise this returns null, so callers must
        // accept a null lock.
        if (netInfo != null && netInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            result = wifiManager.createWifiLock(wifiMode, logTag);
            result.acquire();
            LOG.v("acquired wifi lock for '" + logTag + "'. lock: " + result.toString());
        } else {
            LOG.w("cannot acquire wifi lock for '" + logTag + "' because wifi network is not connected.");
        }
        return result;
    }

    public static void releaseWakeLock(final PowerManager.WakeLock wakeLock) {
        // Skipping null and locks no longer held makes a second release call do nothing.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            LOG.v("wake lock is released. lock: " + wakeLock.toString());
        }
    }

    public static void releaseWifiLock(final WifiManager.WifiLock wifiLock) {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            LOG.v("wifi lock is released. lock: " + wifiLock.toString());
        }
    }
}
