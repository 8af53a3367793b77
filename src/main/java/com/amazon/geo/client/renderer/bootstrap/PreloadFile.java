package com.amazon.geo.client.renderer.bootstrap;

import java.io.File;

/**
 * A gzipped piece of the preload download: its name, where it starts in the preload, and its
 * compressed and extracted sizes.
 */
public class PreloadFile {

    private final String mGzName;
    private final int mOffset;
    private final int mCompressedSize;
    private final int mSize;

    public PreloadFile(final String gzName, final int offset, final int compressedSize, final int size) {
        mGzName = gzName;
        mOffset = offset;
        mCompressedSize = compressedSize;
        mSize = size;
    }

    /**
     * @return how many compressed bytes of this file are not yet under dataDir, 0 when it is all
     *         there
     */
    public long gzBytesNeededToDownload(final String dataDir) {
        final File gzFile = new File(dataDir + "/" + mGzName);
        final long present = gzFile.exists() ? gzFile.length() : 0;
        return Math.max(0, mCompressedSize - present);
    }

    @Override
    public String toString() {
        return mGzName + "[offset " + mOffset + ", compressed " + mCompressedSize + ", size " + mSize + "]";
    }
}
