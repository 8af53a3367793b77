/*
 * Holds a rectangular viewport as four doubles: north, west, south and east. Equality, ordering
 * and hashing all derive from those four edges, with equals delegating to compareTo. A streaming
 * Jackson JsonParser can fill the edges through parse, which reads one JSON object.
 */
package com.amazon.geo.client.maps.util;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A viewport.
 */
@JsonSerialize
public class Viewport implements Comparable<Viewport> {

    @SuppressWarnings("unused")
    private double north;

    @SuppressWarnings("unused")
    private double west;

    @SuppressWarnings("unused")
    private double south;

    @SuppressWarnings("unused")
    private double east;

    public Viewport(double north, double west, double south, double east) {
        this.north = north;
        this.west = west;
        this.south = south;
        this.east = east;
    }

    public Viewport() {

    }

    public Viewport(Viewport copy) {
        this.north = copy.north;
        this.south = copy.south;
        this.east = copy.east;
        this.west = copy.west;
    }

    public double getNorth() {
        return north;
    }

    public void setNorth(double north) {
        this.north = north;
    }

    public double getWest() {
        return west;
    }

    public void setWest(double west) {
        this.west = west;
    }

    public double getSouth() {
        return south;
    }

    public void setSouth(double south) {
        this.south = south;
    }

    public double getEast() {
        return east;
    }

    public void setEast(double east) {
        this.east = east;
    }

    @Override
    public int hashCode() {
        // Truncates each edge to an int and sums them, so viewports equal under compareTo share a
        // hash. For example, north 47.6, west -122.3, south 47.5 and east -122.2 give 1 + 47 - 122
        // + 47 - 122 = -149.
        int hash = 1;
        hash += (int) getNorth();
        hash += (int) getWest();
        hash += (int) getSouth();
        hash += (int) getEast();
        return hash;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        // Rule out the possibility of comparing types,
        // making sure that we can cast to a Viewport
        if (!(other instanceof Viewport)) {
            return false;
        }

        Viewport o = (Viewport) other;
        return compareTo(o) == 0;
    }

    @Override
    public int compareTo(Viewport another) {
        // A null argument makes this viewport compare as smaller, so non-null viewports order
        // before null.
        if (another == null) {
            return -1;
        }
        if (another == this) {
            return 0;
        }
        // Compare north, west, south and east in that order
        if (getNorth() < another.getNorth()) {
            return -1;
        } else if (getNorth() > another.getNorth()) {
            return 1;
        } else if (getWest() < another.getWest()) {
            return -1;
        } else if (getWest() > another.getWest()) {
            return 1;
        } else if (getSouth() < another.getSouth()) {
            return -1;
        } else if (getSouth() > another.getSouth()) {
            return 1;
        } else if (getEast() < another.getEast()) {
            return -1;
        } else if (getEast() > another.getEast()) {
            return 1;
        }
        return 0;
    }

    @Override
    public String toString() {
        return "Viewport [north=" + north + ", west=" + west + ", south="
                + south + ", east=" + east + "]";
    }

    /**
     * Parses viewport data
     * 
     * @param jp The JSON reader
     * @return A viewport object, or null if the current token is null
     * @throws JsonParseException
     * @throws IOException
     */
    public static Viewport parse(JsonParser jp) throws JsonParseException,
            IOException {
        Viewport out = null;

        // The parser must already sit on the viewport's first token. A JSON null yields null, and
        // any token other than START_OBJECT is rejected with an IOException.
        if (jp.getCurrentToken() == JsonToken.VALUE_NULL) {
            out = null;
        } else if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            throw new IOException(
                    "Expected Viewport data to start with an object");
        } else {
            out = new Viewport();
            // Each pass reads a field name and then advances to its value. Keys missing from the
            // object leave that edge at the 0.0 default of the no-argument constructor.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = jp.getCurrentName();
                jp.nextToken();
                if (fieldName.equals("north")) {
                    out.north = jp.getDoubleValue();
                } else if (fieldName.equals("east")) {
                    out.east = jp.getDoubleValue();
                } else if (fieldName.equals("south")) {
                    out.south = jp.getDoubleValue();
                } else if (fieldName.equals("west")) {
                    out.west = jp.getDoubleValue();
                } else {
                    // An unknown array or object is skipped whole so that the next nextToken lands
                    // on the following field name. An unknown scalar needs no skip, because the
                    // loop's own nextToken moves past it.
                    if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                        jp.skipChildren();
                    } else if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
                        jp.skipChildren();
                    }
                }
            }
        }

        return out;
    }
}
