// Replacement for the map-version delivery service the app asks over HTTPS which tilesets to use
// and whether its version must update. Listens on 127.0.0.1 (a free port) with the self-signed
// certificate in versions/server.p12 and serves the files of the versions/ data folder beside
// this class:
//   GET /manifest/<stage>  -> versions/manifest-<stage>.json (the stages here: prod, update, eol)
//   GET /stage/<serial>    -> versions/stage-<serial> (the device's stage name); none: 404
// Anything else is 404. start() makes this JVM's HTTPS clients trust the certificate and points
// the running app's versioning settings (read through MapsResources) here.
package com.amazon.geo.stubs.server;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.CachingMapsResources;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class VersionServer {

    private static final String DATA = "versions/";
    private static final char[] PASSWORD = "versions".toCharArray();

    private static HttpsServer sServer;

    private VersionServer() {
    }

    /**
     * Starts the server once per process and points the current application's versioning URLs at
     * it; each call repeats the latter, since each test has a new application.
     */
    public static synchronized void start() {
        if (sServer == null) {
            try {
                final KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = VersionServer.class.getResourceAsStream(DATA + "server.p12")) {
                    keyStore.load(in, PASSWORD);
                }
                final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(keyStore, PASSWORD);
                final TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(keyStore);
                final SSLContext context = SSLContext.getInstance("TLS");
                context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

                sServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                sServer.setHttpsConfigurator(new HttpsConfigurator(context));
                sServer.createContext("/", new FileHandler());
                sServer.start();
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            } catch (Exception e) {
                throw new IllegalStateException("Unable to start the version server", e);
            }
        }
        final MapsResources resources = Required.from(RuntimeEnvironment.getApplication(), MapsResources.class);
        if (resources instanceof CachingMapsResources) {
            final CachingMapsResources settings = (CachingMapsResources) resources;
            settings.setString(R.string.versioning_delivery_manifest_url_prefix, getBaseUrl() + "/manifest/");
            settings.setString(R.string.versioning_stage_info_url_prefix, getBaseUrl() + "/stage/");
        }
    }

    /** @return https://127.0.0.1:port of the running server */
    public static synchronized String getBaseUrl() {
        return "https://127.0.0.1:" + sServer.getAddress().getPort();
    }

    private static final class FileHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                final String[] path = exchange.getRequestURI().getPath().split("/");
                String file = null;
                if ("GET".equals(exchange.getRequestMethod()) && path.length == 3 && path[2].matches("[\\w.-]+")) {
                    if ("manifest".equals(path[1])) {
                        file = "manifest-" + path[2] + ".json";
                    } else if ("stage".equals(path[1])) {
                        file = "stage-" + path[2];
                    }
                }
                final InputStream in = file == null ? null : VersionServer.class.getResourceAsStream(DATA + file);
                if (in == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                final ByteArrayOutputStream body = new ByteArrayOutputStream();
                try {
                    final byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1;) {
                        body.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                exchange.getResponseHeaders().set("Content-Type",
                        file.endsWith(".json") ? "application/json" : "text/plain");
                exchange.sendResponseHeaders(200, body.size());
                try (OutputStream out = exchange.getResponseBody()) {
                    body.writeTo(out);
                }
            } finally {
                exchange.close();
            }
        }
    }
}
