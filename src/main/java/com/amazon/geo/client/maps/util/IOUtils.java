package com.amazon.geo.client.maps.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public final class IOUtils {
    private static final String TAG = MapsLog.getTag(IOUtils.class);

    private IOUtils() {
    }

    /**
     * Closes the stream, if any; a failure to close is logged, not thrown.
     */
    public static void closeNoThrow(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                MapsLog.warn(TAG, "Failed to close " + closeable, e);
            }
        }
    }
}
