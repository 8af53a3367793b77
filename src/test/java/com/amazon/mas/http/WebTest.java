/*
 * Sends a POST whose body holds non-ASCII text through Web to a loopback HttpServer. It checks the
 * 204 status and that the server, decoding the bytes as UTF-8, gets back the same string.
 */
package com.amazon.mas.http;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Requests through the web client against a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebTest {
    private HttpServer mServer;
    private volatile String mPayload;

    @Before
    public void startServer() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            final ByteArrayOutputStream payload = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(payload);
            }
            mPayload = payload.toString("UTF-8");
            // The -1 tells HttpServer there is no response body, which fits the 204 the test
            // expects; close ends the exchange.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    @Test
    public void postSendsTheBodyAsUtf8() {
        final Web web = new Web();
        // Request is an inner class, so it is created from the Web instance with web.new; its
        // setters chain.
        final Web.Request request = web.new Request().setMethod(Web.HttpMethod.POST)
                .setUrl("http://127.0.0.1:" + mServer.getAddress().getPort() + "/")
                .setPostBody("{\"city\":\"Zürich – 東京\"}");

        assertEquals(204, web.execute(request).getCode());
        assertEquals("{\"city\":\"Zürich – 東京\"}", mPayload);
    }
}
