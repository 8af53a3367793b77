package com.amazon.geo.client.maps.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.client.framework.acf.Required;

/**
 * <p>
 * Wrapper interface for {@link ConnectivityManager ConnectivityManager}.
 * </p>
 *
 * <p>
 * This class provides easy access to the coarse state of network connectivity
 * specifically for maps use cases. Do not use this class to perform an event if
 * maps functionality will not be affected. In other words, the primary use
 * case for this class is for testing network connectivity when deciding whether
 * or not there is enough data to proceed with a map internal operation.
 * </p>
 */
public class NetworkInspector {

    /**
     * Connectivity manager
     */
    private final ConnectivityManager mConnectivityManager;

    /**
     * Connectivity state of the network
     */
    public enum NetworkState {
        CONNECTED,
        DISCONNECTED,
        CONNECTING
    }

    /**
     * Create a new {@code NetworkInspector} for the given context.
     * 
     * @param appContext the activity context
     */
    public NetworkInspector(final Context appContext) {
        mConnectivityManager = Required.from(appContext, ConnectivityManager.class);
    }

    /**
     * Returns the active network's information.
     * 
     * @return the information related to the network or null if there is no
     *         network or if the caller is not allowed to access network data
     *         with the {@link android.Manifest.permission#ACCESS_NETWORK_STATE} permission.
     */
    public NetworkInfo getNetworkInfo() {
        return mConnectivityManager.getActiveNetworkInfo();
    }

    /**
     * @return {@code CONNECTED} if the active network is connected.
     *         {@code CONNECTING} if any available connection is connecting or connected.
     *         {@code DISCONNECTED} if all connections are disconnected or suspended.
     */
    public NetworkState getNetworkState() {
        final NetworkInfo netinfo = mConnectivityManager.getActiveNetworkInfo();
        // An active network that is connected is the only case reported as CONNECTED. A null
        // active network (no network, or no ACCESS_NETWORK_STATE access) falls through to the scan
        // below.
        if (netinfo != null && netinfo.isConnected()) {
            return NetworkState.CONNECTED;
        }
        // Checks every network so that one still being set up reports CONNECTING. A connected
        // network that is not the active one also ends up as CONNECTING.
        final NetworkInfo[] netList = mConnectivityManager.getAllNetworkInfo();
        for (final NetworkInfo info : netList) {
            if (info != null && info.isConnectedOrConnecting()) {
                return NetworkState.CONNECTING;
            }
        }
        // Reached when no entry is connected or connecting, including when the list is empty.
        return NetworkState.DISCONNECTED;
    }
}
