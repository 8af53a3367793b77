package com.amazon.mas.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * The HttpClient that {@link Web} sends its requests through, shared by all threads.
 */
public final class HttpClientUtil {
    private static HttpClient sHttpClient;

    private HttpClientUtil() {
    }

    public static synchronized HttpClient getHttpClient() {
        if (sHttpClient == null) {
            sHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager());
        }
        return sHttpClient;
    }
}
