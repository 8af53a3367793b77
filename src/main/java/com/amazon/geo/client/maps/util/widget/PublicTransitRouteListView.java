/*
 * Route list that holds one flag shared by its row layouts; a row sets it when its child has
 * wrapped to vertical, and rows read it while measuring.
 */
package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PublicTransitRouteListView extends ListView {

    /**
     * Starts false; rows set it through forceFlexLayoutVertical.
     */
    boolean mForcePTRouteVertical = false;

    public PublicTransitRouteListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public PublicTransitRouteListView(final Context context, final AttributeSet attr) {
        super(context, attr);
    }

    public PublicTransitRouteListView(final Context context) {
        super(context);
    }

    public void forceFlexLayoutVertical(final boolean forcePTRouteVertical) {
        mForcePTRouteVertical = forcePTRouteVertical;
    }

    public boolean isFlexLayoutVertical() {
        return mForcePTRouteVertical;
    }
}
