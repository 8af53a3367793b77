// Replacement for the routing service the app calls ("calculateroute", JSON). Listens on 127.0.0.1
// (a free port) and answers GET requests carrying the query the app's NokiaRouteRequestBuilder
// writes. The route is plain but computed from the request: legs straight between the waypoints
// (an alternative bends through a point beside the straight line), shape points along them, a
// maneuver at each waypoint, lengths by great-circle distance, travel times from a speed for the
// mode, notes where a leg passes through a zone of the server's small table of road features, a
// ferry maneuver where a leg enters a ferry crossing of its table, and
// for public transport a walk to a stop, one line with timed stops and a walk on, timed
// from the requested departure or arrival. Wrong app_id/app_code gives 403; waypoints it cannot
// route (start equals end, or a waypoint on water in its table) or an unknown mode give the error
// object with 400. start() points the
// running app's nokia_routing_endpoint setting (read through MapsResources) here.
package com.amazon.geo.stubs.server;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.CachingMapsResources;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class RoutingServer {

    public static final String PATH = "/routing/7.2/calculateroute.json";

    private static final double EARTH_RADIUS_METERS = 6371000.0;
    private static final double CAR_METERS_PER_SECOND = 13.9;
    private static final double WALK_METERS_PER_SECOND = 1.4;
    private static final double BUS_METERS_PER_SECOND = 8.3;
    private static final int BUS_WAIT_SECONDS = 120;
    /** Each alternative transit route takes a bus this much later (or earlier, for an arrival). */
    private static final int BUS_INTERVAL_SECONDS = 600;
    private static final int POINTS_PER_SEGMENT = 8;

    /** Water the server cannot route to or from: name, south, west, north, east. */
    private static final Object[][] WATER = {
        { "Lake Washington", 47.560, -122.275, 47.700, -122.225 },
    };

    /** The road features the server knows: code, text, south, west, north, east. */
    private static final Object[][] ZONES = {
        { "tollRoad", "Toll road: SR 520 bridge", 47.635, -122.300, 47.650, -122.240 },
    };

    /** The ferry crossings the server knows (Elliott Bay): south, west, north, east. */
    private static final double[][] FERRIES = {
        { 47.580, -122.450, 47.610, -122.360 },
    };

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final List<Map<String, String>> sRequests =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static HttpServer sServer;
    private static volatile String sAppId;
    private static volatile String sAppCode;

    private RoutingServer() {
    }

    /**
     * Starts the server once per process and points the current application's routing endpoint
     * at it; each call repeats the latter, since each test has a new application.
     */
    public static synchronized void start() {
        if (sServer == null) {
            sServer = listen("routing", new RouteHandler());
        }
        final MapsResources resources = Required.from(RuntimeEnvironment.getApplication(), MapsResources.class);
        sAppId = resources.getString(R.string.routing_security_app_id);
        sAppCode = resources.getString(R.string.routing_security_app_code);
        if (resources instanceof CachingMapsResources) {
            ((CachingMapsResources) resources).setString(R.string.nokia_routing_endpoint, getEndpoint());
        }
    }

    public static synchronized String getEndpoint() {
        return "http://" + sServer.getAddress().getAddress().getHostAddress() + ":"
                + sServer.getAddress().getPort() + PATH;
    }

    /** Query parameters of the requests received so far, oldest first. */
    public static List<Map<String, String>> requests() {
        synchronized (sRequests) {
            return new ArrayList<Map<String, String>>(sRequests);
        }
    }

    public static void clear() {
        sRequests.clear();
    }

    private static final class RouteHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                if (!PATH.equals(exchange.getRequestURI().getPath())) {
                    answer(exchange, 404, error("ApplicationError", "NotFound", "Unknown resource"));
                } else if (!"GET".equals(exchange.getRequestMethod())) {
                    answer(exchange, 405, error("ApplicationError", "MethodNotAllowed", "Only GET is supported"));
                } else {
                    final Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
                    sRequests.add(query);
                    if (!query.containsKey("app_id") || !query.get("app_id").equals(sAppId)
                            || !query.containsKey("app_code") || !query.get("app_code").equals(sAppCode)) {
                        answer(exchange, 403, error("PermissionError", "InvalidCredentials",
                                "This is not a valid app_id and app_code pair."));
                    } else {
                        answer(exchange, 200, route(query));
                    }
                }
            } catch (RouteError e) {
                answer(exchange, 400, error("ApplicationError", e.subtype, e.getMessage()));
            } finally {
                exchange.close();
            }
        }
    }

    private static final class RouteError extends Exception {
        final String subtype;

        RouteError(String subtype, String details) {
            super(details);
            this.subtype = subtype;
        }
    }

    /** A point of the request: latitude, longitude and the street name it may carry. */
    private static final class Waypoint {
        final double lat;
        final double lng;
        final String street;

        Waypoint(double lat, double lng, String street) {
            this.lat = lat;
            this.lng = lng;
            this.street = street;
        }
    }

    private static Map<String, Object> route(Map<String, String> query) throws RouteError {
        final Waypoint start = waypoint(query.get("waypoint0"));
        // Only waypoint0 and waypoint1 are read. Any further waypoints (waypoint2 and on) are
        // ignored, unlike the real routing service, which routes through every waypoint in order,
        // so this stub always answers with a route from the first waypoint to the second.
        final Waypoint end = waypoint(query.get("waypoint1"));
        if (distance(start.lat, start.lng, end.lat, end.lng) < 1.0) {
            throw new RouteError("NoRouteFound", "Start and destination are the same.");
        }
        for (Waypoint waypoint : Arrays.asList(start, end)) {
            for (Object[] water : WATER) {
                if (waypoint.lat >= (Double) water[1] && waypoint.lng >= (Double) water[2]
                        && waypoint.lat <= (Double) water[3] && waypoint.lng <= (Double) water[4]) {
                    throw new RouteError("NoRouteFound", "A waypoint lies on " + water[0] + ".");
                }
            }
        }
        final String[] mode = query.containsKey("mode") ? query.get("mode").split(";") : new String[0];
        final String transportMode = mode.length > 1 ? mode[1] : "";
        final int alternatives = query.containsKey("alternatives") ? Integer.parseInt(query.get("alternatives")) : 0;

        final List<Object> routes = new ArrayList<Object>();
        final Map<String, Object> response = new LinkedHashMap<String, Object>();
        if (transportMode.equals("car") || transportMode.equals("pedestrian")) {
            final double speed = transportMode.equals("car") ? CAR_METERS_PER_SECOND : WALK_METERS_PER_SECOND;
            for (int k = 0; k <= alternatives; k++) {
                routes.add(plainRoute(start, end, k, speed, transportMode));
            }
        } else if (transportMode.equals("publicTransport") || transportMode.equals("publicTransportTimeTable")) {
            final double walkSpeed = query.containsKey("walkSpeed") ? Double.parseDouble(query.get("walkSpeed"))
                    : WALK_METERS_PER_SECOND;
            for (int k = 0; k <= alternatives; k++) {
                routes.add(transitRoute(start, end, k, walkSpeed, transportMode, query));
            }
            final Map<String, Object> supplier = new LinkedHashMap<String, Object>();
            supplier.put("title", "Maps Transit");
            final Map<String, Object> attribution = new LinkedHashMap<String, Object>();
            attribution.put("attribution", "Transit data: Maps Transit");
            attribution.put("supplier", Arrays.<Object>asList(supplier));
            response.put("sourceAttribution", attribution);
        } else {
            throw new RouteError("InvalidInputData", "Unsupported transport mode: " + transportMode);
        }
        response.put("route", routes);
        response.put("language", query.get("language"));
        final Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("response", response);
        return body;
    }

    /** A car or walking route: route 0 runs straight, alternative k bends through a side point. */
    private static Map<String, Object> plainRoute(Waypoint start, Waypoint end, int k, double speed,
            String transportMode) {
        final List<double[]> path = new ArrayList<double[]>();
        path.add(new double[] { start.lat, start.lng });
        if (k > 0) {
            final double side = (k % 2 == 1 ? 1 : -1) * 0.15 * ((k + 1) / 2);
            final double midLat = (start.lat + end.lat) / 2;
            final double midLng = (start.lng + end.lng) / 2;
            path.add(new double[] { midLat - side * (end.lng - start.lng), midLng + side * (end.lat - start.lat) });
        }
        path.add(new double[] { end.lat, end.lng });

        final List<double[]> shape = new ArrayList<double[]>();
        final List<Object> maneuvers = new ArrayList<Object>();
        double total = 0;
        for (int i = 0; i + 1 < path.size(); i++) {
            final double[] a = path.get(i);
            final double[] b = path.get(i + 1);
            final double length = distance(a[0], a[1], b[0], b[1]);
            final int first = shape.isEmpty() ? 0 : shape.size() - 1;
            addSegment(shape, a, b);
            final int last = shape.size() - 1;
            final int ferry = ferryPoint(shape, first, last);
            final double land = length * (ferry - first) / (last - first);
            final String action = i == 0 ? "depart" : (k % 2 == 1 ? "rightTurn" : "leftTurn");
            final String verb = i == 0 ? "Head toward " + name(end) : (k % 2 == 1 ? "Turn right" : "Turn left");
            final Map<String, Object> maneuver = maneuver(maneuvers.size() + 1, action, verb + ". " + goFor(land),
                    a, land, Math.round(land / speed), first, ferry, shape);
            final List<Object> notes = notes(shape, first, last);
            if (!notes.isEmpty()) {
                maneuver.put("note", notes);
            }
            maneuvers.add(maneuver);
            if (ferry < last) {
                maneuvers.add(maneuver(maneuvers.size() + 1, "ferry", "Take the ferry. " + goFor(length - land),
                        shape.get(ferry), length - land, Math.round((length - land) / speed), ferry, last, shape));
            }
            total += length;
        }
        final int last = shape.size() - 1;
        maneuvers.add(maneuver(maneuvers.size() + 1, "arrive", "Arrive at " + name(end) + ".", path.get(path.size() - 1),
                0, 0, last, last, shape));
        final long time = Math.round(total / speed);
        return routeObject(shape, maneuvers, total, time, transportMode, null, null);
    }

    /**
     * A transit route: walk to a stop a tenth of the way along, ride one line with timed stops to a
     * stop nine tenths of the way along, walk on. Alternative k takes the k-th next (or, for an
     * arrival, earlier) bus.
     */
    private static Map<String, Object> transitRoute(Waypoint start, Waypoint end, int k, double walkSpeed,
            String transportMode, Map<String, String> query) throws RouteError {
        final double[] a = { start.lat, start.lng };
        final double[] b = { end.lat, end.lng };
        final double[] s1 = along(a, b, 0.1);
        final double[] s2 = along(a, b, 0.9);
        final double walk1 = distance(a[0], a[1], s1[0], s1[1]);
        final double ride = distance(s1[0], s1[1], s2[0], s2[1]);
        final double walk2 = distance(s2[0], s2[1], b[0], b[1]);
        final long walk1Time = Math.round(walk1 / walkSpeed);
        final long rideTime = Math.round(ride / BUS_METERS_PER_SECOND);
        final long walk2Time = Math.round(walk2 / walkSpeed);
        final long total = walk1Time + BUS_WAIT_SECONDS + rideTime + walk2Time;

        final long departure;
        if (query.containsKey("arrival")) {
            departure = time(query.get("arrival")) - (total + (long) k * BUS_INTERVAL_SECONDS) * 1000;
        } else if (query.containsKey("departure")) {
            departure = time(query.get("departure")) + (long) k * BUS_INTERVAL_SECONDS * 1000;
        } else {
            throw new RouteError("InvalidInputData", "A departure or arrival time is required.");
        }

        final List<double[]> shape = new ArrayList<double[]>();
        addSegment(shape, a, s1);
        final int stop1 = shape.size() - 1;
        addSegment(shape, s1, s2);
        final int stop2 = shape.size() - 1;
        addSegment(shape, s2, b);
        final int last = shape.size() - 1;

        final String lineId = "L" + (k + 1);
        final String stop1Name = "Stop " + (char) ('A' + k) + "1";
        final String stop2Name = "Stop " + (char) ('A' + k) + "4";
        final long rideStart = departure + (walk1Time + BUS_WAIT_SECONDS) * 1000;
        final long rideEnd = rideStart + rideTime * 1000;

        final List<Object> maneuvers = new ArrayList<Object>();
        final Map<String, Object> depart = maneuver(1, "depart", "Walk to " + stop1Name + ". " + goFor(walk1), a,
                walk1, walk1Time, 0, stop1, shape);
        depart.put("time", format(departure));
        maneuvers.add(depart);
        final Map<String, Object> enter = maneuver(2, "enter", "Take the bus Line " + (k + 1) + " toward "
                + name(end) + ".", s1, ride, BUS_WAIT_SECONDS + rideTime, stop1, stop2, shape);
        enter.put("line", lineId);
        enter.put("waitTime", BUS_WAIT_SECONDS);
        enter.put("stopName", stop1Name);
        enter.put("time", format(rideStart - BUS_WAIT_SECONDS * 1000));
        maneuvers.add(enter);
        final Map<String, Object> leave = maneuver(3, "leave", "Get off at " + stop2Name + ".", s2, 0, 0, stop2,
                stop2 + 1, shape);
        leave.put("line", lineId);
        leave.put("stopName", stop2Name);
        leave.put("time", format(rideEnd));
        maneuvers.add(leave);
        final Map<String, Object> walk = maneuver(4, "continueOnFoot", "Walk to " + name(end) + ". "
                + goFor(walk2), s2, walk2, walk2Time, stop2, last, shape);
        walk.put("time", format(rideEnd));
        maneuvers.add(walk);
        final Map<String, Object> arrive = maneuver(5, "arrive", "Arrive at " + name(end) + ".", b, 0, 0, last,
                last, shape);
        arrive.put("time", format(rideEnd + walk2Time * 1000));
        maneuvers.add(arrive);

        final List<Object> stops = new ArrayList<Object>();
        long previous = 0;
        for (int i = 0; i < 4; i++) {
            final double fraction = i / 3.0;
            final Map<String, Object> stop = new LinkedHashMap<String, Object>();
            stop.put("id", lineId + "-" + (i + 1));
            stop.put("position", coordinate(along(s1, s2, fraction)));
            stop.put("stopName", "Stop " + (char) ('A' + k) + (i + 1));
            final long at = Math.round(rideTime * fraction);
            stop.put("travelTime", at - previous);
            previous = at;
            stops.add(stop);
        }
        final Map<String, Object> line = new LinkedHashMap<String, Object>();
        line.put("id", lineId);
        line.put("lineName", "Line " + (k + 1));
        line.put("destination", name(end));
        line.put("type", "busPublic");
        line.put("companyName", "Maps Transit");
        line.put("lineForeground", "#0D47A1");
        line.put("stop", stops);

        final List<Object> groups = Arrays.<Object>asList(
                group("M1", "M1", "Walk to " + stop1Name, "Arrive at " + stop1Name),
                group("M2", "M3", "Line " + (k + 1) + " toward " + name(end), "Arrive at " + stop2Name),
                group("M4", "M5", "Walk to " + name(end), "Arrive at " + name(end)));
        final String resultMode = transportMode.equals("publicTransportTimeTable") ? transportMode : "publicTransport";
        return routeObject(shape, maneuvers, walk1 + ride + walk2, total, resultMode, Arrays.<Object>asList(line),
                groups);
    }

    private static Map<String, Object> routeObject(List<double[]> shape, List<Object> maneuvers, double length,
            long travelTime, String transportMode, List<Object> lines, List<Object> groups) {
        final Map<String, Object> leg = new LinkedHashMap<String, Object>();
        leg.put("start", Collections.singletonMap("linkId", "+1"));
        leg.put("end", Collections.singletonMap("linkId", "+2"));
        leg.put("length", Math.round(length));
        leg.put("travelTime", travelTime);
        leg.put("boundingBox", boundingBox(shape, 0, shape.size() - 1));
        final List<String> points = new ArrayList<String>();
        for (double[] p : shape) {
            points.add(String.format(Locale.US, "%.6f,%.6f", p[0], p[1]));
        }
        leg.put("shape", points);
        leg.put("firstPoint", 0);
        leg.put("lastPoint", shape.size() - 1);
        leg.put("maneuver", maneuvers);

        final Map<String, Object> summary = new LinkedHashMap<String, Object>();
        summary.put("distance", Math.round(length));
        summary.put("baseTime", travelTime);
        summary.put("travelTime", travelTime);

        final Map<String, Object> route = new LinkedHashMap<String, Object>();
        route.put("leg", Arrays.<Object>asList(leg));
        route.put("summary", summary);
        route.put("mode", Collections.singletonMap("transportModes", Arrays.asList(transportMode)));
        if (lines != null) {
            route.put("publicTransportLine", lines);
            route.put("maneuverGroup", groups);
        }
        return route;
    }

    private static Map<String, Object> maneuver(int id, String action, String instruction, double[] position,
            double length, long travelTime, int firstPoint, int lastPoint, List<double[]> shape) {
        final Map<String, Object> maneuver = new LinkedHashMap<String, Object>();
        maneuver.put("id", "M" + id);
        maneuver.put("action", action);
        maneuver.put("instruction", instruction);
        maneuver.put("position", coordinate(position));
        maneuver.put("travelTime", travelTime);
        maneuver.put("length", Math.round(length));
        maneuver.put("firstPoint", firstPoint);
        maneuver.put("lastPoint", lastPoint);
        maneuver.put("boundingBox", boundingBox(shape, firstPoint, Math.min(lastPoint, shape.size() - 1)));
        return maneuver;
    }

    /** The first shape point after first and before last on a ferry crossing; last when none is. */
    private static int ferryPoint(List<double[]> shape, int first, int last) {
        for (int i = first + 1; i < last; i++) {
            final double[] p = shape.get(i);
            for (double[] ferry : FERRIES) {
                if (inside(p, ferry[0], ferry[1], ferry[2], ferry[3])) {
                    return i;
                }
            }
        }
        return last;
    }

    /** Whether the point (latitude, longitude) lies in the box. */
    private static boolean inside(double[] p, double south, double west, double north, double east) {
        return p[0] >= south && p[1] >= west && p[0] <= north && p[1] <= east;
    }

    /** A note for each zone that a shape point between first and last lies in. */
    private static List<Object> notes(List<double[]> shape, int first, int last) {
        final List<Object> notes = new ArrayList<Object>();
        for (Object[] zone : ZONES) {
            for (int i = first; i <= last; i++) {
                final double[] p = shape.get(i);
                if (inside(p, (Double) zone[2], (Double) zone[3], (Double) zone[4], (Double) zone[5])) {
                    final Map<String, Object> note = new LinkedHashMap<String, Object>();
                    note.put("type", "info");
                    note.put("code", zone[0]);
                    note.put("text", zone[1]);
                    notes.add(note);
                    break;
                }
            }
        }
        return notes;
    }

    private static Map<String, Object> group(String first, String last, String summary, String arrival) {
        final Map<String, Object> group = new LinkedHashMap<String, Object>();
        group.put("firstManeuver", first);
        group.put("lastManeuver", last);
        group.put("summaryDescription", summary);
        group.put("arrivalDescription", arrival);
        return group;
    }

    private static String goFor(double meters) {
        return String.format(Locale.US, "<span class=\"distance-description\">Go for %.1f km.</span>",
                meters / 1000);
    }

    private static String name(Waypoint waypoint) {
        return waypoint.street != null ? waypoint.street : "your destination";
    }

    /** Reads "geo!lat,lng" or "street!!lat,lng;street" (with \\, \; and \! escaped in the street). */
    private static Waypoint waypoint(String value) throws RouteError {
        if (value == null) {
            throw new RouteError("InvalidInputData", "Two waypoints are required.");
        }
        final String body;
        if (value.startsWith("geo!")) {
            body = value.substring(4);
        } else if (value.startsWith("street!!")) {
            body = value.substring(8);
        } else {
            throw new RouteError("InvalidInputData", "Unknown waypoint format: " + value);
        }
        final int semicolon = body.indexOf(';');
        final String[] coordinates = (semicolon < 0 ? body : body.substring(0, semicolon)).split(",");
        String street = null;
        if (semicolon >= 0) {
            street = body.substring(semicolon + 1).replace("\\!", "!").replace("\\;", ";").replace("\\\\", "\\");
        }
        try {
            return new Waypoint(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1]), street);
        } catch (RuntimeException e) {
            throw new RouteError("InvalidInputData", "Bad waypoint: " + value);
        }
    }

    private static void addSegment(List<double[]> shape, double[] a, double[] b) {
        for (int i = shape.isEmpty() ? 0 : 1; i <= POINTS_PER_SEGMENT; i++) {
            shape.add(along(a, b, i / (double) POINTS_PER_SEGMENT));
        }
    }

    private static double[] along(double[] a, double[] b, double fraction) {
        return new double[] { a[0] + (b[0] - a[0]) * fraction, a[1] + (b[1] - a[1]) * fraction };
    }

    private static Map<String, Object> coordinate(double[] point) {
        final Map<String, Object> coordinate = new LinkedHashMap<String, Object>();
        coordinate.put("latitude", point[0]);
        coordinate.put("longitude", point[1]);
        return coordinate;
    }

    private static Map<String, Object> boundingBox(List<double[]> shape, int first, int last) {
        double north = -90, south = 90, west = 180, east = -180;
        for (int i = first; i <= last; i++) {
            final double[] p = shape.get(i);
            north = Math.max(north, p[0]);
            south = Math.min(south, p[0]);
            west = Math.min(west, p[1]);
            east = Math.max(east, p[1]);
        }
        final Map<String, Object> box = new LinkedHashMap<String, Object>();
        box.put("topLeft", coordinate(new double[] { north, west }));
        box.put("bottomRight", coordinate(new double[] { south, east }));
        return box;
    }

    /** Great-circle (haversine) distance in meters. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLng = Math.toRadians(lng2 - lng1);
        final double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(h));
    }

    private static SimpleDateFormat dateFormat() {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static long time(String value) throws RouteError {
        try {
            return dateFormat().parse(value).getTime();
        } catch (ParseException e) {
            throw new RouteError("InvalidInputData", "Bad time: " + value);
        }
    }

    private static String format(long time) {
        return dateFormat().format(new Date(time));
    }

    private static Map<String, Object> error(String type, String subtype, String details) {
        final Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("type", type);
        error.put("subtype", subtype);
        error.put("details", details);
        return error;
    }

    /**
     * Starts an HTTP server on a free port of 127.0.0.1 that gives every request to the handler;
     * the other replacement servers start theirs with it too.
     */
    static HttpServer listen(String name, HttpHandler handler) {
        try {
            final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", handler);
            server.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Unable to start the " + name + " server", e);
        }
    }

    /**
     * The query string's parameters, names and values URL-decoded; the search and feedback
     * servers read theirs with it too.
     */
    static Map<String, String> parse(String rawQuery) {
        final Map<String, String> parameters = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                final int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return parameters;
    }

    private static void answer(HttpExchange exchange, int status, Map<String, Object> body) throws IOException {
        final byte[] bytes = MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        final OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
