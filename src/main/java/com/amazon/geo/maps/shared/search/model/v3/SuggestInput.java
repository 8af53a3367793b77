/*
 * Holds a suggest request's five fields as strings and fills them from a JSON object. parse walks
 * the object's fields and hands each to parseField, which looks the name up in a static table of
 * per-field parsers and passes any name not in it to Input.parseField. A field absent from the
 * JSON or given as null keeps the value it already had.
 */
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
 * Suggest request fields, all kept as strings.
 */
public class SuggestInput extends Input implements JsonParseable {
    protected String query;
    protected String geolocation;
    protected String mapViewport;
    protected String size;
    protected String rank;

    public String getQuery() { return query; }
    public String getGeolocation() { return geolocation; }
    public String getMapViewport() { return mapViewport; }
    public String getSize() { return size; }
    public String getRank() { return rank; }

    public void setQuery(String value) { query = value; }
    public void setGeolocation(String value) { geolocation = value; }
    public void setMapViewport(String value) { mapViewport = value; }
    public void setSize(String value) { size = value; }
    public void setRank(String value) { rank = value; }

    /**
     * Filled once by the static block and wrapped unmodifiable, so every instance shares one table
     * that is never changed after class initialization.
     */
    private static final Map<String, FieldParser<SuggestInput>> _fieldParsers;
    static {
        HashMap<String, FieldParser<SuggestInput>> tmpParsers =
            new HashMap<String, FieldParser<SuggestInput>>(8);

        tmpParsers.put("query", new FieldParser<SuggestInput>() {
            @Override
            public void parse(JsonParser jp, SuggestInput parsedObject) throws IOException {
                // The parser already sits on the value token; a null leaves the field untouched
                // instead of clearing it.
                if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
                    parsedObject.query = jp.getText();
                }
            }
        });
        tmpParsers.put("geolocation", new FieldParser<SuggestInput>() {
            @Override
            public void parse(JsonParser jp, SuggestInput parsedObject) throws IOException {
                if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
                    parsedObject.geolocation = jp.getText();
                }
            }
        });
        tmpParsers.put("mapViewport", new FieldParser<SuggestInput>() {
            @Override
            public void parse(JsonParser jp, SuggestInput parsedObject) throws IOException {
                if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
                    parsedObject.mapViewport = jp.getText();
                }
            }
        });
        tmpParsers.put("size", new FieldParser<SuggestInput>() {
            @Override
            public void parse(JsonParser jp, SuggestInput parsedObject) throws IOException {
                if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
                    // getText takes the token's text as written, so "size": 10 is stored as the
                    // string "10".
                    parsedObject.size = jp.getText();
                }
            }
        });
        tmpParsers.put("rank", new FieldParser<SuggestInput>() {
            @Override
            public void parse(JsonParser jp, SuggestInput parsedObject) throws IOException {
                if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
                    parsedObject.rank = jp.getText();
                }
            }
        });

        _fieldParsers = Collections.unmodifiableMap(tmpParsers);
    }

    @Override
    public void parseField(String name, JsonParser jp, boolean recurse) throws IOException {
        FieldParser<SuggestInput> fieldParser = _fieldParsers.get(name);

        if (fieldParser != null) {
            fieldParser.parse(jp, this);
        } else {
            // Input decides what happens to names it does not know; recurse is passed on
            // unchanged.
            super.parseField(name, jp, recurse);
        }
    }

    @Override
    public void parse(JsonParser jp) throws IOException {
        // The caller must have moved the parser onto the opening brace; parse does not advance
        // first.
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            throw new IOException("Expected SuggestInput data to start with an object");
        }

        // Each pass reads a field name, steps onto its value and lets parseField consume it, which
        // must leave the parser on the value's last token so the next nextToken reaches the
        // following name or END_OBJECT.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String name = jp.getCurrentName();
            jp.nextToken();
            parseField(name, jp, true);
        }
    }
}
