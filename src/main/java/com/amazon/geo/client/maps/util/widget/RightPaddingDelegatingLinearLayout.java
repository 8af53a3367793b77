/*
 * Makes touches in the layout's right padding act on its last child. Such events are moved to the
 * child's centre and dispatched to it, while all other touches get normal LinearLayout handling.
 */
package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class RightPaddingDelegatingLinearLayout extends LinearLayout {

    private View mLastChild;

    public RightPaddingDelegatingLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mLastChild = getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final boolean consume;
        // For example, a width of 300 with right padding 48 redirects any touch with x above 252.
        if (event.getX() > (getWidth() - getPaddingRight())) {
            event.setLocation(mLastChild.getWidth() / 2, mLastChild.getHeight() / 2);
            consume = mLastChild.dispatchTouchEvent(event);
        } else {
            consume = super.onTouchEvent(event);
        }

        return consume;
    }

}
