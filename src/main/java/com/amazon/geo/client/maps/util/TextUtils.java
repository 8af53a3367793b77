package com.amazon.geo.client.maps.util;

import android.text.Spanned;

/**
 * Text helpers that android.text.TextUtils lacks.
 */
public final class TextUtils {
    private TextUtils() {
    }

    /**
     * True for null, empty and whitespace-only text.
     */
    public static boolean isBlank(CharSequence text) {
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                if (!Character.isWhitespace(text.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the text with each control character replaced by replacement; null stays null.
     */
    public static String replaceControlChars(String text, char replacement) {
        if (text == null) {
            return null;
        }
        final StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            result.append(Character.isISOControl(c) ? replacement : c);
        }
        return result.toString();
    }

    /**
     * Returns the text without leading and trailing whitespace, keeping its spans.
     */
    public static Spanned trim(Spanned text) {
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return (Spanned) text.subSequence(start, end);
    }
}
