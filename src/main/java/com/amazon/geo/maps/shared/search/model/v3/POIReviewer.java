package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A review author read from JSON. name, photo and id are kept as strings and stay null when
 * missing.
 */
public class POIReviewer implements JsonParseable {
    // Fields
    protected String name;
    protected String photo;
    protected String id;

    // Getters
    public String getName() { return name; }
    public String getPhoto() { return photo; }
    public String getId() { return id; }

    // Read from strem methods
    /**
     * Helper function, checks the name of the field being, if its an expected field,
     */    
    @Override
    public void parseField(String name, JsonParser jp, boolean recurse) throws IOException {
        if ( name.equals("name") ) {
            if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                // The parameter name shadows the field, so this. is required. Without it the value
                // would go to the parameter and the field would stay null.
                this.name = jp.getText();
            }
        } else
        if ( name.equals("photo") ) {
            if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                this.photo = jp.getText();
            }
        } else
        if ( name.equals("id") ) {
            if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                this.id = jp.getText();
            }
        }
        else
        {
            // If we dont recognize the name, and we were requested to
            // ignore it, skip to the next field value (recursive objects
            // are skipped in a more exhaustive manner).
            if ( !recurse ) {
                // The message uses the parameter, which is the incoming key, not the field.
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
            throw new IOException("Expected POIReviewer data to start with an object");
        }

        // An empty object leaves all three fields null.
        while ( jp.nextToken() != JsonToken.END_OBJECT ) {
            String name = jp.getCurrentName();
            jp.nextToken();
            parseField(name, jp, true);
        }
    }
}
