package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Input attributes used to look up a place by its ID.
 */
public class LookupByIdInput extends Input implements  JsonParseable  {

    /**
     * Place ID to lookup.
     */
    protected String poiID;



    /**
     * Place ID to lookup.
     */
    public String getPoiID() {
        return poiID;
    }

    /**
     * Place ID to lookup.
     */
    public void setPoiID(String value) {
        this.poiID = value;
    }



    /**
     * poiID is checked first. RID, locale and every other name go to Input's table lookup with the
     * same ignoreUnknowns flag.
     */
    @Override
    public void parseField(String fieldName, JsonParser parser, boolean ignoreUnknowns)
            throws IOException {
        
        if (fieldName.equals("poiID")) {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                poiID = parser.getText();
            }
        } else {
            super.parseField(fieldName, parser, ignoreUnknowns);
        }         
    }

    /**
     * This parse calls this class's parseField, so poiID and the fields inherited from Input are
     * read in a single pass.
     */
    @Override
    public void parse(JsonParser parser) throws IOException {
        
        if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
            throw new IOException("Expected LookupByIdInput data to start with an object");
        }

        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = parser.getCurrentName();
            parser.nextToken();  // move JsonParser from fieldName to fieldValue
            parseField(fieldName, parser, true);  // true means ignore unknowns
        }
    }
}
