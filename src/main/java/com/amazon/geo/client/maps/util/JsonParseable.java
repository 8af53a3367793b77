package com.amazon.geo.client.maps.util;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * An object that fills itself from a JSON object, field by field.
 */
public interface JsonParseable {
    /**
     * Reads the object the parser is on (its START_OBJECT) and returns on its END_OBJECT.
     */
    void parse(JsonParser parser) throws IOException;

    /**
     * Reads the value of one field; the parser is on the value's first token. An unknown field
     * is skipped when ignoreUnknowns is true and throws otherwise.
     */
    void parseField(String fieldName, JsonParser parser, boolean ignoreUnknowns) throws IOException;
}
