/*
 * A RelativeLayout that, when enabled on a wide landscape display, pads its left and right sides
 * so its content area is as wide as the screen is tall, adds a top inset and fills that padding
 * with a border color. Each measure pass works out whether the border should show and hands the
 * result to updateBorderVisibility, which changes padding and background only when that state
 * flips. enable() just stores the flag and requests layout so the next measure re-evaluates it.
 */
package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.amazon.geo.client.maps.common.R;

/**
 * A layout which applies a border on larger landscape screen sizes
 * 
 */
public class FixedWidthBorder extends RelativeLayout {
    private final int mTopBorderWidth;
    private final int mMinScreenWidth;
    private final int mBorderColor;

    private final DisplayMetrics mDisplayMetrics;

    private boolean mEnabled = false;
    private boolean mBorderVisible = false;
    private int mSidePadding = 0;

    public FixedWidthBorder(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FixedWidthBorder);

        try {
            // Attributes are read by index within the FixedWidthBorder styleable (top inset,
            // minimum screen width, border color), and each defaults to 0 when absent.
            mTopBorderWidth = a.getDimensionPixelOffset(0, 0);
            mMinScreenWidth = a.getDimensionPixelOffset(1, 0);
            mBorderColor = a.getColor(2, 0);
        } finally {
            a.recycle();
        }

        mDisplayMetrics = getResources().getDisplayMetrics();
    }

    public FixedWidthBorder(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedWidthBorder(final Context context) {
        this(context, null, 0);
    }

    /**
     * Enables or disables the border maker
     */
    public void enable(final boolean enable) {
        mEnabled = enable;
        requestLayout();
    }

    private void updateBorderVisibility(final boolean visible) {
        // Skipping repeated states keeps every measure pass from resetting padding and background
        // to the values they already have.
        if (visible == mBorderVisible) {
            // nothing to do here
            return;
        }

        mBorderVisible = visible;

        if (!mBorderVisible) {
            setPadding(0, 0, 0, 0);
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            // pad the sides so we look square
            mSidePadding = (mDisplayMetrics.widthPixels - mDisplayMetrics.heightPixels)
                    / 2;
            // Example: a 1280x800 screen gives (1280 - 800) / 2 = 240 pixels per side, leaving an
            // 800-pixel-wide content area.
            setPadding(mSidePadding, mTopBorderWidth, mSidePadding, 0);
            setBackgroundColor(mBorderColor);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The border shows only when enabled, wider than the minimum width and in landscape; with
        // a minimum of 0, any landscape screen qualifies.
        updateBorderVisibility(mEnabled
                && mDisplayMetrics.widthPixels > mMinScreenWidth
                && mDisplayMetrics.widthPixels > mDisplayMetrics.heightPixels);
    }

}
