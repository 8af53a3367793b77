package com.amazon.geo.client.maps.routing.nokia.util;

import android.graphics.Color;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Deserializer for Android colors. It parses color strings accepted by {@link Color#parseColor(String)},
 * such as '#RRGGBB' or '#AARRGGBB'.
 */
public class ColorDeserializer {
    /**
     * Turns JSON serialization of color into a color int
     * @param jp The parser instance
     * @return the color, or null (no color, as when the key is absent) for an empty string
     */
    public static Integer parse(JsonParser jp) throws IOException {
        Integer color = null;
        String colorString = jp.getText();
        if (colorString != null && !colorString.isEmpty()) {
            // Color.parseColor throws IllegalArgumentException for unrecognized text, and that is
            // not caught here.
            color = Color.parseColor(colorString);
        }
        return color;
    }
}
