package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Input attributes used by Lookup / BatchLookup operations.
 */
public class LookupInput extends Input implements  JsonParseable  {

    /**
     * The set of data sources this lookup request is looking over
     */
    protected String attributeSources;

    /**
     * Identifier obtained using a prior search or lookup
     */
    protected String lookupHandle;



    /**
     * The set of data sources this lookup request is looking over
     */
    public String getAttributeSources() {
        return attributeSources;
    }

    /**
     * The set of data sources this lookup request is looking over
     */
    public void setAttributeSources(String value) {
        this.attributeSources = value;
    }



    /**
     * Identifier obtained using a prior search or lookup
     */
    public String getLookupHandle() {
        return lookupHandle;
    }

    /**
     * Identifier obtained using a prior search or lookup
     */
    public void setLookupHandle(String value) {
        this.lookupHandle = value;
    }



    /**
     * Names are matched against this class's fields first. Anything else, including RID and
     * locale, falls through to Input.parseField with the same ignoreUnknowns flag.
     */
    @Override
    public void parseField(String fieldName, JsonParser parser, boolean ignoreUnknowns)
            throws IOException {
        
        // A JSON null leaves the field as it was. A repeated key overwrites the earlier value, so
        // the last occurrence is kept.
        if (fieldName.equals("attributeSources")) {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                attributeSources = parser.getText();
            }
        } else if (fieldName.equals("lookupHandle")) {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                lookupHandle = parser.getText();
            }
        } else {
            super.parseField(fieldName, parser, ignoreUnknowns);
        }         
    }

    /**
     * This parse calls this class's parseField, so both lookup fields and the inherited Input
     * fields are read in one pass. Unknown fields are skipped because true is passed.
     */
    @Override
    public void parse(JsonParser parser) throws IOException {
        
        if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
            throw new IOException("Expected LookupInput data to start with an object");
        }

        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = parser.getCurrentName();
            parser.nextToken();  // move JsonParser from fieldName to fieldValue
            parseField(fieldName, parser, true);  // true means ignore unknowns
        }
    }
}
