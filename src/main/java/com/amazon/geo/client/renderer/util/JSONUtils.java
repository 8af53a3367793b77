package com.amazon.geo.client.renderer.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads JSON documents shipped as resources or files.
 */
public final class JSONUtils {

    private JSONUtils() {}

    /**
     * @return the whole stream as UTF-8 text; the stream is left open
     */
    public static String parseJSONResource(final InputStream in) throws IOException {
        return new String(BufferUtils.streamToBytes(in, new byte[8192]), "UTF-8");
    }
}
