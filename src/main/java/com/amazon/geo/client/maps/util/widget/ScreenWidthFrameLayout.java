package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amazon.geo.client.maps.util.DeviceUtils;

/**
 * A FrameLayout with a maximum width of the screen width.
 */
public class ScreenWidthFrameLayout extends FrameLayout {

    /**
     * Maximum width of FrameLayout
     */
    private final int mMaxWidth;

    /**
     * Initialize component
     */
    public ScreenWidthFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // retrieve the screen size and set the maximum width to the screen width
        mMaxWidth = DeviceUtils.getScreenWidth(context);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // get the measured width
        final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Only the spec size is compared, whatever the mode. When it is larger, the width becomes
        // EXACTLY the screen width. For example, a parent of 2000 on a 1080 screen gives exactly
        // 1080.
        if (parentWidth > mMaxWidth) {
            // if the parent's width is larger than the size limit, set our width to that
            // limit instead.
            super.onMeasure(MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        } else {
            // if the parent width is smaller than the limit, the use their width;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
