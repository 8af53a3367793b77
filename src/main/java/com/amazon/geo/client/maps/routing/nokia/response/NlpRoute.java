/*
 * Reads one route object from a Jackson parser: its legs, public transport lines, maneuver groups,
 * summary and mode. parse steps through the keys, and parseField dispatches each one to a
 * FieldParser from a static table that is filled once at class load and made unmodifiable. Array
 * keys become lists, with each element parsed into a new typed object through JensonUtils.parse;
 * summary and mode are single nested objects read the same way. Keys without a parser are skipped
 * along with any nested content.
 */
package com.amazon.geo.client.maps.routing.nokia.response;

import com.amazon.geo.client.maps.util.FieldParser;
import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NlpRoute implements JsonParseable {
    private static final Map<String, FieldParser<NlpRoute>> _fieldParsers;
    /**
     * List fields stay null when their key is missing, while an empty JSON array gives an empty
     * list.
     */
    protected List<NlpRouteLeg> leg;
    protected List<NlpManeuverGroup> maneuverGroup;
    protected NlpMode mode;
    protected List<NlpPublicTransportLine> publicTransportLine;
    protected NlpSummary summary;

    public NlpRoute() {
    }

    public List<NlpRouteLeg> getLeg() {
        return this.leg;
    }

    public List<NlpPublicTransportLine> getPublicTransportLine() {
        return this.publicTransportLine;
    }

    public List<NlpManeuverGroup> getManeuverGroup() {
        return this.maneuverGroup;
    }

    public NlpSummary getSummary() {
        return this.summary;
    }

    public NlpMode getMode() {
        return this.mode;
    }

    @Override
    public void parseField(String fieldName, JsonParser jp, boolean ignoreUnknowns) throws IOException {
        // Lookup is by exact, case-sensitive key name.
        FieldParser<NlpRoute> fp = _fieldParsers.get(fieldName);
        if (fp != null) {
            fp.parse(jp, this);
            return;
        }
        if (!ignoreUnknowns) {
            throw new IOException("Unrecognized field '" + fieldName + "'");
        } else if (jp.getCurrentToken() == JsonToken.START_ARRAY || jp.getCurrentToken() == JsonToken.START_OBJECT) {
            jp.skipChildren();
        }
    }

    @Override
    public void parse(JsonParser jp) throws IOException {
        // Callers must position the parser on the route's opening brace before calling.
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            throw new IOException("Expected NlpRoute data to start with an object");
        }
        // The loop ends when nextToken returns END_OBJECT, so an empty object {} leaves every
        // field at its default.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken();
            parseField(fieldName, jp, true);
        }
    }

    static {
        // There is one entry per field, five in all; the capacity argument is only a sizing hint.
        HashMap<String, FieldParser<NlpRoute>> tmpParsers = new HashMap<>(5);
        tmpParsers.put("leg", new FieldParser<NlpRoute>() {
            @Override
            public void parse(JsonParser jp, NlpRoute obj) throws IOException {
                // The leg, publicTransportLine and maneuverGroup parsers share this shape: reject
                // a non-array value, start a new list, then parse one element per nextToken until
                // the closing bracket.
                if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
                    throw new IOException("Expected NlpRoute.leg field to start with an array");
                }
                obj.leg = new ArrayList<>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    obj.leg.add(JensonUtils.parse(jp, new NlpRouteLeg()));
                }
            }
        });
        tmpParsers.put("publicTransportLine", new FieldParser<NlpRoute>() {
            @Override
            public void parse(JsonParser jp, NlpRoute obj) throws IOException {
                if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
                    throw new IOException("Expected NlpRoute.publicTransportLine field to start with an array");
                }
                obj.publicTransportLine = new ArrayList<>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    obj.publicTransportLine.add(JensonUtils.parse(jp, new NlpPublicTransportLine()));
                }
            }
        });
        tmpParsers.put("maneuverGroup", new FieldParser<NlpRoute>() {
            @Override
            public void parse(JsonParser jp, NlpRoute obj) throws IOException {
                if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
                    throw new IOException("Expected NlpRoute.maneuverGroup field to start with an array");
                }
                obj.maneuverGroup = new ArrayList<>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    obj.maneuverGroup.add(JensonUtils.parse(jp, new NlpManeuverGroup()));
                }
            }
        });
        tmpParsers.put("summary", new FieldParser<NlpRoute>() {
            @Override
            public void parse(JsonParser jp, NlpRoute obj) throws IOException {
                // There is no token check here; the nested value is handed straight to
                // JensonUtils.parse with a fresh NlpSummary.
                obj.summary = JensonUtils.parse(jp, new NlpSummary());
            }
        });
        tmpParsers.put("mode", new FieldParser<NlpRoute>() {
            @Override
            public void parse(JsonParser jp, NlpRoute obj) throws IOException {
                obj.mode = JensonUtils.parse(jp, new NlpMode());
            }
        });
        // The table is wrapped read-only so it cannot be changed after class initialisation.
        _fieldParsers = Collections.unmodifiableMap(tmpParsers);
    }
}
