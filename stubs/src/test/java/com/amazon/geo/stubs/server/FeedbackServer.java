// Replacement for the map feedback service ("DPMapsFeedbackService"). Listens on 127.0.0.1 (a free
// port) and takes POST /feedback?client-id=..&type=..[&subType=..][&customerId=..][&marketplaceId=..]
// &payloadVersion=1 with a MapsFeedbackData JSON object as body. A readable request with a known
// type/subType pair is kept and answered 201 {"workflowId": ".."}; anything else gets 400 (404 for
// another path, 405 for another method). start() points the running app's feedback endpoint
// settings (use_testcap, use_cap_http, cap_test_endpoint, read through MapsResources) here.
package com.amazon.geo.stubs.server;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.CachingMapsResources;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.model.FeedbackTypes;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FeedbackServer {

    /** One feedback the server accepted. */
    public static final class Received {
        public final Map<String, String> parameters;
        public final JsonNode payload;
        public final String workflowId;

        Received(Map<String, String> parameters, JsonNode payload, String workflowId) {
            this.parameters = parameters;
            this.payload = payload;
            this.workflowId = workflowId;
        }
    }

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final List<Received> sReceived = Collections.synchronizedList(new ArrayList<Received>());
    private static HttpServer sServer;

    private FeedbackServer() {
    }

    /**
     * Starts the server once per process and points the current application's feedback endpoint
     * at it; each call repeats the latter, since each test has a new application.
     */
    public static synchronized void start() {
        if (sServer == null) {
            sServer = RoutingServer.listen("feedback", new FeedbackHandler());
        }
        final MapsResources resources = Required.from(RuntimeEnvironment.getApplication(), MapsResources.class);
        if (resources instanceof CachingMapsResources) {
            final CachingMapsResources settings = (CachingMapsResources) resources;
            settings.setBoolean(R.string.use_testcap, true);
            settings.setBoolean(R.string.use_cap_http, true);
            settings.setString(R.string.cap_test_endpoint, getHost());
        }
    }

    /** host:port the server listens on. */
    public static synchronized String getHost() {
        return sServer.getAddress().getAddress().getHostAddress() + ":" + sServer.getAddress().getPort();
    }

    /** The feedback accepted so far, oldest first. */
    public static List<Received> received() {
        synchronized (sReceived) {
            return new ArrayList<Received>(sReceived);
        }
    }

    public static void clear() {
        sReceived.clear();
    }

    private static final class FeedbackHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                if (!"/feedback".equals(exchange.getRequestURI().getPath())) {
                    answer(exchange, 404, "{\"message\":\"Unknown resource\"}");
                } else if (!"POST".equals(exchange.getRequestMethod())) {
                    answer(exchange, 405, "{\"message\":\"Only POST is supported\"}");
                } else {
                    final Map<String, String> parameters = RoutingServer.parse(exchange.getRequestURI().getRawQuery());
                    final String problem = check(parameters);
                    final JsonNode payload = readPayload(exchange.getRequestBody());
                    if (problem != null) {
                        answer(exchange, 400, "{\"message\":\"" + problem + "\"}");
                    } else if (payload == null || !payload.isObject()) {
                        answer(exchange, 400, "{\"message\":\"Payload is not a JSON object\"}");
                    } else {
                        final String workflowId = UUID.randomUUID().toString();
                        sReceived.add(new Received(parameters, payload, workflowId));
                        answer(exchange, 201, "{\"workflowId\":\"" + workflowId + "\"}");
                    }
                }
            } finally {
                exchange.close();
            }
        }
    }

    private static String check(Map<String, String> parameters) {
        if (parameters.get("client-id") == null) {
            return "Missing client-id";
        }
        if (!FeedbackTypes.isValid(parameters.get("type"), parameters.get("subType"))) {
            return "Unknown type/subType";
        }
        if (!"1".equals(parameters.get("payloadVersion"))) {
            return "Unsupported payloadVersion";
        }
        return null;
    }

    private static JsonNode readPayload(InputStream body) {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = body.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return MAPPER.readTree(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        final OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
