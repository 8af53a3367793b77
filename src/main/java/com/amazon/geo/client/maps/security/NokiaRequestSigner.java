/*
 * Adds app_id and app_code query parameters to request URIs, taking them from the key set that
 * KeyManager fetches for one version and KeySetId. The values, their expiration and a valid flag
 * are cached under mKeyGuard. A refetch happens when the flag is false or the expiration has
 * passed, and notifyError clears the flag after telling KeyManager. Both paths take mKeyGuard
 * before KeyManager's own lock, keeping a single lock order.
 */
package com.amazon.geo.client.maps.security;

import android.net.Uri;

import com.amazon.geo.client.maps.annotations.GuardedBy;
import com.amazon.geo.client.maps.search.service.exceptions.RemoteAuthenticationException;
import com.amazon.geo.platform.KeyPair;
import com.amazon.geo.platform.KeySet;
import com.amazon.geo.platform.KeySetId;

public class NokiaRequestSigner {
    private static final String APP_ID_PARAM = "app_id";
    private static final String APP_CODE_PARAM = "app_code";

    private final KeyManager mKeyManager;
    private final String mSecurityVersion;
    private final KeySetId mKeySetId;
    private final Object mKeyGuard = new Object();

    @GuardedBy("mKeyGuard") private boolean mValid;
    @GuardedBy("mKeyGuard") private long mExpirationTime;
    @GuardedBy("mKeyGuard") private String mAppId;
    @GuardedBy("mKeyGuard") private String mAppCode;

    public NokiaRequestSigner(final KeyManager keyManager, final String securityVersion,
            final KeySetId keySetId) {
        mKeyManager = keyManager;
        mSecurityVersion = securityVersion;
        mKeySetId = keySetId;
    }

    public Uri signRequest(final Uri unsignedUri) throws RemoteAuthenticationException {

        String appId = null;
        String appCode = null;
        synchronized (mKeyGuard) {
            // fetchNewKeys can block on the remote service while mKeyGuard is held, so other
            // threads signing through this instance wait too.
            if (!(mValid) || haveExpired()) {
                final KeySet keySet = mKeyManager.fetchNewKeys(mSecurityVersion, mKeySetId);
                // When the fetch returns null, the earlier mAppId and mAppCode stay. If both
                // exist, the signer becomes valid with the old, past expiration, so the next call
                // fetches again.
                if (keySet != null) {
                    for (final KeyPair pair : keySet.getKeyPairList()) {
                        if (pair.getName().equals(APP_ID_PARAM)) {
                            mAppId = pair.getValue();
                        } else if (pair.getName().equals(APP_CODE_PARAM)) {
                            mAppCode = pair.getValue();
                        }
                    }
                    // An absolute time in epoch milliseconds, compared with currentTimeMillis in
                    // haveExpired.
                    mExpirationTime = keySet.getExpiration();

                }

                // Throwing leaves mValid false, so the next signRequest call retries the fetch.
                if ((mAppId == null) || (mAppCode == null)) {
                    mValid = false;
                    throw new RemoteAuthenticationException("Invalid Nokia credentials");
                }
                mValid = true;
            }
            // Copies are taken inside the lock, so the URI is built unlocked with a matching pair.
            appId = mAppId;
            appCode = mAppCode;
        }
        final Uri.Builder builder = unsignedUri.buildUpon();
        // appendQueryParameter encodes each value and adds it after any parameters already on the
        // URI.
        builder.appendQueryParameter(APP_ID_PARAM, appId);
        builder.appendQueryParameter(APP_CODE_PARAM, appCode);

        return builder.build();
    }

    public void notifyError() {
        synchronized (mKeyGuard) {
            mKeyManager.notifyKeyError(mSecurityVersion, mKeySetId);
            mValid = false;
        }
    }

    private boolean haveExpired() {
        // Uses strictly greater, so keys expiring at exactly this millisecond still count as
        // current. It is only called while mKeyGuard is held.
        return (System.currentTimeMillis() > mExpirationTime);
    }

}
