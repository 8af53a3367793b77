package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.FieldParser;
import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A review read from JSON. All fields but user are strings. user is a nested POIReviewer object.
 */
public class POIReview implements JsonParseable {
    // Fields
    protected String rating;
    protected String title;
    protected String created;
    protected POIReviewer user;
    protected String url;
    protected String text;

    // Getters
    public String getRating() { return rating; }
    public String getTitle() { return title; }
    public String getCreated() { return created; }
    public POIReviewer getUser() { return user; }
    public String getUrl() { return url; }
    public String getText() { return text; }

    // =====
    // Read from stream code
    // =====    
    /**
     * A private map of the expected fields and their parsers. Each field is
     * defined in this map with a field name as the key, and a method to handle
     * parsing the field as the value.
     */
    private static final Map<String, FieldParser<POIReview>> _fieldParsers;
    static {
        // Built once at class load and shared by every instance. The parsers hold no state and
        // write only to the object passed in. Capacity 6 rounds up to a table of 8 with threshold
        // 6, so the six entries fit without a resize.
        HashMap<String, FieldParser<POIReview>> tmpParsers = 
            new HashMap<String, FieldParser<POIReview>>( 6 );

        tmpParsers.put( "rating", new FieldParser<POIReview>() { 
            @Override
            public void parse( JsonParser jp, POIReview parsedObject )
                throws IOException {
                if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                    parsedObject.rating = jp.getText();
                }
            }
        });
        tmpParsers.put( "title", new FieldParser<POIReview>() { 
            @Override
            public void parse( JsonParser jp, POIReview parsedObject )
                throws IOException {
                if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                    parsedObject.title = jp.getText();
                }
            }
        });
        tmpParsers.put( "created", new FieldParser<POIReview>() { 
            @Override
            public void parse( JsonParser jp, POIReview parsedObject )
                throws IOException {
                if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                    parsedObject.created = jp.getText();
                }
            }
        });
        tmpParsers.put( "user", new FieldParser<POIReview>() { 
            @Override
            public void parse( JsonParser jp, POIReview parsedObject )
                throws IOException {
                if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                    // Each non-null user value makes a new POIReviewer, replacing any earlier one.
                    // The outer loop relies on this call leaving the parser on the reviewer's
                    // closing brace.
                    parsedObject.user = 
                        JensonUtils.parse( jp, new POIReviewer() );
                }
            }
        });
        tmpParsers.put( "url", new FieldParser<POIReview>() { 
            @Override
            public void parse( JsonParser jp, POIReview parsedObject )
                throws IOException {
                if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                    parsedObject.url = jp.getText();
                }
            }
        });
        tmpParsers.put( "text", new FieldParser<POIReview>() { 
            @Override
            public void parse( JsonParser jp, POIReview parsedObject )
                throws IOException {
                if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                    parsedObject.text = jp.getText();
                }
            }
        });

        // Wrapped read-only so the shared table cannot be changed after initialisation.
        _fieldParsers = Collections.unmodifiableMap( tmpParsers );
    }
    
    /**
     * Helper function, checks the name of the field being, if its an expected field,
     */    
    @Override
    public void parseField(String name, JsonParser jp, boolean recurse) throws IOException {
        // Names with no entry fall to the else branch. A duplicate key simply runs its parser
        // again.
        FieldParser<POIReview> fieldParser = _fieldParsers.get( name );

        if ( fieldParser != null ) {
            fieldParser.parse( jp, this );
        }
        else
        {
            // If we dont recognize the name, and we were requested to
            // ignore it, skip to the next field value (recursive objects
            // are skipped in a more exhaustive manner).
            if ( !recurse ) {
                throw new IOException("Unrecognized field '" + name + "'");
            } else if ( jp.getCurrentToken() == JsonToken.START_ARRAY || jp.getCurrentToken() == JsonToken.START_OBJECT ) { 
                // Unknown scalar values need no action, because the next nextToken in parse steps
                // past them.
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
            throw new IOException("Expected POIReview data to start with an object");
        }

        // Returns with the parser on this object's closing brace. Callers that parse it as a
        // nested value continue from there.
        while ( jp.nextToken() != JsonToken.END_OBJECT ) {
            String name = jp.getCurrentName();
            jp.nextToken();
            parseField(name, jp, true);
        }
    }
}
