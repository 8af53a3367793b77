// Replacement for the static map-image service that the address card's cover picture comes from
// (BitmapDownloader's map thumbnail on a fixed outside host). Listens on 127.0.0.1 (a free port) as
// the JVM's HTTP proxy: start() sets http.proxyHost/http.proxyPort, which HttpURLConnection honours,
// so plain-HTTP requests to outside hosts come here; the JDK's default http.nonProxyHosts
// (localhost|127.*|[::1], conf/net.properties) keeps the other servers' 127.0.0.1 requests direct.
// Answers GET /mia/1.6/mapview?..&w=..&h=.. on any host with a plain PNG of that width and height;
// a missing or bad size gets 400, any other request 404.
package com.amazon.geo.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

public final class MapImageServer {

    private static final String PATH = "/mia/1.6/mapview";

    private static HttpServer sServer;

    private MapImageServer() {
    }

    /** Starts the server once per process and makes it the JVM's HTTP proxy. */
    public static synchronized void start() {
        if (sServer == null) {
            sServer = RoutingServer.listen("map image", MapImageServer::handle);
        }
        System.setProperty("http.proxyHost", sServer.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(sServer.getAddress().getPort()));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        final Map<String, String> query = RoutingServer.parse(exchange.getRequestURI().getRawQuery());
        int status = 404;
        byte[] body = null;
        if (PATH.equals(exchange.getRequestURI().getPath())) {
            try {
                final BufferedImage image = new BufferedImage(Integer.parseInt(query.get("w")),
                        Integer.parseInt(query.get("h")), BufferedImage.TYPE_INT_RGB);
                final Graphics2D canvas = image.createGraphics();
                canvas.setColor(new Color(0xE8E4D8));
                canvas.fillRect(0, 0, image.getWidth(), image.getHeight());
                canvas.dispose();
                final ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                body = png.toByteArray();
                status = 200;
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            } catch (IllegalArgumentException e) {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            final OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }
}
