package com.amazon.geo.client.maps.httpclient;

import android.net.http.AndroidHttpClient;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Factory class to create instances of {@link HttpClient}.
 */
public class MapsHttpClientFactory {

    /**
     * Returns a generic HttpClient
     *
     * @param userAgent
     *            to be passed to the http headers
     * @return a generic HttpClient that doesn't use ssl.
     */
    public static HttpClient getHttpClient(final String userAgent) {
        // An AndroidHttpClient should be closed by the caller once it is no longer needed.
        final AndroidHttpClient httpClient = AndroidHttpClient.newInstance(userAgent);
        return httpClient;
    }

    /**
     * Gets a secure http client created with ssl.
     *
     * @param userAgent
     *            to be passed to the http headers
     * @return a http client with ssl.
     */
    public static HttpClient getSecureHttpClient(final String userAgent)
            throws NoSuchAlgorithmException, CertificateException, IOException,
            KeyManagementException, UnrecoverableKeyException {
        final SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        // This hostname verifier applies to every HTTPS connection made through this socket
        // factory.
        socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        HttpParams params = new BasicHttpParams();
        // These params are shared by the connection manager and the client, so both see the same
        // protocol version, charset and user agent.
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUserAgent(params, userAgent);

        // Both plain and TLS schemes are registered, so the returned client accepts http as well
        // as https URLs, on ports 80 and 443 when the URL gives none.
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme(Protocol.HTTP.getScheme(), PlainSocketFactory
                .getSocketFactory(), Protocol.HTTP.getPort()));
        registry.register(new Scheme(Protocol.HTTPS.getScheme(), socketFactory, Protocol.HTTPS
                .getPort()));

        // A thread-safe connection manager lets one client serve concurrent requests from several
        // threads.
        final ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params,
                registry);
        return new DefaultHttpClient(manager, params);
    }

    /**
     * The different types of protocols that will be supported.
     */
    enum Protocol {
        /**
         * Http protocol to be used.
         */
        HTTP(80, "http"),

        /**
         * Https protocol to be used.
         */
        HTTPS(443, "https");

        /**
         * The default port for the scheme, used when a URL names none.
         */
        private final int mPort;

        private final String mScheme;

        private Protocol(final int port, final String scheme) {
            this.mPort = port;
            this.mScheme = scheme;
        }

        /**
         * Gets the protocol's port.
         *
         * @return port number
         */
        public final int getPort() {
            return mPort;
        }

        /**
         * Gets the protocol's scheme.
         *
         * @return scheme
         */
        public final String getScheme() {
            return mScheme;
        }
    }

}
