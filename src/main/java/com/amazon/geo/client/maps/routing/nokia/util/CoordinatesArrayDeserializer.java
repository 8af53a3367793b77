package com.amazon.geo.client.maps.routing.nokia.util;

import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.location.GeoPoint;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Parses coordinates in a text array as returned by the Routing service
 */
public class CoordinatesArrayDeserializer {
    private static final String TAG = MapsLog.getTag(CoordinatesArrayDeserializer.class);
    /**
     * _pow10neg[i] holds 10^-i and scales the accumulated digits. Index 15 is the most decimals
     * kept.
     */
    private static final double[] _pow10neg = new double[16];
    static {
        for (int i = 0; i < _pow10neg.length; i++) {
            _pow10neg[i] = Math.pow(10, -i);
        }
    }

    /**
     * Parses the text data
     * 
     * @param jp The parser instance
     * @return the parsed point
     */
    public static GeoPoint parse(JsonParser jp) throws IOException {
        // Reads the token's characters in place, so the fast path allocates no String.
        char[] buf = jp.getTextCharacters();
        int off = jp.getTextOffset();
        int len = jp.getTextLength();
        GeoPoint gp = parseGeoPoint(buf, off, len);
        if (gp == null) {
            throw new IOException("Not a valid textual representation for GeoPoint: '"
                    + new String(buf, off, len) + "'");
        }
        validate(gp);
        return gp;
    }

    /**
     * Validates that the GeoPoint contains a sane latitude and longitude.
     * 
     * @throws IOException if the point is not valid.
     */
    private static void validate(GeoPoint gp) throws IOException {
        // Latitude must lie strictly between -90 and 90, while longitude may equal -180 or 180.
        if (gp == null || gp.getLatitude() <= -90 || gp.getLatitude() >= 90
                || gp.getLongitude() < -180 || gp.getLongitude() > 180) {
            throw new IOException("Received invalid GeoPoint: " + gp);
        }
    }

    /**
     * Parses a pair of numbers from the given char buffer
     * 
     * @param buf A buffer, containing the representation of the coordinates.
     * @param off An offset into <code>buf</code>.
     * @param len The amount of chars from <code>off</code> to read.
     * @return A GeoPoint representing the parsed coordinates.
     */
    public static GeoPoint parseGeoPoint(char[] buf, int off, int len) {
        double[] ds = new double[2];
        int startOffset = off;
        int end = off + len;
        // Each number is built as an integer plus a count of digits after the dot. For
        // "47.61,-122.33", 4761 with 2 decimals gives 47.61, then -1 * 12233 * 0.01 gives -122.33.
        for (int i = 0; i < ds.length; ++i) {
            long v = 0;
            boolean sawDot = false;
            int decimals = 0;
            long sign = 1;
            int nextOff = off;
            char c;
            do {
                ++nextOff;
                c = buf[off];
                if (c == '-') {
                    sign = -1;
                } else if (c == '.') {
                    // A second dot, or any character other than a digit, '-' or '.', hands the
                    // whole text to the slower parser, which may still return null.
                    if (sawDot) {
                        // Parse the whole string the straight way, instead of failing...
                        String s = new String(buf, startOffset, len);
                        MapsLog.warn(TAG, String.format("Unexpected second dot parsing GeoPoint in '%s', falling back on slow parse", s));
                        return parseGeoPointSlow(s);
                    }
                    sawDot = true;
                } else if (c >= '0' && c <= '9') {
                    // Digits beyond the fifteenth decimal are dropped, which keeps decimals a
                    // valid index into _pow10neg.
                    if (decimals < _pow10neg.length - 1) {
                        if (sawDot) {
                            ++decimals;
                        }
                        v = v * 10 + (c - '0');
                    }
                } else {
                    // Parse the whole string the straight way, instead of failing...
                    String s = new String(buf, startOffset, len);
                    MapsLog.warn(TAG, String.format("Unexpected char '%c' (0x%x) parsing GeoPoint in '%s', falling back on slow parse", c, (int)c, s));
                    return parseGeoPointSlow(s);
                }
                off = nextOff;
            } while (nextOff < end && buf[nextOff] != ',');
            // Here off rests on the comma, or on end after the last number.
            if (off < end) {
                // skip the comma separating the two numbers
                ++off;
            }
            ds[i] = sign * v * _pow10neg[decimals];
        }
        return new GeoPoint(ds[0], ds[1]);
    }
    
    /**
     * Parses the string into a pair of doubles, by letting Java do the decimal encoding.
     * The downside is that instead of reusing a buffer, this allocates two Strings which need
     * to be GC'ed. 
     * @param s the "latitude,longitude" text
     * @return the parsed point, or null if the numbers could not be parsed
     */
    public static GeoPoint parseGeoPointSlow(String s) {
        // Text before the first comma is latitude and the rest is longitude. A number Double
        // cannot parse yields null, which parse() turns into an IOException.
        int commaIndex = s.indexOf(',');
        String latitude = s.substring(0, commaIndex);
        String longitude = s.substring(commaIndex + 1);
        GeoPoint gp;
        try {
            gp = new GeoPoint(Double.parseDouble(latitude), Double.parseDouble(longitude));
        } catch (RuntimeException e) {
            MapsLog.warn(TAG, "Bad coordinates array: " + s, e);
            gp = null;
        }
        return gp;
    }
}
