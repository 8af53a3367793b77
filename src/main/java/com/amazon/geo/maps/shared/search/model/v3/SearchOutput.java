package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.FieldParser;
import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Search result read from JSON. coverage and start are ints, so a missing or null value reads as
 * 0, the same as an explicit 0.
 */
public class SearchOutput extends Output implements JsonParseable {
    // Fields
    protected int coverage;
    protected String boundingBox;
    protected int start;
    protected List<POI> hits;
    protected List<POI> result;
    protected String remoteUrl;
    protected String loggingData;

    // Getters
    public int getCoverage() { return coverage; }
    public String getBoundingBox() { return boundingBox; }
    public int getStart() { return start; }
    public List<POI> getHits() { return hits; }
    public List<POI> getResult() { return result; }
    public String getRemoteUrl() { return remoteUrl; }
    public String getLoggingData() { return loggingData; }

    // ==========
    // Read from stream code
    // ==========
    /**
     * A private map of the expected fields and their parsers. Each field is
     * defined in this map with a field name as the key, and a method to handle
     * parsing the field as the value.
     */
    private static final Map<String, FieldParser<SearchOutput>> _fieldParsers;
    static {
        // Capacity 7 rounds to a table of 8 with threshold 6, so the seventh entry triggers one
        // resize to 16. Built once and shared by all instances.
        HashMap<String, FieldParser<SearchOutput>> tmpParsers = 
            new HashMap<String, FieldParser<SearchOutput>>( 7 );

        tmpParsers.put( "coverage", new FieldParser<SearchOutput>() { 
            @Override
            public void parse( JsonParser jp, SearchOutput parsedObject )
                throws IOException {
                if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                    // getIntValue needs a numeric token. A string such as "5", or a number outside
                    // int range, makes it throw.
                    parsedObject.coverage = jp.getIntValue();
                }
            }
        });
        tmpParsers.put( "boundingBox", new FieldParser<SearchOutput>() { 
            @Override
            public void parse( JsonParser jp, SearchOutput parsedObject )
                throws IOException {
                if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                    parsedObject.boundingBox = jp.getText();
                }
            }
        });
        tmpParsers.put( "start", new FieldParser<SearchOutput>() { 
            @Override
            public void parse( JsonParser jp, SearchOutput parsedObject )
                throws IOException {
                if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                    parsedObject.start = jp.getIntValue();
                }
            }
        });
        tmpParsers.put( "hits", new FieldParser<SearchOutput>() { 
            @Override
            public void parse( JsonParser jp, SearchOutput parsedObject )
                throws IOException {
                if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                    // Any non-null value other than an array is rejected rather than skipped.
                    if ( jp.getCurrentToken() != JsonToken.START_ARRAY ) {
                        throw new IOException("Expected SearchOutput.hits field to start with an array");
                    }

                    // A fresh list replaces any earlier one, so a repeated key keeps only the last
                    // array. An empty array gives an empty list, while a null leaves the field
                    // null.
                    parsedObject.hits = 
                        new ArrayList<POI>();
        
                    // Each pass steps onto the next element's first token. The element parse must
                    // end on that element's closing token for the next step to land correctly.
                    while ( jp.nextToken() != JsonToken.END_ARRAY ) {
                        parsedObject.hits
                            .add( JensonUtils.parse( jp, new POI() ) );
                    }
                }
            }
        });
        tmpParsers.put( "result", new FieldParser<SearchOutput>() { 
            @Override
            public void parse( JsonParser jp, SearchOutput parsedObject )
                throws IOException {
                if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                    if ( jp.getCurrentToken() != JsonToken.START_ARRAY ) {
                        throw new IOException("Expected SearchOutput.result field to start with an array");
                    }

                    parsedObject.result = 
                        new ArrayList<POI>();
        
                    // Same layout as hits: each element becomes a new POI, in array order.
                    while ( jp.nextToken() != JsonToken.END_ARRAY ) {
                        parsedObject.result
                            .add( JensonUtils.parse( jp, new POI() ) );
                    }
                }
            }
        });
        tmpParsers.put( "remoteUrl", new FieldParser<SearchOutput>() { 
            @Override
            public void parse( JsonParser jp, SearchOutput parsedObject )
                throws IOException {
                if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                    parsedObject.remoteUrl = jp.getText();
                }
            }
        });
        tmpParsers.put( "loggingData", new FieldParser<SearchOutput>() { 
            @Override
            public void parse( JsonParser jp, SearchOutput parsedObject )
                throws IOException {
                if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                    parsedObject.loggingData = jp.getText();
                }
            }
        });

        _fieldParsers = Collections.unmodifiableMap( tmpParsers );
    }
    
    /**
     * Helper function, checks the name of the field being, if its an expected field,
     * parses the field and reads from the stream, or else hands it to the
     * superclass.
     */    
    @Override
    public void parseField(String name, JsonParser jp, boolean recurse) throws IOException {
        // Keys found in this table are never passed to Output.
        FieldParser<SearchOutput> fieldParser = _fieldParsers.get( name );

        if ( fieldParser != null ) {
            fieldParser.parse( jp, this );
        }
        else
        {
            // Other names go to Output.parseField with recurse unchanged.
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
            throw new IOException("Expected SearchOutput data to start with an object");
        }

        // Stops at this object's closing brace. Nested arrays and objects are consumed by their
        // field parsers, so their closing tokens never end this loop.
        while ( jp.nextToken() != JsonToken.END_OBJECT ) {
            String name = jp.getCurrentName();
            jp.nextToken();
            parseField(name, jp, true);
        }
    }
}
