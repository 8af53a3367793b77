// Replacement for the maps search server (MLS v3), which cannot be had.
package com.amazon.geo.stubs.server;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.CachingMapsResources;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Replacement for the maps search server (MLS v3), which cannot be had. Serves GET
 * /services/mls/v3/search, suggest, lookup and lookupbyid on 127.0.0.1 from the places in
 * search-places.json beside it, in the JSON the app's MLS client parses, plus the places' photos
 * (plain colour squares) under /photos/. A request missing a required parameter, or with a
 * malformed position or viewport, is answered 400 with the reason as a plain text body.
 */
public final class SearchServer {
    private static final String API = "/services/mls/v3/";
    private static final String PROVIDER = "yelp-datafeed";
    private static final int DEFAULT_SIZE = 10;
    /** About 50 km. */
    private static final double NEAR_DEGREES = 0.45;
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
    /** A query that is only a point: "lat,lon", spaces allowed around the comma. */
    private static final Pattern POINT_QUERY =
            Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");

    private static HttpServer sServer;
    private static List<JsonNode> sPlaces;
    private static JsonNode sCities;
    private static JsonNode sData;

    private SearchServer() {
    }

    /**
     * Starts the server once, then points the running app's MLS endpoint settings (use_testmls,
     * dpmls_endpoint_test, use_http) at it. Safe to call again, e.g. once per test.
     */
    public static synchronized void start() {
        if (sServer == null) {
            JsonNode data = data();
            sCities = data.get("cities");
            sPlaces = new ArrayList<JsonNode>();
            for (JsonNode place : data.get("places")) {
                sPlaces.add(place);
            }
            sServer = RoutingServer.listen("search", SearchServer::handle);
        }
        MapsResources resources =
                Required.from(RuntimeEnvironment.getApplication(), MapsResources.class);
        if (resources instanceof CachingMapsResources) {
            CachingMapsResources settings = (CachingMapsResources) resources;
            settings.setBoolean(R.string.use_testmls, true);
            settings.setBoolean(R.string.use_http, true);
            settings.setString(R.string.dpmls_endpoint_test, getHost());
        }
    }

    /** The server's data set, "cities" and "places", as search-places.json holds it. */
    public static synchronized JsonNode data() {
        if (sData == null) {
            try (InputStream in = SearchServer.class.getResourceAsStream("search-places.json")) {
                sData = MAPPER.readTree(in);
            } catch (IOException e) {
                throw new IllegalStateException("Search places could not be read", e);
            }
        }
        return sData;
    }

    /** @return "127.0.0.1:port" */
    public static synchronized String getHost() {
        return "127.0.0.1:" + sServer.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = RoutingServer.parse(exchange.getRequestURI().getRawQuery());
        int status = 200;
        byte[] body;
        String type = "application/json";
        try {
            if (path.startsWith("/photos/")) {
                body = photo(path.substring("/photos/".length()));
                type = "image/png";
            } else if (path.equals(API + "search")) {
                body = json(search(params));
            } else if (path.equals(API + "suggest")) {
                body = json(suggest(params));
            } else if (path.equals(API + "lookup")) {
                body = json(hits(find("lookupHandle", required(params, "lookup-handle")), true));
            } else if (path.equals(API + "lookupbyid")) {
                body = json(hits(find("id", required(params, "poi-id")), true));
            } else {
                status = 404;
                body = ("No such resource: " + path).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            body = e.getMessage().getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static ObjectNode search(Map<String, String> params) {
        Matcher point = POINT_QUERY.matcher(required(params, "q"));
        if (point.matches()) {
            return pointHit(Double.parseDouble(point.group(1)), Double.parseDouble(point.group(2)));
        }
        List<String> words = words(required(params, "q"));
        double[] viewport = viewport(params.get("map-viewport"));
        double[] near = params.get("geolocation") != null ? point(params.get("geolocation"))
                : viewport != null ? new double[] { (viewport[0] + viewport[2]) / 2,
                        (viewport[1] + viewport[3]) / 2 } : null;
        int size = size(params);
        List<JsonNode> found = new ArrayList<JsonNode>();
        String hint = params.get("hint");
        JsonNode hinted = hint != null ? find("id", hint.substring(hint.indexOf(':') + 1)) : null;
        if (hinted != null) {
            found.add(hinted);
        } else {
            for (JsonNode place : sPlaces) {
                if (!words.isEmpty() && matches(place, words)) {
                    found.add(place);
                }
            }
            // Places in the viewport come first, then by distance from the user or the view; far
            // places only when nothing matches nearby (e.g. a query naming another city).
            found.sort(Comparator.comparing((JsonNode p) -> !inside(p, viewport))
                    .thenComparingDouble(p -> distance(p, near)));
            if (!found.isEmpty() && isNear(found.get(0), viewport, near)) {
                found.removeIf(p -> !isNear(p, viewport, near));
            }
        }
        return hits(found.subList(0, Math.min(size, found.size())), false);
    }

    private static ObjectNode suggest(Map<String, String> params) {
        String query = required(params, "q").trim().toLowerCase(Locale.US);
        double[] viewport = viewport(params.get("map-viewport"));
        double[] near = viewport != null ? new double[] { (viewport[0] + viewport[2]) / 2,
                (viewport[1] + viewport[3]) / 2 } : null;
        int size = size(params);
        Map<String, ObjectNode> suggestions = new LinkedHashMap<String, ObjectNode>();
        if (!query.isEmpty()) {
            List<JsonNode> places = new ArrayList<JsonNode>(sPlaces);
            places.sort(Comparator.comparingDouble(p -> distance(p, near)));
            for (JsonNode place : places) {
                for (JsonNode category : place.get("categories")) {
                    if (startsWord(category.asText(), query)) {
                        suggestion(suggestions, category.asText(), null, "category", null);
                    }
                }
                if (startsWord(place.get("name").asText(), query)) {
                    suggestion(suggestions, place.get("name").asText(), displayAddress(place)
                            .replace('\n', ' '), "poi", "poi:" + place.get("id").asText());
                }
                if (startsWord(place.get("city").asText(), query)) {
                    suggestion(suggestions, place.get("city").asText(), null, "city", null);
                }
            }
        }
        ArrayNode list = NODES.arrayNode();
        for (ObjectNode suggestion : suggestions.values()) {
            if (list.size() < size) {
                list.add(suggestion);
            }
        }
        ObjectNode result = NODES.objectNode();
        result.put("suggestions", list);
        return result;
    }

    private static void suggestion(Map<String, ObjectNode> into, String text, String address,
            String type, String hint) {
        String key = type + ":" + text;
        if (!into.containsKey(key)) {
            ObjectNode suggestion = NODES.objectNode();
            suggestion.put("name", text);
            suggestion.put("query", text);
            suggestion.put("address", address);
            suggestion.put("suggestionType", type);
            suggestion.put("hint", hint);
            into.put(key, suggestion);
        }
    }

    /** Each query word must start a word of the place's name, categories or address. */
    private static boolean matches(JsonNode place, List<String> words) {
        StringBuilder text = new StringBuilder(place.get("name").asText());
        for (JsonNode category : place.get("categories")) {
            text.append(' ').append(category.asText());
        }
        text.append(' ').append(displayAddress(place));
        List<String> placeWords = words(text.toString());
        for (String word : words) {
            boolean found = false;
            for (String placeWord : placeWords) {
                found |= placeWord.startsWith(word);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static boolean startsWord(String text, String prefix) {
        String lower = text.toLowerCase(Locale.US);
        return lower.startsWith(prefix) || lower.contains(" " + prefix);
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<String>();
        for (String word : text.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static JsonNode find(String field, String value) {
        for (JsonNode place : sPlaces) {
            if (value.equals(field.equals("id") ? place.get("id").asText()
                    : "lh-" + place.get("id").asText())) {
                return place;
            }
        }
        return null;
    }

    private static ObjectNode hits(JsonNode place, boolean details) {
        List<JsonNode> places = new ArrayList<JsonNode>();
        if (place != null) {
            places.add(place);
        }
        return hits(places, details);
    }

    private static ObjectNode hits(List<JsonNode> places, boolean details) {
        ObjectNode result = NODES.objectNode();
        ArrayNode hits = result.putArray("hits");
        double south = 90, west = 180, north = -90, east = -180;
        for (JsonNode place : places) {
            hits.add(poi(place, details));
            double lat = place.get("lat").asDouble();
            double lon = place.get("lon").asDouble();
            south = Math.min(south, lat);
            north = Math.max(north, lat);
            west = Math.min(west, lon);
            east = Math.max(east, lon);
        }
        result.put("coverage", places.size());
        result.put("start", 0);
        if (!places.isEmpty()) {
            result.put("boundingBox", box(south, west, north, east));
        }
        return result;
    }

    /**
     * The one hit for a query naming a point: that point, named by its coordinates, with no
     * address (the client takes it as a coordinates place).
     */
    private static ObjectNode pointHit(double lat, double lon) {
        ObjectNode result = NODES.objectNode();
        ObjectNode poi = result.putArray("hits").addObject();
        poi.put("name", round(lat) + "," + round(lon));
        poi.put("position", "geo:" + lat + "," + lon);
        poi.putObject("covers").put("nokia", "geo:" + round(lat) + "," + round(lon));
        result.put("coverage", 1);
        result.put("start", 0);
        result.put("boundingBox", box(lat - 0.001, lon - 0.001, lat + 0.001, lon + 0.001));
        return result;
    }

    /** The place as the client's POI; the hours, reviews and photos only with details. */
    private static ObjectNode poi(JsonNode place, boolean details) {
        String id = place.get("id").asText();
        double lat = place.get("lat").asDouble();
        double lon = place.get("lon").asDouble();
        JsonNode city = sCities.get(place.get("city").asText());
        ObjectNode poi = NODES.objectNode();
        poi.put("name", place.get("name").asText());
        poi.put("position", "geo:" + lat + "," + lon);
        poi.put("boundingBox", box(lat - 0.001, lon - 0.001, lat + 0.001, lon + 0.001));
        poi.put("phone", place.get("phone").asText());
        poi.put("website", place.get("website").asText());
        if (place.has("price")) {
            poi.put("priceRange", place.get("price").asText());
        }
        poi.put("closed", place.path("closed").asBoolean(false));
        poi.put("categories", place.get("categories"));
        ObjectNode address = poi.putObject("address");
        address.put("displayAddress", displayAddress(place));
        address.put("street", place.get("street").asText());
        address.put("city", place.get("city").asText());
        address.put("stateCode", city.get("state").asText());
        address.put("postalCode", place.get("zip").asText());
        address.put("countryCode", "US");
        poi.putObject("covers").put("nokia", id);
        poi.putObject("metadata").put("lookupHandle", "lh-" + id);
        ObjectNode rating = poi.putObject("ratings").putObject(PROVIDER);
        rating.put("rating", place.get("rating").asText());
        rating.put("reviewCount", place.get("reviewCount").asText());
        if (details) {
            String photos = "http://" + getHost() + "/photos/";
            poi.putObject("heroImage").putObject("photo").put("imageUrl", photos + id + "-0.png");
            ArrayNode images = poi.putObject("images").putArray(PROVIDER);
            for (int i = 0; i < place.get("photos").asInt(); i++) {
                ObjectNode image = images.addObject();
                image.put("imageUrl", photos + id + "-" + i + ".png");
                image.put("galleryUrl", place.get("website").asText() + "/photos?select=" + i);
            }
            ArrayNode reviews = poi.putObject("reviews").putArray(PROVIDER);
            for (JsonNode review : place.get("reviews")) {
                ObjectNode out = reviews.addObject();
                out.put("rating", review.get("rating").asText());
                out.put("title", review.get("title").asText());
                out.put("text", review.get("text").asText());
                out.put("created", review.get("created").asText());
                out.put("url", place.get("website").asText() + "/reviews");
                ObjectNode user = out.putObject("user");
                user.put("name", review.get("user").asText());
                user.put("id", review.get("user").asText().replaceAll("\\W", ""));
            }
            poi.putObject("sourceListingUrl").put(PROVIDER, place.get("website").asText());
            poi.putObject("displayableHours").put(PROVIDER,
                    hours(place.get("hours"), ZoneId.of(city.get("zone").asText())));
        }
        return poi;
    }

    /**
     * Opening hours per day (0 = Monday) from the data's "first-last": "HH:MM-HH:MM" ranges,
     * with today's hours and whether the place is open now in its city's time zone.
     */
    private static ObjectNode hours(JsonNode ranges, ZoneId zone) {
        ZonedDateTime now = ZonedDateTime.now(zone);
        int today = now.getDayOfWeek().getValue() - DayOfWeek.MONDAY.getValue();
        ObjectNode result = NODES.objectNode();
        ArrayNode days = result.putArray("displayableHours");
        boolean open = false;
        String current = "Closed today";
        for (Iterator<Map.Entry<String, JsonNode>> it = ranges.getFields(); it.hasNext();) {
            Map.Entry<String, JsonNode> range = it.next();
            String[] span = range.getKey().split("-");
            String[] times = range.getValue().asText().split("-");
            int first = Integer.parseInt(span[0]);
            int last = Integer.parseInt(span[span.length - 1]);
            for (int day = first; day <= last; day++) {
                ObjectNode hours = days.addObject();
                hours.put("day", day);
                hours.put("open", times[0] + ":00");
                hours.put("close", times[1] + ":00");
                if (day == today) {
                    LocalTime opens = LocalTime.parse(times[0]);
                    LocalTime closes = LocalTime.parse(times[1]);
                    LocalTime time = now.toLocalTime();
                    open = opens.equals(closes) || (!time.isBefore(opens)
                            && (closes.isBefore(opens) || time.isBefore(closes)));
                    current = opens.equals(closes) ? "Open 24 hours" : times[0] + " - " + times[1];
                }
            }
        }
        result.put("currentHours", current);
        result.put("isOpen", open);
        return result;
    }

    /** A plain square in a colour of its own per photo name. */
    private static byte[] photo(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int colour = name.hashCode() & 0x7f7f7f | 0x404040;
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String displayAddress(JsonNode place) {
        JsonNode city = sCities.get(place.get("city").asText());
        return place.get("street").asText() + "\n" + place.get("city").asText() + ", "
                + city.get("state").asText() + " " + place.get("zip").asText();
    }

    /** A box as the client reads it: "geo:south,west,geo:north,east". */
    private static String box(double south, double west, double north, double east) {
        return "geo:" + round(south) + "," + round(west) + ",geo:" + round(north) + ","
                + round(east);
    }

    private static double round(double degrees) {
        return Math.round(degrees * 1e6) / 1e6;
    }

    private static boolean inside(JsonNode place, double[] viewport) {
        if (viewport == null) {
            return false;
        }
        double lat = place.get("lat").asDouble();
        double lon = place.get("lon").asDouble();
        return lat <= viewport[0] && lat >= viewport[2] && lon >= viewport[1] && lon <= viewport[3];
    }

    private static boolean isNear(JsonNode place, double[] viewport, double[] near) {
        return inside(place, viewport) || distance(place, near) < NEAR_DEGREES * NEAR_DEGREES;
    }

    /** Squared degrees, good enough to order places; 0 with no reference point. */
    private static double distance(JsonNode place, double[] from) {
        if (from == null) {
            return 0;
        }
        double dLat = place.get("lat").asDouble() - from[0];
        double dLon = (place.get("lon").asDouble() - from[1]) * Math.cos(Math.toRadians(from[0]));
        return dLat * dLat + dLon * dLon;
    }

    /** "geo:lat,lon" */
    private static double[] point(String value) {
        String[] parts = value.startsWith("geo:") ? value.substring(4).split(",") : new String[0];
        try {
            if (parts.length == 2) {
                return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new IllegalArgumentException("Malformed position: " + value);
    }

    /** "geo:north,west,geo:south,east", as the client writes it; null when absent. */
    private static double[] viewport(String value) {
        if (value == null) {
            return null;
        }
        int second = value.indexOf(",geo:");
        if (second < 0) {
            throw new IllegalArgumentException("Malformed map-viewport: " + value);
        }
        double[] northWest = point(value.substring(0, second));
        double[] southEast = point(value.substring(second + 1));
        return new double[] { northWest[0], northWest[1], southEast[0], southEast[1] };
    }

    private static int size(Map<String, String> params) {
        String size = params.get("size");
        try {
            return size == null ? DEFAULT_SIZE : Integer.parseInt(size);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Malformed size: " + size);
        }
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null) {
            throw new IllegalArgumentException("Missing parameter: " + name);
        }
        return value;
    }

    private static byte[] json(JsonNode node) throws IOException {
        return MAPPER.writeValueAsBytes(node);
    }
}
