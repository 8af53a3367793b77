package com.amazon.geo.client.maps.search.presentation;

import android.content.Context;

import com.amazon.geo.client.maps.NetworkConnectingException;
import com.amazon.geo.client.maps.NoAmazonAccountException;
import com.amazon.geo.client.maps.NoConnectivityException;
import com.amazon.geo.client.maps.network.NetworkInspector;
import com.amazon.geo.client.maps.search.model.SearchError;
import com.amazon.identity.auth.device.api.MAPAccountManager;

/**
 * Class to verify preconditions before trying to search. Checks network conditions and identity.
 *
 */
public class SearchPreconditionValidator {
    
    /** Manages Amazon account information */
    private final MAPAccountManager mAccountManager;
    
    /** Determines device network connectivity state */
    private final NetworkInspector mNetworkInspector;

    /**
     * Constructor
     *
     * @param context The application context
     * @param requireAmazonAccount True if an Amazon account is required, false otherwise
     */
    public SearchPreconditionValidator(final Context context, final boolean requireAmazonAccount) {
        // When no account is required, the manager stays null and verifySearchConditions skips the
        // account check.
        if (requireAmazonAccount) {
            mAccountManager = new MAPAccountManager(context);
        } else {
            mAccountManager = null;
        }
        mNetworkInspector = new NetworkInspector(context);
    }
    
    /**
     * Verify the if authentication is valid and network connectivity is available.
     *
     * @return a search error if authentication fails or connectivity is unavailable, or null
     *         if authentication passes and connectivity is available.
     */
    public SearchError verifySearchConditions() {
        // check network connectivity first
        if (mNetworkInspector.getNetworkState() == NetworkInspector.NetworkState.DISCONNECTED) {
            // Connectivity is checked before the account, so a disconnected device reports no
            // connectivity even when the account check would also fail.
            return new SearchError(new NoConnectivityException());
        }
        // A network that is still connecting is reported separately from a disconnected one.
        if (mNetworkInspector.getNetworkState() == NetworkInspector.NetworkState.CONNECTING) {
            return new SearchError(new NetworkConnectingException());
        }

        // The account check runs only when the constructor required an Amazon account.
        if (mAccountManager != null) {
            final String directedId = mAccountManager.getAccount();

            // check to see if the account is authenticated
            if (!mAccountManager.isAccountRegistered(directedId)) {
                return new SearchError(new NoAmazonAccountException());
            }
        }

        // authentication passed, so no error condition to return
        return null;
    }
}
