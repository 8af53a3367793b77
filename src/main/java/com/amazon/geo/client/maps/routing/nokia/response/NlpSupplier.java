/*
 * Reads one data supplier entry from a Jackson parser: a title, an href string and a list of
 * notes, each note parsed into a new NlpSupplierNote through JensonUtils.parse. parse walks the
 * keys of the object, and parseField matches them with an if chain, skipping any it does not know.
 */
package com.amazon.geo.client.maps.routing.nokia.response;

import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NlpSupplier implements JsonParseable {
    protected String href;
    /**
     * Null when the note key is absent, and an empty list for [].
     */
    protected List<NlpSupplierNote> note;
    protected String title;

    public NlpSupplier() {
    }

    public String getTitle() {
        return this.title;
    }

    public String getHref() {
        return this.href;
    }

    public List<NlpSupplierNote> getNote() {
        return this.note;
    }

    @Override
    public void parseField(String fieldName, JsonParser jp, boolean ignoreUnknowns) throws IOException {
        if (fieldName.equals("title")) {
            this.title = jp.getText();
        } else if (fieldName.equals("href")) {
            this.href = jp.getText();
        } else if (fieldName.equals("note")) {
            // A value that is not an array makes the whole supplier fail with an IOException.
            if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
                throw new IOException("Expected NlpSupplier.note field to start with an array");
            }
            // The list is replaced, not appended to, if the note key appears twice.
            this.note = new ArrayList<>();
            while (jp.nextToken() != JsonToken.END_ARRAY) {
                this.note.add(JensonUtils.parse(jp, new NlpSupplierNote()));
            }
        } else if (!ignoreUnknowns) {
            throw new IOException("Unrecognized field '" + fieldName + "'");
        } else if (jp.getCurrentToken() == JsonToken.START_ARRAY || jp.getCurrentToken() == JsonToken.START_OBJECT) {
            jp.skipChildren();
        }
    }

    @Override
    public void parse(JsonParser jp) throws IOException {
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            throw new IOException("Expected NlpSupplier data to start with an object");
        }
        // Each pass reads a key, steps onto its value and leaves the rest to parseField.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken();
            parseField(fieldName, jp, true);
        }
    }
}
