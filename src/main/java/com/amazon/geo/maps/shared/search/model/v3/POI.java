/*
 * Reads one JSON object from a Jackson 1 streaming parser into a point-of-interest record and
 * exposes its fields through plain getters. parse checks that the parser sits on the object's
 * opening brace, walks each field name, steps onto its value and passes both to parseField.
 * parseField looks the name up in a static table of per-field parsers that is built once when the
 * class loads. Each entry writes one field of the instance it is given, either as plain text or by
 * nesting into address, hours, rating, image and metadata objects, or into maps and lists of them.
 * Names missing from the table are skipped when ignoreUnknowns is true, and parse always passes
 * true.
 */
package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.FieldParser;
import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.JsonParseable;
import com.amazon.geo.maps.shared.search.model.util.v3.POIImageList;
import com.amazon.geo.maps.shared.search.model.util.v3.POIReviewList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class POI implements JsonParseable {

   /**
    * Stays null when the key is absent or its value is JSON null, because every parser below
    * returns without writing on VALUE_NULL; the other reference fields behave the same way.
    */
   protected POIAddress address;
   protected Map<String,String> covers;
   protected Map<String,List<POIReview>> reviews;
   protected Map<String,POIDisplayHours> displayableHours;
   /**
    * Defaults to false, so an absent, null or false "closed" value all read the same through
    * getClosed.
    */
   protected boolean closed;
   protected String position;
   protected Map<String,POIRating> ratings;
   protected Map<String,List<POIImage>> images;
   protected String name;
   protected List<String> categories;
   protected String boundingBox;
   protected POIHeroImage heroImage;
   protected String phone;
   protected String priceRange;
   protected Map<String,String> sourceListingUrl;
   protected String website;
   protected POIMetaData metadata;

   /**
    * Getters hand back the stored references themselves, so a caller that changes a returned map
    * or list changes this object's state.
    */
   public POIAddress getAddress() { return address; }
   public Map<String,String> getCovers() { return covers; }
   public Map<String,List<POIReview>> getReviews() { return reviews; }
   public Map<String,POIDisplayHours> getDisplayableHours() { return displayableHours; }
   public boolean getClosed() { return closed; }
   public String getPosition() { return position; }
   public Map<String,POIRating> getRatings() { return ratings; }
   public Map<String,List<POIImage>> getImages() { return images; }
   public String getName() { return name; }
   public List<String> getCategories() { return categories; }
   public String getBoundingBox() { return boundingBox; }
   public POIHeroImage getHeroImage() { return heroImage; }
   public String getPhone() { return phone; }
   public String getPriceRange() { return priceRange; }
   public Map<String,String> getSourceListingUrl() { return sourceListingUrl; }
   public String getWebsite() { return website; }
   public POIMetaData getMetadata() { return metadata; }

   /**
    * Map of the parsers for each field in the model. This is used by
    * parseField() to lookup and execute the correct parser implementation
    * for a given field name.
    */
   private static final Map<String,FieldParser<POI>> _fieldParsers;
   static {
      // Sized for the seventeen entries put below. Each key is the exact JSON field name, and the
      // HashMap lookup in parseField matches it case-sensitively.
      Map<String,FieldParser<POI>> tmpParsers = 
         new HashMap<String,FieldParser<POI>>(17);

      tmpParsers.put("address", new FieldParser<POI>() {
         @Override
         public void parse(final JsonParser parser, POI result) 
            throws IOException
         {
            // Each entry is entered with the parser on the field's value token. A null arriving
            // after a real value for the same key leaves the earlier value in place, while a later
            // non-null value overwrites it.
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               // The nested object goes to JensonUtils.parse with the parser still on its opening
               // token, together with a fresh POIAddress. Whatever that call returns replaces any
               // earlier address.
               result.address = JensonUtils.parse(parser, new POIAddress());
            }
         }
      });

      tmpParsers.put("covers", new FieldParser<POI>() {
         @Override
         public void parse(final JsonParser parser, POI result)
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               // Any non-null value other than an object is rejected; for example "covers": "x"
               // throws instead of being stored.
               if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
                  throw new IOException(
                        "Expected POI.covers field to start with an object");
               }
               // A fresh map replaces any earlier one, so if the key appears twice only the second
               // object's entries survive.
               result.covers = new HashMap<String,String>();
               // Each pass moves onto a FIELD_NAME token, where getText yields the key, and then
               // onto its value. The loop ends on the matching END_OBJECT, which is where the
               // outer parse loop expects to resume. For example,
               // {"small":"a.png","large":"b.png"} yields two entries.
               while (parser.nextToken() != JsonToken.END_OBJECT) {
                  String keyName = parser.getText();
                  parser.nextToken();
                  // Values are stored as the token's text, so a numeric value such as 3 is kept as
                  // "3". A repeated key inside the object overwrites the earlier entry.
                  result.covers.put(keyName, parser.getText());
               }
            }
         }
      });

      tmpParsers.put("reviews", new FieldParser<POI>() {
         @Override
         public void parse(final JsonParser parser, POI result)
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
                  throw new IOException(
                        "Expected POI.reviews field to start with an object");
               }
               result.reviews = new HashMap<String,List<POIReview>>();
               while (parser.nextToken() != JsonToken.END_OBJECT) {
                  String keyName = parser.getText();
                  parser.nextToken();
                  // Each key's value goes to POIReviewList.parse with the parser positioned on the
                  // value's first token, and the list it returns is stored under that key.
                  result.reviews.put(keyName, POIReviewList.parse(parser));
               }
            }
         }
      });

      tmpParsers.put("displayableHours", new FieldParser<POI>() {
         @Override
         public void parse(final JsonParser parser, POI result)
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
                  throw new IOException(
                        "Expected POI.displayableHours field to start with an object");
               }
               result.displayableHours = new HashMap<String,POIDisplayHours>();
               while (parser.nextToken() != JsonToken.END_OBJECT) {
                  String keyName = parser.getText();
                  parser.nextToken();
                  // Each key maps to one hours object, built by passing a fresh POIDisplayHours to
                  // JensonUtils.parse with the parser on that key's value.
                  result.displayableHours.put(keyName, JensonUtils.parse(parser, new POIDisplayHours()));
               }
            }
         }
      });

      tmpParsers.put("closed", new FieldParser<POI>() {
         @Override
         public void parse(final JsonParser parser, POI result) 
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               // getBooleanValue accepts only true or false tokens. For any other value, such as
               // the string "true", Jackson throws a parse exception, which is an IOException.
               result.closed = parser.getBooleanValue();
            }
         }
      });

      tmpParsers.put("position", new FieldParser<POI>() {
         @Override
         public void parse(final JsonParser parser, POI result) 
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               // Kept as raw token text; this class does no splitting or numeric conversion of the
               // position.
               result.position = parser.getText();
            }
         }
      });

      tmpParsers.put("ratings", new FieldParser<POI>() {
         @Override
         public void parse(final JsonParser parser, POI result)
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
                  throw new IOException(
                        "Expected POI.ratings field to start with an object");
               }
               result.ratings = new HashMap<String,POIRating>();
               while (parser.nextToken() != JsonToken.END_OBJECT) {
                  String keyName = parser.getText();
                  parser.nextToken();
                  // Each key's object is parsed into a fresh POIRating, and a repeated key
                  // overwrites the earlier rating.
                  result.ratings.put(keyName, JensonUtils.parse(parser, new POIRating()));
               }
            }
         }
      });

      tmpParsers.put("images", new FieldParser<POI>() {
         @Override
         public void parse(final JsonParser parser, POI result)
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
                  throw new IOException(
                        "Expected POI.images field to start with an object");
               }
               result.images = new HashMap<String,List<POIImage>>();
               while (parser.nextToken() != JsonToken.END_OBJECT) {
                  String keyName = parser.getText();
                  parser.nextToken();
                  // Each key's value goes to POIImageList.parse, and the list it returns is stored
                  // under that key.
                  result.images.put(keyName, POIImageList.parse(parser));
               }
            }
         }
      });

      tmpParsers.put("name", new FieldParser<POI>() {
         @Override
         public void parse(final JsonParser parser, POI result) 
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               result.name = parser.getText();
            }
         }
      });

      tmpParsers.put("categories", new FieldParser<POI>() {
         @Override
         public void parse(final JsonParser parser, POI result)
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               // Only an array is accepted here, unlike the map-valued fields, which require an
               // object.
               if (parser.getCurrentToken() != JsonToken.START_ARRAY) {
                  throw new IOException(
                        "Expected POI.categories field to start with an array");
               }
               // An empty array gives an empty list rather than null, so callers can tell [] apart
               // from an absent or null field.
               result.categories = new ArrayList<String>();
               // Each element is read with getText, so ["food","cafe"] yields a two-item list. The
               // loop stops on END_ARRAY, the value's last token.
               while (parser.nextToken() != JsonToken.END_ARRAY) {
                  result.categories.add(parser.getText());
               }
            }
         }
      });

      tmpParsers.put("boundingBox", new FieldParser<POI>() {
         @Override
         public void parse(final JsonParser parser, POI result) 
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               // Stored as the raw token text, with no parsing of corners or coordinates.
               result.boundingBox = parser.getText();
            }
         }
      });

      tmpParsers.put("heroImage", new FieldParser<POI>() {
         @Override
         public void parse(final JsonParser parser, POI result) 
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               // Handed to JensonUtils.parse with a fresh POIHeroImage; it stays null when the
               // value is JSON null.
               result.heroImage = JensonUtils.parse(parser, new POIHeroImage());
            }
         }
      });

      tmpParsers.put("phone", new FieldParser<POI>() {
         @Override
         public void parse(final JsonParser parser, POI result) 
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               result.phone = parser.getText();
            }
         }
      });

      tmpParsers.put("priceRange", new FieldParser<POI>() {
         @Override
         public void parse(final JsonParser parser, POI result) 
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               result.priceRange = parser.getText();
            }
         }
      });

      tmpParsers.put("sourceListingUrl", new FieldParser<POI>() {
         @Override
         public void parse(final JsonParser parser, POI result)
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
                  throw new IOException(
                        "Expected POI.sourceListingUrl field to start with an object");
               }
               // Same shape as covers: keys are read as field names and values as text, and a
               // second occurrence of the key replaces the whole map.
               result.sourceListingUrl = new HashMap<String,String>();
               while (parser.nextToken() != JsonToken.END_OBJECT) {
                  String keyName = parser.getText();
                  parser.nextToken();
                  result.sourceListingUrl.put(keyName, parser.getText());
               }
            }
         }
      });

      tmpParsers.put("website", new FieldParser<POI>() {
         @Override
         public void parse(final JsonParser parser, POI result) 
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               result.website = parser.getText();
            }
         }
      });

      tmpParsers.put("metadata", new FieldParser<POI>() {
         @Override
         public void parse(final JsonParser parser, POI result) 
            throws IOException
         {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
            {
               // Nested object parsed into a fresh POIMetaData through JensonUtils.parse.
               result.metadata = JensonUtils.parse(parser, new POIMetaData());
            }
         }
      });

      // Wrapped read-only so the shared table cannot be altered after class initialization; every
      // POI instance dispatches through this one map.
      _fieldParsers = Collections.unmodifiableMap(tmpParsers);
   }
   
   @Override
   public void parseField(final String fieldName, final JsonParser parser,
         final boolean ignoreUnknowns)
      throws IOException
   {
      // Dispatch is by exact field name; a hit lets the entry write straight into this instance.
      FieldParser<POI> parserForField = _fieldParsers.get(fieldName);
      if (parserForField != null) {
         parserForField.parse(parser, this);
      } else if (!ignoreUnknowns) {
         // With ignoreUnknowns false, any field outside the table aborts parsing. parse itself
         // never takes this branch, since it always passes true.
         throw new IOException("Unrecognized field '" + fieldName + "'");
      } else {
         // An unknown object or array value is skipped to its matching close token, so its inner
         // fields are not read as fields of this POI. A scalar is a single token and needs no
         // skip. Either way the parser is left on the value's last token, which the caller's next
         // nextToken moves past.
         if (parser.getCurrentToken() == JsonToken.START_ARRAY
               || parser.getCurrentToken() == JsonToken.START_OBJECT)
         {
            parser.skipChildren();
         }
      }
   }

   @Override
   public void parse(final JsonParser parser) throws IOException {
      // Precondition: the caller has already advanced onto this object's START_OBJECT. parse does
      // not advance first, so a parser that is still before the first token fails here.
      if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
         throw new IOException("Expected POI data to start with an object");
      }
      // Each pass lands on a FIELD_NAME token: getCurrentName gives the key, and nextToken steps
      // onto its value. parseField must leave the parser on that value's last token so the next
      // nextToken reaches the next name or the closing brace. For example,
      // {"name":"Cafe","closed":false} runs parseField twice and then stops on END_OBJECT.
      while (parser.nextToken() != JsonToken.END_OBJECT) {
         String fieldName = parser.getCurrentName();
         parser.nextToken();
         parseField(fieldName, parser, true);
      }
   }

}
