package com.amazon.geo.client.maps.util.widget;

import android.graphics.Bitmap;

import com.amazon.client.framework.acf.annotations.ThreadSafe;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A class used for ref counted bitmaps, to be used with <code>RefCountingImageView</code>
 */
@ThreadSafe
public class RefCountedBitMap {

    private volatile Bitmap mBitmap;
    private final AtomicInteger mRefs;

    /**
     * Constructs a Counted bitmap
     * @param bitmap the bitmap to count
     */
    public RefCountedBitMap(final Bitmap bitmap) {
        mBitmap = bitmap;
        // The count starts at 1, owned by the creator.
        mRefs = new AtomicInteger(1);
    }

    /**
     * Method to add a ref to the ref counted bitmap
     * @return the new ref count
     */
    public int addRef() {
        final int count = mRefs.incrementAndGet();
        // A count that reaches 1 here was 0, so the bitmap was already recycled.
        if (1 == count) {
            throw new IllegalStateException("incremeting a deleted bitmap!");
        }
        return count;
    }

    /**
     * Removes a ref from the ref counted bitmap
     */
    public void release() {
        final int refs = mRefs.decrementAndGet();
        // Only the release that brings the count to exactly zero recycles and clears the bitmap.
        if (refs == 0) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Getter for the bitmap
     * @return the bitmap, note that this can be called when refs are zero
     */
    public Bitmap getBitmap() {
        // Returns null once the last ref has been released.
        return mBitmap;
    }
}
