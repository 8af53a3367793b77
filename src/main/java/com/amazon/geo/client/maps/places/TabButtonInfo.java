package com.amazon.geo.client.maps.places;

import android.widget.Button;
import android.widget.TabHost;

import java.util.List;

/**
 * Holder that pairs tab buttons with their TabHost. The list is kept as given, so later changes to
 * it show through.
 */
public class TabButtonInfo {
    private final List<Button> mTabButtons;
    private final TabHost mTabHost;

    /**
     * Information relating to the Brick Card Tab Button.
     * 
     * @param tabButtonList - The list of provided button text to
     *            appropriate Button for the tab.
     * @param tabHost - The tab's host
     */
    public TabButtonInfo(final List<Button> tabButtonList,
            final TabHost tabHost) {
        mTabButtons = tabButtonList;
        mTabHost = tabHost;
    }

    public List<Button> getTabButtonList() {
        return mTabButtons;
    }

    public TabHost getTabHost() {
        return mTabHost;
    }
}
