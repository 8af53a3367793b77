/*
 * Reads a JSON object into a list of NlpRoute values and an NlpSourceAttribution, using a
 * streaming Jackson parser. parse checks for the opening brace, walks each name/value pair and
 * hands it to parseField. parseField fills the matching field or skips the value. Each route
 * element and the attribution object are passed, with a fresh instance, to JensonUtils.parse, and
 * whatever it returns is stored. The parser must sit on START_OBJECT when parse is called.
 */
package com.amazon.geo.client.maps.routing.nokia.response;

import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NlpCalculateRouteResponse implements JsonParseable {

  protected NlpSourceAttribution sourceAttribution;
  /**
   * Stays null if no "route" member is read, while an empty JSON array gives an empty list;
   * getRoute returns this same list.
   */
  protected List<NlpRoute> route;

  public List<NlpRoute> getRoute() {
    return route;
  }

  public NlpSourceAttribution getSourceAttribution() {
    return sourceAttribution;
  }

  public void parseField(final String fieldName, final JsonParser parser, final boolean ignoreUnknowns)
      throws IOException {
    if (fieldName.equals("route")) {
      if (parser.getCurrentToken() != JsonToken.START_ARRAY) {
        throw new IOException("Expected NlpCalculateRouteResponse.route field to start with an array");
      }
      // A second "route" member starts a new list, so only the last array's routes survive.
      this.route = new ArrayList<NlpRoute>();
      // Each nextToken lands on the start of the next element, so the loop stops on END_ARRAY, the
      // token the caller's loop in parse expects to advance past.
      while (parser.nextToken() != JsonToken.END_ARRAY) {
        this.route.add(JensonUtils.parse(parser, new NlpRoute()));
      }
    } else if (fieldName.equals("sourceAttribution")) {
      this.sourceAttribution = JensonUtils.parse(parser, new NlpSourceAttribution());
    } else {
      if (!ignoreUnknowns) {
        throw new IOException("Unrecognized field '" + fieldName + "'");
      }
      // An unknown object or array is jumped to its closing token; a scalar is a single token and
      // needs no skip.
      if (parser.getCurrentToken() == JsonToken.START_ARRAY
          || parser.getCurrentToken() == JsonToken.START_OBJECT) {
        parser.skipChildren();
      }
    }
  }

  public void parse(final JsonParser parser) throws IOException {
    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
      throw new IOException("Expected NlpCalculateRouteResponse data to start with an object");
    }
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      final String fieldName = parser.getCurrentName();
      parser.nextToken(); // move to value, or START_OBJECT/START_ARRAY
      parseField(fieldName, parser, true);
    }
  }
}
