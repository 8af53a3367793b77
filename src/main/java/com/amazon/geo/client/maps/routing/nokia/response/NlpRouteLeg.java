/*
 * Reads one leg of a route from a Jackson parser: start and end waypoints, length, travel time,
 * maneuvers, bounding box, shape points and the firstPoint and lastPoint integers. parse visits
 * each key of the object, and parseField looks up its FieldParser in a static, unmodifiable table
 * built once when the class loads. Nested objects go through JensonUtils.parse with a new
 * instance, numbers through getIntValue, and each shape element through
 * CoordinatesArrayDeserializer, which returns a GeoPoint. Unrecognised keys are skipped together
 * with their nested content.
 */
package com.amazon.geo.client.maps.routing.nokia.response;

import com.amazon.geo.client.maps.routing.nokia.util.CoordinatesArrayDeserializer;
import com.amazon.geo.client.maps.util.FieldParser;
import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.JsonParseable;
import com.amazon.geo.client.renderer.location.GeoPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NlpRouteLeg implements JsonParseable {
    private static final Map<String, FieldParser<NlpRouteLeg>> _fieldParsers;
    protected NlpGeoBoundingBox boundingBox;
    protected NlpWaypoint end;
    /**
     * firstPoint, lastPoint, length and travelTime are primitives, so any of these keys that is
     * absent reads back as 0.
     */
    protected int firstPoint;
    protected int lastPoint;
    protected int length;
    protected List<NlpManeuver> maneuver;
    /**
     * Holds one GeoPoint per element of the shape array, in the order they appear, and is null if
     * the key is absent.
     */
    protected List<GeoPoint> shape;
    protected NlpWaypoint start;
    protected int travelTime;

    public NlpRouteLeg() {
    }

    public NlpWaypoint getStart() {
        return this.start;
    }

    public NlpWaypoint getEnd() {
        return this.end;
    }

    public int getLength() {
        return this.length;
    }

    public int getTravelTime() {
        return this.travelTime;
    }

    public List<NlpManeuver> getManeuver() {
        return this.maneuver;
    }

    public NlpGeoBoundingBox getBoundingBox() {
        return this.boundingBox;
    }

    public List<GeoPoint> getShape() {
        return this.shape;
    }

    public int getFirstPoint() {
        return this.firstPoint;
    }

    public int getLastPoint() {
        return this.lastPoint;
    }

    @Override
    public void parseField(String fieldName, JsonParser jp, boolean ignoreUnknowns) throws IOException {
        // Null when the key is not one of the nine in the table.
        FieldParser<NlpRouteLeg> fp = _fieldParsers.get(fieldName);
        if (fp != null) {
            fp.parse(jp, this);
            return;
        }
        // Unreachable through parse, which always passes true; only a direct call with false
        // rejects unknown keys.
        if (!ignoreUnknowns) {
            throw new IOException("Unrecognized field '" + fieldName + "'");
        } else if (jp.getCurrentToken() == JsonToken.START_ARRAY || jp.getCurrentToken() == JsonToken.START_OBJECT) {
            jp.skipChildren();
        }
    }

    @Override
    public void parse(JsonParser jp) throws IOException {
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            throw new IOException("Expected NlpRouteLeg data to start with an object");
        }
        // parseField has to leave the parser on the last token of the value it read, or the next
        // nextToken will not land on a key.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken();
            parseField(fieldName, jp, true);
        }
    }

    static {
        HashMap<String, FieldParser<NlpRouteLeg>> tmpParsers = new HashMap<>(9);
        tmpParsers.put("start", new FieldParser<NlpRouteLeg>() {
            @Override
            public void parse(JsonParser jp, NlpRouteLeg obj) throws IOException {
                obj.start = JensonUtils.parse(jp, new NlpWaypoint());
            }
        });
        tmpParsers.put("end", new FieldParser<NlpRouteLeg>() {
            @Override
            public void parse(JsonParser jp, NlpRouteLeg obj) throws IOException {
                obj.end = JensonUtils.parse(jp, new NlpWaypoint());
            }
        });
        tmpParsers.put("length", new FieldParser<NlpRouteLeg>() {
            @Override
            public void parse(JsonParser jp, NlpRouteLeg obj) throws IOException {
                // getIntValue throws if the token is not numeric.
                obj.length = jp.getIntValue();
            }
        });
        tmpParsers.put("travelTime", new FieldParser<NlpRouteLeg>() {
            @Override
            public void parse(JsonParser jp, NlpRouteLeg obj) throws IOException {
                obj.travelTime = jp.getIntValue();
            }
        });
        tmpParsers.put("maneuver", new FieldParser<NlpRouteLeg>() {
            @Override
            public void parse(JsonParser jp, NlpRouteLeg obj) throws IOException {
                // A null or scalar maneuver value is an error rather than an empty list.
                if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
                    throw new IOException("Expected NlpRouteLeg.maneuver field to start with an array");
                }
                obj.maneuver = new ArrayList<>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    obj.maneuver.add(JensonUtils.parse(jp, new NlpManeuver()));
                }
            }
        });
        tmpParsers.put("boundingBox", new FieldParser<NlpRouteLeg>() {
            @Override
            public void parse(JsonParser jp, NlpRouteLeg obj) throws IOException {
                obj.boundingBox = JensonUtils.parse(jp, new NlpGeoBoundingBox());
            }
        });
        tmpParsers.put("shape", new FieldParser<NlpRouteLeg>() {
            @Override
            public void parse(JsonParser jp, NlpRouteLeg obj) throws IOException {
                if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
                    throw new IOException("Expected NlpRouteLeg.shape field to start with an array");
                }
                // The list is replaced on each shape key, so a duplicate key keeps only the last
                // array.
                obj.shape = new ArrayList<>();
                // Each nextToken lands on the start of one element, which
                // CoordinatesArrayDeserializer reads; a shape array of three elements gives three
                // GeoPoints, and [] gives an empty list.
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    obj.shape.add(CoordinatesArrayDeserializer.parse(jp));
                }
            }
        });
        tmpParsers.put("firstPoint", new FieldParser<NlpRouteLeg>() {
            @Override
            public void parse(JsonParser jp, NlpRouteLeg obj) throws IOException {
                obj.firstPoint = jp.getIntValue();
            }
        });
        tmpParsers.put("lastPoint", new FieldParser<NlpRouteLeg>() {
            @Override
            public void parse(JsonParser jp, NlpRouteLeg obj) throws IOException {
                obj.lastPoint = jp.getIntValue();
            }
        });
        // Published read-only; the table is shared by every NlpRouteLeg instance.
        _fieldParsers = Collections.unmodifiableMap(tmpParsers);
    }
}
