/*
 * Reads one supplier note, four strings type, text, href and hrefText, from a Jackson parser;
 * parse hands each key of the object to parseField, which copies matching values with getText.
 */
package com.amazon.geo.client.maps.routing.nokia.response;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NlpSupplierNote implements JsonParseable {
    /**
     * Each string stays null when its key is absent.
     */
    protected String href;
    protected String hrefText;
    protected String text;
    protected String type;

    public NlpSupplierNote() {
    }

    public String getType() {
        return this.type;
    }

    public String getText() {
        return this.text;
    }

    public String getHref() {
        return this.href;
    }

    public String getHrefText() {
        return this.hrefText;
    }

    @Override
    public void parseField(String fieldName, JsonParser jp, boolean ignoreUnknowns) throws IOException {
        if (fieldName.equals("type")) {
            this.type = jp.getText();
        } else if (fieldName.equals("text")) {
            this.text = jp.getText();
        } else if (fieldName.equals("href")) {
            this.href = jp.getText();
        } else if (fieldName.equals("hrefText")) {
            // A later duplicate key overwrites the earlier value.
            this.hrefText = jp.getText();
        } else if (!ignoreUnknowns) {
            throw new IOException("Unrecognized field '" + fieldName + "'");
        } else if (jp.getCurrentToken() == JsonToken.START_ARRAY || jp.getCurrentToken() == JsonToken.START_OBJECT) {
            jp.skipChildren();
        }
    }

    @Override
    public void parse(JsonParser jp) throws IOException {
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            throw new IOException("Expected NlpSupplierNote data to start with an object");
        }
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken();
            parseField(fieldName, jp, true);
        }
    }
}
