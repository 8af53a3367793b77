/*
 * Reads one stop of a public transport line from a Jackson parser: its id, name, position and
 * travel time. parseField matches the key with a chain of string comparisons instead of a lookup
 * table, and parse drives it over each key of the object.
 */
package com.amazon.geo.client.maps.routing.nokia.response;

import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NlpPublicTransportStop implements JsonParseable {
    protected String id;
    protected NlpGeoCoordinate position;
    protected String stopName;
    /**
     * A primitive, so a missing travelTime key leaves 0, which cannot be told apart from a real
     * zero.
     */
    protected int travelTime;

    public NlpPublicTransportStop() {
    }

    public String getId() {
        return this.id;
    }

    public NlpGeoCoordinate getPosition() {
        return this.position;
    }

    public String getStopName() {
        return this.stopName;
    }

    public int getTravelTime() {
        return this.travelTime;
    }

    @Override
    public void parseField(String fieldName, JsonParser jp, boolean ignoreUnknowns) throws IOException {
        if (fieldName.equals("id")) {
            this.id = jp.getText();
        } else if (fieldName.equals("position")) {
            this.position = JensonUtils.parse(jp, new NlpGeoCoordinate());
        } else if (fieldName.equals("stopName")) {
            this.stopName = jp.getText();
        } else if (fieldName.equals("travelTime")) {
            // Jackson throws if the value is not a number.
            this.travelTime = jp.getIntValue();
        } else if (!ignoreUnknowns) {
            throw new IOException("Unrecognized field '" + fieldName + "'");
        } else if (jp.getCurrentToken() == JsonToken.START_ARRAY || jp.getCurrentToken()== JsonToken.START_OBJECT) {
            jp.skipChildren();
        }
    }

    @Override
    public void parse(JsonParser jp) throws IOException {
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            throw new IOException("Expected NlpPublicTransportStop data to start with an object");
        }
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken();
            parseField(fieldName, jp, true);
        }
    }
}
