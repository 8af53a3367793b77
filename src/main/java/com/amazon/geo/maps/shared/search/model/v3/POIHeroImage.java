/*
 * Wraps the single photo object of a featured image. parse walks the JSON object, and parseField
 * hands the photo value to JensonUtils.parse with a fresh POIImage. Any other key's nested value
 * is skipped.
 */
package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class POIHeroImage implements JsonParseable {

   protected POIImage photo;

   public POIImage getPhoto() { return photo; }

   @Override
   public void parseField(final String fieldName, final JsonParser parser,
         final boolean ignoreUnknowns)
      throws IOException
   {
      if(fieldName.equals("photo"))
      {
         if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
         {
            // Left null when photo is absent or JSON null; a repeated photo key replaces the
            // earlier image.
            photo = JensonUtils.parse(parser, new POIImage());
         }
      }
      else if(!ignoreUnknowns)
      {
         throw new IOException("Unrecognized field '" + fieldName + "'");
      }
      else {
         // Skipping an unknown object or array to its close token keeps the parse loop aligned on
         // the next field name.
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
         throw new IOException("Expected POIHeroImage data to start with an object");
      }
      while (parser.nextToken() != JsonToken.END_OBJECT) {
         String fieldName = parser.getCurrentName();
         parser.nextToken();
         parseField(fieldName, parser, true);
      }
   }

}
