/*
 * Binds to a remote key service through Android's bindService and offers blocking calls that fetch
 * key sets and report bad ones. The inner binder keeps the binder, the service interface and the
 * connecting and bound flags under its own lock. It shares a CountDownLatch with the outer class
 * through an AtomicReference. Each public call first waits on that latch for up to five seconds,
 * then asks the binder for the interface, and the binder restarts binding when the old one is
 * gone. The connect callback opens the latch, and the disconnect callback releases any waiters and
 * installs a fresh closed latch.
 */
package com.amazon.geo.client.maps.security;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.platform.IGeoDeviceService;
import com.amazon.geo.platform.KeySet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Provides helper methods for communicating with the GeoDeviceService. Will handle binding to, and
 * use of the service.
 */
public class GeoDeviceServiceProxy {

    private static final String TAG = MapsLog.getTag(GeoDeviceServiceProxy.class);
    private static final boolean DEBUG = true;

    /**
     * Upper bound on each wait in waitForConnection; both getKeySets and notifyKeySetError can
     * block their thread this long.
     */
    private static final long SERVICE_CONNECTION_WAIT_TIMEOUT = 5000;
    private static final TimeUnit SERVICE_CONNECTION_WAIT_TIME_UNIT = TimeUnit.MILLISECONDS;

    /**
     * Held in an AtomicReference because onServiceDisconnected replaces the latch while other
     * threads may be reading it.
     */
    private final AtomicReference<CountDownLatch> mServiceConnectionLatch;
    private final GeoServiceBinder mConnection;
    private final String mCurrentPackageName;

    /**
     * Listener for connection status.
     */
    public interface ServiceConnectedListener {
        /**
         * Called when the Service Connection is established.
         */
        void onConnected();
    }

    public GeoDeviceServiceProxy(final Context base) {
        mCurrentPackageName = base.getPackageName();
        // A count of one means the first onServiceConnected opens it. An open latch stays open, so
        // later waits return at once until a disconnect swaps in a new one.
        mServiceConnectionLatch = new AtomicReference<CountDownLatch>(new CountDownLatch(1));
        // Binding starts here, from the binder's constructor.
        mConnection = new GeoServiceBinder(base);
    }

    /**
     * For subclasses that override the calls. It leaves the connection, latch and package name
     * unset and starts no binding.
     */
    protected GeoDeviceServiceProxy() {
        mCurrentPackageName = null;
        mServiceConnectionLatch = null;
        mConnection = null;
    }

    /**
     * Wait for service till timeout. Return false if service is not connected within timeout.
     * 
     * @return true if the service connected within the timeout
     */
    private boolean waitForConnection() {
        boolean connected = false;
        try {
            // await returns false on timeout, and an interruption also ends in false after being
            // logged.
            connected = mServiceConnectionLatch.get().await(SERVICE_CONNECTION_WAIT_TIMEOUT,
                    SERVICE_CONNECTION_WAIT_TIME_UNIT);
        } catch (final InterruptedException e) {
            MapsLog.debug(TAG, DEBUG, "Latch wait interrupted");
        }
        return connected;
    }

    /**
     * Disconnect the proxy from the service.
     */
    public void disconnect() {
        // Unbinds only if a bind had succeeded. A later getKeySets or notifyKeySetError can bind
        // again through getGeoDeviceService.
        mConnection.unbind();
    }

    public boolean isServiceConnected() {
        // True only while a delivered binder's process is still alive; this check never starts a
        // bind.
        return mConnection.isBinderValid();
    }

    /**
     * Retrieves a list of Key Sets, from the GeoDeviceService. Will bind to the service if needed,
     * and return null if the service can not be used.
     * 
     * @param versionId Version passed to the remote service.
     * @return A list of keys for the Amazon Maps App, fetched from the GeoDeviceService.
     */
    public List<KeySet> getKeySets(final String versionId) {
        List<KeySet> ret = null;

        // A null result covers three cases: the wait timed out, no live interface was available,
        // or the remote call threw.
        if (waitForConnection()) {
            final IGeoDeviceService service = mConnection.getGeoDeviceService();
            if (service != null) {
                try {
                    final List<KeySet> keySets = new ArrayList<KeySet>();
                    MapsLog.debug(TAG, DEBUG, "Will Call GeoDeviceService for", "version",
                            versionId);
                    // The remote call fills the empty list passed in. ret is set only after the
                    // call returns without throwing, so a failure partway through still yields
                    // null.
                    service.getKeySets(mCurrentPackageName, keySets, versionId);
                    ret = keySets;
                } catch (final RemoteException e) {
                    MapsLog.error(TAG, "Remote service returned an exception, during key retrieve",
                            e);
                } catch (final Exception e) {
                    // Catching Exception as well keeps runtime failures from the remote stub
                    // inside this method, so callers see null instead of an exception.
                    MapsLog.error(TAG, "Unknown Exception from AIDL service", e);
                }
            }
        }
        if (ret == null) {
            MapsLog.debug(TAG, DEBUG, "KeySet Fetch failed as service is not available.",
                    "version", versionId);
        }
        return ret;
    }

    /**
     * Notifies the remote service that this keySet cannot be used. If the remote service is not
     * available this will do nothing.
     * 
     * @param keySet failed KeySet which cannot be used
     * @param versionId Identifier and version
     */
    public void notifyKeySetError(final KeySet keySet, final String versionId) {
        // Uses the same wait and lookup as getKeySets; if either fails, the notice is dropped
        // without a log.
        if (waitForConnection()) {
            final IGeoDeviceService service = mConnection.getGeoDeviceService();
            if (service != null) {
                try {
                    MapsLog.debug(TAG, DEBUG, "Calling remote notify key error");
                    service.notifyKeysError(mCurrentPackageName, keySet, versionId);
                } catch (final RemoteException e) {
                    MapsLog.error(TAG,
                            "Remote service returned an exception, during notifyKeyError", e);
                } catch (final Exception e) {
                    MapsLog.error(TAG, "Unknown Exception, during notifyKeyError", e);
                }
            }
        }
    }

    /**
     * Holds all connection state. Every method synchronizes on the binder instance, so the Android
     * callbacks and caller threads see consistent fields.
     */
    private class GeoServiceBinder implements ServiceConnection {
        private final Context mContext;
        private final Intent mIntent;

        private IBinder mBinder;
        private IGeoDeviceService mService;
        private boolean mConnecting;
        private boolean mBound;

        private GeoServiceBinder(final Context context) {
            mContext = context;
            mIntent = new Intent();
            final String packageName = context
                    .getString(R.string.security_geodeviceservice_package);
            // An explicit component: the package name comes from resources and the class name is
            // fixed.
            mIntent.setComponent(new ComponentName(packageName,
                    "com.amazon.geo.platform.GeoDeviceService"));
            bind();
        }

        public synchronized boolean isBinderValid() {
            return mBinder != null && mBinder.isBinderAlive();
        }

        public synchronized void bind() {
            // There are three states: a live binder, a pending bind (mConnecting), or neither.
            // Only the last one calls bindService.
            if (isBinderValid()) {
                MapsLog.debug(TAG, DEBUG, "Already bound to Service.");
            } else if (mConnecting) {
                MapsLog.debug(TAG, DEBUG, "Waiting for Service Connection.");
            } else {
                MapsLog.debug(TAG, DEBUG, "Initiaiting bind service.");
                // BIND_AUTO_CREATE creates the service if it is not running, and
                // BIND_NOT_FOREGROUND keeps the binding from raising the service to foreground
                // scheduling priority.
                final boolean result = mContext.bindService(mIntent, this, Context.BIND_AUTO_CREATE
                        | Context.BIND_NOT_FOREGROUND);
                // On a false result both flags stay false, so the next getGeoDeviceService call
                // tries to bind again.
                if (!result) {
                    MapsLog.warn(TAG, DEBUG, "Failed to bind service.");
                } else {
                    mConnecting = true;
                    // mBound records that an unbindService call is owed, even before
                    // onServiceConnected arrives.
                    mBound = true;
                }
            }
        }

        public synchronized void unbind() {
            MapsLog.debug(TAG, DEBUG, "Initiaiting unbind service.");
            // unbindService runs only after a successful bind, because Android throws
            // IllegalArgumentException for a connection that was never registered.
            if (mBound) {
                mContext.unbindService(this);
                mBound = false;
            }

            mBinder = null;
            mService = null;
            mConnecting = false;
        }

        public synchronized IGeoDeviceService getGeoDeviceService() {

            IGeoDeviceService ret = null;
            // Returns null whenever the binder is not live. In that case it also starts a new bind
            // unless one is pending, and the caller does not wait for that bind.
            if (isBinderValid()) {
                ret = mService;
            } else if (!mConnecting) {
                bind();
            }
            return ret;
        }

        @Override
        public synchronized void onServiceConnected(final ComponentName name, final IBinder binder) {
            MapsLog.debug(TAG, DEBUG, "Service bound successfully.");
            mBinder = binder;
            mService = IGeoDeviceService.Stub.asInterface(binder);
            mConnecting = false;
            // Opens the current latch so threads blocked in waitForConnection go on to
            // getGeoDeviceService.
            mServiceConnectionLatch.get().countDown();
        }

        @Override
        public synchronized void onServiceDisconnected(final ComponentName name) {
            MapsLog.debug(TAG, DEBUG, "Service disconnected.");
            mBinder = null;
            mService = null;
            mConnecting = false;
            // The latch is swapped before counting down. Threads already waiting wake up, find no
            // binder and get null, while later callers wait on the new latch for the next
            // connection.
            final CountDownLatch oldLatch = mServiceConnectionLatch.getAndSet(new CountDownLatch(1));
            oldLatch.countDown();
        }
    }
}
