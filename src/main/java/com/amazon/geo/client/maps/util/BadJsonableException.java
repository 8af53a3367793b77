package com.amazon.geo.client.maps.util;

import org.codehaus.jackson.JsonLocation;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonToken;

/**
 * JSON that does not have the shape a {@link Jsonable} reader expects.
 */
public class BadJsonableException extends JsonParseException {
    private static final long serialVersionUID = 1L;

    public BadJsonableException(String message) {
        super(message, JsonLocation.NA);
    }

    public BadJsonableException(JsonToken expected, JsonToken found) {
        this("Expected " + expected + " but found " + found);
    }
}
