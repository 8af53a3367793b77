/*
 * Reads a JSON object with five string members, firstManeuver, lastManeuver and three
 * descriptions, and keeps each as text. It uses the same table-driven scheme as NlpManeuver: a
 * static, read-only map from member name to a FieldParser, built once at class load. parseField
 * consults that map for each member that parse hands it. Members not in the map are skipped, and
 * fields whose members are absent stay null.
 */
package com.amazon.geo.client.maps.routing.nokia.response;

import com.amazon.geo.client.maps.util.FieldParser;
import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NlpManeuverGroup implements JsonParseable {

  /**
   * Kept as the member's raw text; nothing here looks it up against any NlpManeuver.
   */
  protected String firstManeuver;
  protected String lastManeuver;
  protected String summaryDescription;
  protected String arrivalDescription;
  protected String waitDescription;

  public String getFirstManeuver() {
    return firstManeuver;
  }

  public String getLastManeuver() {
    return lastManeuver;
  }

  public String getSummaryDescription() {
    return summaryDescription;
  }

  public String getArrivalDescription() {
    return arrivalDescription;
  }

  public String getWaitDescription() {
    return waitDescription;
  }

  /**
   * One map shared by all instances. A name with no entry yields null and falls into the
   * unknown-member branch of parseField.
   */
  private static final Map<String, FieldParser<NlpManeuverGroup>> _fieldParsers;
  static {
    // one parser per JSON field name
    final HashMap<String, FieldParser<NlpManeuverGroup>> tmpParsers = new HashMap<String, FieldParser<NlpManeuverGroup>>(
        5);
    // The capacity of 5 rounds up to 8 slots, whose resize threshold at load factor 0.75 is 6, so
    // the five entries fit without a rehash.
    tmpParsers.put("firstManeuver", new FieldParser<NlpManeuverGroup>() {

      public void parse(final JsonParser parser, final NlpManeuverGroup result) throws IOException {
        result.firstManeuver = parser.getText();
      }
    });
    tmpParsers.put("lastManeuver", new FieldParser<NlpManeuverGroup>() {

      public void parse(final JsonParser parser, final NlpManeuverGroup result) throws IOException {
        result.lastManeuver = parser.getText();
      }
    });
    tmpParsers.put("summaryDescription", new FieldParser<NlpManeuverGroup>() {

      public void parse(final JsonParser parser, final NlpManeuverGroup result) throws IOException {
        result.summaryDescription = parser.getText();
      }
    });
    tmpParsers.put("arrivalDescription", new FieldParser<NlpManeuverGroup>() {

      public void parse(final JsonParser parser, final NlpManeuverGroup result) throws IOException {
        result.arrivalDescription = parser.getText();
      }
    });
    tmpParsers.put("waitDescription", new FieldParser<NlpManeuverGroup>() {

      public void parse(final JsonParser parser, final NlpManeuverGroup result) throws IOException {
        result.waitDescription = parser.getText();
      }
    });
    // Once wrapped, the table cannot gain entries at run time, so a new member needs its own put
    // above.
    _fieldParsers = Collections.unmodifiableMap(tmpParsers);
  }

  public void parseField(final String fieldName, final JsonParser parser, final boolean ignoreUnknowns)
      throws IOException {
    final FieldParser<NlpManeuverGroup> fieldParser = _fieldParsers.get(fieldName);
    if (fieldParser != null) {
      // The chosen parser reads only the current value token and leaves the parser on it for
      // parse's next nextToken.
      fieldParser.parse(parser, this);
    } else {
      if (!ignoreUnknowns) {
        throw new IOException("Unrecognized field '" + fieldName + "'");
      }
      // Objects and arrays are skipped to their closing token; a scalar value is already fully
      // consumed.
      if (parser.getCurrentToken() == JsonToken.START_ARRAY
          || parser.getCurrentToken() == JsonToken.START_OBJECT) {
        parser.skipChildren();
      }
    }
  }

  public void parse(final JsonParser parser) throws IOException {
    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
      throw new IOException("Expected NlpManeuverGroup data to start with an object");
    }
    // For {"firstManeuver":"M1","extra":[1,2]}, the first member is stored. Then "extra" finds no
    // parser and its array is skipped to END_ARRAY, and the next token, END_OBJECT, ends the loop.
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      final String fieldName = parser.getCurrentName();
      parser.nextToken(); // move to value, or START_OBJECT/START_ARRAY
      parseField(fieldName, parser, true);
    }
  }
}
