/*
 * Reads one opening-hours JSON object: a text summary of the current hours, an open flag, and an
 * array of per-day hour components, each parsed by a fresh POIDisplayHoursComponents. parseField
 * matches names with a chain of equals checks, and parse drives it field by field with unknown
 * keys skipped.
 */
package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class POIDisplayHours implements JsonParseable {

   protected String currentHours;
   protected boolean isOpen;
   protected List<POIDisplayHoursComponents> displayableHours;

   public String getCurrentHours() { return currentHours; }
   public boolean getIsOpen() { return isOpen; }
   public List<POIDisplayHoursComponents> getDisplayableHours() { return displayableHours; }

   @Override
   public void parseField(final String fieldName, final JsonParser parser,
         final boolean ignoreUnknowns)
      throws IOException
   {
      // fieldName must be non-null, since equals is called on it; parse supplies it from
      // getCurrentName on a FIELD_NAME token.
      if(fieldName.equals("currentHours"))
      {
         if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
         {
            currentHours = parser.getText();
         }
      }
      else if(fieldName.equals("isOpen"))
      {
         if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
         {
            // Left false when the key is absent or null. Any value other than a true or false
            // token makes getBooleanValue throw.
            isOpen = parser.getBooleanValue();
         }
      }
      else if(fieldName.equals("displayableHours"))
      {
         if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
         {
            if (parser.getCurrentToken() != JsonToken.START_ARRAY) {
               throw new IOException(
                     "Expected POIDisplayHours.displayableHours field to start with an array");
            }
            // A fresh list replaces any earlier one, and an empty array gives an empty list rather
            // than null.
            displayableHours = new ArrayList<POIDisplayHoursComponents>();
            // Each nextToken lands on an element's first token, which is handed to
            // JensonUtils.parse. The loop ends on END_ARRAY, the value's last token.
            while (parser.nextToken() != JsonToken.END_ARRAY) {
               displayableHours.add(JensonUtils.parse(parser, new POIDisplayHoursComponents()));
            }
         }
      }
      else if(!ignoreUnknowns)
      {
         throw new IOException("Unrecognized field '" + fieldName + "'");
      }
      else {
         // Unknown nested values are skipped whole so the outer loop resumes at the next field
         // name.
         if (parser.getCurrentToken() == JsonToken.START_ARRAY
               || parser.getCurrentToken() == JsonToken.START_OBJECT)
         {
            parser.skipChildren();
         }
      }
   }

   @Override
   public void parse(final JsonParser parser) throws IOException {
      if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
         throw new IOException("Expected POIDisplayHours data to start with an object");
      }
      while (parser.nextToken() != JsonToken.END_OBJECT) {
         String fieldName = parser.getCurrentName();
         parser.nextToken();
         parseField(fieldName, parser, true);
      }
   }

}
