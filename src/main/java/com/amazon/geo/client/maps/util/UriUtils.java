package com.amazon.geo.client.maps.util;

import android.net.Uri;

/**
 * Utility class to handle common tasks on URIs.
 */
public class UriUtils {

    private static final char REPLACEMENT_CHAR = ' ';

    /**
     * Replace any pluses ('+') in the encoded query with %20. If encoded query is
     * null, same uri is returned.
     * 
     * @param src the source uri
     * @return new uri with '+'s replaced with %20s (if encoded query != null)
     */
    public static Uri encodePlusAsSpace(Uri src) {
        String encodedQuery = src.getEncodedQuery();
        if (encodedQuery != null) {
            // Only a literal '+' in the encoded form changes, e.g. "q=a+b" becomes "q=a%20b". An
            // encoded "%2B" is left alone, so a real plus survives.
            String newEncodedQuery = encodedQuery.replace("+", "%20");
            return src.buildUpon().encodedQuery(newEncodedQuery).build();
        } else {
            return src;
        }
    }

    /**
     * Gets the first query parameter value with control chars replaced by spaces, if the
     * parameter name exists
     * 
     * @param uri the uri to read the parameter from
     * @param name name of the query parameter
     * @return the first value of the name of the parameter or null if the query
     *         parameter named name does not exist
     */
    public static String getQueryParameter(Uri uri, String name) {
        // When the parameter repeats, only its first value is read.
        return TextUtils.replaceControlChars(uri.getQueryParameter(name),
                REPLACEMENT_CHAR);
    }
}
