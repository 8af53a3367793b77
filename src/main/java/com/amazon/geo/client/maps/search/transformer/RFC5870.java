/*
 * Converts between geo: URIs and map geometry: a point is written as "geo:lat,lon" and a box as
 * two such URIs joined by a comma. Writing uses one shared US-locale NumberFormat capped at eight
 * fraction digits. Reading matches the whole string against a regex and throws
 * IllegalArgumentException when it does not match. Boxes go through the MapProjector: into a
 * Viewport when written, and through createBoundingBox when read.
 */
package com.amazon.geo.client.maps.search.transformer;

import com.amazon.geo.client.maps.util.Viewport;
import com.amazon.geo.client.maps.util.ViewportConversionUtils;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.location.MapProjector;
import com.amazon.geo.client.renderer.math.BoundingBox;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RFC5870 {
    /**
     * For example, 47.123456789 is written as 47.12345679.
     */
    public static final int LAT_LONG_MAX_DECIMALS = 8; 
    
    /**
     * Group 1 runs up to the first comma and group 2 up to a comma or semicolon; because matches()
     * must consume the whole string, a trailing parameter such as ";u=10" makes the URI fail to
     * parse.
     */
    private static final Pattern pointPattern = Pattern.compile("geo:([^,]+)\\,([^,;]+)");
    /**
     * Matches two geo points; group 3 captures an optional ";..." parameter after the first point
     * and is never read, so the coordinates are in groups 1, 2, 4 and 5.
     */
    private static final Pattern bbPattern = Pattern.compile("geo:([^,]+)\\,([^,;]+)(;[^,]+)?\\,geo:([^,]+)\\,([^,;]+)");
    private static final NumberFormat sNumberFormat = NumberFormat.getInstance(Locale.US);
    static {
        sNumberFormat.setMaximumFractionDigits(LAT_LONG_MAX_DECIMALS);
    }
    
    /**
     * Synchronized because NumberFormat is not thread-safe and sNumberFormat is shared with the
     * Viewport overload.
     */
    public static synchronized String asUri(GeoPoint point) {
        return "geo:"
                + sNumberFormat.format(point.getLatitude())
                + "," + sNumberFormat.format(point.getLongitude());
    }
    
    /**
     * For example, "geo:47.6,-122.3" gives latitude 47.6 and longitude -122.3; non-numeric text
     * such as "geo:x,y" passes the regex but makes Double.parseDouble throw NumberFormatException.
     */
    public static GeoPoint asGeoPoint(String serializedPoint) {
        Matcher matcher = pointPattern.matcher(serializedPoint);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Improperly formatted RFC-5870 GeoPoint URI: " + serializedPoint);
        }
        // Extract the tokens
        if (matcher.groupCount() != 2) {
            throw new IllegalArgumentException("Improperly formatted RFC-5870 GeoPoint URI: " + serializedPoint);
        }
        return new GeoPoint(
                Double.parseDouble(matcher.group(1)), // Latitude
                Double.parseDouble(matcher.group(2))); // Longitude
    }
    
    /**
     * Writes the north-west corner first and the south-east corner second.
     */
    public static synchronized String asUri(Viewport bb) {
        return "geo:"
                + sNumberFormat.format(bb.getNorth())
                + "," + sNumberFormat.format(bb.getWest())
                + ",geo:" + sNumberFormat.format(bb.getSouth())
                + "," + sNumberFormat.format(bb.getEast());
    }
    
    public static String asUri(MapProjector projector, BoundingBox bb) {
        Viewport llbb = ViewportConversionUtils.convertBoundingBoxToLatLon(projector, bb);
        return asUri(llbb);
    }
    
    public static BoundingBox asBoundingBox(MapProjector projector, String serializedBB) {
        
        // A null string and the all-zero box both mean "no box" and return null before any
        // matching.
        if (serializedBB == null || "geo:0.0,0.0,geo:0.0,0.0".equals(serializedBB)) {
            return null;
        }
        Matcher matcher = bbPattern.matcher(serializedBB);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Improperly formatted RFC-5870 BoundingBox URI: " + serializedBB);
        }
        
        // Extract the tokens
        if (matcher.groupCount() < 4 || matcher.groupCount() > 5) {
            throw new IllegalArgumentException("Improperly formatted RFC-5870 BoundingBox URI: " + serializedBB);
        }

        // The first point is read as bottom-left and the second as top-right;
        // "geo:47.5,-122.4,geo:47.7,-122.2" gives topLeft (47.7, -122.4) and bottomRight (47.5,
        // -122.2).
        double bottom = Double.parseDouble(matcher.group(1));
        double left = Double.parseDouble(matcher.group(2));
        double top = Double.parseDouble(matcher.group(4));
        double right = Double.parseDouble(matcher.group(5));
        
        GeoPoint topLeft = new GeoPoint(top, left);
        GeoPoint bottomRight = new GeoPoint(bottom, right);
        
        return projector.createBoundingBox(topLeft, bottomRight);
    }
}
