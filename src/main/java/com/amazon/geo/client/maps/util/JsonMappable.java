package com.amazon.geo.client.maps.util;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * A {@link JsonParseable} that also writes itself back as JSON fields.
 */
public interface JsonMappable extends JsonParseable {
    /**
     * Writes this object's fields into the object the generator has open.
     */
    void generate(JsonGenerator generator) throws IOException;
}
