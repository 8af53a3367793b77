package com.amazon.geo.client.maps.util.widget;

import android.view.View;

/**
 * Tab bar facade. Each tab is built from an icon resource and a label resource, and gets its own
 * click listener.
 */
public interface BaseTabBar {
    /**
     * Sets the selected tab.
     */
    void setSelectedTab(int index);

    /**
     * Adds a new tab to the tab bar.
     * @return A View representing the tab.
     */
    View addTabItem(int iconResource, int labelResource, View.OnClickListener onClickListener);

    /**
     * Removes all tabs from the tab bar.
     */
    void removeAllTabs();
}
