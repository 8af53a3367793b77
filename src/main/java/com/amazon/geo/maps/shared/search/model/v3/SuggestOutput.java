/*
 * Reads a suggest response object: parse walks its fields, parseField builds the suggestions list
 * itself and passes every other name to Output.parseField.
 */
package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Suggest response: the "suggestions" array, in the order the service ranked them, plus the
 * common {@link Output} fields.
 */
public class SuggestOutput extends Output implements JsonParseable {
    /**
     * Null when the field is absent or JSON null, an empty list for [], otherwise the elements in
     * array order.
     */
    protected List<Suggestion> suggestions;

    public List<Suggestion> getSuggestions() { return suggestions; }

    @Override
    public void parseField(String name, JsonParser jp, boolean recurse) throws IOException {
        if (name.equals("suggestions")) {
            if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
                // Any value that is neither null nor an array is rejected rather than skipped.
                if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
                    throw new IOException("Expected SuggestOutput.suggestions field to start with an array");
                }
                suggestions = new ArrayList<Suggestion>();
                // Each element is handed to JensonUtils.parse with the parser on its first token;
                // the loop relies on that call leaving the parser on the element's last token, so
                // the next nextToken reaches the following element or END_ARRAY.
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    suggestions.add(JensonUtils.parse(jp, new Suggestion()));
                }
            }
        } else {
            super.parseField(name, jp, recurse);
        }
    }

    @Override
    public void parse(JsonParser jp) throws IOException {
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            throw new IOException("Expected SuggestOutput data to start with an object");
        }

        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String name = jp.getCurrentName();
            jp.nextToken();
            parseField(name, jp, true);
        }
    }
}
