package com.amazon.geo.client.maps.feedback.service;

/**
 * Simple struct holding key of and binary data being uploaded.  Key will be used to
 * identify and locate the data.
 */

public class CartoUploadInput {
    private final String mKey;
    private final byte[] mScreenshot;

    /**
     * Constructor to generate a new file to be uploaded.
     *
     * @param key The unique identifier for this piece of data.
     * @param screenshot binary data of screenshot
     */
    public CartoUploadInput(final String key, final byte[] screenshot) {
        mKey = key;
        // The array is stored as given, so changing it after construction changes what gets
        // uploaded.
        mScreenshot = screenshot;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return mKey;
    }

    /**
     * @return the screenshot
     */
    public byte[] getScreenshot() {
        return mScreenshot;
    }

}
