package com.amazon.geo.client.maps.util;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

/**
 * Entry points for reading {@link JsonParseable} and writing {@link JsonMappable} objects.
 */
public final class JensonUtils {
    private JensonUtils() {
    }

    /**
     * Reads one object into result. The parser stands on the object's START_OBJECT (or has not
     * started yet) and is left on its END_OBJECT.
     */
    public static <T extends JsonParseable> T parse(JsonParser parser, T result)
            throws IOException {
        if (parser.getCurrentToken() == null) {
            parser.nextToken();
        }
        result.parse(parser);
        return result;
    }

    /**
     * Reads the root object of the parser into result, then closes the parser.
     */
    public static <T extends JsonParseable> T parseAndClose(JsonParser parser, T result)
            throws IOException {
        try {
            return parse(parser, result);
        } finally {
            parser.close();
        }
    }

    /**
     * Writes the fields of value into the object the generator has open.
     */
    public static void generate(JsonGenerator generator, JsonMappable value) throws IOException {
        value.generate(generator);
    }

    /**
     * Writes value as a whole JSON object, then closes the generator.
     */
    public static void generateAndClose(JsonGenerator generator, JsonMappable value)
            throws IOException {
        try {
            generator.writeStartObject();
            value.generate(generator);
            generator.writeEndObject();
        } finally {
            generator.close();
        }
    }
}
