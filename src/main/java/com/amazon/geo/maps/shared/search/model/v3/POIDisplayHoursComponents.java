/*
 * Reads one per-day hours entry: an integer day plus open and close times kept as text. parseField
 * compares the field name against the three known keys and skips any other object or array value
 * whole. parse walks the object's fields and calls parseField for each with unknown keys ignored.
 */
package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class POIDisplayHoursComponents implements JsonParseable {

   protected int day;
   protected String open;
   protected String close;

   public int getDay() { return day; }
   public String getOpen() { return open; }
   public String getClose() { return close; }

   @Override
   public void parseField(final String fieldName, final JsonParser parser,
         final boolean ignoreUnknowns)
      throws IOException
   {
      if(fieldName.equals("day"))
      {
         if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
         {
            // getIntValue requires a numeric token. An absent or null day leaves 0, which getDay
            // cannot tell apart from a sent 0.
            day = parser.getIntValue();
         }
      }
      else if(fieldName.equals("open"))
      {
         if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
         {
            // Times are kept as sent; no format check or conversion happens here.
            open = parser.getText();
         }
      }
      else if(fieldName.equals("close"))
      {
         if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
         {
            close = parser.getText();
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
      // The parser must already be on this entry's START_OBJECT, which the array loop in
      // POIDisplayHours reaches before handing it on.
      if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
         throw new IOException("Expected POIDisplayHoursComponents data to start with an object");
      }
      while (parser.nextToken() != JsonToken.END_OBJECT) {
         String fieldName = parser.getCurrentName();
         parser.nextToken();
         parseField(fieldName, parser, true);
      }
   }

}
