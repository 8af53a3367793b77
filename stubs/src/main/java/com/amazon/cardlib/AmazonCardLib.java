// Stand-in for the device's smart card library.
package com.amazon.cardlib;

import android.graphics.Bitmap;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the device's smart card library: builds the JSON of a place card (a point of interest
 * or an address) that other apps paste.
 */
public class AmazonCardLib {

    public JSONObject buildPOICard(String coverImage, String title, String category,
            String reviewText, String starRatingImage, String starRatingText, String[] address,
            Double latitude, Double longitude, String phone, String url) {
        JSONObject card = buildCard("poi", coverImage, title, category, address, latitude,
                longitude, url);
        put(card, "review", reviewText);
        put(card, "starRatingImage", starRatingImage);
        put(card, "starRatingText", starRatingText);
        put(card, "phone", phone);
        return card;
    }

    public JSONObject buildAddressCard(String coverImage, String title, String category,
            String[] address, Double latitude, Double longitude, String url) {
        return buildCard("address", coverImage, title, category, address, latitude, longitude, url);
    }

    /**
     * @return the bitmap as a PNG "data:" URI
     */
    public String imageToDataURI(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    private static JSONObject buildCard(String type, String coverImage, String title,
            String category, String[] address, Double latitude, Double longitude, String url) {
        JSONObject card = new JSONObject();
        put(card, "type", type);
        put(card, "coverImage", coverImage);
        put(card, "title", title);
        put(card, "category", category);
        if (address != null) {
            JSONArray lines = new JSONArray();
            for (String line : address) {
                lines.put(line);
            }
            put(card, "address", lines);
        }
        put(card, "latitude", latitude);
        put(card, "longitude", longitude);
        put(card, "url", url);
        return card;
    }

    /** Null values are left out. */
    private static void put(JSONObject card, String key, Object value) {
        try {
            card.putOpt(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad card value for " + key, e);
        }
    }
}
