package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A simple View that contains two children, content and footer. This View has
 * the following properties: - If the footer view is not Visibility.GONE, the
 * height of the footer view is determined by default measurement - The content
 * view is measured with at most the height remaining after the footer.
 */
public class ContentFooterView extends LinearLayout {

    private View mContent;
    private View mFooter;

    public ContentFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Placement is left to LinearLayout, which stacks the content above the footer.
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Exactly two children: index 0 is the content and index 1 is the footer, in XML order.
        if (getChildCount() != 2) {
            throw new IllegalStateException(
                    "ContentFooterView needs exactly 2 children");
        }

        mContent = getChildAt(0);
        mFooter = getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int width = 0;
        int measuredFooterHeight = 0, measuredFooterWidth = 0;

        if (mFooter.getVisibility() != View.GONE) {
            // The footer is measured first, with the full spec, so it gets its natural height.
            mFooter.measure(widthMeasureSpec, heightMeasureSpec);
            measuredFooterHeight = mFooter.getMeasuredHeight();
            measuredFooterWidth = mFooter.getMeasuredWidth();
        }

        int measuredContentHeight = 0, measuredContentWidth = 0;
        if (mContent.getVisibility() != View.GONE) {
            // The content gets what the footer leaves. For example, 800 px available and a 120 px
            // footer leave the content at most 680 px.
            int remainingHeight = Math.max(0,
                    MeasureSpec.getSize(heightMeasureSpec)
                            - measuredFooterHeight);
            int contentMode =
                    MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                            ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST;
            mContent.measure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(remainingHeight,
                            contentMode));

            measuredContentHeight = mContent.getMeasuredHeight();
            measuredContentWidth = mContent.getMeasuredWidth();
        }

        // Height is the sum of the two, resolved against the parent spec. Width is the wider of
        // the two.
        height = resolveSize(measuredContentHeight + measuredFooterHeight, heightMeasureSpec);
        width = resolveSize(Math.max(measuredFooterWidth, measuredContentWidth),
                widthMeasureSpec);

        setMeasuredDimension(width, height);
    }

}
