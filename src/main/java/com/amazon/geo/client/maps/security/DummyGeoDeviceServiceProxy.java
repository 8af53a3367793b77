/*
 * Answers key-set requests locally instead of asking the bound service. It builds one KeySet from
 * string resources, choosing the set by the prefix of the version string, and it only logs error
 * notices. It uses the protected no-argument constructor of GeoDeviceServiceProxy, so none of that
 * class's binding state is set up, and only the two overridden calls do any work.
 */
package com.amazon.geo.client.maps.security;

import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.platform.KeyPair;
import com.amazon.geo.platform.KeySet;
import com.amazon.geo.platform.KeySetId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dummy implementation of the proxy, returning hardcoded keys from resources.
 */
public class DummyGeoDeviceServiceProxy extends GeoDeviceServiceProxy {
    private static final String TAG = MapsLog.getTag(DummyGeoDeviceServiceProxy.class);
    private static final boolean DEBUG = true;

    private final MapsResources mMapResources;

    public DummyGeoDeviceServiceProxy(final MapsResources mapResources) {
        mMapResources = mapResources;
    }

    @Override
    public List<KeySet> getKeySets(final String version) {
        MapsLog.debug(TAG, DEBUG, "Returning hardcoded keys for request.");

        final List<KeySet> keySets = new ArrayList<KeySet>();
        // The prefix picks the set. A version starting with "routing" gives the two routing pairs,
        // one starting with "feedback" gives the two S3 pairs, and any other value, even an empty
        // string, falls through to the tile set. A null version throws NullPointerException here.
        if (version.startsWith("routing")) {
            // The anonymous builder subclass runs its instance initializer, which calls these
            // setters before build() is invoked on it.
            keySets.add(new KeySet.KeySetBuilder() {
                {
                    setKeySetID(KeySetId.NokiaRouting.toString());
                    // Every set expires 1,000,000 ms after the call, about 16.7 minutes, so
                    // callers that check expiration ask again after that.
                    setExpiration(System.currentTimeMillis() + 1000000);
                    setKeyPairList(Arrays.asList(new KeyPair("app_id",
                            mMapResources.getString(R.string.routing_security_app_id)),
                            new KeyPair("app_code", mMapResources
                                    .getString(R.string.routing_security_app_code))));
                }
            }.build());
        } else if (version.startsWith("feedback")) {
            // The screenshot upload keys, under the pair names FeedbackKeyManager looks for.
            keySets.add(new KeySet.KeySetBuilder() {
                {
                    setKeySetID(KeySetId.Feedback.toString());
                    setExpiration(System.currentTimeMillis() + 1000000);
                    setKeyPairList(Arrays.asList(new KeyPair("s3_access_key_id",
                            mMapResources.getString(R.string.feedback_security_s3_access_key_id)),
                            new KeyPair("s3_secret_access_key", mMapResources
                                    .getString(R.string.feedback_security_s3_secret_access_key))));
                }
            }.build());
        } else {
            // The tile set puts five pairs, including the navigation key, under the single
            // AmazonTiles id.
            keySets.add(new KeySet.KeySetBuilder() {
                {
                    setKeySetID(KeySetId.AmazonTiles.toString());
                    setExpiration(System.currentTimeMillis() + 1000000);
                    setKeyPairList(Arrays.asList(new KeyPair("cfKey",
                            mMapResources.getString(R.string.tile_security_cf_signing_key)),
                            new KeyPair("cfKeyId", mMapResources
                                    .getString(R.string.tile_security_cf_signing_key_id)),
                            new KeyPair("hmac", mMapResources
                                    .getString(R.string.tile_security_hmac_verification_key)),
                            new KeyPair("rsacode", mMapResources
                                    .getString(R.string.tile_security_rsacode_verification_key)),
                            new KeyPair("navigationKey", mMapResources
                                    .getString(R.string.navigation_security_key))));
                }
            }.build());
        }
        return keySets;
    }

    @Override
    public void notifyKeySetError(final KeySet keySet, final String version) {
        // Nothing is removed or refreshed, so the next getKeySets call builds the same pairs again
        // from resources.
        MapsLog.debug(TAG, DEBUG, "NotifyKeyError request received.", "version", version,
                "keySetId", keySet.getKeySetID());
    }
}
