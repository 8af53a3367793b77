/*
 * Adapts the platform TabBar widget to BaseTabBar. addTabItem builds a TabBarItem from a drawable
 * and a string resource and appends it. setSelectedTab turns a position into the matching item,
 * and removeAllTabs clears the items.
 */
package com.amazon.geo.client.maps.util.widget;

import amazon.widget.TabBar;
import amazon.widget.TabBarItem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class MapsTabBarEac extends TabBar implements BaseTabBar {

    public MapsTabBarEac(final Context context) {
        super(context);
    }

    public MapsTabBarEac(final Context context, final AttributeSet attrSet) {
        super(context, attrSet);
    }

    public MapsTabBarEac(final Context context, final AttributeSet attrSet,
            final int defStyle) {
        super(context, attrSet, defStyle);
    }

    @Override
    public View addTabItem(final int resource, final int textDescriptionId,
            final OnClickListener clickListener) {

        final Drawable drawable = getResources().getDrawable(resource);

        final String description = getContext().getString(textDescriptionId);
        final TabBarItem tabBarItem = new TabBarItem(getContext(), drawable,
                description);
        tabBarItem.setContentDescription(description);
        // The caller's listener is attached directly, with no wrapper that changes checked state
        // as in MapsTabBar.
        tabBarItem.setOnClickListener(clickListener);
        addItem(tabBarItem);
        return tabBarItem;

    }

    @Override
    public void setSelectedTab(final int position) {
        // Positions outside 0 to getItemCount() - 1 are ignored; valid ones call TabBar's
        // item-based setSelectedTab overload.
        if (position >= 0 && position < getItemCount()) {
            setSelectedTab((TabBarItem) getItemAt(position));
        }
    }

    @Override
    public void removeAllTabs() {
        removeAllItems();
    }
}
