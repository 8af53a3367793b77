/*
 * Reads the three integer totals of a route summary, distance, baseTime and travelTime, from a
 * Jackson parser; parse feeds every key to parseField, which matches names with an if chain.
 */
package com.amazon.geo.client.maps.routing.nokia.response;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NlpSummary implements JsonParseable {
    /**
     * All three fields are primitives, so any missing key reads back as 0.
     */
    protected int baseTime;
    protected int distance;
    protected int travelTime;

    public NlpSummary() {
    }

    public int getDistance() {
        return this.distance;
    }

    public int getBaseTime() {
        return this.baseTime;
    }

    public int getTravelTime() {
        return this.travelTime;
    }

    @Override
    public void parseField(String fieldName, JsonParser jp, boolean ignoreUnknowns) throws IOException {
        if (fieldName.equals("distance")) {
            // getIntValue throws if the value is not numeric.
            this.distance = jp.getIntValue();
        } else if (fieldName.equals("baseTime")) {
            this.baseTime = jp.getIntValue();
        } else if (fieldName.equals("travelTime")) {
            this.travelTime = jp.getIntValue();
        } else if (!ignoreUnknowns) {
            throw new IOException("Unrecognized field '" + fieldName + "'");
        } else if (jp.getCurrentToken() == JsonToken.START_ARRAY || jp.getCurrentToken() == JsonToken.START_OBJECT) {
            jp.skipChildren();
        }
    }

    @Override
    public void parse(JsonParser jp) throws IOException {
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            throw new IOException("Expected NlpSummary data to start with an object");
        }
        // An empty object leaves all three totals at 0.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken();
            parseField(fieldName, jp, true);
        }
    }
}
