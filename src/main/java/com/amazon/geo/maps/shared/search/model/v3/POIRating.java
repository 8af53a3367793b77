package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Both values are kept as strings, so a numeric rating such as 4.5 is stored as the text "4.5".
 */
public class POIRating implements JsonParseable {
    // Fields
    protected String reviewCount;
    protected String rating;

    // Getters
    public String getReviewCount() { return reviewCount; }
    public String getRating() { return rating; }

    // Read from strem methods
    /**
     * Helper function, checks the name of the field being, if its an expected field,
     */    
    @Override
    public void parseField(String name, JsonParser jp, boolean recurse) throws IOException {
        if ( name.equals("reviewCount") ) {
            if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                reviewCount = jp.getText();
            }
        } else
        if ( name.equals("rating") ) {
            // A null rating does not clear a rating read earlier in the same object.
            if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                rating = jp.getText();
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
                // For an unknown key holding an object or array, skipChildren consumes the whole
                // subtree, nested levels included, so their inner names are never dispatched here.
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
            throw new IOException("Expected POIRating data to start with an object");
        }

        while ( jp.nextToken() != JsonToken.END_OBJECT ) {
            String name = jp.getCurrentName();
            jp.nextToken();
            parseField(name, jp, true);
        }
    }
}
