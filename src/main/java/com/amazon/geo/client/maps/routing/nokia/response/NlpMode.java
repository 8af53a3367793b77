/*
 * Reads a JSON object whose "transportModes" member is an array of strings into a list, skipping
 * every other member. parse loops over the members, and parseField either builds the list or skips
 * the value.
 */
package com.amazon.geo.client.maps.routing.nokia.response;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NlpMode implements JsonParseable {

  /**
   * Null if no "transportModes" member is read, while [] gives an empty list; getTransportModes
   * returns this same list.
   */
  protected List<String> transportModes;

  public List<String> getTransportModes() {
    return transportModes;
  }

  public void parseField(final String fieldName, final JsonParser parser, final boolean ignoreUnknowns)
      throws IOException {
    if (fieldName.equals("transportModes")) {
      // A non-array value fails the read with an IOException instead of being skipped.
      if (parser.getCurrentToken() != JsonToken.START_ARRAY) {
        throw new IOException("Expected NlpMode.transportModes field to start with an array");
      }
      this.transportModes = new ArrayList<String>();
      // Each element's text is added as it stands. For ["car","bus"], the loop adds "car", then
      // "bus", and stops on END_ARRAY, and a repeated member replaces the earlier list.
      while (parser.nextToken() != JsonToken.END_ARRAY) {
        this.transportModes.add(parser.getText());
      }
    } else {
      if (!ignoreUnknowns) {
        throw new IOException("Unrecognized field '" + fieldName + "'");
      }
      if (parser.getCurrentToken() == JsonToken.START_ARRAY
          || parser.getCurrentToken() == JsonToken.START_OBJECT) {
        parser.skipChildren();
      }
    }
  }

  public void parse(final JsonParser parser) throws IOException {
    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
      throw new IOException("Expected NlpMode data to start with an object");
    }
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      final String fieldName = parser.getCurrentName();
      parser.nextToken(); // move to value, or START_OBJECT/START_ARRAY
      parseField(fieldName, parser, true);
    }
  }
}
