package com.amazon.client.framework.acf.activity;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Convenience wrapper for {@link ActivityResultListener} and {@link ActivityComponentContextMenuListener}
 * with stock return values designed to avoid interfering in execution
 */
public abstract class ActivityComponentListenerAdapter implements ActivityResultListener, ActivityComponentContextMenuListener {
    /**
     * Stock implementation of the {@link ActivityResultListener} which returns false
     * passing results along to the next listener
     *
     * @param source The source of this message
     * @param requestCode The action's request code
     * @param resultCode The result of the action
     * @param data The data associated with the action
     * @return False to indicate that this result was not in-fact handled
     */
    public boolean onActivityResult(ActivityComponent source, int requestCode, int resultCode, Intent data) {
        // False lets the manager keep offering the result to later listeners; only a listener
        // returning true stops the chain, so overriding this to return true claims the result for
        // everyone after it.
        return false;
    }

    /**
     * Overrides the stock {@link ActivityComponentContextMenuListener#onActivityCreateContextMenu(ActivityComponent, ContextMenu, View, android.view.ContextMenu.ContextMenuInfo)} and returns false
     *
     * @param source The source of this message
     * @param menu The menu to add items to
     * @param view The view the menu is associated with
     * @param menuInfo Extra information about the item for which the context menu should be shown.
     *                 This information will vary depending on the class of v
     * @return False to indicate that this notification was not in-fact handled
     */
    public boolean onActivityCreateContextMenu(ActivityComponent source, ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // False keeps the create pass moving through the remaining context menu listeners, so
        // items added by later listeners still appear.
        return false;
    }

    /**
     * Overrides the stock {@link ActivityComponentContextMenuListener#onActivityContextItemSelected(ActivityComponent, MenuItem)}
     * @param source The source of this context menu item selection
     * @param item The Selected item
     * @return False to indicate that this notification was not in-fact handled
     */
    public boolean onActivityContextItemSelected(ActivityComponent source, MenuItem item) {
        // False passes the selection on to later listeners; return true only for items this
        // listener owns.
        return false;
    }

    /**
     * Overrides the stock {@link ActivityComponentContextMenuListener#onActivityContextMenuClosed(ActivityComponent, Menu)}
     * @param source The source of this context menu close notification
     * @param menu The menu that was closed
     */
    public void onActivityContextMenuClosed(ActivityComponent source, Menu menu) {
    }
}
