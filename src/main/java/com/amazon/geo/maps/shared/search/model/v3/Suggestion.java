/*
 * Reads one suggestion object from JSON into six string fields and a list of category names. parse
 * walks the object's fields and hands each to parseField, which dispatches through a static table
 * of per-field parsers. Having no superclass to fall back on, parseField either rejects or skips
 * names the table lacks, depending on ignoreUnknowns. A JSON null leaves a field as it was.
 */
package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.FieldParser;
import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * One suggestion: the text to show (name, else query), its address, its type ("poi", "city",
 * ...), the service's log token, the hint to send back with a search, and the category path.
 */
public class Suggestion implements JsonParseable {
    protected String name;
    protected String query;
    protected String address;
    protected String suggestionType;
    protected String log;
    protected String hint;
    /**
     * Null when absent or null in the JSON; otherwise one entry per array element, each taken with
     * getText.
     */
    protected List<String> categoryPath;

    public String getName() { return name; }
    public String getQuery() { return query; }
    public String getAddress() { return address; }
    public String getSuggestionType() { return suggestionType; }
    public String getLog() { return log; }
    public String getHint() { return hint; }
    public List<String> getCategoryPath() { return categoryPath; }

    /**
     * Seven entries under an initial capacity of 10 stay below the 7.5 resize threshold; the table
     * is shared by all instances and never changed after class initialization.
     */
    private static final Map<String, FieldParser<Suggestion>> _fieldParsers;
    static {
        HashMap<String, FieldParser<Suggestion>> tmpParsers =
            new HashMap<String, FieldParser<Suggestion>>(10);

        tmpParsers.put("name", new FieldParser<Suggestion>() {
            @Override
            public void parse(JsonParser jp, Suggestion result) throws IOException {
                if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
                    result.name = jp.getText();
                }
            }
        });
        tmpParsers.put("query", new FieldParser<Suggestion>() {
            @Override
            public void parse(JsonParser jp, Suggestion result) throws IOException {
                if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
                    result.query = jp.getText();
                }
            }
        });
        tmpParsers.put("address", new FieldParser<Suggestion>() {
            @Override
            public void parse(JsonParser jp, Suggestion result) throws IOException {
                if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
                    result.address = jp.getText();
                }
            }
        });
        tmpParsers.put("suggestionType", new FieldParser<Suggestion>() {
            @Override
            public void parse(JsonParser jp, Suggestion result) throws IOException {
                if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
                    result.suggestionType = jp.getText();
                }
            }
        });
        tmpParsers.put("log", new FieldParser<Suggestion>() {
            @Override
            public void parse(JsonParser jp, Suggestion result) throws IOException {
                if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
                    result.log = jp.getText();
                }
            }
        });
        tmpParsers.put("hint", new FieldParser<Suggestion>() {
            @Override
            public void parse(JsonParser jp, Suggestion result) throws IOException {
                if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
                    result.hint = jp.getText();
                }
            }
        });
        tmpParsers.put("categoryPath", new FieldParser<Suggestion>() {
            @Override
            public void parse(JsonParser jp, Suggestion result) throws IOException {
                if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
                    // A scalar or object here is an error rather than being wrapped into a
                    // one-element list.
                    if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
                        throw new IOException("Expected Suggestion.categoryPath field to start with an array");
                    }
                    result.categoryPath = new ArrayList<String>();
                    // Reads one token per entry and does not descend into nested values; for
                    // ["Food", "Cafe"] the list becomes Food, Cafe in that order.
                    while (jp.nextToken() != JsonToken.END_ARRAY) {
                        result.categoryPath.add(jp.getText());
                    }
                }
            }
        });

        _fieldParsers = Collections.unmodifiableMap(tmpParsers);
    }

    @Override
    public void parseField(String fieldName, JsonParser jp, boolean ignoreUnknowns)
            throws IOException {
        FieldParser<Suggestion> fieldParser = _fieldParsers.get(fieldName);
        if (fieldParser != null) {
            fieldParser.parse(jp, this);
        } else if (!ignoreUnknowns) {
            throw new IOException("Unrecognized field '" + fieldName + "'");
        } else if (jp.getCurrentToken() == JsonToken.START_ARRAY
                || jp.getCurrentToken() == JsonToken.START_OBJECT) {
            jp.skipChildren();
        }
    }

    @Override
    public void parse(JsonParser jp) throws IOException {
        // The caller must have moved the parser onto START_OBJECT; parse does not advance first.
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            throw new IOException("Expected Suggestion data to start with an object");
        }
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken();
            // Always passes true, so parsing through this method tolerates fields the table does
            // not know.
            parseField(fieldName, jp, true);
        }
    }
}
