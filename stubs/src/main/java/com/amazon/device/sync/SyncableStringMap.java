// Stand-in for the cloud sync library's com.amazon.device.sync.SyncableStringMap: a dataset of
// string pairs. The map itself is the working copy; fetch reads the device's copy, flush writes it
// back, download merges what changed in the cloud since the last sync (telling the store's
// listeners), and synchronize also uploads the device's copy, failing while there is no network.
// An entry changed on both sides is a conflict, resolved in favour of the cloud.
package com.amazon.device.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class SyncableStringMap extends AbstractMap<String, String> {
    private static final String JSON = ".json";
    private static final String BASE = ".base";

    private final SyncableDataStore mStore;
    private final String mName;
    private final Map<String, String> mWorking;

    SyncableStringMap(SyncableDataStore store, String name) {
        mStore = store;
        mName = name;
        mWorking = Collections.synchronizedMap(read(localFile()));
    }

    public void fetch() {
        synchronized (mStore) {
            final Map<String, String> local = read(localFile());
            mWorking.clear();
            mWorking.putAll(local);
        }
    }

    public void flush() {
        synchronized (mStore) {
            write(localFile(), new HashMap<String, String>(mWorking));
        }
    }

    public Future<Void> download() {
        return run(new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                merge(false);
                return null;
            }
        });
    }

    public Future<Void> synchronize() {
        return run(new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                final ConnectivityManager manager = (ConnectivityManager) mStore.mContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    throw new IOException("No network connection");
                }
                merge(true);
                return null;
            }
        });
    }

    private static Future<Void> run(Callable<Void> work) {
        final FutureTask<Void> task = new FutureTask<Void>(work);
        task.run();
        return task;
    }

    private void merge(boolean upload) {
        final Set<Change<Map.Entry<String, String>>> changes = new HashSet<Change<Map.Entry<String, String>>>();
        final Set<Conflict<Map.Entry<String, String>>> conflicts = new HashSet<Conflict<Map.Entry<String, String>>>();
        synchronized (mStore) {
            final Map<String, String> base = read(baseFile(mStore, mName));
            final Map<String, String> local = read(localFile());
            final Map<String, String> cloud = read(cloudFile());
            final Set<String> keys = new HashSet<String>(base.keySet());
            keys.addAll(cloud.keySet());
            for (String key : keys) {
                final String before = base.get(key);
                final String after = cloud.get(key);
                final String mine = local.get(key);
                if (equal(before, after) || equal(mine, after)) {
                    continue;
                }
                if (after == null) {
                    local.remove(key);
                } else {
                    local.put(key, after);
                }
                if (equal(mine, before)) {
                    changes.add(new Change<Map.Entry<String, String>>(
                            mine == null ? Change.Type.ADDED : after == null ? Change.Type.DELETED : Change.Type.UPDATED,
                            entry(key, mine), entry(key, after)));
                } else {
                    conflicts.add(new Conflict<Map.Entry<String, String>>(entry(key, after == null ? before : after), after == null));
                }
            }
            if (upload) {
                write(cloudFile(), local);
                write(baseFile(mStore, mName), local);
            } else {
                write(baseFile(mStore, mName), cloud);
            }
            write(localFile(), local);
            mWorking.clear();
            mWorking.putAll(local);
        }
        final SyncableDatasetInfo info = new SyncableDatasetInfo(mName);
        for (SyncableDataStore.MapSubscription subscription : mStore.mMapListeners) {
            if (subscription.mName.equals(mName)) {
                if (!changes.isEmpty()) {
                    subscription.mListener.onChanges(info, Collections.unmodifiableSet(changes));
                }
                if (!conflicts.isEmpty()) {
                    subscription.mListener.onConflicts(info, Collections.unmodifiableSet(conflicts));
                }
            }
        }
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static Map.Entry<String, String> entry(String key, String value) {
        return new AbstractMap.SimpleImmutableEntry<String, String>(key, value);
    }

    private File localFile() {
        return new File(mStore.mLocalDir, mName + JSON);
    }

    private File cloudFile() {
        return new File(mStore.mCloudDir, mName + JSON);
    }

    static File baseFile(SyncableDataStore store, String name) {
        return new File(store.mLocalDir, name + BASE + JSON);
    }

    static String datasetName(File cloudFile) {
        final String fileName = cloudFile.getName();
        return fileName.substring(0, fileName.length() - JSON.length());
    }

    static Map<String, String> read(File file) {
        final Map<String, String> map = new HashMap<String, String>();
        if (!file.exists()) {
            return map;
        }
        try {
            final InputStream in = new FileInputStream(file);
            try {
                final byte[] bytes = new byte[(int) file.length()];
                int offset = 0;
                while (offset < bytes.length) {
                    final int count = in.read(bytes, offset, bytes.length - offset);
                    if (count < 0) {
                        break;
                    }
                    offset += count;
                }
                final JSONObject json = new JSONObject(new String(bytes, 0, offset, StandardCharsets.UTF_8));
                final Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    map.put(key, json.getString(key));
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read " + file, e);
        } catch (JSONException e) {
            throw new IllegalStateException("Unable to read " + file, e);
        }
        return map;
    }

    private static void write(File file, Map<String, String> map) {
        file.getParentFile().mkdirs();
        try {
            final OutputStream out = new FileOutputStream(file);
            try {
                out.write(new JSONObject(map).toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unable to write " + file, e);
        }
    }

    @Override
    public Set<Map.Entry<String, String>> entrySet() {
        return mWorking.entrySet();
    }

    @Override
    public String get(Object key) {
        return mWorking.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return mWorking.containsKey(key);
    }

    @Override
    public String put(String key, String value) {
        return mWorking.put(key, value);
    }

    @Override
    public String remove(Object key) {
        return mWorking.remove(key);
    }

    @Override
    public void clear() {
        mWorking.clear();
    }
}
