/*
 * Checks that the request signer reuses fetched routing keys until they expire and fetches them
 * again once the expiry has passed. KeyService counts its fetches and returns a key set whose app
 * id changes with each fetch. fetchesForTwoRequests signs two requests with a fresh signer and
 * returns how many fetches they took.
 */
package com.amazon.geo.client.maps.security;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.amazon.geo.platform.KeyPair;
import com.amazon.geo.platform.KeySet;
import com.amazon.geo.platform.KeySetId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NokiaRequestSignerTest {

    /** A device key service whose routing keys expire at the given time. */
    private static final class KeyService extends GeoDeviceServiceProxy {
        /**
         * An absolute time in milliseconds, set by the test from System.currentTimeMillis.
         */
        private final long mExpiration;
        /**
         * The fetch count, read by fetchesForTwoRequests once both requests are signed.
         */
        int mFetches;

        KeyService(long expiration) {
            mExpiration = expiration;
        }

        @Override
        public List<KeySet> getKeySets(String versionId) {
            // The count goes up before the key set is built, so the first fetch gives id1 and the
            // second gives id2.
            mFetches++;
            return Collections.singletonList(new KeySet.KeySetBuilder()
                    .setKeySetID(KeySetId.NokiaRouting.toString())
                    .setExpiration(mExpiration)
                    .setKeyPairList(Arrays.asList(new KeyPair("app_id", "id" + mFetches),
                            new KeyPair("app_code", "code")))
                    .build());
        }
    }

    private static int fetchesForTwoRequests(long expiration) throws Exception {
        final KeyService service = new KeyService(expiration);
        final NokiaRequestSigner signer = new NokiaRequestSigner(
                new KeyManager.Builder().setProxy(service).build(), "routing_v1", KeySetId.NokiaRouting);
        final Uri signed = signer.signRequest(Uri.parse("http://127.0.0.1/route"));
        // The first signature must carry the first fetch's id, which shows that the key pair was
        // put into the query.
        assertEquals("id1", signed.getQueryParameter("app_id"));
        signer.signRequest(Uri.parse("http://127.0.0.1/route"));
        return service.mFetches;
    }

    @Test
    public void keysAreFetchedAgainOnceTheirExpiryTimeHasPassed() throws Exception {
        // An expiry 60 s ahead lets the second request reuse the keys, so there is 1 fetch. An
        // expiry 1 ms in the past has already passed, so the second request fetches again, which
        // gives 2.
        assertEquals(1, fetchesForTwoRequests(System.currentTimeMillis() + 60000));
        assertEquals(2, fetchesForTwoRequests(System.currentTimeMillis() - 1));
    }
}
