package com.amazon.geo.client.maps.util;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Reads one JSON field's value, on which the parser stands, into the result object.
 */
public interface FieldParser<T> {
    void parse(JsonParser parser, T result) throws IOException;
}
