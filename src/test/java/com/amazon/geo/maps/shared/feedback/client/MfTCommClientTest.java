/*
 * Runs the feedback client's postFeedback through TCommSrrLiteClient and the request signer
 * against an HttpServer on a free loopback port. Each test chooses the status and body the server
 * answers with. The handler records the request line and the posted body, so a test can check both
 * what was sent and how the answer became a PostFeedbackOutput or an MfRequestFailedException. A
 * fresh server starts before each test and is stopped at once afterward.
 */
package com.amazon.geo.maps.shared.feedback.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.amazon.communication.authentication.DcpRequestSigner;
import com.amazon.geo.maps.network.MapsEndpoint;
import com.amazon.geo.maps.shared.feedback.model.PostFeedbackInput;
import com.amazon.geo.maps.shared.feedback.model.PostFeedbackOutput;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The feedback client over the communication stand-in against a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MfTCommClientTest {
    private HttpServer mServer;
    /**
     * Each test sets the status and body before post, and the handler reads them on the server's
     * own thread, hence volatile.
     */
    private volatile int mStatus;
    private volatile String mBody;
    /**
     * The handler writes these on the server thread, and the test reads them after post returns.
     */
    private volatile String mRequest;
    private volatile String mPayload;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back later from getAddress;
        // backlog 0 leaves the queue length to the system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            mRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            final ByteArrayOutputStream payload = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                // The whole request body is drained before the reply, so the recorded payload is
                // complete by the time the client sees the answer.
                in.transferTo(payload);
            }
            mPayload = payload.toString("UTF-8");
            final byte[] body = mBody.getBytes(StandardCharsets.UTF_8);
            // The length sent is the body's byte count in UTF-8, not its char count; the two
            // differ for non-ASCII text.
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

    private PostFeedbackOutput post() throws Exception {
        // The loopback address and the server's chosen port go into the hostname string.
        final MapsEndpoint endpoint = new MapsEndpoint("127.0.0.1:" + mServer.getAddress().getPort(),
                "test", MapsEndpoint.USAMAZON, 80, 443, true, 5000);
        // A fresh client is built for each call; postFeedback gets null as its second argument.
        final MfTCommClient client = new MfTCommClient(new TCommSrrLiteClient(
                new DefaultHttpClient(), new DcpRequestSigner(RuntimeEnvironment.getApplication()),
                endpoint), new JsonFactory());
        final PostFeedbackInput input = new PostFeedbackInput();
        input.setClientId("MapApp-1.0");
        input.setType("GeneralFeedback");
        input.setPayloadVersion("1");
        input.setPayload("{\"overallTextFeedback\":\"nice\"}");
        return client.postFeedback(input, null);
    }

    @Test
    public void postsThePayloadAndReadsTheWorkflowId() throws Exception {
        mStatus = 201;
        // The extra "queued" object in the answer must not stop the workflow id from being read.
        mBody = "{\"workflowId\": \"wf-1\", \"queued\": {\"at\": 1}}";

        final PostFeedbackOutput output = post();

        assertEquals("wf-1", output.getWorkflowId());
        // The type travels in the query string, and the payload string is the request body, byte
        // for byte.
        assertTrue(mRequest, mRequest.startsWith("POST /feedback?"));
        assertTrue(mRequest, mRequest.contains("type=GeneralFeedback"));
        assertEquals("{\"overallTextFeedback\":\"nice\"}", mPayload);
    }

    @Test
    public void anErrorStatusFailsWithTheServersMessage() throws Exception {
        // With status 500, the exception's message is the answer's body text.
        mStatus = 500;
        mBody = "feedback store down";
        try {
            post();
            fail("status 500 must fail");
        } catch (MfRequestFailedException e) {
            assertEquals("feedback store down", e.getMessage());
        }
    }

    @Test
    public void aStatusWithoutBodyFailsWithTheStatus() throws Exception {
        // A 204 with an empty body instead gives a fixed message naming the status.
        mStatus = 204;
        mBody = "";
        try {
            post();
            fail("status 204 must fail");
        } catch (MfRequestFailedException e) {
            assertEquals("Request failed with status: 204", e.getMessage());
        }
    }
}
