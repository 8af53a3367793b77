// Stand-in for Android's old android.net.http.AndroidHttpClient (gone from the SDK): an Apache
// HttpClient (httpclient 4.x) that sends the given User-Agent and is closed when no longer needed.
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {
    private AndroidHttpClient() {
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        final AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }

    public void close() {
        getConnectionManager().shutdown();
    }
}
