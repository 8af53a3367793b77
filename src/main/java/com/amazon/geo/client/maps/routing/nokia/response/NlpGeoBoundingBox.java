/*
 * Reads a rectangle given by two corner coordinates, "topLeft" and "bottomRight", each parsed as
 * an NlpGeoCoordinate through JensonUtils.parse. parse drives the loop over the object's members,
 * and parseField fills a corner or skips the member. A corner whose member is absent stays null.
 */
package com.amazon.geo.client.maps.routing.nokia.response;

import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NlpGeoBoundingBox implements JsonParseable {

  /**
   * Null until a "topLeft" member is read; a repeated member overwrites the earlier corner.
   */
  protected NlpGeoCoordinate topLeft;
  protected NlpGeoCoordinate bottomRight;

  public NlpGeoCoordinate getTopLeft() {
    return topLeft;
  }

  public NlpGeoCoordinate getBottomRight() {
    return bottomRight;
  }

  public void parseField(final String fieldName, final JsonParser parser, final boolean ignoreUnknowns)
      throws IOException {
    if (fieldName.equals("topLeft")) {
      this.topLeft = JensonUtils.parse(parser, new NlpGeoCoordinate());
    } else if (fieldName.equals("bottomRight")) {
      this.bottomRight = JensonUtils.parse(parser, new NlpGeoCoordinate());
    } else {
      if (!ignoreUnknowns) {
        throw new IOException("Unrecognized field '" + fieldName + "'");
      }
      // An unknown object or array is skipped whole, so its inner names never reach parseField.
      if (parser.getCurrentToken() == JsonToken.START_ARRAY
          || parser.getCurrentToken() == JsonToken.START_OBJECT) {
        parser.skipChildren();
      }
    }
  }

  /**
   * The parser must already be on START_OBJECT. The method returns with it on the matching
   * END_OBJECT, which lets an enclosing parse loop carry on from there.
   */
  public void parse(final JsonParser parser) throws IOException {
    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
      throw new IOException("Expected NlpGeoBoundingBox data to start with an object");
    }
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      final String fieldName = parser.getCurrentName();
      parser.nextToken(); // move to value, or START_OBJECT/START_ARRAY
      parseField(fieldName, parser, true);
    }
  }
}
