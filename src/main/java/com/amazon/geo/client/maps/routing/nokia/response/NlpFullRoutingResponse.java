/*
 * Reads the outer JSON object of a routing reply. Its nested "response" object goes into an
 * NlpCalculateRouteResponse, and the "type", "subtype" and "details" values are kept as text.
 * parse walks the object's name/value pairs, and parseField dispatches on the exact,
 * case-sensitive name. parse always passes ignoreUnknowns as true, so extra members in a reply are
 * skipped rather than failing the read.
 */
package com.amazon.geo.client.maps.routing.nokia.response;

import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Nokia NlpFullRoutingResponse JSON object.
 */
public class NlpFullRoutingResponse implements JsonParseable {

  protected String details;
  /**
   * Null until a "response" member is read; it is filled from a fresh NlpCalculateRouteResponse
   * through JensonUtils.parse.
   */
  protected NlpCalculateRouteResponse response;
  protected String subtype;
  protected String type;

  public NlpCalculateRouteResponse getResponse() {
    return response;
  }

  public String getType() {
    return type;
  }

  public String getSubtype() {
    return subtype;
  }

  public String getDetails() {
    return details;
  }

  public void parseField(final String fieldName, final JsonParser parser, final boolean ignoreUnknowns)
      throws IOException {
    if (fieldName.equals("response")) {
      this.response = JensonUtils.parse(parser, new NlpCalculateRouteResponse());
    } else if (fieldName.equals("type")) {
      // getText returns the token's text, so a number or boolean here is kept in its string form.
      this.type = parser.getText();
    } else if (fieldName.equals("subtype")) {
      this.subtype = parser.getText();
    } else if (fieldName.equals("details")) {
      this.details = parser.getText();
    } else {
      // Only a direct caller passing false reaches this throw; parse never does.
      if (!ignoreUnknowns) {
        throw new IOException("Unrecognized field '" + fieldName + "'");
      }
      // Jumping an object or array to its closing token makes the next nextToken in parse land on
      // the following member name.
      if (parser.getCurrentToken() == JsonToken.START_ARRAY
          || parser.getCurrentToken() == JsonToken.START_OBJECT) {
        parser.skipChildren();
      }
    }
  }

  public void parse(final JsonParser parser) throws IOException {
    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
      throw new IOException("Expected NlpFullRoutingResponse data to start with an object");
    }
    // For {"type":"x","response":{...}}, the loop sees FIELD_NAME type, steps to "x" and stores
    // it, then does the same for response, stopping at the outer END_OBJECT.
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      final String fieldName = parser.getCurrentName();
      parser.nextToken(); // move to value, or START_OBJECT/START_ARRAY
      parseField(fieldName, parser, true);
    }
  }

}
