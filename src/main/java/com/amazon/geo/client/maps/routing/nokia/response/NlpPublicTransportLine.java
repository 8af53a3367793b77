/*
 * Reads one public transport line object from a streaming Jackson parser into plain fields exposed
 * by getters. parse walks the object's keys and hands each value to parseField, which looks up a
 * per-key FieldParser in a static table built once when the class loads and shared by every
 * instance. Text keys are copied with getText, the colour key goes through ColorDeserializer, and
 * the stop array becomes a list of NlpPublicTransportStop objects. Unknown keys are skipped, so
 * extra data in the response does not break parsing.
 */
package com.amazon.geo.client.maps.routing.nokia.response;

import com.amazon.geo.client.maps.routing.nokia.util.ColorDeserializer;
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

public class NlpPublicTransportLine implements JsonParseable {
    /**
     * Maps each key name to the parser for that key; it is read-only once the static block
     * finishes.
     */
    private static final Map<String, FieldParser<NlpPublicTransportLine>> _fieldParsers;
    protected String companyName;
    protected String destination;
    protected String id;
    /**
     * Boxed so that an absent lineForeground key leaves null rather than a colour value of 0.
     */
    protected Integer lineForeground;
    protected String lineName;
    /**
     * Stays null when the key is absent; an empty JSON array gives an empty list instead.
     */
    protected List<NlpPublicTransportStop> stop;
    protected String type;

    public NlpPublicTransportLine() {
    }

    public String getId() {
        return this.id;
    }

    public String getLineName() {
        return this.lineName;
    }

    public String getDestination() {
        return this.destination;
    }

    public String getType() {
        return this.type;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public List<NlpPublicTransportStop> getStop() {
        return this.stop;
    }

    public Integer getLineForeground() {
        return this.lineForeground;
    }

    @Override
    public void parseField(String fieldName, JsonParser jp, boolean ignoreUnknowns) throws IOException {
        // A null lookup means the key has no parser; a later duplicate key overwrites the value
        // set by an earlier one.
        FieldParser<NlpPublicTransportLine> fp = _fieldParsers.get(fieldName);
        if (fp != null) {
            fp.parse(jp, this);
            return;
        }
        // parse always passes true, so this exception is only reached by callers that invoke
        // parseField directly with false.
        if (!ignoreUnknowns) {
            throw new IOException("Unrecognized field '" + fieldName + "'");
        } else if (jp.getCurrentToken() == JsonToken.START_ARRAY || jp.getCurrentToken() == JsonToken.START_OBJECT) {
            jp.skipChildren();
        }
    }

    @Override
    public void parse(JsonParser jp) throws IOException {
        // The parser must already sit on the opening brace; the caller advances to it before
        // calling.
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            throw new IOException("Expected NlpPublicTransportLine data to start with an object");
        }
        // On each pass, nextToken moves to a key, getCurrentName reads it, the second nextToken
        // moves onto its value, and parseField must leave the parser on the value's last token.
        // For {"id":"7"} the tokens run START_OBJECT, FIELD_NAME id, VALUE_STRING 7, END_OBJECT,
        // and the last one ends the loop.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken();
            parseField(fieldName, jp, true);
        }
    }

    static {
        HashMap<String, FieldParser<NlpPublicTransportLine>> tmpParsers = new HashMap<>(7);
        tmpParsers.put("id", new FieldParser<NlpPublicTransportLine>() {
            @Override
            public void parse(JsonParser jp, NlpPublicTransportLine obj) throws IOException {
                obj.id = jp.getText();
            }
        });
        tmpParsers.put("lineName", new FieldParser<NlpPublicTransportLine>() {
            @Override
            public void parse(JsonParser jp, NlpPublicTransportLine obj) throws IOException {
                obj.lineName = jp.getText();
            }
        });
        tmpParsers.put("destination", new FieldParser<NlpPublicTransportLine>() {
            @Override
            public void parse(JsonParser jp, NlpPublicTransportLine obj) throws IOException {
                obj.destination = jp.getText();
            }
        });
        tmpParsers.put("type", new FieldParser<NlpPublicTransportLine>() {
            @Override
            public void parse(JsonParser jp, NlpPublicTransportLine obj) throws IOException {
                obj.type = jp.getText();
            }
        });
        tmpParsers.put("companyName", new FieldParser<NlpPublicTransportLine>() {
            @Override
            public void parse(JsonParser jp, NlpPublicTransportLine obj) throws IOException {
                obj.companyName = jp.getText();
            }
        });
        tmpParsers.put("stop", new FieldParser<NlpPublicTransportLine>() {
            @Override
            public void parse(JsonParser jp, NlpPublicTransportLine obj) throws IOException {
                // A JSON null or scalar here is rejected instead of being read as an empty list.
                if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
                    throw new IOException("Expected NlpPublicTransportLine.stop field to start with an array");
                }
                // A fresh list is made for each occurrence, so a repeated stop key replaces the
                // earlier stops rather than appending to them.
                obj.stop = new ArrayList<>();
                // Each nextToken puts the parser on the start of one element, and the loop stops
                // at the closing bracket, so [] yields an empty list.
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    obj.stop.add(JensonUtils.parse(jp, new NlpPublicTransportStop()));
                }
            }
        });
        tmpParsers.put("lineForeground", new FieldParser<NlpPublicTransportLine>() {
            @Override
            public void parse(JsonParser jp, NlpPublicTransportLine obj) throws IOException {
                obj.lineForeground = ColorDeserializer.parse(jp);
            }
        });
        _fieldParsers = Collections.unmodifiableMap(tmpParsers);
    }
}
