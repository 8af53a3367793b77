package com.amazon.android.service;

import android.app.IntentService;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.amazon.logging.Logger;

/**
 * Can be used with an IntentService to ensure that the wake lock and wifi lock
 * are acquired before the service is invoked.
 *
 */
public abstract class WifiLockIntentService extends IntentService {

    private static final Logger LOG = Logger
            .getLogger(WifiLockIntentService.class);

    private PowerManager.WakeLock wakeLock;

    private WifiManager.WifiLock networkLock;

    private final String serviceName;

    public WifiLockIntentService(String name) {
        super(name);
        this.serviceName = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both locks are taken before any intent is handled on the worker thread, so they cover
        // every queued intent until onDestroy. serviceName doubles as the lock tag.
        wakeLock = LockUtil.acquireWakeLock(getApplicationContext(),
            PowerManager.PARTIAL_WAKE_LOCK, serviceName);
        networkLock = LockUtil.acquireWifiLock(getApplicationContext(),
            WifiManager.WIFI_MODE_FULL, serviceName);
    }

    @Override
    public void onDestroy() {
        // Released in reverse order of acquisition, before super.onDestroy. networkLock is null if
        // wifi was not connected at creation.
        LockUtil.releaseWifiLock(networkLock);
        LockUtil.releaseWakeLock(wakeLock);
        super.onDestroy();
    }
}
