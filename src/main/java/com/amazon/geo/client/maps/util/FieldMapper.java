package com.amazon.geo.client.maps.util;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * Writing counterpart of FieldParser. generate writes fields into an object the generator already
 * has open.
 */
public interface FieldMapper<T> extends FieldParser<T>
{
    /**
     * Generates JSON data within the context of an object.
     *
     * @param generator
     * @param value
     *            object to map to json field(s)
     * @throws IOException
     */
    void generate(JsonGenerator generator, T value) throws IOException;
}
