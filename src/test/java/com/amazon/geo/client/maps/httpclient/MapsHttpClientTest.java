/*
 * Starts a JDK HttpServer on a loopback port before each test and stops it after. Its single root
 * context answers every path with 404 and a short body. The test builds a MapsHttpClient with 5000
 * ms timeouts and expects a GET to throw MapsHttpClientException carrying the 404 code.
 */
package com.amazon.geo.client.maps.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.amazon.client.metrics.BasicMetricEvent;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The maps HTTP client against a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapsHttpClientTest {
    private HttpServer mServer;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, read back later through getAddress; a backlog
        // of 0 takes the system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            final byte[] body = "not here".getBytes(StandardCharsets.UTF_8);
            // Passing the exact byte count sends a fixed-length body rather than a chunked one.
            exchange.sendResponseHeaders(404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        // Stops at once without waiting for open exchanges.
        mServer.stop(0);
    }

    @Test
    public void aGetAnsweredWithAnErrorStatusFailsWithTheCode() throws Exception {
        final MapsHttpClient client = new MapsHttpClient(new MapsHttpURLConnectionFactory(5000, 5000, false));
        // The path does not matter, since the root context answers every path.
        final URL url = new URL("http://127.0.0.1:" + mServer.getAddress().getPort() + "/missing");

        final MapsHttpClientException e = assertThrows(MapsHttpClientException.class,
                () -> client.get(url, new BasicMetricEvent("test", "test")));

        // The exception must carry the server's status code, 404 here.
        assertEquals(404, e.getResponseCode());
    }
}
