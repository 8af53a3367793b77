package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.FieldParser;
import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Search request fields, all kept as strings even where they look numeric, such as size and start.
 * The setters let code fill the object as well as JSON parsing.
 */
public class SearchInputBase extends Input implements JsonParseable {
    // Fields
    protected String attributeSources;
    protected String geolocation;
    protected String hint;
    protected String query;
    protected String searchSources;
    protected String size;
    protected String sources;
    protected String start;

    // Getters
    public String getAttributeSources() { return attributeSources; }
    public String getGeolocation() { return geolocation; }
    public String getHint() { return hint; }
    public String getQuery() { return query; }
    public String getSearchSources() { return searchSources; }
    public String getSize() { return size; }
    public String getSources() { return sources; }
    public String getStart() { return start; }

    // Setters
    public void setAttributeSources(String value) { attributeSources = value; }
    public void setGeolocation(String value) { geolocation = value; }
    public void setHint(String value) { hint = value; }
    public void setQuery(String value) { query = value; }
    public void setSearchSources(String value) { searchSources = value; }
    public void setSize(String value) { size = value; }
    public void setSources(String value) { sources = value; }
    public void setStart(String value) { start = value; }

    // ==========
    // Read from stream code
    // ==========
    /**
     * A private map of the expected fields and their parsers. Each field is
     * defined in this map with a field name as the key, and a method to handle
     * parsing the field as the value.
     */
    private static final Map<String, FieldParser<SearchInputBase>> _fieldParsers;
    static {
        // Built once at class load and shared across instances. With capacity 8 and the default
        // load factor 0.75 the threshold is 6, so the seventh put grows the table to 16.
        HashMap<String, FieldParser<SearchInputBase>> tmpParsers = 
            new HashMap<String, FieldParser<SearchInputBase>>( 8 );

        tmpParsers.put( "attributeSources", new FieldParser<SearchInputBase>() { 
            @Override
            public void parse( JsonParser jp, SearchInputBase parsedObject )
                throws IOException {
                // JSON null leaves the field unchanged, so a value set through a setter survives a
                // null in the input.
                if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                    parsedObject.attributeSources = jp.getText();
                }
            }
        });
        tmpParsers.put( "geolocation", new FieldParser<SearchInputBase>() { 
            @Override
            public void parse( JsonParser jp, SearchInputBase parsedObject )
                throws IOException {
                if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                    parsedObject.geolocation = jp.getText();
                }
            }
        });
        tmpParsers.put( "hint", new FieldParser<SearchInputBase>() { 
            @Override
            public void parse( JsonParser jp, SearchInputBase parsedObject )
                throws IOException {
                if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                    parsedObject.hint = jp.getText();
                }
            }
        });
        tmpParsers.put( "query", new FieldParser<SearchInputBase>() { 
            @Override
            public void parse( JsonParser jp, SearchInputBase parsedObject )
                throws IOException {
                if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                    parsedObject.query = jp.getText();
                }
            }
        });
        tmpParsers.put( "searchSources", new FieldParser<SearchInputBase>() { 
            @Override
            public void parse( JsonParser jp, SearchInputBase parsedObject )
                throws IOException {
                if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                    parsedObject.searchSources = jp.getText();
                }
            }
        });
        tmpParsers.put( "size", new FieldParser<SearchInputBase>() { 
            @Override
            public void parse( JsonParser jp, SearchInputBase parsedObject )
                throws IOException {
                if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                    // Stored as text. A JSON number such as 10 becomes "10".
                    parsedObject.size = jp.getText();
                }
            }
        });
        tmpParsers.put( "sources", new FieldParser<SearchInputBase>() { 
            @Override
            public void parse( JsonParser jp, SearchInputBase parsedObject )
                throws IOException {
                if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                    parsedObject.sources = jp.getText();
                }
            }
        });
        tmpParsers.put( "start", new FieldParser<SearchInputBase>() { 
            @Override
            public void parse( JsonParser jp, SearchInputBase parsedObject )
                throws IOException {
                if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                    parsedObject.start = jp.getText();
                }
            }
        });

        // Read-only view. The parser table cannot change after this point, and tmpParsers is not
        // reachable elsewhere.
        _fieldParsers = Collections.unmodifiableMap( tmpParsers );
    }
    
    /**
     * Helper function, checks the name of the field being, if its an expected field,
     * parses the field and reads from the stream, or else hands it to the
     * superclass.
     */    
    @Override
    public void parseField(String name, JsonParser jp, boolean recurse) throws IOException {
        // A key present both here and in Input is handled here, and Input never sees it.
        FieldParser<SearchInputBase> fieldParser = _fieldParsers.get( name );

        if ( fieldParser != null ) {
            fieldParser.parse( jp, this );
        }
        else
        {
            // Names not in the map go to Input.parseField with the recurse flag unchanged.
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
            throw new IOException("Expected SearchInputBase data to start with an object");
        }

        // Parsing into an object that already holds values overwrites only the keys that are
        // present and non-null.
        while ( jp.nextToken() != JsonToken.END_OBJECT ) {
            String name = jp.getCurrentName();
            jp.nextToken();
            // Always passes true. The call dispatches to the most derived parseField, so a
            // subclass field is tried before this map.
            parseField(name, jp, true);
        }
    }
}
