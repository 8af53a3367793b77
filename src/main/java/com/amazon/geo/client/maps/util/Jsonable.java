package com.amazon.geo.client.maps.util;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;

/**
 * An object that writes itself as the fields of a JSON object and is read back through the
 * public static Creator field JSON_CREATOR of its class (see {@link MapsJsonParser}).
 */
public interface Jsonable {
    /**
     * Writes this object's fields into the object the generator has open.
     */
    void toJson(MapsJsonGenerator generator) throws JsonGenerationException, IOException;

    /**
     * Reads an object whose START_OBJECT has been consumed; it returns with the parser on that
     * object's END_OBJECT.
     */
    interface Creator<T> {
        T createFromJson(MapsJsonParser parser) throws JsonParseException, IOException;
    }

    /**
     * Like {@link Creator}, for arrays that store a type string before each object.
     */
    interface TypeCreator<T> {
        T createFromJson(String type, MapsJsonParser parser) throws JsonParseException, IOException;
    }
}
