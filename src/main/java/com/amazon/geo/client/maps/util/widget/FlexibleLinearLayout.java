package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Linear Layout whose orientation changes to vertical if the width would
 * otherwise be exceeded.
 */
public class FlexibleLinearLayout extends ViewGroup {
    private boolean mHorizontal;
    private boolean mForceVertical = false;

    public FlexibleLinearLayout(
            final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public FlexibleLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FlexibleLinearLayout(final Context context) {
        super(context);
    }

    /**
     * Reflects the outcome of the last measure, not only the value last set.
     */
    public boolean isHorizontal() {
        return mHorizontal;
    }

    public void setHorizontal(final boolean horz) {
        mHorizontal = horz;
        // false forces vertical until true is set again. true only lifts the force; whether the
        // row fits is still decided in onMeasure.
        mForceVertical = !mHorizontal;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        // Example: children 120 and 200 wide in a 300-wide layout total 320 > 300, so they stack
        // and the height becomes their sum.
        int totalWidth = 0;
        int reqHeight = 0;
        int maxHeight = 0;

        // Children are limited to our width and unspecified in height.
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec
                .getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
        // Only the size is kept from the parent's height; the mode is UNSPECIFIED, so children can
        // report any height.
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec
                .getSize(heightMeasureSpec), MeasureSpec.UNSPECIFIED);

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            totalWidth += child.getMeasuredWidth();
            reqHeight += child.getMeasuredHeight(); // Stacked if !mHorizontal
            if (child.getMeasuredHeight() > maxHeight) {
                maxHeight = child.getMeasuredHeight();
            }
        }

        // If the content will fit on the horizontal then we continue.
        // Non-Horizontal options if the total size is too wide,
        // or if we are forced into a vertical view.
        if (mForceVertical || totalWidth > MeasureSpec.getSize(widthMeasureSpec)) {
            // onLayout reads mHorizontal, so it depends on the preceding measure.
            mHorizontal = false;
            // Width always fills the spec size. The parent's height limit is not applied, so the
            // reported height can exceed it.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), reqHeight);
        } else {
            mHorizontal = true;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), maxHeight);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t,
            final int r, final int b) {
        // Positions are relative to this view. Padding and margins are not applied.
        if (getChildCount() > 0) {
            int xpos = 0;
            int ypos = 0;
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                // Now get the children to position themselves.
                child.layout(xpos, ypos, xpos + child.getMeasuredWidth(), ypos + child.getMeasuredHeight());
                // For children while horizontal, increment the xpos
                // so that they are laid out in parallel.
                // Otherwise, increment ypos, and they will be laid out in series.
                if (mHorizontal) {
                    xpos += child.getMeasuredWidth();
                } else {
                    ypos += child.getMeasuredHeight();
                }
            }
        }
    }
}
