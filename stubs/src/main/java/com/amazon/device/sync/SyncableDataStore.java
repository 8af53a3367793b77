// Stand-in for the cloud sync library's com.amazon.device.sync.SyncableDataStore: the datasets of
// one account and namespace. Each dataset's string map is kept on this device in three JSON files:
// the local copy (what the app flushed), the base (the cloud copy at the last sync) and the cloud
// copy itself, which lives in a folder that clearLocalStorage leaves alone and which another
// "device" (or a test) may change.
package com.amazon.device.sync;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

public class SyncableDataStore {
    private static final String LOCAL_DIR = "sync_local";
    private static final String CLOUD_DIR = "sync_cloud";

    /** Open stores by local folder, so each account and namespace has one store. */
    private static final Map<String, SyncableDataStore> sStores = new HashMap<String, SyncableDataStore>();

    final Context mContext;
    final File mLocalDir;
    final File mCloudDir;
    private final Map<String, SyncableStringMap> mMaps = new HashMap<String, SyncableStringMap>();
    private final List<DirectorySubscription> mDirectoryListeners =
            new CopyOnWriteArrayList<DirectorySubscription>();
    final List<MapSubscription> mMapListeners = new CopyOnWriteArrayList<MapSubscription>();

    private SyncableDataStore(Context context, String account, String namespace) {
        mContext = context.getApplicationContext();
        mLocalDir = new File(new File(mContext.getDir(LOCAL_DIR, Context.MODE_PRIVATE), account), namespace);
        mCloudDir = new File(new File(mContext.getDir(CLOUD_DIR, Context.MODE_PRIVATE), account), namespace);
        mLocalDir.mkdirs();
        mCloudDir.mkdirs();
    }

    public static SyncableDataStore getInstance(Context context, String account, String namespace) {
        synchronized (sStores) {
            final SyncableDataStore fresh = new SyncableDataStore(context, account, namespace);
            final String key = fresh.mLocalDir.getAbsolutePath();
            final SyncableDataStore open = sStores.get(key);
            if (open != null) {
                return open;
            }
            sStores.put(key, fresh);
            return fresh;
        }
    }

    /**
     * Deletes the device's copies of every dataset of every account; the cloud copies stay.
     */
    public static void clearLocalStorage(Context context) throws IOException {
        synchronized (sStores) {
            sStores.clear();
            delete(context.getApplicationContext().getDir(LOCAL_DIR, Context.MODE_PRIVATE));
        }
    }

    private static void delete(File file) throws IOException {
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("Unable to delete " + file);
        }
    }

    public Subscription subscribeToDirectory(SyncableDatasetListener<SyncableDatasetInfo> listener) {
        final DirectorySubscription subscription = new DirectorySubscription(listener);
        mDirectoryListeners.add(subscription);
        return subscription;
    }

    public Subscription subscribeToSyncableStringMap(String name,
            SyncableDatasetListener<Map.Entry<String, String>> listener) {
        final MapSubscription subscription = new MapSubscription(name, listener);
        mMapListeners.add(subscription);
        return subscription;
    }

    public synchronized SyncableStringMap openOrCreateStringMap(String name) {
        SyncableStringMap map = mMaps.get(name);
        if (map == null) {
            map = new SyncableStringMap(this, name);
            mMaps.put(name, map);
        }
        return map;
    }

    public Future<Void> download(DatasetType type, String name) {
        return openOrCreateStringMap(name).download();
    }

    /**
     * Tells the directory listeners of every open store which datasets differ in the cloud from
     * their base.
     */
    static void checkCloudForChanges() {
        final List<SyncableDataStore> stores;
        synchronized (sStores) {
            stores = new ArrayList<SyncableDataStore>(sStores.values());
        }
        for (SyncableDataStore store : stores) {
            store.notifyDirectoryChanges();
        }
    }

    private void notifyDirectoryChanges() {
        final Set<Change<SyncableDatasetInfo>> changes = new HashSet<Change<SyncableDatasetInfo>>();
        final File[] cloudFiles = mCloudDir.listFiles();
        if (cloudFiles != null) {
            synchronized (this) {
                for (File cloudFile : cloudFiles) {
                    final String name = SyncableStringMap.datasetName(cloudFile);
                    final File baseFile = SyncableStringMap.baseFile(this, name);
                    if (!SyncableStringMap.read(cloudFile).equals(SyncableStringMap.read(baseFile))) {
                        final SyncableDatasetInfo info = new SyncableDatasetInfo(name);
                        changes.add(new Change<SyncableDatasetInfo>(baseFile.exists()
                                ? Change.Type.UPDATED : Change.Type.ADDED, info, info));
                    }
                }
            }
        }
        if (!changes.isEmpty()) {
            for (DirectorySubscription subscription : mDirectoryListeners) {
                subscription.mListener.onChanges(new SyncableDatasetInfo(mLocalDir.getName()),
                        Collections.unmodifiableSet(changes));
            }
        }
    }

    private class DirectorySubscription implements Subscription {
        final SyncableDatasetListener<SyncableDatasetInfo> mListener;

        DirectorySubscription(SyncableDatasetListener<SyncableDatasetInfo> listener) {
            mListener = listener;
        }

        @Override
        public void terminate() {
            mDirectoryListeners.remove(this);
        }
    }

    class MapSubscription implements Subscription {
        final String mName;
        final SyncableDatasetListener<Map.Entry<String, String>> mListener;

        MapSubscription(String name, SyncableDatasetListener<Map.Entry<String, String>> listener) {
            mName = name;
            mListener = listener;
        }

        @Override
        public void terminate() {
            mMapListeners.remove(this);
        }
    }
}
