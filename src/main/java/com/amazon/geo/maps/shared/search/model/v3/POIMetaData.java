package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Holds one lookup handle from a JSON object. It stays null if the key is missing or its value is
 * null.
 */
public class POIMetaData implements JsonParseable {
    // Fields
    protected String lookupHandle;

    // Getters
    public String getLookupHandle() { return lookupHandle; }

    // Read from strem methods
    /**
     * Helper function, checks the name of the field being, if its an expected field,
     */    
    @Override
    public void parseField(String name, JsonParser jp, boolean recurse) throws IOException {
        if ( name.equals("lookupHandle") ) {
            if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                lookupHandle = jp.getText();
            }
        }
        else
        {
            // If we dont recognize the name, and we were requested to
            // ignore it, skip to the next field value (recursive objects
            // are skipped in a more exhaustive manner).
            if ( !recurse ) {
                // Only reached when recurse is false. parse always passes true, so parsing a whole
                // object never throws here.
                throw new IOException("Unrecognized field '" + name + "'");
            } else if ( jp.getCurrentToken() == JsonToken.START_ARRAY || jp.getCurrentToken() == JsonToken.START_OBJECT ) { 
                jp.skipChildren();
            }
        }
    }
    
    /**
     * Reads the data of a class from the input stream. The input stream is expected
     * to be within the values context, at the location where the objects
     * data is held. The parse method will continuously read from the buffer until
     * a matching closing symbol is reached.
     */
    @Override
    public void parse(JsonParser jp) throws IOException {
        // Check that the current token is in fact '{'
        if ( jp.getCurrentToken() != JsonToken.START_OBJECT ) {
            throw new IOException("Expected POIMetaData data to start with an object");
        }

        // An empty object ends the loop at once. Each pass reads the field name, then steps onto
        // its value before dispatch.
        while ( jp.nextToken() != JsonToken.END_OBJECT ) {
            String name = jp.getCurrentName();
            jp.nextToken();
            parseField(name, jp, true);
        }
    }
}
