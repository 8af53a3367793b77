package com.amazon.geo.client.maps.util;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A standard exception that can also be parsed into from JSON
 */
public class JsonParseableException extends Exception implements JsonParseable {
    
    /**
     * Version identifier for this Serializable class.
     */
    private static final long serialVersionUID = -8884951063157828547L;
    
    /**
     * Kept separately because getMessage is overridden. The no-argument and cause-only
     * constructors leave it null, so getMessage returns null even when a cause is set.
     */
    private String message;
    
    /**
     * Constructor.
     */
    public JsonParseableException() {
        // Do nothing
    }
    
    /**
     * Constructor.
     * 
     * @param msg The message for the constructed exception
     */
    public JsonParseableException(final String msg) {
        super(msg);
        this.message = msg;
    }

    /**
     * Constructor.
     * 
     * @param msg The message for the constructed exception
     * @param cause The cause of this exception
     */
    public JsonParseableException(final String msg, final Throwable cause) {
        super(msg, cause);
        this.message = msg;
    }
    
    /**
     * Constructor.
     * 
     * @param cause The cause of this exception
     */
    public JsonParseableException(final Throwable cause) {
        super(cause);
    }

    @Override
    public String getMessage() {
        return message;
    }
    
    @Override
    public void parse(final JsonParser jp) throws IOException {
        // Always throws. Subclasses must override parse.
        throw new UnsupportedOperationException("JsonParseableException should only be extended."
                + " It should never be used to directly parse results.");
    }

    @Override
    public void parseField(final String current, final JsonParser jp, 
            final boolean ignoreUnknowns)
            throws IOException {
        if (current.equals("message")) {
            final JsonToken token = jp.getCurrentToken();
            // A JSON null keeps the message already held.
            if (token != JsonToken.VALUE_NULL) {
                message = jp.getText();
            }
        } else if (ignoreUnknowns) {
            if ((jp.getCurrentToken() == JsonToken.START_ARRAY)
                    || (jp.getCurrentToken() == JsonToken.START_OBJECT)) {
                // Skips a whole unknown array or object. A scalar is a single token and needs no
                // skipping.
                jp.skipChildren();
            }
        } else {
            throw new IOException("Unrecognized field '" + current + "'");
        }
    }
}
