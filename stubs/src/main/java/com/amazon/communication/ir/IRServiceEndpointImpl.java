// Stand-in for the device communication library's IRServiceEndpointImpl: holds an endpoint's values.
package com.amazon.communication.ir;

import amazon.communication.identity.IRServiceEndpoint;

public class IRServiceEndpointImpl implements IRServiceEndpoint {
    private final String mHostname;
    private final String mDomain;
    private final String mRealm;
    private final ClearTextConnection mClearTextConnection;
    private final int mTimeout;
    private final Integer mHttpPort;
    private final Integer mHttpsPort;

    public IRServiceEndpointImpl(String hostname, String domain, String realm,
            DirectConnection directConnection, DataCompression dataCompression,
            ClearTextConnection clearTextConnection, int timeout, Integer httpPort,
            Integer httpsPort) {
        mHostname = hostname;
        mDomain = domain;
        mRealm = realm;
        mClearTextConnection = clearTextConnection;
        mTimeout = timeout;
        mHttpPort = httpPort;
        mHttpsPort = httpsPort;
    }

    @Override
    public String getHostname() {
        return mHostname;
    }

    @Override
    public String getDomain() {
        return mDomain;
    }

    @Override
    public ClearTextConnection getClearTextConnection() {
        return mClearTextConnection;
    }

    @Override
    public int getTimeout() {
        return mTimeout;
    }

    @Override
    public Integer getHttpPort() {
        return mHttpPort;
    }

    @Override
    public Integer getHttpsPort() {
        return mHttpsPort;
    }

    @Override
    public String toString() {
        return mHostname + " (" + mDomain + "/" + mRealm + ", " + mClearTextConnection + ")";
    }
}
