// Stand-in for the AWS SDK's com.amazonaws.ClientConfiguration: retry count and timeouts of a
// client. The file-backed S3 stand-in makes no connections, so it only keeps them.
package com.amazonaws;

public class ClientConfiguration {
    private int mMaxErrorRetry;
    private int mSocketTimeout;
    private int mConnectionTimeout;

    public void setMaxErrorRetry(int maxErrorRetry) {
        mMaxErrorRetry = maxErrorRetry;
    }

    public void setSocketTimeout(int socketTimeout) {
        mSocketTimeout = socketTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        mConnectionTimeout = connectionTimeout;
    }
}
