// Stand-in for the AWS SDK's com.amazonaws.ClientConfiguration: retry count and timeouts of a
// client. The file-backed S3 stand-in makes no connections, so they have no effect there.
package com.amazonaws;

public class ClientConfiguration {
    public void setMaxErrorRetry(int maxErrorRetry) {
    }

    public void setSocketTimeout(int socketTimeout) {
    }

    public void setConnectionTimeout(int connectionTimeout) {
    }
}
