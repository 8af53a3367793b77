/*
 * Builds the bookmarks side panel menu from scratch on each refresh. Bookmark rows, or the
 * add-bookmarks prompt when there are none, go at the top. Search history is appended after them,
 * then the new menu is installed and laid out again.
 */
package com.amazon.geo.client.maps.sidepanels;

import amazon.widget.NavigationPaneMenu;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Side panel presentation of the bookmarks groups.
 */
public class BookmarksSPMenuView extends MapsNavigationPane {

    public BookmarksSPMenuView(final Context context) {
        this(context, null);
    }

    public BookmarksSPMenuView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookmarksSPMenuView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void refreshData() {
        final NavigationPaneMenu baseMenu = new NavigationPaneMenu();

        addBookmarkItems(baseMenu, /* startIndex= */0);

        addSearchHistoryItems(baseMenu);

        setMenu(baseMenu);

        requestLayout();
    }
}
