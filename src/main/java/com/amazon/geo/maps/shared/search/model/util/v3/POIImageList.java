/*
 * Reads a JSON array of POIImage objects from a Jackson streaming parser into a new list, filling
 * a fresh POIImage per element through JensonUtils.parse.
 */
package com.amazon.geo.maps.shared.search.model.util.v3;

import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.maps.shared.search.model.v3.POIImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class POIImageList {
    public static List<POIImage> parse(JsonParser parser) throws JsonParseException,IOException {
        
        // The caller must already have moved the parser onto the array's opening token; a JSON
        // null here also throws.
        if (parser.getCurrentToken() != JsonToken.START_ARRAY) {
          throw new IOException("Expected List<POIImage> field to start with an array");
        }

        List<POIImage> result = new ArrayList<POIImage>();
        // An empty array returns an empty list, and the parser ends on END_ARRAY.
        while (parser.nextToken() != JsonToken.END_ARRAY) {
          result.add(JensonUtils.parse(parser, new POIImage()));
        }
        return result;
    }
}
