package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Holds two image links read from one JSON object. Either stays null when its key is missing or
 * its value is JSON null.
 */
public class POIImage implements JsonParseable {
    // Fields
    protected String galleryUrl;
    protected String imageUrl;

    // Getters
    public String getGalleryUrl() { return galleryUrl; }
    public String getImageUrl() { return imageUrl; }

    // Read from strem methods
    /**
     * Helper function, checks the name of the field being, if its an expected field,
     */    
    @Override
    public void parseField(String name, JsonParser jp, boolean recurse) throws IOException {
        if ( name.equals("galleryUrl") ) {
            // A JSON null leaves the field as it was. If a key repeats, the last non-null value
            // wins.
            if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                galleryUrl = jp.getText();
            }
        } else
        if ( name.equals("imageUrl") ) {
            if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                imageUrl = jp.getText();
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
                // Skipping moves to the matching close token, so the caller's next nextToken lands
                // on the following field name. Scalars need no skip.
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
            throw new IOException("Expected POIImage data to start with an object");
        }

        while ( jp.nextToken() != JsonToken.END_OBJECT ) {
            String name = jp.getCurrentName();
            jp.nextToken();
            parseField(name, jp, true);
        }
    }
}
