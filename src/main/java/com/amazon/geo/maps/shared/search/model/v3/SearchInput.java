package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Adds mapViewport to the search input fields. Every other name goes to SearchInputBase.
 */
public class SearchInput extends SearchInputBase implements JsonParseable {
    // Fields
    protected String mapViewport;

    // Getters
    public String getMapViewport() { return mapViewport; }

    // Setters
    public void setMapViewport(String value) { mapViewport = value; }

    // ==========
    // Read from stream code
    // ==========
    /**
     * Helper function, checks the name of the field being, if its an expected field,
     * parses the field and reads from the stream, or else hands it to the
     * superclass.
     */    
    @Override
    public void parseField(String name, JsonParser jp, boolean recurse) throws IOException {
        // Checked first, so a mapViewport key is never seen by the superclasses.
        if ( name.equals("mapViewport") ) {
            if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                mapViewport = jp.getText();
            }
        } else
        {
            // Passes recurse through unchanged, so strictness for unknown names is decided further
            // up the chain.
            super.parseField(name, jp, recurse)  ;
        }
    }
    
    /**
     * Reads the data of a structure from the input stream. The input stream is expected
     * to be within the values context, at the location where the objects
     * data is held. The read method will continuously read from the buffer until
     * a matching closing symbol is reached.
     */
    @Override
    public void parse(JsonParser jp) throws IOException {
        // Check that the current token is in fact '{'
        if ( jp.getCurrentToken() != JsonToken.START_OBJECT ) {
            throw new IOException("Expected SearchInput data to start with an object");
        }

        while ( jp.nextToken() != JsonToken.END_OBJECT ) {
            String name = jp.getCurrentName();
            jp.nextToken();
            // Dispatches through this parseField: mapViewport first, then the base map, then
            // Input.
            parseField(name, jp, true);
        }
    }
}
