package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.amazon.geo.client.maps.common.R;

/**
 * image view that if you set the bitmap, it keeps count, and when you use setImageBitmap it will stop the previous up
 * to the caller to either reset to null, so the bitmap is recycled, or to set the bitmap to another view.
 */
public class RefCountingImageView extends ImageView {

    private RefCountedBitMap mCurrentBitmap;

    public RefCountingImageView(final Context context) {
        super(context);
    }

    public RefCountingImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefCountingImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setContentDescription(context.getString(R.string.cd_property_sheet_photo));
    }

    /**
     * Method to set the views bitmap, this does the reference counting,
     * so the image view is responsible for releasing it
     */
    public void setImageBitmapRef(final RefCountedBitMap bm) {
        // The held ref is released before the new one is taken. If bm is the ref already held, the
        // caller's own reference must keep it alive through this step.
        if (mCurrentBitmap != null) {
            mCurrentBitmap.release();
            mCurrentBitmap = null;
        }

        mCurrentBitmap = bm;
        if (bm != null) {
            // The view takes its own ref. The caller keeps theirs and must still release it.
            mCurrentBitmap.addRef();
            // Calls super to skip the override below, which would wrap the bitmap in a second
            // counter.
            super.setImageBitmap(mCurrentBitmap.getBitmap());
        } else {
            super.setImageBitmap(null);
        }
    }

    /**
     * Getter for internal bitmap, note ownership is controlled, it's the same as the ref that is set
     * @return the internal bitmap ref
     */
    public RefCountedBitMap getImageBitmapRef() {
        // Returns with an extra ref that the caller owns and must release. Returns null when no
        // bitmap is held.
        RefCountedBitMap bm = null;
        if (mCurrentBitmap != null) {
            bm = mCurrentBitmap;
            bm.addRef();
        }
        return bm;
    }

    /**
     * Reset the image view , setting the image to null
     */
    public void reset() {
        // Goes through the override, so the held ref is released.
        setImageBitmap(null);
    }

    /**
     * Releases the current ref and wraps the given bitmap in a new ref counted bitmap.
     */
    @Override
    public void setImageBitmap(final Bitmap bm) {
        // A plain bitmap is wrapped in a new ref with count 1, owned by this view, which replaces
        // any ref held before.
        if (mCurrentBitmap != null) {
            mCurrentBitmap.release();
            mCurrentBitmap = null;
        }

        if (bm != null) {
            mCurrentBitmap = new RefCountedBitMap(bm);
        }
        super.setImageBitmap(bm);
    }
}
