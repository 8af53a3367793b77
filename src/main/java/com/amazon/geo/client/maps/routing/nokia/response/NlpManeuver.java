/*
 * Reads one maneuver JSON object into text, int, date and nested coordinate, bounding-box and note
 * fields, using a streaming Jackson parser. A static map from member name to a FieldParser is
 * built once when the class loads, in place of an if-chain. parseField looks the name up and lets
 * the matching parser write straight into this instance's fields. parse checks for the opening
 * brace and feeds every member through parseField with unknowns ignored. Nested values go through
 * JensonUtils.parse with a fresh NlpGeoCoordinate, NlpGeoBoundingBox or NlpNote, and "time" goes
 * through DateTimeDeserializer.parse.
 */
package com.amazon.geo.client.maps.routing.nokia.response;

import com.amazon.geo.client.maps.routing.nokia.util.DateTimeDeserializer;
import com.amazon.geo.client.maps.util.FieldParser;
import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NlpManeuver implements JsonParseable {

  protected String id;
  protected NlpGeoCoordinate position;
  protected String instruction;
  /**
   * travelTime, waitTime, length, firstPoint, lastPoint and startAngle are ints that stay 0 when
   * their member is absent, so 0 cannot be told apart from a missing value.
   */
  protected int travelTime;
  protected int waitTime;
  protected int length;
  protected int firstPoint;
  protected int lastPoint;
  protected String action;
  protected String line;
  /**
   * Filled by DateTimeDeserializer.parse, and null when no "time" member is read.
   */
  protected Date time;
  protected String stopName;
  protected String type;
  protected String roadName;
  protected String nextRoadName;
  protected String roadNumber;
  protected String nextRoadNumber;
  protected int startAngle;
  protected String freewayExit;
  protected String signPost;
  protected NlpGeoBoundingBox boundingBox;
  /**
   * Null when no "note" member is read, while an empty JSON array yields an empty list; getNote
   * hands out this list itself.
   */
  protected List<NlpNote> note;

  public String getId() {
    return id;
  }

  public NlpGeoCoordinate getPosition() {
    return position;
  }

  public String getInstruction() {
    return instruction;
  }

  public int getTravelTime() {
    return travelTime;
  }

  public int getWaitTime() {
    return waitTime;
  }

  public int getLength() {
    return length;
  }

  public int getFirstPoint() {
    return firstPoint;
  }

  public int getLastPoint() {
    return lastPoint;
  }

  public String getAction() {
    return action;
  }

  public String getLine() {
    return line;
  }

  public Date getTime() {
    return time;
  }

  public String getStopName() {
    return stopName;
  }

  public String getType() {
    return type;
  }

  public String getRoadName() {
    return roadName;
  }

  public String getNextRoadName() {
    return nextRoadName;
  }

  public String getRoadNumber() {
    return roadNumber;
  }

  public String getNextRoadNumber() {
    return nextRoadNumber;
  }

  public int getStartAngle() {
    return startAngle;
  }

  public String getFreewayExit() {
    return freewayExit;
  }

  public String getSignPost() {
    return signPost;
  }

  public NlpGeoBoundingBox getBoundingBox() {
    return boundingBox;
  }

  public List<NlpNote> getNote() {
    return note;
  }

  /**
   * Shared by all instances and only read after the static block finishes. A lookup that misses
   * returns null, which parseField treats as an unknown member.
   */
  private static final Map<String, FieldParser<NlpManeuver>> _fieldParsers;
  static {
    // one parser per JSON field name
    final HashMap<String, FieldParser<NlpManeuver>> tmpParsers = new HashMap<String, FieldParser<NlpManeuver>>(22);
    // The initial capacity of 22 matches the 22 entries. HashMap rounds it up to 32 slots, whose
    // resize threshold at the default 0.75 load factor is 24, so every entry fits without a
    // rehash.
    tmpParsers.put("id", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        // Each scalar parser reads only the current token and leaves the parser on it, which is
        // what parse's loop needs before its next nextToken.
        result.id = parser.getText();
      }
    });
    tmpParsers.put("position", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        // The nested object is consumed up to its END_OBJECT, leaving the parser where the
        // enclosing loop expects it.
        result.position = JensonUtils.parse(parser, new NlpGeoCoordinate());
      }
    });
    tmpParsers.put("instruction", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        result.instruction = parser.getText();
      }
    });
    tmpParsers.put("travelTime", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        // getIntValue needs a numeric current token; otherwise Jackson raises a
        // JsonParseException, which is an IOException.
        result.travelTime = parser.getIntValue();
      }
    });
    tmpParsers.put("waitTime", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        result.waitTime = parser.getIntValue();
      }
    });
    tmpParsers.put("length", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        result.length = parser.getIntValue();
      }
    });
    tmpParsers.put("firstPoint", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        result.firstPoint = parser.getIntValue();
      }
    });
    tmpParsers.put("lastPoint", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        result.lastPoint = parser.getIntValue();
      }
    });
    tmpParsers.put("action", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        result.action = parser.getText();
      }
    });
    tmpParsers.put("line", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        result.line = parser.getText();
      }
    });
    tmpParsers.put("time", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        // This entry only routes the "time" member to DateTimeDeserializer, which produces the
        // Date.
        result.time = DateTimeDeserializer.parse(parser);
      }
    });
    tmpParsers.put("stopName", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        result.stopName = parser.getText();
      }
    });
    tmpParsers.put("type", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        result.type = parser.getText();
      }
    });
    tmpParsers.put("roadName", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        result.roadName = parser.getText();
      }
    });
    tmpParsers.put("nextRoadName", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        result.nextRoadName = parser.getText();
      }
    });
    tmpParsers.put("roadNumber", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        result.roadNumber = parser.getText();
      }
    });
    tmpParsers.put("nextRoadNumber", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        result.nextRoadNumber = parser.getText();
      }
    });
    tmpParsers.put("startAngle", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        result.startAngle = parser.getIntValue();
      }
    });
    tmpParsers.put("freewayExit", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        result.freewayExit = parser.getText();
      }
    });
    tmpParsers.put("signPost", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        result.signPost = parser.getText();
      }
    });
    tmpParsers.put("boundingBox", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        result.boundingBox = JensonUtils.parse(parser, new NlpGeoBoundingBox());
      }
    });
    tmpParsers.put("note", new FieldParser<NlpManeuver>() {

      public void parse(final JsonParser parser, final NlpManeuver result) throws IOException {
        // Unlike an unknown member, a "note" value that is not an array fails the whole parse
        // instead of being skipped.
        if (parser.getCurrentToken() != JsonToken.START_ARRAY) {
          throw new IOException("Expected NlpManeuver.note field to start with an array");
        }
        // A repeated "note" member starts a new list, so only the last array's notes survive.
        result.note = new ArrayList<NlpNote>();
        // For [{"text":"a"},{"text":"b"}], the loop steps to the first START_OBJECT and parses it,
        // then steps to the second and parses it. It then hits END_ARRAY and stops there with two
        // notes in the list.
        while (parser.nextToken() != JsonToken.END_ARRAY) {
          result.note.add(JensonUtils.parse(parser, new NlpNote()));
        }
      }
    });
    // After wrapping, any later put throws UnsupportedOperationException, so the set of names is
    // fixed once the class has loaded.
    _fieldParsers = Collections.unmodifiableMap(tmpParsers);
  }

  public void parseField(final String fieldName, final JsonParser parser, final boolean ignoreUnknowns)
      throws IOException {
    // Names match exactly and by case, so "Id" finds no parser and is handled as unknown.
    final FieldParser<NlpManeuver> fieldParser = _fieldParsers.get(fieldName);
    if (fieldParser != null) {
      fieldParser.parse(parser, this);
    } else {
      if (!ignoreUnknowns) {
        throw new IOException("Unrecognized field '" + fieldName + "'");
      }
      // Skipping an unknown object or array moves to its closing token, so the loop in parse never
      // sees the names inside it.
      if (parser.getCurrentToken() == JsonToken.START_ARRAY
          || parser.getCurrentToken() == JsonToken.START_OBJECT) {
        parser.skipChildren();
      }
    }
  }

  /**
   * Requires the parser on START_OBJECT and returns with it on the matching END_OBJECT. Members
   * may arrive in any order, and a member that appears twice keeps its last value.
   */
  public void parse(final JsonParser parser) throws IOException {
    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
      throw new IOException("Expected NlpManeuver data to start with an object");
    }
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      final String fieldName = parser.getCurrentName();
      parser.nextToken(); // move to value, or START_OBJECT/START_ARRAY
      parseField(fieldName, parser, true);
    }
  }
}
