/*
 * Holds one app update rule of the manifest, filled in by parse through Manifest.parseObject,
 * which calls parseField with the parser on each field's value. Fields missing from the JSON keep
 * null, 0 or false.
 */
package com.amazon.geo.client.maps.versions.model;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * One app update rule of the manifest: builds of the product, major and minor version (null or
 * "*" for any) whose version code is "=" or "<" the rule's code must update, or are at end of life.
 */
public class UpdateRule implements JsonParseable {

    private String product;
    private String major;
    private String minor;
    private String rule;
    private int code;
    private boolean endOfLife;

    public String getProduct() { return product; }
    public String getMajor() { return major; }
    public String getMinor() { return minor; }
    public String getRule() { return rule; }
    public int getCode() { return code; }
    public boolean getEndOfLife() { return endOfLife; }

    @Override
    public void parseField(final String fieldName, final JsonParser parser, final boolean ignoreUnknowns)
            throws IOException {
        // Checked once, so that every text field maps a JSON null to null rather than to its text.
        final boolean isNull = parser.getCurrentToken() == JsonToken.VALUE_NULL;
        if ("product".equals(fieldName)) {
            product = isNull ? null : parser.getText();
        } else if ("major".equals(fieldName)) {
            major = isNull ? null : parser.getText();
        } else if ("minor".equals(fieldName)) {
            minor = isNull ? null : parser.getText();
        } else if ("rule".equals(fieldName)) {
            rule = isNull ? null : parser.getText();
        } else if ("code".equals(fieldName)) {
            // Read as an int from the token; it stays 0 when the field is absent.
            code = parser.getIntValue();
        } else if ("endOfLife".equals(fieldName)) {
            // Only the JSON literal true sets end of life; false, null or a string leave it false.
            endOfLife = parser.getCurrentToken() == JsonToken.VALUE_TRUE;
        } else if (!ignoreUnknowns) {
            throw new IOException("Unrecognized field '" + fieldName + "'");
        } else {
            // Unknown fields, nested or not, are passed over, so a rule with extra fields still
            // parses.
            parser.skipChildren();
        }
    }

    @Override
    public void parse(final JsonParser parser) throws IOException {
        Manifest.parseObject(parser, this);
    }
}
