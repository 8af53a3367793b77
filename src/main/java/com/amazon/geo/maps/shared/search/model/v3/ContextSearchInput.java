/*
 * Adds a context string to the inputs inherited from SearchInputBase and fills it from a JSON
 * object read through a Jackson streaming parser. parse walks the object field by field, and
 * parseField keeps "context" itself while handing every other name up to the base class.
 */
package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Input to a simple context search operation.
 */
public class ContextSearchInput extends SearchInputBase implements  JsonParseable  {

    /**
     * The context.
     */
    protected String context;



    /**
     * The context.
     */
    public String getContext() {
        return context;
    }

    /**
     * The context.
     */
    public void setContext(String value) {
        this.context = value;
    }



    @Override
    public void parseField(String fieldName, JsonParser parser, boolean ignoreUnknowns)
            throws IOException {
        
        if (fieldName.equals("context")) {
            // A JSON null leaves the current context value unchanged instead of clearing it.
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                context = parser.getText();
            }
        } else {
            // Unknown names are resolved by the base class, which receives the same ignoreUnknowns
            // flag.
            super.parseField(fieldName, parser, ignoreUnknowns);
        }         
    }

    @Override
    public void parse(JsonParser parser) throws IOException {
        
        // The parser must already sit on the object's opening token before this is called.
        if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
            throw new IOException("Expected ContextSearchInput data to start with an object");
        }

        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = parser.getCurrentName();
            parser.nextToken();  // move JsonParser from fieldName to fieldValue
            parseField(fieldName, parser, true);  // true means ignore unknowns
        }
    }
}
