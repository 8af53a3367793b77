/*
 * Reads a JSON address object into eight text fields, such as street, city, postal code and
 * country code, each exposed by a getter. A static map built at class load ties each JSON key to a
 * parser that copies the value's text into one field. parseField dispatches through that map, and
 * parse walks the object's fields in order, calling parseField for each with unknown keys ignored.
 * Every value is taken with getText, so numeric values arrive as their text.
 */
package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.FieldParser;
import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class POIAddress implements JsonParseable {

   /**
    * All fields stay null when their key is absent or sent as JSON null.
    */
   protected String countryCode;
   protected String displayAddress;
   protected String postalCode;
   protected String stateCode;
   protected String street;
   protected String streetName;
   protected String unit;
   protected String city;

   public String getCountryCode() { return countryCode; }
   public String getDisplayAddress() { return displayAddress; }
   public String getPostalCode() { return postalCode; }
   public String getStateCode() { return stateCode; }
   public String getStreet() { return street; }
   public String getStreetName() { return streetName; }
   public String getUnit() { return unit; }
   public String getCity() { return city; }

   /**
    * Map of the parsers for each field in the model. This is used by
    * parseField() to lookup and execute the correct parser implementation
    * for a given field name.
    */
   private static final Map<String,FieldParser<POIAddress>> _fieldParsers;
   static {
      // Sized with eight, the number of keys registered below; the keys must match the JSON names
      // exactly, case included.
      Map<String,FieldParser<POIAddress>> tmpParsers = 
         new HashMap<String,FieldParser<POIAddress>>(8);

      tmpParsers.put("countryCode", new FieldParser<POIAddress>() {
         @Override
         public void parse(final JsonParser parser, POIAddress result) 
            throws IOException
         {
            // Null values are skipped, so the field keeps whatever it held. A repeated key with a
            // non-null value overwrites the earlier one.
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               result.countryCode = parser.getText();
            }
         }
      });

      tmpParsers.put("displayAddress", new FieldParser<POIAddress>() {
         @Override
         public void parse(final JsonParser parser, POIAddress result) 
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               result.displayAddress = parser.getText();
            }
         }
      });

      tmpParsers.put("postalCode", new FieldParser<POIAddress>() {
         @Override
         public void parse(final JsonParser parser, POIAddress result) 
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               // getText returns the token text for strings and numbers alike, so a numeric postal
               // code such as 12345 is stored as the string "12345".
               result.postalCode = parser.getText();
            }
         }
      });

      tmpParsers.put("stateCode", new FieldParser<POIAddress>() {
         @Override
         public void parse(final JsonParser parser, POIAddress result) 
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               result.stateCode = parser.getText();
            }
         }
      });

      tmpParsers.put("street", new FieldParser<POIAddress>() {
         @Override
         public void parse(final JsonParser parser, POIAddress result) 
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               result.street = parser.getText();
            }
         }
      });

      tmpParsers.put("streetName", new FieldParser<POIAddress>() {
         @Override
         public void parse(final JsonParser parser, POIAddress result) 
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               result.streetName = parser.getText();
            }
         }
      });

      tmpParsers.put("unit", new FieldParser<POIAddress>() {
         @Override
         public void parse(final JsonParser parser, POIAddress result) 
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               result.unit = parser.getText();
            }
         }
      });

      tmpParsers.put("city", new FieldParser<POIAddress>() {
         @Override
         public void parse(final JsonParser parser, POIAddress result) 
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               result.city = parser.getText();
            }
         }
      });

      // Wrapped read-only so no code can add or replace a parser after class initialization; every
      // address instance dispatches through this one table.
      _fieldParsers = Collections.unmodifiableMap(tmpParsers);
   }
   
   @Override
   public void parseField(final String fieldName, final JsonParser parser,
         final boolean ignoreUnknowns)
      throws IOException
   {
      // Exact-name lookup; a hit writes the value straight into this instance.
      FieldParser<POIAddress> parserForField = _fieldParsers.get(fieldName);
      if (parserForField != null) {
         parserForField.parse(parser, this);
      } else if (!ignoreUnknowns) {
         // Only reached when a caller passes ignoreUnknowns as false, because parse always passes
         // true.
         throw new IOException("Unrecognized field '" + fieldName + "'");
      } else {
         // Nested unknown values are skipped to their matching close token so their inner keys are
         // not mistaken for address fields. Scalars are a single token and are already consumed.
         if (parser.getCurrentToken() == JsonToken.START_ARRAY
               || parser.getCurrentToken() == JsonToken.START_OBJECT)
         {
            parser.skipChildren();
         }
      }
   }

   @Override
   public void parse(final JsonParser parser) throws IOException {
      // The parser must already sit on this object's START_OBJECT; nothing here advances to it.
      if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
         throw new IOException("Expected POIAddress data to start with an object");
      }
      // Each pass reads a field name, steps onto its value and lets parseField consume it. The
      // loop ends on the object's END_OBJECT, leaving the parser there for the enclosing loop.
      while (parser.nextToken() != JsonToken.END_OBJECT) {
         String fieldName = parser.getCurrentName();
         parser.nextToken();
         parseField(fieldName, parser, true);
      }
   }

}
