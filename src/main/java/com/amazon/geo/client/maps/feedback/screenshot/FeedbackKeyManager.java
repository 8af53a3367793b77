package com.amazon.geo.client.maps.feedback.screenshot;

import com.amazon.geo.client.maps.feedback.exception.MapsKeyFetchException;
import com.amazon.geo.client.maps.security.KeyManager;
import com.amazon.geo.platform.KeyPair;
import com.amazon.geo.platform.KeySet;
import com.amazon.geo.platform.KeySetId;

/**
 * The key fetch manager for the feedback keyset.
 */
public class FeedbackKeyManager {
    private final KeyManager mKeyManager;

    /**
     * Both stay null until a fetch finds a matching pair. They are cleared on every fetch, so values
     * from an earlier fetch do not survive a later fetch that returns no key set.
     */
    private String mAccessKeyID;
    private String mSecretAccessKey;

    // S3 keyset version
    private final String mFeedbackS3keysVersion = "feedback-1.0";

    private static final String ACCESS_KEY_ID = "s3_access_key_id";
    private static final String SECRET_ACCESS_KEY = "s3_secret_access_key";

    public FeedbackKeyManager(KeyManager keyManager) {
        mKeyManager = keyManager;
    }

    /**
     * Fetches the S3 upload keys. Should be called from a blocking context.
     *
     * @throws MapsKeyFetchException if either the access key ID or the secret access key
     * is not available after the fetch
     */
    public void fetchKeys() throws MapsKeyFetchException {
        // The same version string and KeySetId are passed to notifyKeyError, so error reports
        // refer to exactly this key set.
        final KeySet keySet = mKeyManager.fetchNewKeys(mFeedbackS3keysVersion, KeySetId.Feedback);

        mAccessKeyID = null;
        mSecretAccessKey = null;

        // Parse the access keys out of the feedback key set
        if (keySet != null) {
            for (final KeyPair keyPair : keySet.getKeyPairList()) {
                // Names matching neither constant are ignored. If a name repeats, the last value
                // wins.
                if (keyPair.getName().equals(ACCESS_KEY_ID)) {
                    mAccessKeyID = keyPair.getValue();
                } else if (keyPair.getName().equals(SECRET_ACCESS_KEY)) {
                    mSecretAccessKey = keyPair.getValue();
                }
            }
        }

        // This check runs after the loop, so a null key set and a set missing either pair both end
        // in the exception.
        if (mAccessKeyID == null || mSecretAccessKey == null) {
            throw new MapsKeyFetchException("Exception fetching S3 access keys");
        }
    }

    /**
     * Returns the access key ID.
     */
    public String getAccessKeyID() {
        return mAccessKeyID;
    }

    /**
     * Returns the secret access key.
     */
    public String getSecretAccessKey() {
        return mSecretAccessKey;
    }

    /**
     * Notifies the key manager of a service fetch error.
     */
    public void notifyError() {
        mKeyManager.notifyKeyError(mFeedbackS3keysVersion, KeySetId.Feedback);
    }
}
