package com.amazon.geo.client.maps.actionbar;

import amazon.widget.HeaderActionBar;

import android.view.Menu;

/**
 * Wrapper to allow us to swap out between stock action bar and HeaderActionBar.
 *
 */
public interface AmazonActionBar {
    /**
     * Inflate a menu layout with menu items with icons.
     *
     * @param menuRes the resource file to inflate.
     * @see {@code HeaderActionBar#setActionsMenu(int)}
     * @return The Menu reference
     */
    Menu setActionsMenu(int menuRes);

    /**
     * Invalidate a menu layout with menu items with icons that was previously inflated.
     * @see {@code HeaderActionBar#invalidateActionsMenu}
     */
    void invalidateActionsMenu();

    /**
     * Return the last menu non-lazily inflated.
     *
     * @return The Menu previously inflated, could be null.
     * @see {@code HeaderActionBar#getActionsMenu}
     */
    Menu getActionsMenu();

    /**
     * Set app title on the action bar.
     *
     * @param title app title
     * @see {@code HeaderActionBar#setTitle}
     */
    void setTitle(CharSequence title);


    /**
     * Set onClickListener on left and right side of header bar.
     *
     * @param headerActionBarClickListener the listener to notify of header bar clicks
     */
    void setOnHeaderActionBarClickListener(
            HeaderActionBar.OnHeaderActionBarClickListener headerActionBarClickListener);

    /**
     * Set the navigation setting of the action bar.
     *
     * @param navigationSetting Always/Remove/Auto
     * @see {@code HeaderActionBar#setNavigationSetting}
     */
    void setNavigationSetting(HeaderActionBar.NavigationSetting navigationSetting);

}
