// Stand-in for the device communication library's CommunicationFactory: the system's shared request
// manager. This device has no identity-resolution service, so it knows no endpoint for any
// service identity and each request through it fails with RequestFailedException.
package amazon.communication;

import amazon.communication.srr.HttpClientSrrManager;
import amazon.communication.srr.SrrManager;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

public final class CommunicationFactory {
    private static SrrManager sSrrManager;

    private CommunicationFactory() {
    }

    public static synchronized SrrManager getSrrManager(Context context) {
        if (sSrrManager == null) {
            sSrrManager = new HttpClientSrrManager(
                    new DefaultHttpClient(new ThreadSafeClientConnManager()), null);
        }
        return sSrrManager;
    }
}
