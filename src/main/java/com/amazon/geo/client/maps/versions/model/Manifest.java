/*
 * Parses the map-version manifest from a streaming JSON parser into three collections: the tileset
 * selectors, the tileset descriptors by id, and the app update rules. parse hands the top object
 * to parseObject, which walks its fields and calls back into parseField for each value. parseField
 * reads the selectors itself and gives each nested descriptor or rule object to that class's
 * parse, which reuses parseObject. The parser must sit on the object's START_OBJECT before parse,
 * and it is left on the matching END_OBJECT.
 */
package com.amazon.geo.client.maps.versions.model;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The map-version manifest. Example:
 * <pre>
 * { "tilesetSelectors": { "tablet": { "4": ["ts-1", "ts-2"] } },
 *   "tilesets": { "ts-2": { "defaultVersion": "...", "cloudFrontURL": "...", "ppi": 324, ... } },
 *   "appUpdateRules": [ { "product": "*", "major": "1", "minor": "*", "rule": "<", "code": 100,
 *                         "endOfLife": false } ] }
 * </pre>
 * The selectors map a device class and a tile binary format version to tileset ids, newest last.
 */
public class Manifest implements JsonParseable {

    private Map<String, Map<String, List<String>>> tilesetSelectors;
    private Map<String, TilesetDescriptor> tilesets;
    private List<UpdateRule> appUpdateRules;

    public Map<String, Map<String, List<String>>> getTilesetSelectors() { return tilesetSelectors; }
    public Map<String, TilesetDescriptor> getTilesets() { return tilesets; }
    public List<UpdateRule> getAppUpdateRules() { return appUpdateRules; }

    @Override
    public void parseField(final String fieldName, final JsonParser parser, final boolean ignoreUnknowns)
            throws IOException {
        // A JSON null leaves the field untouched, which is null unless the same key appeared
        // earlier, so the getters can return null.
        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
            return;
        }
        if ("tilesetSelectors".equals(fieldName)) {
            // A repeated key replaces the whole map, and within it a repeated device class or
            // version keeps the last one. For {"tablet":{"4":["ts-1","ts-2"]}} this yields
            // get("tablet").get("4") = [ts-1, ts-2].
            tilesetSelectors = new HashMap<String, Map<String, List<String>>>();
            expect(parser, JsonToken.START_OBJECT);
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                final String deviceClass = parser.getCurrentName();
                final Map<String, List<String>> versions = new HashMap<String, List<String>>();
                expect(parser, parser.nextToken(), JsonToken.START_OBJECT);
                while (parser.nextToken() != JsonToken.END_OBJECT) {
                    final String version = parser.getCurrentName();
                    final List<String> ids = new ArrayList<String>();
                    expect(parser, parser.nextToken(), JsonToken.START_ARRAY);
                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                        // getText takes any scalar as its text, so a number in the list is stored
                        // as its digits; list order is kept.
                        ids.add(parser.getText());
                    }
                    versions.put(version, ids);
                }
                tilesetSelectors.put(deviceClass, versions);
            }
        } else if ("tilesets".equals(fieldName)) {
            tilesets = new HashMap<String, TilesetDescriptor>();
            expect(parser, JsonToken.START_OBJECT);
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                final String id = parser.getCurrentName();
                // Moves from the id to the descriptor's START_OBJECT, where
                // TilesetDescriptor.parse expects to start.
                parser.nextToken();
                final TilesetDescriptor descriptor = new TilesetDescriptor();
                descriptor.parse(parser);
                tilesets.put(id, descriptor);
            }
        } else if ("appUpdateRules".equals(fieldName)) {
            appUpdateRules = new ArrayList<UpdateRule>();
            expect(parser, JsonToken.START_ARRAY);
            // Each step leaves the parser on one rule's START_OBJECT, and rule.parse reads up to
            // its END_OBJECT, so the next step reaches the following element.
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                final UpdateRule rule = new UpdateRule();
                rule.parse(parser);
                appUpdateRules.add(rule);
            }
        } else if (!ignoreUnknowns) {
            throw new IOException("Unrecognized field '" + fieldName + "'");
        } else {
            // skipChildren passes over a nested object or array; a scalar is left in place and the
            // caller's next nextToken moves past it.
            parser.skipChildren();
        }
    }

    @Override
    public void parse(final JsonParser parser) throws IOException {
        parseObject(parser, this);
    }

    /**
     * Reads the object the parser is on, field by field, up to its END_OBJECT. Unknown fields are
     * skipped.
     */
    static void parseObject(final JsonParser parser, final JsonParseable result) throws IOException {
        expect(parser, JsonToken.START_OBJECT);
        // Each step lands on a FIELD_NAME, and the extra nextToken moves to its value, so
        // parseField always starts on the value token. ignoreUnknowns is always true from here.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            final String fieldName = parser.getCurrentName();
            parser.nextToken();
            result.parseField(fieldName, parser, true);
        }
    }

    private static void expect(final JsonParser parser, final JsonToken expected) throws IOException {
        expect(parser, parser.getCurrentToken(), expected);
    }

    private static void expect(final JsonParser parser, final JsonToken token, final JsonToken expected)
            throws IOException {
        if (token != expected) {
            throw new IOException("Bad manifest: expected " + expected + " but found " + token + " at "
                    + parser.getCurrentLocation());
        }
    }
}
