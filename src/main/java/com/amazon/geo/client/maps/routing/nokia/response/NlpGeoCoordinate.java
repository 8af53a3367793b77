/*
 * Reads a point from a JSON object with numeric "latitude" and "longitude" members into two
 * doubles. parse loops over the members and advances to each value before parseField reads it.
 */
package com.amazon.geo.client.maps.routing.nokia.response;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NlpGeoCoordinate implements JsonParseable {

  /**
   * Primitive doubles default to 0.0, so a missing member reads back as 0.0 and cannot be told
   * apart from a real zero.
   */
  protected double latitude;
  protected double longitude;

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public void parseField(final String fieldName, final JsonParser parser, final boolean ignoreUnknowns)
      throws IOException {
    if (fieldName.equals("latitude")) {
      // getDoubleValue converts whatever numeric token is current, so an integer such as 52 is
      // stored as 52.0.
      this.latitude = parser.getDoubleValue();
    } else if (fieldName.equals("longitude")) {
      this.longitude = parser.getDoubleValue();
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
      throw new IOException("Expected NlpGeoCoordinate data to start with an object");
    }
    // For {"latitude":52.5,"longitude":13.4}, nextToken gives FIELD_NAME latitude and the next
    // step reaches 52.5, which is stored. The same happens for longitude, and then END_OBJECT ends
    // the loop.
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      final String fieldName = parser.getCurrentName();
      parser.nextToken(); // move to value, or START_OBJECT/START_ARRAY
      parseField(fieldName, parser, true);
    }
  }

}
