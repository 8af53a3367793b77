/*
 * Measures a public transit route row and keeps its second child, a FlexibleLinearLayout, in step
 * with a vertical flag held by the parent PublicTransitRouteListView. After each measure, a row
 * whose child turned vertical sets that flag. Rows measured while the flag is set switch their
 * child to vertical and measure again, so once one row wraps, rows measured after it also go
 * vertical.
 */
package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout modified specifically for PublicTransitRouteListItem.
 */
public class PublicTransitRouteListItemLinearLayout extends LinearLayout {

    public PublicTransitRouteListItemLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public PublicTransitRouteListItemLinearLayout(final Context context, final AttributeSet attr) {
        super(context, attr);
    }

    public PublicTransitRouteListItemLinearLayout(final Context context) {
        super(context);
    }

    public void forceFlexLayoutVertical() {
        // Child index 1 is the flexible part of the row; getChildAt returns null for a row with
        // fewer children, and then nothing changes.
        final FlexibleLinearLayout t_flexLayout = (FlexibleLinearLayout) getChildAt(1);
        if (t_flexLayout != null) {
            // safe check, children should always be of type FlexibleLinearLayout
            if (t_flexLayout instanceof FlexibleLinearLayout) {
                t_flexLayout.setHorizontal(false);
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        // The first pass lets the child choose its own orientation, which the checks below then
        // read.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // if the child decided it's gonna wrap into vertical mode, lets force it here also
        final PublicTransitRouteListView parent = (PublicTransitRouteListView) this.getParent();
        if (parent != null) {
            final FlexibleLinearLayout t_flexLayout = (FlexibleLinearLayout) getChildAt(1);
            if (t_flexLayout != null) {
                // safe check, children should always be of type FlexibleLinearLayout
                if (t_flexLayout instanceof FlexibleLinearLayout) {
                    if (parent.isFlexLayoutVertical()) {
                        t_flexLayout.setHorizontal(false);
                        // Changing the orientation makes the first measurement stale, so the row
                        // is measured again.
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    } else {
                        if (!t_flexLayout.isHorizontal()) {
                            parent.forceFlexLayoutVertical(true);
                        }
                    }
                }
            }
        }
    }
}
