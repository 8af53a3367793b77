/*
 * Reads a source attribution object from a Jackson parser: an attribution string and a list of
 * suppliers, each parsed into a new NlpSupplier through JensonUtils.parse. parseField picks the
 * key with an if chain, and parse feeds it every key of the object.
 */
package com.amazon.geo.client.maps.routing.nokia.response;

import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NlpSourceAttribution implements JsonParseable {
    protected String attribution;
    /**
     * Null when absent; an empty supplier array gives an empty list.
     */
    protected List<NlpSupplier> supplier;

    public NlpSourceAttribution() {
    }

    public String getAttribution() {
        return this.attribution;
    }

    public List<NlpSupplier> getSupplier() {
        return this.supplier;
    }

    @Override
    public void parseField(String fieldName, JsonParser jp, boolean ignoreUnknowns) throws IOException {
        if (fieldName.equals("attribution")) {
            this.attribution = jp.getText();
        } else if (fieldName.equals("supplier")) {
            // A non-array value, including JSON null, is rejected with an IOException.
            if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
                throw new IOException("Expected NlpSourceAttribution.supplier field to start with an array");
            }
            this.supplier = new ArrayList<>();
            // The loop stops at the closing bracket, leaving the parser where the key loop in
            // parse expects it.
            while (jp.nextToken() != JsonToken.END_ARRAY) {
                this.supplier.add(JensonUtils.parse(jp, new NlpSupplier()));
            }
        } else if (!ignoreUnknowns) {
            throw new IOException("Unrecognized field '" + fieldName + "'");
        } else if (jp.getCurrentToken() == JsonToken.START_ARRAY || jp.getCurrentToken() == JsonToken.START_OBJECT) {
            jp.skipChildren();
        }
    }

    @Override
    public void parse(JsonParser jp) throws IOException {
        // The parser must already be on the opening brace.
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            throw new IOException("Expected NlpSourceAttribution data to start with an object");
        }
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken();
            parseField(fieldName, jp, true);
        }
    }
}
