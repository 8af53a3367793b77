package com.amazon.client.framework.acf.activity;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;

/**
 * Provides additional callback hooks for handling context menu presentation
 * and reaction to menu item out of the stock callbacks provided by the {@link ActivityLifecycleManager}s
 */
@ThreadRestricted("UI")
public interface ActivityComponentContextMenuListener extends ActivityResultListener {

    /**
     * Intercepts {@link android.app.Activity#onCreateContextMenu(ContextMenu, View, ContextMenu.ContextMenuInfo)} and allows
     * middle-ware to display their own context menu elements
     *
     * Similar to {@link ActivityResultListener}, the first to return true indicates that is being
     * handled and this method will return true;
     *
     * @param source
     * @param menu
     * @param v
     * @param menuInfo
     * @return True to indicate the context menu element was handled by deeper execution. False if un-handled.
     */
    public boolean onActivityCreateContextMenu(ActivityComponent source, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

    /**
     *
     * An un-handled context menu item was selected by the user
     *
     * Similar to {@link ActivityResultListener}, the first to return true indicates that is being
     * handled and this method will return true;
     *
     * @param source
     * @param item
     * @return True to indicate that the item was handled and should not be propagated further. False
     *         if not handled
     */
    public boolean onActivityContextItemSelected(ActivityComponent source, MenuItem item);

    /**
     * The user has finished interacting with the current context menu
     *
     * @param source
     * @param menu
     */
    public void onActivityContextMenuClosed(ActivityComponent source, Menu menu);
}
