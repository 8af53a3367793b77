package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Result representing a context for the search input to be performed against.
 */
public class ContextResult implements  JsonParseable  {

    /**
     * Name of context
     */
    protected String name;

    /**
     * Score of result
     */
    protected double score;

    /**
     * Position of the context
     */
    protected String position;

    /**
     * Bounds of the context
     */
    protected String bounds;



    /**
     * Name of context
     */
    public String getName() {
        return name;
    }

    /**
     * Name of context
     */
    public void setName(String value) {
        this.name = value;
    }



    /**
     * Score of result
     */
    public double getScore() {
        return score;
    }

    /**
     * Score of result
     */
    public void setScore(double value) {
        this.score = value;
    }



    /**
     * Position of the context
     */
    public String getPosition() {
        return position;
    }

    /**
     * Position of the context
     */
    public void setPosition(String value) {
        this.position = value;
    }



    /**
     * Bounds of the context
     */
    public String getBounds() {
        return bounds;
    }

    /**
     * Bounds of the context
     */
    public void setBounds(String value) {
        this.bounds = value;
    }



    /**
     * A JSON null leaves a field as it was. Strings stay null, and score stays 0.0, so a missing
     * or null score looks the same as a real zero.
     */
    @Override
    public void parseField(String fieldName, JsonParser parser, boolean ignoreUnknowns)
            throws IOException {
        
        if (fieldName.equals("name")) {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                name = parser.getText();
            }
        } else if (fieldName.equals("score")) {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                // Jackson throws here if the token is not numeric, so a quoted value such as "1.5"
                // fails the parse.
                score = parser.getDoubleValue();
            }
        } else if (fieldName.equals("position")) {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                position = parser.getText();
            }
        } else if (fieldName.equals("bounds")) {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                bounds = parser.getText();
            }
        } else if (ignoreUnknowns) {
            // Only containers need skipping. A scalar value is a single token that is already
            // consumed, and the next nextToken lands on the following field name.
            if ((parser.getCurrentToken() == JsonToken.START_ARRAY) 
             || (parser.getCurrentToken() == JsonToken.START_OBJECT)) {
                parser.skipChildren();
            }
        } else {
            // Reached only when a caller passes false. parse below always passes true.
            throw new IOException("Unrecognized field '" + fieldName + "'");
        }         
    }

    @Override
    public void parse(JsonParser parser) throws IOException {
        
        if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
            throw new IOException("Expected ContextResult data to start with an object");
        }

        // Reads name/value pairs until the closing brace. Unknown fields are skipped rather than
        // rejected here.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = parser.getCurrentName();
            parser.nextToken();  // move JsonParser from fieldName to fieldValue
            parseField(fieldName, parser, true);  // true means ignore unknowns
        }
    }
}
