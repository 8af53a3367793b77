/*
 * Reads a note from a JSON object with three text members, "type", "code" and "text". It follows
 * the same parse/parseField pattern as the other response types: parse checks for the opening
 * brace and advances to each value, and parseField stores or skips it. Members not listed are
 * ignored when read through parse.
 */
package com.amazon.geo.client.maps.routing.nokia.response;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NlpNote implements JsonParseable {

  /**
   * All three fields stay null when their members are absent; getText stores each value's string
   * form.
   */
  protected String type;
  protected String code;
  protected String text;

  public String getType() {
    return type;
  }

  public String getCode() {
    return code;
  }

  public String getText() {
    return text;
  }

  public void parseField(final String fieldName, final JsonParser parser, final boolean ignoreUnknowns)
      throws IOException {
    if (fieldName.equals("type")) {
      this.type = parser.getText();
    } else if (fieldName.equals("code")) {
      this.code = parser.getText();
    } else if (fieldName.equals("text")) {
      this.text = parser.getText();
    } else {
      if (!ignoreUnknowns) {
        throw new IOException("Unrecognized field '" + fieldName + "'");
      }
      // An unknown object or array is jumped to its closing token so the loop resumes at the next
      // member name.
      if (parser.getCurrentToken() == JsonToken.START_ARRAY
          || parser.getCurrentToken() == JsonToken.START_OBJECT) {
        parser.skipChildren();
      }
    }
  }

  /**
   * Returns with the parser on this object's END_OBJECT, so a caller walking an array of notes, as
   * NlpManeuver does, can step straight to the next element.
   */
  public void parse(final JsonParser parser) throws IOException {
    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
      throw new IOException("Expected NlpNote data to start with an object");
    }
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      final String fieldName = parser.getCurrentName();
      parser.nextToken(); // move to value, or START_OBJECT/START_ARRAY
      parseField(fieldName, parser, true);
    }
  }
}
