/*
 * Holds one tileset entry of the manifest, filled in by parse, which hands the object to
 * Manifest.parseObject. That method calls parseField once per field, with the parser on the
 * field's value. Fields missing from the JSON keep their defaults: null strings, false and 0.
 */
package com.amazon.geo.client.maps.versions.model;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * One tileset of the manifest: its tile version and the servers and screen density it is made for.
 */
public class TilesetDescriptor implements JsonParseable {

    private String defaultVersion;
    private String cloudFrontURL;
    private String liveTrafficURL;
    private boolean liveTrafficEnabled;
    private String assetVersion;
    private String dynamicTileGenUrl;
    private String legacyPPIScaleFactor;
    private int ppi;

    public String getDefaultVersion() { return defaultVersion; }
    public String getCloudFrontURL() { return cloudFrontURL; }
    public String getLiveTrafficURL() { return liveTrafficURL; }
    public boolean isLiveTrafficEnabled() { return liveTrafficEnabled; }
    public String getAssetVersion() { return assetVersion; }
    public String getDynamicTileGenUrl() { return dynamicTileGenUrl; }
    public String getLegacyPPIScaleFactor() { return legacyPPIScaleFactor; }
    public int getPpi() { return ppi; }

    @Override
    public void parseField(final String fieldName, final JsonParser parser, final boolean ignoreUnknowns)
            throws IOException {
        // Read once for every field: a JSON null yields null and any other scalar yields its text,
        // so a numeric version such as 7 is stored as "7".
        final String text = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : parser.getText();
        if ("defaultVersion".equals(fieldName)) {
            defaultVersion = text;
        } else if ("cloudFrontURL".equals(fieldName)) {
            cloudFrontURL = text;
        } else if ("liveTrafficURL".equals(fieldName)) {
            liveTrafficURL = text;
        } else if ("liveTrafficEnabled".equals(fieldName)) {
            // Only the JSON literal true sets this; false, null or the string "true" all give
            // false.
            liveTrafficEnabled = parser.getCurrentToken() == JsonToken.VALUE_TRUE;
        } else if ("assetVersion".equals(fieldName)) {
            assetVersion = text;
        } else if ("dynamicTileGenUrl".equals(fieldName)) {
            dynamicTileGenUrl = text;
        } else if ("legacyPPIScaleFactor".equals(fieldName)) {
            legacyPPIScaleFactor = text;
        } else if ("ppi".equals(fieldName)) {
            // Read as an int straight from the token, unlike the text fields; it stays 0 when the
            // field is absent.
            ppi = parser.getIntValue();
        } else if (!ignoreUnknowns) {
            throw new IOException("Unrecognized field '" + fieldName + "'");
        } else {
            // Unknown fields are passed over whole, nested objects or arrays included, so extra
            // fields do not stop the parse.
            parser.skipChildren();
        }
    }

    @Override
    public void parse(final JsonParser parser) throws IOException {
        Manifest.parseObject(parser, this);
    }
}
