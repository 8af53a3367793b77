/*
 * Runs MlsTCommClientV3.suggest through TCommSrrLiteClient against an HttpServer on a free
 * loopback port, with each test setting the status and body. It checks the GET request line and
 * its query, how a 200 answer is parsed into suggestions, which exception class each error status
 * maps to, and that a stopped server fails the request. The server starts fresh before each test
 * and stops at once afterward.
 */
package com.amazon.geo.maps.shared.search.client.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.amazon.communication.authentication.DcpRequestSigner;
import com.amazon.geo.maps.network.MapsEndpoint;
import com.amazon.geo.maps.shared.search.model.v3.DependencyError;
import com.amazon.geo.maps.shared.search.model.v3.InternalServiceError;
import com.amazon.geo.maps.shared.search.model.v3.InvalidArgumentError;
import com.amazon.geo.maps.shared.search.model.v3.SuggestInput;
import com.amazon.geo.maps.shared.search.model.v3.SuggestOutput;
import com.amazon.geo.maps.shared.tcomm.TCommSrrLiteClient;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.JsonFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The MLS client over the communication stand-in against a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MlsTCommClientV3Test {
    private HttpServer mServer;
    /**
     * Tests set these and the handler reads them on the server's thread; mRequest goes the other
     * way. All are volatile for that reason.
     */
    private volatile int mStatus;
    private volatile String mBody;
    private volatile String mRequest;

    @Before
    public void startServer() throws Exception {
        // Port 0 has the system pick a free port, which client() reads back through getAddress.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            mRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            final byte[] body = mBody.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(mStatus, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    /**
     * Each call builds a new client aimed at the current server's port.
     */
    private MlsTCommClientV3 client() {
        final MapsEndpoint endpoint = new MapsEndpoint("127.0.0.1:" + mServer.getAddress().getPort(),
                "test", MapsEndpoint.USAMAZON, 80, 443, true, 5000);
        return new MlsTCommClientV3(new TCommSrrLiteClient(new DefaultHttpClient(),
                new DcpRequestSigner(RuntimeEnvironment.getApplication()), endpoint),
                new JsonFactory());
    }

    private static SuggestInput input() {
        final SuggestInput input = new SuggestInput();
        // The space in the query is expected to travel form-encoded as a plus.
        input.setQuery("space n");
        input.setSize("5");
        return input;
    }

    @Test
    public void suggestSendsTheQueryAndReadsTheSuggestions() throws Exception {
        mStatus = 200;
        // The answer holds one suggestion with its name, type and category path, plus an empty
        // weblabs list.
        mBody = "{\"suggestions\": [{\"name\": \"Space Needle\", \"address\": \"400 Broad St\","
                + " \"suggestionType\": \"poi\", \"categoryPath\": [\"Landmarks\"], \"rank\": 1}],"
                + " \"weblabs\": []}";

        final SuggestOutput output = client().suggest(input(), null);

        assertTrue(mRequest, mRequest.startsWith("GET /services/mls/v3/suggest?"));
        assertTrue(mRequest, mRequest.contains("q=space+n"));
        assertEquals(1, output.getSuggestions().size());
        assertEquals("Space Needle", output.getSuggestions().get(0).getName());
        assertEquals("poi", output.getSuggestions().get(0).getSuggestionType());
        assertEquals("Landmarks", output.getSuggestions().get(0).getCategoryPath().get(0));
    }

    @Test
    public void errorStatusesMapToTheServiceErrors() {
        // 400, 500 and 502 each map to their own service error, while another status, here 404,
        // falls back to MlsRequestFailedException.
        assertFailure(400, InvalidArgumentError.class);
        assertFailure(500, InternalServiceError.class);
        assertFailure(502, DependencyError.class);
        assertFailure(404, MlsRequestFailedException.class);
    }

    /**
     * The exception's class must equal the expected one exactly, not a subclass, and its message
     * must be the body sent with the status.
     */
    private void assertFailure(int status, Class<? extends Exception> expected) {
        mStatus = status;
        mBody = "error " + status;
        try {
            client().suggest(input(), null);
            fail("status " + status + " must fail");
        } catch (Exception e) {
            assertEquals(expected, e.getClass());
            assertEquals("error " + status, e.getMessage());
        }
    }

    @Test(expected = MlsRequestFailedException.class)
    public void anUnreachableServerFailsTheRequest() throws Exception {
        // The client is built while the server still runs, so its endpoint holds a real port.
        // Stopping the server then leaves nothing listening there, and the failed connection must
        // come out as MlsRequestFailedException.
        final MlsTCommClientV3 client = client();
        mServer.stop(0);
        client.suggest(input(), null);
    }
}
