package com.amazon.geo.client.maps.datasource;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.amazon.client.framework.acf.ApplicationComponent;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.device.sync.Change;
import com.amazon.device.sync.Conflict;
import com.amazon.device.sync.DatasetType;
import com.amazon.device.sync.Subscription;
import com.amazon.device.sync.SyncInit;
import com.amazon.device.sync.SyncableDataStore;
import com.amazon.device.sync.SyncableDatasetInfo;
import com.amazon.device.sync.SyncableDatasetListener;
import com.amazon.device.sync.SyncableDeletedException;
import com.amazon.device.sync.SyncableStringMap;
import com.amazon.geo.client.maps.account.AccountInfoManager;
import com.amazon.geo.client.maps.annotations.GuardedBy;
import com.amazon.geo.client.maps.network.NetworkInspector;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

/**
 * Whispersync ACF component.
 * This component manages access to Whispersync API by maintaining global
 * Whispersync state. It also encapsulates error handling of Whispersync state.
 *
 * This class is a proxy for Amazon SyncableDataStore API.
 */
public class WhisperSyncControllerEac implements ApplicationComponent, WhisperSyncController {

    /**
     * Log tag shared by every message in this component, including the inner tasks and listeners.
     */
    private static final String TAG = MapsLog.getTag(WhisperSyncControllerEac.class);

    /**
     * Subscribed data groups keyed by dataGroupID. A ConcurrentHashMap lets attemptSync iterate
     * the keys while subscribe and unsubscribe change entries on other background threads.
     */
    private final Map<String, WhisperSyncDataGroup> mCurrentSubscribers; 

    /**
     * List of Datasets that are currently trying to subscribe.
     * Used when we want to subscribe to a dataset before ACF subscribes.
     * Upon Sign-in, PendingSubscribers are processed much in the same fashion as
     * CurrentSubscribers.
     */
    private final Map<String, MapsSyncableDatasetListener> mPendingSubscribers;

    /**
     * The application's namespace
     */
    private final String mNameSpace;

    private NetworkInspector mNetworkInspector;

    private final ConnectivityBroadcastReceiver mConnectivityReceiver;

    /**
     * Subscription for SyncableDataStore directory.
     */
    private Subscription mDirectorySubscription = null;
    
    /**
     * Holds the current account name. We use this value to
     * detect change in account. Value is null when there is no account signed
     * in.
     * Use of this member must be protected with {@link mAccountLock}
     * May be read of modified in all threads.
     */
    @GuardedBy("mAccountLock")
    private String mCurrentAccount = null;

    /**
     * Lock to protect {@link mCurrentAccount}.
     */
    private final Object mAccountLock = new Object();

    /**
     * The current SyncableDataStore associated with the provided Account Name.
     * Value is null when not running or on sign out.
     */
    private SyncableDataStore mSyncableDataStore = null;

    /**
     * True only while mConnectivityReceiver is registered. It is read and written inside the
     * synchronized checkNetworkAndSync, which keeps register and unregister calls paired.
     */
    private boolean mRegisteredReceiver = false;
    
    private final Context mContext;

    /**
     * AsyncTask used to initialize Whispersync and register the already signed
     * in user on applicaitn cold start.
     */
    private final WhisperSyncInit mInitTask;
    
    /**
     * Async to sync when the network connectivity changes
     */
    private class CheckWifiAndSyncAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(final Void... nothing) {
            // A null map makes attemptSync synchronize every current subscriber, not a single map.
            checkNetworkAndSync(null);
            return null;
        }
    }

    /**
     * Async to register a new user session once Whispersync is initialized
     */
    private class CheckAndRegisterUserSessionAsync extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(final String... userID) {
            // The session refresh must not run before SyncInit.onCreate and the cold-start account
            // registration have finished.
            waitForInit();
            refreshNewUserSession(userID[0]);
            return null;
        }
    }

    /**
     * Async to initialize Whispersync and register the current account
     */
    private class WhisperSyncInit extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(final Void... nothing) {
            try {
                SyncInit mSyncInit = new SyncInit();
                // The constructor stores app.getApplicationContext(), which is the Application, so
                // this cast holds.
                mSyncInit.onCreate((Application)mContext);
                MAPAccountManager mapAccountManager = Required.from(mContext, AccountInfoManager.class).getMapAccountManager().get();
                // Registers whichever account is already signed in at cold start. This runs
                // directly on this task's thread, because callers of waitForInit block until this
                // task returns.
                setUserSessionBackground(mapAccountManager.getAccount());
            } catch (SecurityException e) {
                // Catching this lets the task complete normally. waitForInit then returns, and
                // later calls find no data store.
                MapsLog.error(TAG, "WhisperSync permission denied. This is expected for unsigned builds", e);
            }
            return null;
        }
    }

    private class ConnectivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Each connectivity change retries syncing all subscribed maps on a background thread,
            // since onReceive runs on the main thread.
            new CheckWifiAndSyncAsync().execute();
        }
    }

    /**
     * Constructor for WhisperSyncControllerEac
     */
    public WhisperSyncControllerEac(final Application app) {

        mContext = app.getApplicationContext();
        mCurrentSubscribers = new ConcurrentHashMap<String, WhisperSyncDataGroup>();
        mPendingSubscribers = new ConcurrentHashMap<String, MapsSyncableDatasetListener>();
        mNameSpace = mContext.getApplicationInfo().packageName;
        mNetworkInspector = new NetworkInspector(mContext);
        mConnectivityReceiver = new ConnectivityBroadcastReceiver();

        mInitTask = new WhisperSyncInit();
        // Init runs on the thread pool rather than the serial executor that execute() uses. Tasks
        // blocked in waitForInit on that serial executor therefore cannot hold init up.
        mInitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Blocking call to ensure that Whispersync is initialized.
     */
    @Override
    @ThreadSafe
    public void waitForInit() {
        try {
            // Blocks until WhisperSyncInit finishes. Once it has finished, this returns at once.
            mInitTask.get();
        } catch (InterruptedException e) {
            MapsLog.warn(TAG, "Interrupted while waiting for whispersync initialization", e);
            // Restores the interrupt flag for the caller. The method then returns even though init
            // may not be complete.
            Thread.currentThread().interrupt();
        }
        catch(ExecutionException e) {
            // Init failures are logged, not rethrown. Callers continue and fail later in
            // checkSubscription, or see a null data store.
            MapsLog.warn(TAG, "Whispersync did not initialize successfully");
        }
    }

    /** {@inheritDoc} */
    @Override
    @ThreadRestricted("Background")
    public void put(final String dataGroupID, final String key, final String data)
            throws SyncableDeletedException, WhisperSyncException {
        performTransaction(dataGroupID, key, data, TRANSACTION.PUT);
    }

    /** {@inheritDoc} */
    @Override
    @ThreadRestricted("Background")
    public void delete(final String dataGroupID, final String key) throws SyncableDeletedException,
            WhisperSyncException {
        // Data is null because DELETE never reads it.
        performTransaction(dataGroupID, key, null, TRANSACTION.DELETE);
    }

    /** {@inheritDoc} */
    @Override
    @ThreadRestricted("Background")
    public boolean contains(final String dataGroupID, final String key)
            throws SyncableDeletedException, WhisperSyncException {
        SyncableStringMap map = checkSubscription(dataGroupID).mSyncableMap;
        // Unlike get, contains fetches before reading.
        map.fetch();
        return map.containsKey(key);
    }

    /**
     * Gets a single data entitiy from WhisperSync.
     * 
     * 
     * @throws WhisperSyncException
     */
    @Override
    @ThreadRestricted("Background")
    public String get(final String dataGroupID, final String key) throws SyncableDeletedException,
            WhisperSyncException {
        //Syncing is happening underneath the hood when signing into a new account. get() will fetch a versioned copy that
        //may be out of sync.
        SyncableStringMap map = checkSubscription(dataGroupID).mSyncableMap;
        // No fetch here, so the value returned can lag behind a sync in progress.
        return map.get(key);
    }

    /**
     * Forces a download of all data that belongs to the dataGroupID from
     * WhisperSync. Blocking method.
     * 
     * @throws WhisperSyncException
     */
    @Override
    @ThreadRestricted("Background")
    public Map<String, String> forceRefresh(final String dataGroupID)
            throws SyncableDeletedException, WhisperSyncException, ExecutionException {
        SyncableStringMap map = checkSubscription(dataGroupID).mSyncableMap;
        try {
            // Waits for the download to finish. An ExecutionException passes to the caller. The
            // result is a read-only view of the live map, so later changes to the map show through
            // it. If the wait is interrupted, null is returned.
            map.download().get();
            return Collections.unmodifiableMap(map);
        } catch (InterruptedException e) {
            MapsLog.error(TAG, "Failed to download map upon refresh! ", e);
            return null;
        }
    }

    private enum TRANSACTION {
        PUT,
        DELETE
    }

    /**
     * Preforms transaction through WhisperSync based on the type of
     * transaction.
     * 
     * @throws WhisperSyncException
     */
    @ThreadRestricted("Background")
    private void performTransaction(final String dataGroupID, final String key, final String data,
            final TRANSACTION transaction) throws WhisperSyncException, SyncableDeletedException {
        SyncableStringMap map = checkSubscription(dataGroupID).mSyncableMap;
        //Syncing is happening underneath the hood when signing into a new account. get() will fetch a versioned copy that
        //may be out of sync. 
        map.fetch();
        // The order is fetch, then modify, then flush. The change applies to the fetched version
        // and is flushed before the network sync below is attempted.
        if (transaction == TRANSACTION.PUT) {
            map.put(key, data);
        } else if (transaction == TRANSACTION.DELETE) {
            map.remove(key);
        }
        map.flush();

        // Syncs only this map. If that fails, a receiver stays registered and retries all maps on
        // the next connectivity change.
        checkNetworkAndSync(map);
    }

    /**
     * Checks if the network is connected and syncs
     */
    @ThreadRestricted("background")
    private synchronized void checkNetworkAndSync(final SyncableStringMap map) {
        // Synchronized so concurrent transactions and receiver tasks cannot register or unregister
        // the receiver twice.
        boolean synced = attemptSync(map);
        // If we synced successfully
        if (synced && mRegisteredReceiver) {
            mContext.unregisterReceiver(mConnectivityReceiver);
            mRegisteredReceiver = false;
        } // Else try to register a network listener
        else if (!synced && !mRegisteredReceiver) {
            mContext.registerReceiver(mConnectivityReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
            // Sync once more to avoid any possible condition where we are not
            // synced BUT wifi is already up.
            synced = attemptSync(map);
            // On success the receiver is removed at once and mRegisteredReceiver stays false.
            if (synced) {
                mContext.unregisterReceiver(mConnectivityReceiver);
            } else {
                mRegisteredReceiver = true;
            }
        }
    }

    /**
     * Attempts to sync. If it is not connected, it's a no-op
     * 
     * @param map
     *            if null will sync everything in persistent queue. else syncs
     *            that particular map
     * @return true if the request to sync has been successfull w/o any error
     *         conditions, false if it failed or the network is disconnected
     */
    @ThreadRestricted("background")
    private boolean attemptSync(final SyncableStringMap map) {
        // When offline this returns false without syncing, which leads checkNetworkAndSync to
        // register the receiver.
        if (mNetworkInspector.getNetworkState().equals(NetworkInspector.NetworkState.CONNECTED)) {
            try {
                if (map != null) {
                    map.synchronize().get();
                } else {
                    // The first failing map ends the loop and the call returns false. Maps after
                    // it wait for the next retry.
                    for (WhisperSyncDataGroup dataGroup : mCurrentSubscribers.values()) {
                        dataGroup.mSyncableMap.synchronize().get();
                    }
                }
                return true;
            } catch (InterruptedException e) {
                MapsLog.error(TAG, "InterruptedException error when syncing!", e);
            } catch (ExecutionException e) {
                MapsLog.error(TAG, "ExecutionException error when syncing!", e);
            }
        }
        return false;
    }

    /**
     * Waiting for init first means calls made during cold start see the subscriptions that init
     * sets up.
     */
    private WhisperSyncDataGroup checkSubscription(final String dataGroupID) throws WhisperSyncException {
        waitForInit();
        // One lookup, so a group unsubscribed meanwhile throws here instead of reading as null.
        final WhisperSyncDataGroup dataGroup = mCurrentSubscribers.get(dataGroupID);
        if (dataGroup == null) {
            throw new WhisperSyncException("datGroupID " + dataGroupID
                    + " is not subscribed!");
        }
        return dataGroup;
    }

    /**
     * Adds an entity as subscriber to sync controller. Subscribed entity will
     * be able to get notification of changes
     * 
     * @throws WhisperSyncException
     *             If the dataGroupID or the listener is null
     *
     */
    @Override
    @ThreadRestricted("Background")
    public void subscribe(final String dataGroupID, final MapsSyncableDatasetListener listener)
            throws WhisperSyncException {
        waitForInit();
        if (dataGroupID == null || listener == null) {
            throw new WhisperSyncException("Attempted to set invalid dataGroupID and listeners");
        }
        // If the datastore is null we queue up the listener
        synchronized (this) {
        if (mSyncableDataStore == null) {
            mPendingSubscribers.put(dataGroupID, listener);
            MapsLog.warn(TAG, "WARNING: DataStore " + dataGroupID
                    + " failed to subscribe and is pending subscription!");

        } else {
            WhisperSyncDataGroup oldData = mCurrentSubscribers.get(dataGroupID);
            if (oldData != null) {
                MapsLog.warn(TAG, "WARNING: DataStore " + dataGroupID
                        + " is already subscribed, overriding subscription!");
                oldData.mDataStoreSubScription.terminate();
            }
            Subscription datSubscription = mSyncableDataStore.subscribeToSyncableStringMap(
                    dataGroupID, listener);
            SyncableStringMap map = mSyncableDataStore.openOrCreateStringMap(dataGroupID);
            WhisperSyncDataGroup whisperSyncData = new WhisperSyncDataGroup(listener,
                    datSubscription, map);
            // The download is started but not awaited, so this method returns before the map is
            // populated.
            map.download();

            mCurrentSubscribers.put(dataGroupID, whisperSyncData);
            // Removing the entry here stops refreshNewUserSession from subscribing it a second
            // time.
            mPendingSubscribers.remove(dataGroupID);
        }
        }
    }

    /**
     * Unsubscribes from receiving notifications of changes.
     */
    @ThreadRestricted("Background")
    @Override
    public void unsubscribe(final String dataGroupID) {
        waitForInit();
        WhisperSyncDataGroup dataset = mCurrentSubscribers.get(dataGroupID);
        if (dataset != null) {
            // The subscription is terminated before the entry is dropped, so no listener is left
            // attached without an entry.
            dataset.mDataStoreSubScription.terminate();
            mCurrentSubscribers.remove(dataGroupID);
        } else if (mPendingSubscribers.containsKey(dataGroupID)) {
            mPendingSubscribers.remove(dataGroupID);
        } else {
            MapsLog.warn(TAG, "Error: Attempted to unsubscribe an invalid dataset!");
        }
    }

    @ThreadSafe
    @Override
    public void setUserSession(final String newAccount) {
        // Check if the user has changed
        synchronized (mAccountLock) {
           // A repeat of the same non-null account is a no-op. Null always passes this check, so
           // each sign-out reruns the refresh.
           if(newAccount != null && newAccount.equals(mCurrentAccount)) {
               // Short circuit with a warning if nothing is different
               MapsLog.warn(TAG, "Warning: User is already registered to whispersync controller!");
           } else {
               // The refresh runs asynchronously, but mCurrentAccount is updated at once. A
               // repeated call for the same account is skipped even before the refresh has run.
               new CheckAndRegisterUserSessionAsync().execute(newAccount);
               mCurrentAccount = newAccount;
           }
        }
    }

    @ThreadSafe
    private void setUserSessionBackground(final String newAccount) {
        // Check if the user has changed
        synchronized (mAccountLock) {
           if(newAccount != null && newAccount.equals(mCurrentAccount)) {
               // Short circuit with a warning if nothing is different
               MapsLog.warn(TAG, "Warning: User is already registered to whispersync controller!");
           } else {
               // Runs the refresh synchronously while holding mAccountLock. It is called only from
               // the init task.
               refreshNewUserSession(newAccount);
               mCurrentAccount = newAccount;
           }
        } 
    }
    
    /**
     * Register a user session with a data store.
     * 
     * This function will attempt to subscribe any pending subscriptions.
     * 
     * @param newAccount
     *            Account for the new DataStore
     */
    @ThreadRestricted("Background")
    private synchronized void refreshNewUserSession(final String newAccount){
        // Remove old data store if it exists
        try {
            // Local storage is wiped on every account change, including sign-out, so data from the
            // previous account is not carried over.
            SyncableDataStore.clearLocalStorage(mContext);
        } catch (IOException e) {
            MapsLog.warn(TAG, "WARNING: Unable to remove old data!", e);
        }
        if (mDirectorySubscription != null) {
            mDirectorySubscription.terminate();
        }

        /*
         * If the newAccount is null (we are signed out) then we set the
         * datastore to null as well. Otherwise we open the account's datastore,
         * subscribe to its directory and re-subscribe all datasets.
         */
        if (newAccount == null) {
            for (Map.Entry<String, WhisperSyncDataGroup> entry : mCurrentSubscribers.entrySet()) {
                entry.getValue().mDataStoreSubScription.terminate();
                entry.getValue().mSyncableDataSetListener.onReset();
                mPendingSubscribers.put(entry.getKey(), entry.getValue().mSyncableDataSetListener);
                mCurrentSubscribers.remove(entry.getKey());
            }
            mSyncableDataStore = null;
            MapsLog.warn(TAG, "Could not create SyncableDataStore, is the user registered?");
        } else {
            mSyncableDataStore = SyncableDataStore.getInstance(mContext, newAccount,
                    mNameSpace);
            mDirectorySubscription = mSyncableDataStore
                    .subscribeToDirectory(new MapsSyncableDataStoreListener());
            // Existing subscribers move to the new account's store. Each old map is cleared, its
            // subscription ended and its listener reset, then it is resubscribed and downloaded
            // again.
            for (String dataGroupTag : mCurrentSubscribers.keySet()) {
                WhisperSyncDataGroup dataGroup = mCurrentSubscribers.get(dataGroupTag);
                // TODO: Verify that this is the correct way to detect if a user
                // log out
                dataGroup.mSyncableMap.clear();
                dataGroup.mDataStoreSubScription.terminate();
                dataGroup.mSyncableDataSetListener.onReset();
                dataGroup.mDataStoreSubScription = mSyncableDataStore
                        .subscribeToSyncableStringMap(dataGroupTag,
                                dataGroup.mSyncableDataSetListener);
                dataGroup.mSyncableMap = mSyncableDataStore.openOrCreateStringMap(dataGroupTag);
                dataGroup.mSyncableMap.download();
            }
            /*
             * For each dataset waiting to be subscribed, attempt to subscribe
             * to it.
             */
            Iterator<Map.Entry<String, MapsSyncableDatasetListener>> iter =
                    mPendingSubscribers.entrySet().iterator();
            // An entry whose subscription fails stays queued for the next account change. The
            // ConcurrentHashMap iterator tolerates subscribe removing the same key, so iter.remove
            // is harmless.
            while (iter.hasNext()) {
                Map.Entry<String, MapsSyncableDatasetListener> entry = iter.next();
                try {
                    this.subscribe(entry.getKey(), entry.getValue());
                    iter.remove();
                } catch (WhisperSyncException e) {
                    MapsLog.error(TAG, "Pending Subscription has Failed", e);
                }
            }
        }
    }

    /**
     * Helper call used to pair up subscription, data sets and other data in one
     * object.
     */
    private class WhisperSyncDataGroup {
        public MapsSyncableDatasetListener mSyncableDataSetListener;
        public Subscription mDataStoreSubScription;
        public SyncableStringMap mSyncableMap;

        WhisperSyncDataGroup(final MapsSyncableDatasetListener listener,
                final Subscription subscription, final SyncableStringMap map) {
            mSyncableDataSetListener = listener;
            mDataStoreSubScription = subscription;
            mSyncableMap = map;
        }
    }

    /**
     * A listener that listens for changes to directory that belongs to this
     * namespace. It then downloads the last changes which will in turn call
     * onChanges or onCovnflict accordingly.
     */
    private class MapsSyncableDataStoreListener implements
            SyncableDatasetListener<SyncableDatasetInfo> {

        /**
         * Downloads each changed dataset of the directory.
         */
        @Override
        public void onChanges(final SyncableDatasetInfo datasetInfo,
                final Set<Change<SyncableDatasetInfo>> changes) {
            for (Change<SyncableDatasetInfo> change : changes) {
                String changedDataSetName = change.getCurrent().getName();
                // Every changed dataset is downloaded by its current name as a StringMap.
                mSyncableDataStore.download(DatasetType.StringMap, changedDataSetName);
            }
        }

        @Override
        public void onConflicts(final SyncableDatasetInfo datasetInfo,
                final Set<Conflict<SyncableDatasetInfo>> conflicts) {
            // Conflicts on the directory subscription are logged and dropped.
            MapsLog.error(TAG, "onConflicts should not be called on namespace subscriptions!");
        }
    }

    /**
     * Memory and configuration events are ignored.
     * 
     * TODO: React to memory warnings to clear out resources.
     */
    @Override
    public void onTrimMemory(final int level) {
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
    
    @Override
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        // This component registers no activity lifecycle callbacks.
        return null;
    }

}
