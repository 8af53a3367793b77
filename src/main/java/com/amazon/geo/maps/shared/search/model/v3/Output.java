package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Output attributes used in all operations
 */
public class Output implements  JsonParseable  {

    /**
     * WebLabs used by the service.
     */
    protected List<String> weblabs;

    /**
     * The request URL that the search service communicated with.
     */
    protected String requestUrl;



    /**
     * WebLabs used by the service.
     */
    public List<String> getWeblabs() {
        return weblabs;
    }

    /**
     * WebLabs used by the service.
     */
    public void setWeblabs(List<String> value) {
        this.weblabs = value;
    }



    /**
     * The request URL that the search service communicated with.
     */
    public String getRequestUrl() {
        return requestUrl;
    }

    /**
     * The request URL that the search service communicated with.
     */
    public void setRequestUrl(String value) {
        this.requestUrl = value;
    }



    /**
     * A JSON null leaves either field as it was. A repeated weblabs key replaces the list rather
     * than extending it, so only the last array is kept.
     */
    @Override
    public void parseField(String fieldName, JsonParser parser, boolean ignoreUnknowns)
            throws IOException {
        
        if (fieldName.equals("weblabs")) {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
    
                // A value that is neither null nor an array, such as a single string, throws even
                // when unknowns are ignored.
                if (parser.getCurrentToken() != JsonToken.START_ARRAY) {
                    throw new IOException("Expected Output.weblabs field to start with an array");
                }
                weblabs = new ArrayList<String>();
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    // Each element is stored as its text, so a number element such as 7 is stored
                    // as "7". An empty array gives an empty list.
                    weblabs.add(parser.getText());
                }
            }
        } else if (fieldName.equals("requestUrl")) {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                requestUrl = parser.getText();
            }
        } else if (ignoreUnknowns) {
            // Only containers need skipChildren. A scalar is already consumed as a single token.
            if ((parser.getCurrentToken() == JsonToken.START_ARRAY) 
             || (parser.getCurrentToken() == JsonToken.START_OBJECT)) {
                parser.skipChildren();
            }
        } else {
            throw new IOException("Unrecognized field '" + fieldName + "'");
        }         
    }

    @Override
    public void parse(JsonParser parser) throws IOException {
        
        if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
            throw new IOException("Expected Output data to start with an object");
        }

        // Each pass moves from a field name to its value and dispatches it. Subclasses override
        // parseField, so their fields are read by this same loop.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = parser.getCurrentName();
            parser.nextToken();  // move JsonParser from fieldName to fieldValue
            parseField(fieldName, parser, true);  // true means ignore unknowns
        }
    }
}
