/*
 * Reads an opening-hours JSON object into a current-hours text, an open flag and a list of display
 * lines kept as plain strings. parseField checks the name against these three keys in turn, and
 * parse feeds it each field of the object with unknown keys skipped. The shape matches
 * POIDisplayHours, except that hour entries stay as strings rather than being parsed into
 * component objects.
 */
package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class POIHours implements JsonParseable {

   protected String currentHours;
   protected boolean isOpen;
   protected List<String> displayableHours;

   public String getCurrentHours() { return currentHours; }
   public boolean getIsOpen() { return isOpen; }
   public List<String> getDisplayableHours() { return displayableHours; }

   @Override
   public void parseField(final String fieldName, final JsonParser parser,
         final boolean ignoreUnknowns)
      throws IOException
   {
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
            // Left false when absent or null. Any value other than a true or false token makes
            // getBooleanValue throw.
            isOpen = parser.getBooleanValue();
         }
      }
      else if(fieldName.equals("displayableHours"))
      {
         if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
         {
            if (parser.getCurrentToken() != JsonToken.START_ARRAY) {
               throw new IOException(
                     "Expected POIHours.displayableHours field to start with an array");
            }
            // A fresh list replaces any earlier one, and an empty array yields an empty list
            // rather than null.
            displayableHours = new ArrayList<String>();
            while (parser.nextToken() != JsonToken.END_ARRAY) {
               // Each element is read with getText, so ["Mon 9-5","Tue 9-5"] becomes two strings.
               displayableHours.add(parser.getText());
            }
         }
      }
      else if(!ignoreUnknowns)
      {
         throw new IOException("Unrecognized field '" + fieldName + "'");
      }
      else {
         if (parser.getCurrentToken() == JsonToken.START_ARRAY
               || parser.getCurrentToken() == JsonToken.START_OBJECT)
         {
            parser.skipChildren();
         }
      }
   }

   @Override
   public void parse(final JsonParser parser) throws IOException {
      // The parser must already be on the object's START_OBJECT; the loop below then stops on its
      // matching END_OBJECT.
      if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
         throw new IOException("Expected POIHours data to start with an object");
      }
      while (parser.nextToken() != JsonToken.END_OBJECT) {
         String fieldName = parser.getCurrentName();
         parser.nextToken();
         parseField(fieldName, parser, true);
      }
   }

}
