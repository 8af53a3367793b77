package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Holds the price range exactly as the JSON gives it. getText also returns a numeric value in its
 * written form.
 */
public class POIPrice implements JsonParseable {
    // Fields
    protected String priceRange;

    // Getters
    public String getPriceRange() { return priceRange; }

    // Read from strem methods
    /**
     * Helper function, checks the name of the field being, if its an expected field,
     */    
    @Override
    public void parseField(String name, JsonParser jp, boolean recurse) throws IOException {
        if ( name.equals("priceRange") ) {
            // JSON null is ignored, so the field keeps its previous value, which is null on a
            // fresh object.
            if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                priceRange = jp.getText();
            }
        }
        else
        {
            // If we dont recognize the name, and we were requested to
            // ignore it, skip to the next field value (recursive objects
            // are skipped in a more exhaustive manner).
            if ( !recurse ) {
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
            throw new IOException("Expected POIPrice data to start with an object");
        }

        while ( jp.nextToken() != JsonToken.END_OBJECT ) {
            String name = jp.getCurrentName();
            // nextToken moves from the field name to its value. parseField expects the parser to
            // sit on the value.
            jp.nextToken();
            parseField(name, jp, true);
        }
    }
}
