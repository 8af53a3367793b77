package com.amazon.geo.client.maps.routing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A layout to host the views for turn-by-turn instruction on Route View.
 * It can host 2 or 3 views, when there are 3 views:
 *  The primary view should be placed in the center of the layout,
 *  The secondary should be below the primary view,
 *  The footer view should be at the bottom of the layout.
 *
 */
public class InstructionLayout extends LinearLayout {
    private View mPrimaryView;
    private View mSecondaryView;
    private View mFooterView;

    public InstructionLayout(Context context) {
        super(context);
    }

    public InstructionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InstructionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        // Child order fixes the roles: the first child is primary, the last is footer, and a
        // middle one is secondary.
        if (getChildCount() < 2 || getChildCount() > 3) {
            throw new IllegalStateException(
                    "InstructionLayout must have either two or three children.");
        }
        setOrientation(VERTICAL);
        mPrimaryView = getChildAt(0);

        if (getChildCount() == 2) {
            mFooterView = getChildAt(1);
            mSecondaryView = null;
        } else {
            mSecondaryView = getChildAt(1);
            mFooterView = getChildAt(2);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childLeft = getPaddingLeft();

        // Place the primary view in the center of the layout, it has no requirement for offset.
        // (layoutHeight - mainViewsHeight) / 2 should be no less than the footer height.
        final int height = bottom - top;
        int childHeight = mPrimaryView.getMeasuredHeight();
        int childWidth = mPrimaryView.getMeasuredWidth();
        final int fheight = mFooterView.getMeasuredHeight();
        final int sheight =
            (mSecondaryView != null && mSecondaryView.getVisibility() == View.VISIBLE)
                    ? mSecondaryView.getMeasuredHeight() : 0;
        // The primary view and a visible secondary view are centred as one block. If the space
        // above them is less than the footer height, the block moves to sit directly above the
        // footer. With height 500, primary 300 and footer 120, (500-300)/2=100 < 120, so the top
        // becomes 500-300-120=80.
        int childTop = (height - childHeight - sheight) / 2;
        if (mFooterView.getVisibility() == View.VISIBLE && childTop < fheight) {
            childTop = height - childHeight - sheight - fheight;
        }
        mPrimaryView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);

        // Place the footer view at the bottom of the layout.
        childHeight = mFooterView.getMeasuredHeight();
        childWidth = mFooterView.getMeasuredWidth();
        // The footer is always laid out at the bottom, even when not visible. Only the centring
        // check looks at its visibility.
        mFooterView.layout(childLeft, height - childHeight, childLeft + childWidth, height);

        if (mSecondaryView != null && mSecondaryView.getVisibility() == View.VISIBLE) {
            // Place the secondary view right below the primary view.
            childTop += mPrimaryView.getMeasuredHeight();
            childHeight = mSecondaryView.getMeasuredHeight();
            childWidth = mSecondaryView.getMeasuredWidth();
            mSecondaryView.layout(childLeft, childTop, childLeft + childWidth, childTop
                    + childHeight);
        }
    }
}
