/*
 * Shared base for the side panel menus. The constructor reads styled attributes and resources,
 * installs the click listener and a MapsNavigationPaneMenuAdapter, and inflates an optional titled
 * header. attachController must run before refreshData or any click, because the menu builders
 * read bookmarks and search history from the controller. The open, close and click paths also act
 * on the left or right SidePanel chosen there. Clicks on rows with data are held in mClickedItem
 * and passed to the controller from the panel's onClosed callback, while layer and id-only clicks
 * reach the controller at once. The panel listener also records open and close events.
 */
package com.amazon.geo.client.maps.sidepanels;

import amazon.widget.NavigationPane;
import amazon.widget.NavigationPaneMenu;
import amazon.widget.NavigationPaneMenuItem;
import amazon.widget.SidePanel;
import amazon.widget.SidePanelLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.SessionMetricsManager;
import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.common.eac.R;
import com.amazon.geo.client.maps.search.UserDataItem;
import com.amazon.geo.client.maps.search.history.SearchHistoryItem;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.clickstream.A9Actions;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Common side panel parent that implements many common components.
 */
public class MapsNavigationPane extends NavigationPane implements SidePanelMenu {

    private final String TAG = MapsLog.getTag(MapsNavigationPane.class);

    private static final String LEFT_PANEL_OPENED = "SP_LeftPanelOpened";

    private static final String RIGHT_PANEL_OPENED = "SP_RightPanelOpened";

    private final CharSequence mTitleText;

    private final int mHeaderLayoutId;

    private final int mSearchItemLayoutId;

    private final int mAddBookmarksLayoutId;

    /**
     * Cap on the rows that addSearchItems inserts per list, not counting the trailing more row.
     */
    private final int mMaxSearchItems;

    private final String mSearchHistory;

    private final String mMoreString;

    /**
     * Clicked item waiting to be passed to the controller once the menu has closed.
     */
    private Object mClickedItem = null;

    /**
     * View corresponding to clicked item.
     */
    private int mClickedView = -1;

    /**
     * Set by attachController and null until then. The menu builders and click handlers depend on
     * that call having been made.
     */
    protected SidePanelController mController;

    private final SessionMetricsManager mSessionMetrics;

    /**
     * Chooses which panel attachController takes and which metrics the panel listener records.
     */
    private boolean mIsLeftPanel;

    /**
     * The left or right panel of the enclosing SidePanelLayout. It is null until attachController
     * runs, which openMenu, closeMenu, isMenuOpened and setInteractive guard against.
     */
    private SidePanel mCurrentPanel;

    public MapsNavigationPane(final Context context) {
        this(context, null);
    }

    public MapsNavigationPane(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapsNavigationPane(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Indices 0, 1, 3 and 4 of SidePanelMenu are read here. Index 2 is read by MainSPMenuView
        // for its layer rows.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SidePanelMenu);
        try {
            mTitleText = a.getString(0);
            mHeaderLayoutId = a.getResourceId(1, R.layout.side_panel_header);
            mSearchItemLayoutId = a.getResourceId(3, R.layout.sidepanel_search_item);
            mAddBookmarksLayoutId = a.getResourceId(4, R.layout.sidepanel_add_bookmarks_item);
        } finally {
            a.recycle();
        }

        final MapsResources resources = Required.from(context, MapsResources.class);
        mMaxSearchItems = resources.getInteger(R.string.bookmarks_max_recent);
        mSearchHistory = context.getString(R.string.search_history);

        mMoreString = resources.getString(R.string.sidepanel_more_item);

        mSessionMetrics = Required.from(context, SessionMetricsManager.class);

        // Both are set in the constructor, so every subclass shares the same click handling and
        // row binding.
        setOnNavigationMenuItemClickListener(new MenuItemClickListener());

        setNavigationPaneMenuAdapterInterceptor(new MapsNavigationPaneMenuAdapter(this));

        // inflateHeader is overridable and runs from this constructor, so an override runs before
        // any subclass field is initialized. A null result leaves the pane without a header.
        final View header = inflateHeader(context);
        if (header != null) {
            setHeader(header);
        }

    }

    protected View inflateHeader(final Context context) {
        View header = null;
        if (mHeaderLayoutId != 0) {
            final LayoutInflater li = LayoutInflater.from(context);
            header = li.inflate(mHeaderLayoutId, null, false);

            if (mTitleText != null) {
                final View textTitle = header.findViewById(amazon.R.id.navigation_pane_title_text);
                if (textTitle != null) {

                    try {
                        // Found by reflection, so any view class with a public
                        // setText(CharSequence) can serve as the title. A missing method or any
                        // invocation error is only logged, and the header is still returned.
                        final Method setTextMethod = textTitle.getClass().getMethod("setText", CharSequence.class);
                        setTextMethod.invoke(textTitle, mTitleText);
                    } catch (NoSuchMethodException e) {
                        MapsLog.info(TAG, String.format("amazon.R.id.navigation_pane_title_text resolved to an implementation %s that did not have a setText(CharSequence) method.", textTitle.getClass().getName()), e);
                    } catch (Exception e) {
                        MapsLog.info(TAG, "Unknown exception trying to setText on amazon.R.id.navigation_pane_title_text view.", e);
                    }

                }
            }
        }
        return header;
    }

    @Override
    public final void attachController(final SidePanelController controller, final boolean leftPanel) {
        if (controller != null) {
            // Throws if the root view has no SidePanelLayout with this id, before any field is
            // changed. A null controller leaves the pane unattached.
            final SidePanelLayout layout =
                MissingViewException.findViewByIdOrThrow(getRootView(), R.id.layout_side_panel,
                    SidePanelLayout.class);
            mController = controller;
            mIsLeftPanel = leftPanel;

            if (leftPanel) {
                mCurrentPanel = layout.getLeftPanel();
            } else {
                mCurrentPanel = layout.getRightPanel();
            }

            // Registers the listener whose onClosed callback delivers deferred clicks and whose
            // callbacks record the panel metrics.
            attachCustomPanelListener();
        }
    }

    protected void addSearchItems(final NavigationPaneMenu baseMenu, int startIndex,
        final List<? extends UserDataItem> items, final String moreTag) {
        // Example: with a cap of 5 and 8 items starting at index 2, items fill positions 2 to 6
        // and the more row goes at 7. With no items, only the more row is inserted.
        final int max = Math.min(mMaxSearchItems, items.size());
        for (int i = 0; i < max; i++) {
            final UserDataItem item = items.get(i);
            final NavigationPaneMenuItem menuItem =
                baseMenu
                    .insertItem(startIndex++, item.getDisplayName(), NavigationPaneMenu.MenuItemType.NORMAL);
            menuItem.setCustomLayoutResourceId(mSearchItemLayoutId);
            menuItem.setData(item);
        }
        // The more row carries the string tag as data. The adapter shows it with the localized
        // more text, and the click listener passes the tag to the controller.
        final NavigationPaneMenuItem item =
            baseMenu.insertItem(startIndex++, mMoreString, NavigationPaneMenu.MenuItemType.NORMAL);
        item.setCustomLayoutResourceId(mSearchItemLayoutId);
        item.setData(moreTag);
    }

    protected void addBookmarkItems(final NavigationPaneMenu baseMenu, final int startIndex) {
        final List<Bookmark> bookmarks = mController.getControllerBookmarks();
        if (bookmarks.size() > 0) {
            addSearchItems(baseMenu, startIndex, bookmarks, "MoreBookmarks");
        } else {
            // With no bookmarks, a single header row with null data is inserted. The adapter binds
            // null data as the add-bookmarks instructions, and a click on it passes the item's id
            // to the controller.
            final NavigationPaneMenuItem item =
                baseMenu.insertItem(startIndex, "", NavigationPaneMenu.MenuItemType.GROUP_HEADER);
            item.setCustomLayoutResourceId(mAddBookmarksLayoutId);
            item.setData(null);
        }
    }

    protected void addSearchHistoryItems(final NavigationPaneMenu baseMenu) {
        final List<SearchHistoryItem> items = mController.getControllerSearchHistory();
        if (items.size() > 0) {
            // The header and rows are appended at the end of the menu. With no history, nothing is
            // added, not even a more row.
            baseMenu.addItem(mSearchHistory, NavigationPaneMenu.MenuItemType.GROUP_HEADER);
            addSearchItems(baseMenu, baseMenu.size(), items, "MoreHistory");
        }
    }

    /**
     * Closes the menu.
     */
    @Override
    public void closeMenu() {
        // Close the side panel
        if (mCurrentPanel != null && mCurrentPanel.isOpened()) {
            mCurrentPanel.close();
        }
    }

    /**
     * Opens the menu.
     */
    @Override
    public void openMenu() {
        // Open up the side panel
        if (mCurrentPanel != null && !mCurrentPanel.isOpened()) {
            mCurrentPanel.open();
        }
    }

    /**
     * Returns the status of this menu.
     * 
     * @return true if this menu is opened (visible) or false otherwise.
     */
    @Override
    public boolean isMenuOpened() {
        // False while no panel is attached.
        return mCurrentPanel != null ? mCurrentPanel.isOpened() : false;
    }

    private void attachCustomPanelListener() {
        mCurrentPanel.addListener(new SidePanel.PanelListener() {
            @Override
            public void onClosing(final SidePanel panel) {
            }

            @Override
            public void onClosed(final SidePanel panel) {
                // Logs which side closed, then delivers any click deferred by
                // closeAndFireClickEvent.
                if (mIsLeftPanel) {
                    Clickstream.logAction(A9Actions.LEFT_PANEL_CLOSED);
                } else {
                    Clickstream.logAction(A9Actions.RIGHT_PANEL_CLOSED);
                }
                onMenuClosed();
            }

            @Override
            public void onOpening(final SidePanel panel) {
            }

            @Override
            public void onOpened(final SidePanel panel) {
                if (mIsLeftPanel) {
                    // Each open adds 1 to that side's session counter and logs a clickstream
                    // action.
                    mSessionMetrics.addCounter(LEFT_PANEL_OPENED, 1.0);
                    Clickstream.logAction(A9Actions.LEFT_PANEL_OPENED);
                } else {
                    mSessionMetrics.addCounter(RIGHT_PANEL_OPENED, 1.0);
                    Clickstream.logAction(A9Actions.RIGHT_PANEL_OPENED);
                }
            }

            @Override
            public void onPeeking(final SidePanel panel) {
            }

            @Override
            public void onPeeked(final SidePanel panel) {
            }
        });
    }

    /**
     * Default implementation assumes the panel is already constructed with the contents and is just
     * empty.
     */
    @Override
    public void refreshData() {
    }

    /**
     * Default implementation passes interactivity to the current panel if found.
     */
    @Override
    public void setInteractive(final boolean interactive) {
        if (mCurrentPanel != null) {
            mCurrentPanel.setInteractive(interactive);
        }
    }

    /**
     * Action to notify the controller that an item in the menu was clicked after the menu has been
     * closed.
     */
    @Override
    public void onMenuClosed() {
        // Clearing the item stops a later close without a click from repeating it. The view id is
        // simply overwritten by the next deferred click.
        if (mClickedItem != null) {
            mController.onMenuItemClick(mClickedItem, mClickedView);
            mClickedItem = null;
        }
    }

    /**
     * If the item was selected from the MenuItemClickListener, doesn't notify the controller of
     * click event until the menu listener of close event is triggered.
     * 
     * @param item
     *            the clicked item's data.
     * @param viewId
     *            view ID corresponding to the clicked view.
     */
    public final void closeAndFireClickEvent(final Object item, final int viewId) {
        // The panel's onClosed listener calls onMenuClosed, which hands these values to the
        // controller. This needs an attached panel.
        mClickedItem = item;
        mClickedView = viewId;
        mCurrentPanel.close();
    }

    /**
     * Fires the click event right away, then closes the menu.
     * 
     * @param item
     *            the clicked item's data.
     * @param viewId
     *            view ID corresponding to the clicked view.
     * 
     * @return <code>true</code> if the click was handled
     */
    public final boolean fireClickEventAndClose(final Object item, final int viewId) {
        // The controller sees the click before the panel starts closing, and its result is
        // returned to the caller.
        final boolean clickSuccess = mController.onMenuItemClick(item, viewId);
        mCurrentPanel.close();
        return clickSuccess;
    }

    /**
     * Listener for menu item clicks.
     */
    private class MenuItemClickListener implements OnNavigationMenuItemClickListener {

        @Override
        public boolean onNavigationMenuItemClick(final NavigationPaneMenuItem item,
            final View v) {
            final Object data = item.getData();
            // A disabled layer returns false, so the click is reported as not handled.
            if (data instanceof SidePanelLayer && !((SidePanelLayer) data).isEnabled()) {
                // Clicks on a disabled layer are not handled.
                return false;
            }
            // Bookmarks, history items and more tags are deferred until the panel closes. They use
            // -1 as the view id, which tells a row click apart from the directions button.
            if (data != null && !(data instanceof SidePanelLayer)) {
                // Wait until the panel is closed before processing the click.
                closeAndFireClickEvent(data, -1);
            } else {
                final boolean clickSuccess =
                    fireClickEventAndClose(data == null ? item.getItemId() : data, -1);
                if (clickSuccess && data instanceof SidePanelLayer) {
                    // After a successful layer click, rows are rebound so bindLayer redraws the
                    // tick marks from the layer's current state.
                    notifyDataSetChanged();
                }
            }
            return true;
        }
    }
}
