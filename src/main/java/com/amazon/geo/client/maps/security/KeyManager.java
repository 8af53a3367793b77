package com.amazon.geo.client.maps.security;

import android.content.Context;

import com.amazon.client.framework.acf.ApplicationComponentAdapter;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.platform.KeySet;
import com.amazon.geo.platform.KeySetId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches and manages KeySets used for secure content.
 */
@RegisteredComponent("comp.app.geo.keyManager")
public class KeyManager extends ApplicationComponentAdapter {

    private static final String TAG = MapsLog.getTag(KeyManager.class);
    private static final boolean DEBUG = true;

    /**
     * Per version, holds the last successful fetch. It is read only to find the KeySet to report
     * in notifyKeyError.
     */
    private final Map<String, Map<KeySetId, KeySet>> mVersionKeySets;
    private final GeoDeviceServiceProxy mGeoDeviceService;

    /**
     * A given proxy takes precedence. The context is used only to create a default proxy. With
     * neither set, build() throws.
     */
    public static class Builder {
        private GeoDeviceServiceProxy mProxyService;
        private Context mContext;

        public Builder setContext(final Context context) {
            mContext = context;
            return this;
        }

        public Builder setProxy(final GeoDeviceServiceProxy proxySvc) {
            mProxyService = proxySvc;
            return this;
        }

        public KeyManager build() {
            if (mProxyService == null) {
                if (mContext != null) {
                    mProxyService = new GeoDeviceServiceProxy(mContext);
                } else {
                    throw new IllegalStateException("No context or proxy set.");
                }
            }
            return new KeyManager(this);
        }
    }

    /**
     * Retrieves keys from the remote service and load them into main memory
     * 
     * @param versionId Identifier and version
     */
    protected Map<KeySetId, KeySet> getKeySetFromRemote(final String versionId) {
        final List<KeySet> kList = mGeoDeviceService.getKeySets(versionId);
        Map<KeySetId, KeySet> mKeys = null;

        // A null list means the fetch failed, and null is passed on so callers can tell that apart
        // from an empty result.
        if (kList == null) {
            mKeys = null;
        } else {
            mKeys = new HashMap<KeySetId, KeySet>();
            for (final KeySet k : kList) {
                try {
                    // Ids unknown to KeySetId are logged and skipped. If an id repeats, the later
                    // KeySet replaces the earlier one.
                    mKeys.put(KeySetId.valueOf(k.getKeySetID()), k);
                } catch (final IllegalArgumentException e) {
                    MapsLog.error(TAG, "Error loading keys. Found key set not valid for this "
                            + "version : ", k.getKeySetID());
                }
            }
        }

        return mKeys;
    }

    private KeyManager(final Builder builder) {
        mGeoDeviceService = builder.mProxyService;
        mVersionKeySets = new HashMap<String, Map<KeySetId, KeySet>>();
    }

    /**
     * Callback when a security error from the remote authentication service is found. Looks
     * locally for a KeySet for the requested key id; if it is found that keyset is removed and the
     * remote key service is notified of it.
     * 
     * @param versionId the version we are accessing keys for
     * @param keySetId the KeySetId for the current type
     */
    public synchronized void notifyKeyError(final String versionId, final KeySetId keySetId) {
        MapsLog.debug(TAG, DEBUG, "Notifying error for version ", "version", versionId, "KeySetId",
                keySetId);
        final Map<KeySetId, KeySet> versionKeySet = mVersionKeySets.get(versionId);
        if (versionKeySet != null) {
            // Removing the entry means a repeated error for the same id is reported once, until a
            // later fetch stores it again.
            final KeySet keySet = versionKeySet.remove(keySetId);
            if (keySet != null) {
                mGeoDeviceService.notifyKeySetError(keySet, versionId);
            } else {
                MapsLog.debug(TAG, DEBUG, "Null KeySet will not be used to notify key error");
            }
        }
    }

    /**
     * Fetches new keys from the remote service. If the remote service is not available or the
     * fetch fails the result for the requested KeySetId will be null.
     * 
     * @param versionId Identifier and version
     * @param keySetId KeySetId for the current type
     * @return Null if the platform KeySet class is unavailable, or if the new keys could not be
     *         fetched for the given keySetID; else current Keys for the type requested.
     */
    @ThreadRestricted("Background")
    public synchronized KeySet fetchNewKeys(final String versionId, final KeySetId keySetId) {
        KeySet retKeyset = null;
        // Platform classes may be absent; no keys can be fetched then.
        try {
            Class.forName("com.amazon.geo.platform.KeySet");
        } catch (final ClassNotFoundException e) {
            return retKeyset;
        }

        MapsLog.debug(TAG, DEBUG, "Fetching new keys");
        final Map<KeySetId, KeySet> versionKeySet = getKeySetFromRemote(versionId);
        // A failed or empty fetch leaves the cached key sets for this version unchanged.
        if (versionKeySet == null || versionKeySet.isEmpty()) {
            MapsLog.debug(TAG, DEBUG, "Null Keys received from GeoDeviceService");
        } else {
            // A successful fetch replaces the whole map for the version, including ids not
            // requested.
            mVersionKeySets.put(versionId, versionKeySet);
            retKeyset = versionKeySet.get(keySetId);
            if (retKeyset == null) {
                MapsLog.debug(TAG, DEBUG, "Keys did not contain given key set");
            }
        }
        return retKeyset;
    }
}
