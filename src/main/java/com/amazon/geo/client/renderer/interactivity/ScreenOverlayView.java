/*
 * Sizes an Android view to an attached overlay and keeps that overlay's screen offsets and
 * visibility in step with the view. attachOverlay links the overlay and view in both directions
 * and requests a layout. onMeasure then reports the overlay size plus padding, and onLayout pushes
 * offsets and shows the overlay the first time. After that first layout, onVisibilityChanged
 * mirrors isShown() onto the overlay. detachOverlay hides and unlinks it.
 */
package com.amazon.geo.client.renderer.interactivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.renderer.ScreenOverlay;

public class ScreenOverlayView extends View {

    /**
     * Set on the first onLayout and never cleared, so visibility changes arriving before the
     * overlay has offsets are ignored.
     */
    private boolean mHasLayout;
    private ScreenOverlay mOverlay;

    public ScreenOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @ThreadRestricted("UI")
    public void attachOverlay(ScreenOverlay overlay) {
        mOverlay = overlay;
        // requestLayout runs measure and layout again, so the new overlay gets its size, offsets
        // and first visibility.
        mOverlay.setOverlayView(this);
        requestLayout();
    }

    @ThreadRestricted("UI")
    public void detachOverlay() {
        if (mOverlay != null) {
            // Hidden before unlinking so the overlay is not left drawn with no view to update it.
            mOverlay.setVisibility(false);
            mOverlay.setOverlayView(null);
            mOverlay = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        if (mOverlay != null) {
            // The measure specs are ignored; for example, a 100x40 overlay with 8px padding on
            // every side measures 116x56, and with no overlay the view measures 0x0.
            width = mOverlay.getWidth() + getPaddingLeft() + getPaddingRight();
            height = mOverlay.getHeight() + getPaddingTop() + getPaddingBottom();
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right,
            final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mHasLayout = true;

        // Offsets are pushed on every layout. The overlay is first shown here, once
        // it has a position and the view and all its ancestors are visible.
        if (mOverlay != null) {
            mOverlay.setOffsets(left + getPaddingLeft(), top + getPaddingTop());
            if (!mOverlay.isVisible() && isShown()) {
                mOverlay.setVisibility(true);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (mOverlay != null) {
            // Before the first layout the overlay has no offsets, so showing it is left to
            // onLayout.
            if (mHasLayout) {
                mOverlay.setVisibility(isShown());
            }
        }
    }
}
