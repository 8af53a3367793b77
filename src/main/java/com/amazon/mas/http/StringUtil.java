package com.amazon.mas.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * String helpers for {@link Web}.
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Reads the whole stream as UTF-8 text; the caller closes the stream.
     */
    public static String convertStreamToString(InputStream in) throws IOException {
        final Reader reader = new InputStreamReader(in, "UTF-8");
        final StringBuilder result = new StringBuilder();
        final char[] buffer = new char[4096];
        int read;
        while ((read = reader.read(buffer)) != -1) {
            result.append(buffer, 0, read);
        }
        return result.toString();
    }
}
