/*
 * Shows the user's bookmarks and search history in one list screen, with a tab bar to switch
 * between them and an edit mode for deleting entries. Each tab is backed by its own list
 * controller. The controllers are kept in a map keyed by the tab enum, and both share one adapter
 * and one ListView, so only the selected tab's data fills the list. onCreate must run before
 * onViewCreated: it picks the starting tab from the launching intent and registers for bookmark
 * changes, and onViewCreated then builds the controllers and restores saved state. In normal mode,
 * tapping a row hands the item back to the calling activity as its result and closes the screen;
 * in edit mode, the tap toggles the row's deletion mark instead.
 */
package com.amazon.geo.client.maps.bookmarks.places.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingActivityException;
import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.actionbar.ActionBarItem;
import com.amazon.geo.client.maps.actionbar.ActionBarScene;
import com.amazon.geo.client.maps.actionbar.ActionBarSchemeAdapter;
import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.bookmarks.places.BookmarkListController;
import com.amazon.geo.client.maps.bookmarks.places.BookmarkPresenterListener;
import com.amazon.geo.client.maps.bookmarks.places.BookmarksController;
import com.amazon.geo.client.maps.bookmarks.places.SpecialLocation;
import com.amazon.geo.client.maps.bookmarks.util.BookmarkUtils;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.SearchHistoryListController;
import com.amazon.geo.client.maps.search.UserDataItem;
import com.amazon.geo.client.maps.search.UserDataItemPresenter;
import com.amazon.geo.client.maps.search.UserDataItemPresenterAdapter;
import com.amazon.geo.client.maps.search.UserDataListController;
import com.amazon.geo.client.maps.search.history.SearchHistoryDataSource;
import com.amazon.geo.client.maps.search.history.SearchHistoryItem;
import com.amazon.geo.client.maps.util.EnumSerializer;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.ThemeUtils;
import com.amazon.geo.client.maps.util.widget.BaseImageView;
import com.amazon.geo.client.maps.util.widget.BaseTabBar;
import com.amazon.geo.client.maps.util.widget.ViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fragment representing a list of Bookmarks. This fragment is both a presenter
 * and view layer to display user item data including Bookmarks and Search history.
 */
public class BookmarksListFragment extends Fragment
        implements BookmarkPresenterListener {

    /**
     * Holds the per-tab strings for the delete dialog and the action bar title. The tab index is
     * the ordinal, so the constants must stay in the same order in which addTabButtons adds the
     * tab items (bookmarks first, then history), or selecting a tab by index would highlight the
     * wrong button.
     */
    public enum UserItemTabInfo {
        BOOKMARKS_TAB(R.string.dialog_delete_bookmarks_title,
                R.string.dialog_delete_bookmarks_msg,
                R.string.bookmarks),
        SEARCH_HISTORY_TAB(R.string.dialog_delete_history_title,
                R.string.dialog_delete_history_msg,
                R.string.search_history);

        /**
         * Converts the selected tab to and from a string for the saved-instance Bundle in
         * onSaveInstanceState and restoreState.
         */
        public static final EnumSerializer<UserItemTabInfo> SERIALIZER = EnumSerializer.of(UserItemTabInfo.class);

        private final int mResDeleteTitle;

        private final int mResDeleteMsg;

        private final int mResActionBarTitle;

        UserItemTabInfo(final int resIdDeleteTitle, final int resIdDeleteMsg, final int resIdActionBarTitle) {
            mResDeleteTitle = resIdDeleteTitle;
            mResDeleteMsg = resIdDeleteMsg;
            mResActionBarTitle = resIdActionBarTitle;
        }

        /**
         * Example: SEARCH_HISTORY_TAB has ordinal 1, which matches the second tab item added by
         * addTabButtons.
         */
        public int getTabIndex() {
            return ordinal();
        }

        public String getDeleteTitle(final Resources resources) {
            return resources.getString(mResDeleteTitle);

        }

        public String getDeleteMessage(final Resources resources) {
            return resources.getString(mResDeleteMsg);

        }

        public String getActionBarTitle(final Resources resources) {
            return resources.getString(mResActionBarTitle);
        }

    }

    /**
     * Used as the key for two things: the launching intent's extra, which holds an enum constant
     * name parsed with valueOf in onCreate, and the saved-state Bundle entry, which is written and
     * read through SERIALIZER.
     */
    public static final String SELECTED_TAB_TAG = "selected_tab";

    private static final String TAG = MapsLog.getTag(BookmarksListFragment.class);

    private BookmarkListController mListController;

    private SearchHistoryListController mSearchHistoryListController;

    /**
     * Maps each tab to the controller that fills the shared list for it. It is null until
     * onViewCreated builds it, and every tab switch, deletion and save/restore goes through it.
     */
    private Map<UserItemTabInfo, UserDataListController<?>> mUserDataControllerMap;

    /**
     * Drives which controller is displayed, which strings the delete dialog uses and which title
     * the action bar shows.
     */
    private UserItemTabInfo mCurrentTabSelection;

    /** Whether the list is currently in deletion mode. */
    private boolean mEditingEnabled;

    private BaseTabBar mBaseTabBar;

    private ListView mUserItemListView;

    /**
     * Shared by both list controllers; whichever controller is displayed fills it with its own
     * presenters.
     */
    private UserDataItemPresenterAdapter<? extends UserDataItem> mAdapter;

    private BookmarksController mBookmarksController;

    private SearchHistoryDataSource mSearchHistoryDataSource;

    private ActionBar mActionBar;

    /**
     * getView stores each row's presenter in its checkbox tag, so a direct tap on the checkbox
     * copies the new checked state onto that presenter's deletion mark.
     */
    private final View.OnClickListener mCheckBoxListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // This view will have a tag that marks the item presenter this view corresponds.
            if (view instanceof CheckBox) {
                final CheckBox checkbox = (CheckBox) view;
                final UserDataItemPresenter<?> itemPresenter = (UserDataItemPresenter<?>) checkbox.getTag();
                itemPresenter.setMarkedForDeletion(checkbox.isChecked());
            }
        }
    };

    /**
     * Fetches the controllers from the activity, picks the initial tab and registers as a bookmark
     * listener. The registration is undone in onDestroy.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityOrThrow().setTitle(R.string.show_bookmark);
        mBookmarksController = Required.from(getActivity(), BookmarksController.class);
        mSearchHistoryDataSource = Required.from(getActivity(), SearchHistoryDataSource.class);

        // If there is an intent requesting specific user data item type to be shown, note that.
        final String selectedTabString = getActivity().getIntent().getStringExtra(SELECTED_TAB_TAG);
        if (selectedTabString == null) {
            mCurrentTabSelection = UserItemTabInfo.BOOKMARKS_TAB;
        } else {
            // valueOf throws IllegalArgumentException if the extra is not exactly one of the
            // constant names.
            mCurrentTabSelection = UserItemTabInfo.valueOf(selectedTabString);
        }
        mEditingEnabled = Boolean.FALSE;
        // From here on, bookmark change callbacks can arrive before onViewCreated has built
        // mListController, which is why updateBookmarksList checks for null.
        mBookmarksController.addBookmarksPresenterListener(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent,
            final Bundle savedInstanceState) {

        // Uses the layout that the current theme's attribute points to, falling back to the
        // default bookmarks layout.
        final int layoutId = ThemeUtils.getOptionalResourceId(inflater.getContext(), R.attr.list_bookmarks,
                R.layout.list_bookmarks);
        final View v = inflater.inflate(layoutId, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        MapsResources mapsRes = Required.from(activity, MapsResources.class);
        // This flag decides whether the action bar scheme includes the EDIT item at all; without
        // it, edit mode cannot be entered.
        boolean showEditButton = mapsRes.getBoolean(R.string.bookmarks_show_edit_button);

        // Initialize the ActionBar with the desired scheme.
        mActionBar = Required.from(activity, ActionBar.class);
        mActionBar.forceApplyScheme(new BookmarksListActionbarScheme(showEditButton));

        mBaseTabBar = (BaseTabBar) view.findViewById(R.id.bookmarksTabBar);

        // Looked up through the activity rather than the fragment's own view, so the ListView must
        // be present in the activity's hierarchy by this point.
        mUserItemListView = MissingViewException.findViewByIdOrThrow(activity, R.id.list_bookmarks_listview,
                ListView.class);

        // Create the adapter to convert the array to views
        mAdapter = new UserDataItemPresenterAdapterImpl<UserDataItem>(getActivity());
        final TextView emptyTitleView = MissingViewException.findViewByIdOrThrow(activity, R.id.headerItemInfo,
                TextView.class);
        final TextView emptyDescView = MissingViewException.findViewByIdOrThrow(activity, R.id.descItemInfo,
                TextView.class);

        final CharSequence spannable = BookmarkUtils.createBookmarksEmptyInstruction(getActivity(),
            R.drawable.bookmark_btn_icon_light);
        // Both controllers receive the same adapter, ListView and empty-state text views, each
        // with its own empty-state strings; only the controller that is currently displayed should
        // be writing to them.
        mListController = new BookmarkListController(activity, mBookmarksController, mAdapter,
                mUserItemListView, null, emptyTitleView, emptyDescView,
                R.string.list_bookmarks_empty_instructions_title, spannable,
                getString(R.string.cd_list_bookmarks_empty_instructions));

        mSearchHistoryListController = new SearchHistoryListController(activity, mSearchHistoryDataSource, mAdapter,
                mUserItemListView, null, emptyTitleView, emptyDescView,
                R.string.list_search_history_empty_title, R.string.list_search_history_empty_instructions);
        mUserDataControllerMap = new HashMap<UserItemTabInfo, UserDataListController<?>>();
        mUserDataControllerMap.put(UserItemTabInfo.BOOKMARKS_TAB, mListController);
        mUserDataControllerMap.put(UserItemTabInfo.SEARCH_HISTORY_TAB, mSearchHistoryListController);

        // Loads the bookmark list before any controller is displayed, so the bookmarks tab is
        // never shown with stale or empty data on first display.
        mListController.setBookmarkListItems(mBookmarksController.getAllBookmarksSortedByLastAccessed());

        // Must run after the controller map and mBaseTabBar are set up, because restoreState uses
        // both of them.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        // The tab bar holds either a single delete button (edit mode) or the two tab switch
        // buttons, never both.
        if (mEditingEnabled) {
            /*
             * The state that was restored indicates that wel'll currently be in
             * deletion mode, so add the necessary buttons.
             */
            mBaseTabBar.addTabItem(R.drawable.tab_btn_delete, R.string.delete, new DeleteUserItemsListener());
        } else {
            /*
             * The state that was restored indicates that we will currently be
             * in non-deletion mode, so use the appropriate buttons.
             */
            addTabButtons(mCurrentTabSelection.getTabIndex());
        }

        // Shows the data of the tab chosen either by the intent or by the restored state.
        mUserDataControllerMap.get(mCurrentTabSelection).displayUserItemData();

        // Attach the adapter to a ListView
        mUserItemListView.setAdapter(mAdapter);
        mUserItemListView.setEmptyView(view.findViewById(R.id.list_bookmarks_empty));
        mUserItemListView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        mUserItemListView.setOnItemClickListener(new BookmarksListViewOnItemClickListener());

        // Refreshes the scheme so the header title reflects mCurrentTabSelection, which may have
        // changed during restore.
        mActionBar.refreshActionBarScheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate, so a destroyed fragment stops receiving
        // bookmark callbacks.
        mBookmarksController.removeBookmarksPresenterListener(this);
    }

    /**
     * Reads back what onSaveInstanceState wrote, using the same keys. Besides the tab selection
     * and edit flag, each controller restores its own state from the same Bundle.
     */
    public void restoreState(final Bundle inState) {
        final UserItemTabInfo selectedTab = UserItemTabInfo.SERIALIZER.deserialize(
                inState.getString(SELECTED_TAB_TAG));
        mCurrentTabSelection = selectedTab;
        mEditingEnabled = inState.getBoolean("editing_enabled");
        mBaseTabBar.setSelectedTab(mCurrentTabSelection.getTabIndex());
        for (UserItemTabInfo userItemTabInfo : mUserDataControllerMap.keySet()) {
            mUserDataControllerMap.get(userItemTabInfo).restoreState(inState);
        }
    }

    /**
     * Saves the selected tab, the edit flag and each controller's own state into a single Bundle,
     * which restoreState later reads back.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(SELECTED_TAB_TAG,
                UserItemTabInfo.SERIALIZER.serialize(mCurrentTabSelection));
        outState.putBoolean("editing_enabled", mEditingEnabled);
        for (UserItemTabInfo userItemTabInfo : mUserDataControllerMap.keySet()) {
            mUserDataControllerMap.get(userItemTabInfo).persistState(outState);
        }
    }

    /**
     * Adds the tab buttons to switch between SearchHistory and Bookmarks lists.
     *
     * @param currentTabSelection The index of the tab to select when
     *            this takes place.
     */
    private void addTabButtons(final int currentTabSelection) {
        mBaseTabBar.addTabItem(R.drawable.search_icon_bookmark, R.string.cd_bookmarks_tab,
                new UserItemTabClickListener(UserItemTabInfo.BOOKMARKS_TAB));
        mBaseTabBar.addTabItem(R.drawable.search_icon_recent, R.string.cd_search_history_tab,
                new UserItemTabClickListener(UserItemTabInfo.SEARCH_HISTORY_TAB));
        mBaseTabBar.setSelectedTab(currentTabSelection);
    }

    /**
     * Switches the shared list to one tab's controller. Every other controller is told to switch
     * off first, so only one of them drives the shared adapter at a time.
     */
    private class UserItemTabClickListener implements View.OnClickListener {
        private final UserItemTabInfo mTabToSelect;

        public UserItemTabClickListener(final UserItemTabInfo tabToMakeSelected) {
            mTabToSelect = tabToMakeSelected;
        }

        @Override
        public void onClick(final View view) {
            mCurrentTabSelection = mTabToSelect;
            for (UserItemTabInfo userItemTabInfo : mUserDataControllerMap.keySet()) {
                if (mCurrentTabSelection != userItemTabInfo) {
                    mUserDataControllerMap.get(userItemTabInfo).switchDisplayOff();
                }
            }
            // This runs even if the clicked tab is already selected, which simply redisplays its
            // data.
            mUserDataControllerMap.get(mCurrentTabSelection).displayUserItemData();
            // Refresh the action bar to reflect the new header text.
            mActionBar.refreshActionBarScheme();
        }
    }

    private Activity getActivityOrThrow() {
        return MissingActivityException.getActivityOrThrow(this);
    }

    /**
     * Opens the confirmation dialog; the deletion itself only happens from the dialog's OK button.
     */
    private class DeleteUserItemsListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            final Dialog dialog = createConfirmDialog();
            dialog.show();
        }
    }

    /**
     * Builds one of two non-cancelable dialogs. If any item is marked, the user sees a cancel/OK
     * confirmation whose OK deletes the marked items. If nothing is marked, the user sees only an
     * OK button that tells them there is nothing to delete. Because setCancelable(false) is used,
     * the back key cannot dismiss either dialog, so a button must be pressed.
     */
    private Dialog createConfirmDialog() {
        final Activity activity = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final String title = mCurrentTabSelection.getDeleteTitle(getResources());
        if (mUserDataControllerMap.get(mCurrentTabSelection).isAnyItemMarkedForDeletion()) {
            final String message = mCurrentTabSelection.getDeleteMessage(getResources());
            builder.setTitle(title).setMessage(message)
                    .setIconAttribute(R.attr.maps_alert_icon).setCancelable(false);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    dialogInterface.dismiss();
                }
            });
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    dialogInterface.dismiss();
                    deleteSelectedItems();
                }
            });
        } else {
            builder.setTitle(title).setMessage(
                    getResources().getString(R.string.dialog_delete_no_items));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    dialogInterface.dismiss();
                }
            });
        }
        return builder.create();
    }

    /**
     * Only the current tab's controller deletes its marked items; marks in the other tab are left
     * untouched.
     */
    private void deleteSelectedItems() {
        mUserDataControllerMap.get(mCurrentTabSelection).deleteSelectedItems();
    }

    /**
     * Caches the child views of one row so that recycled rows skip repeated findViewById calls.
     */
    private static class UserItemViewHolder {
        public final TextView nameTextView;

        public final EditText nameEditText;

        public final TextView addressTextView;

        public final BaseImageView icon;

        public final CheckBox checkbox;

        /**
         * Constructor.
         *
         * @param view The root view.
         */
        UserItemViewHolder(final View view) {
            nameTextView = (TextView) view.findViewById(R.id.bookmarks_list_item_nameTextView);
            nameEditText = (EditText) view.findViewById(R.id.bookmarks_list_item_nameEditText);
            addressTextView = (TextView) view.findViewById(R.id.bookmarks_list_item_addressTextView);
            icon = (BaseImageView) view.findViewById(R.id.bookmarksListViewListImage);
            checkbox = (CheckBox) view.findViewById(R.id.bookmarksCheckBoxDelete);
        }
    }

    /**
     * An inner class, not a static one, because binding a row reads the fragment's
     * mEditingEnabled, mBookmarksController and mCheckBoxListener.
     */
    public class UserDataItemPresenterAdapterImpl<T extends UserDataItem> extends UserDataItemPresenterAdapter<T> {

        /**
         * @param context The context.
         */
        public UserDataItemPresenterAdapterImpl(final Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // We are capable of convertView, so no need to always inflate if possible
            UserItemViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view. Its holder is stored on
            // the view so later recycles can fetch it through ViewHelper.
            if (convertView == null) {
                final int layoutId = ThemeUtils.getOptionalResourceId(getContext(), R.attr.list_bookmarks_list_item,
                        R.layout.list_bookmarks_list_item);
                convertView = getActivityOrThrow().getLayoutInflater().inflate(layoutId, null);
                viewHolder = new UserItemViewHolder(convertView);
                ViewHelper.setViewHolder(convertView, viewHolder);
            } else {
                viewHolder = ViewHelper.getViewHolder(convertView, UserItemViewHolder.class);
            }

            // Get the data item for this postition
            final UserDataItemPresenter<?> presenter = (UserDataItemPresenter<?>) getItem(position);

            String itemName;
            // This default history icon is kept for non-bookmark items; both bookmark branches
            // below replace it.
            int iconResource = R.drawable.search_icon_recent;
            final UserDataItem userDataItem = presenter.getUserDataItem();
            if (userDataItem instanceof Bookmark) {
                final Bookmark bookmark = (Bookmark) userDataItem;
                // A bookmark linked to a special location takes that location's name and icon.
                // Otherwise it uses its own display name and the generic bookmark icon.
                final SpecialLocation loc = mBookmarksController.getSpecialLocation(bookmark.getSpecialLocationId());
                if (loc != null) {
                    itemName = loc.getName();
                    iconResource = loc.getIconId();
                } else {
                    itemName = bookmark.getDisplayName();
                    iconResource = R.drawable.search_icon_bookmark;
                }
                viewHolder.addressTextView.setText(BookmarkUtils.getRecommendedDisplayAddress(bookmark,
                        convertView.getResources()));
                // Visibility is set in both branches because a recycled row may last have shown
                // the other item type.
                viewHolder.addressTextView.setVisibility(View.VISIBLE);

            } else {
                itemName = userDataItem.getDisplayName();
                viewHolder.addressTextView.setVisibility(View.GONE);
            }
            viewHolder.icon.setImageResource(iconResource);
            viewHolder.nameTextView.setText(itemName);
            viewHolder.nameEditText.setText(itemName);

            // The tag is reset on every bind, since a recycled checkbox would otherwise still
            // point at the presenter of the row it showed before.
            viewHolder.checkbox.setTag(presenter);
            viewHolder.checkbox.setOnClickListener(mCheckBoxListener);

            // The checked state comes from the presenter only in edit mode, so a recycled row
            // shows the correct mark for its current item.
            if (mEditingEnabled) {
                viewHolder.checkbox.setChecked(presenter.isMarkedForDeletion());
                viewHolder.checkbox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkbox.setVisibility(View.GONE);
            }

            // Return the completed view to render on screen
            return convertView;
        }
    }

    /**
     * In edit mode, a row tap toggles the row's deletion mark; otherwise it returns the tapped
     * item to the calling activity.
     */
    private class BookmarksListViewOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(final AdapterView<?> adapter, final View view, final int pos, final long lng) {
            if (mEditingEnabled) {
                // The checkbox is toggled first, and its new checked state is then copied onto the
                // presenter, keeping the two in step just as a direct checkbox tap does.
                final CheckBox selectedItem = (CheckBox) view.findViewById(R.id.bookmarksCheckBoxDelete);
                selectedItem.toggle();
                final UserDataItemPresenter<? extends UserDataItem> userDataItemPresenter = (UserDataItemPresenter<? extends UserDataItem>) adapter
                        .getItemAtPosition(pos);
                userDataItemPresenter.setMarkedForDeletion(selectedItem.isChecked());
            } else {
                final UserDataItemPresenter<? extends UserDataItem> userDataItemPresenter = (UserDataItemPresenter<? extends UserDataItem>) mAdapter
                        .getItem(pos);
                final UserDataItem userDataItem = userDataItemPresenter.getUserDataItem();

                // Touch the item
                final Intent intent = new Intent();
                // We allow one of two item types passback for now.
                if (userDataItem instanceof Bookmark) {
                    final Bookmark bookmark = (Bookmark) userDataItem;
                    // The bookmark is touched here, before the result is sent back, as the history
                    // item below is re-added.
                    mBookmarksController.touchBookmark(bookmark);
                    // put the bookmark as the place.
                    intent.putExtra("extra.place", bookmark.buildPlace());

                } else if (userDataItem instanceof SearchHistoryItem) {
                    // Re-add the item to the search history database to update its position in the list.
                    final SearchHistoryItem currHistoryItem = (SearchHistoryItem) userDataItem;
                    mSearchHistoryDataSource.addOrUpdateSearchHistory(currHistoryItem.getDisplayName(),
                                                                      currHistoryItem.getDetails(),
                                                                      currHistoryItem.getHint(),
                                                                      currHistoryItem.getLookup(),
                                                                      currHistoryItem.getGeolocation(),
                                                                      currHistoryItem.getType());
                    // Keys: a bookmark's place goes under "extra.place" and a history item under
                    // "history.item". An item of any other type still yields RESULT_OK, but with
                    // no extra at all.
                    intent.putExtra("history.item", currHistoryItem);
                }

                // The result is set before finish so it is delivered to the calling activity.
                getActivityOrThrow().setResult(Activity.RESULT_OK, intent);
                getActivityOrThrow().finish();
            }
        }
    }

    /**
     * The ActionBarScheme for the bookmarks list activity.
     */
    private class BookmarksListActionbarScheme extends ActionBarSchemeAdapter {
        private final ActionBarItem[] mActionBarItems;

        /**
         * Creates a new BookmarksListActionbarScheme.
         *
         * @param showEditButton Whether the EDIT button should be visible or not.
         */
        public BookmarksListActionbarScheme(final boolean showEditButton) {
            // Example: with showEditButton false, the array holds only CLOSE, so the EDIT case of
            // onActionBarItemClick is never reached.
            mActionBarItems = showEditButton ?
                new ActionBarItem[] {
                    ActionBarItem.EDIT, ActionBarItem.CLOSE } :
                new ActionBarItem[] {
                    ActionBarItem.CLOSE };
        }

        @Override
        public ActionBarScene getScene() {
            return ActionBarScene.HEADER;
        }

        @Override
        public boolean isDynamic() {
            return true;
        }

        @Override
        public ActionBarItem[] getActionBarItems() {
            return mActionBarItems;
        }

        @Override
        public CharSequence getPrimaryText() {
            // Because the title is read from mCurrentTabSelection each time, tab switches and
            // restores call refreshActionBarScheme to update the header.
            return mCurrentTabSelection.getActionBarTitle(getActivityOrThrow().getResources());
        }

        /**
         * EDIT toggles the edit mode, rebuilds the tab bar for the new mode and refreshes the rows
         * so their checkboxes appear or hide. CLOSE finishes the activity. Any other item returns
         * false so it is left unhandled here.
         */
        @Override
        public boolean onActionBarItemClick(final ActionBar actionBar,
                final ActionBarItem item) {
            boolean handled = true;
            switch (item) {
                case EDIT:
                    mEditingEnabled = !mEditingEnabled;

                    // Clear out all tab buttons.
                    mBaseTabBar.removeAllTabs();

                    if (mEditingEnabled) {
                        mBaseTabBar.addTabItem(R.drawable.tab_btn_delete,
                                R.string.delete, new DeleteUserItemsListener());
                    } else {
                        addTabButtons(mCurrentTabSelection.getTabIndex());
                    }

                    // Without this, rows already on screen would keep their old checkbox
                    // visibility until they are scrolled and rebound.
                    mAdapter.notifyDataSetChanged();
                    break;

                case CLOSE:
                    getActivityOrThrow().finish();
                    break;

                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        @Override
        public boolean isUpNavigationEnabled() {
            return true;
        }
    }

    /**
     * All three cache callbacks ignore the list they are given and reload the full sorted list
     * from the controller instead.
     */
    @Override
    public void onCacheBookmarkRemoved(final List<Bookmark> bookmarkList) {
        updateBookmarksList();
    }

    @Override
    public void onCacheBookmarkAdded(final List<Bookmark> bookmarkList) {
        updateBookmarksList();
    }

    @Override
    public void onCacheBookmarkUpdated(final List<Bookmark> bookmarkList) {
        updateBookmarksList();
    }

    /**
     * Guards against callbacks that arrive after onCreate has registered the listener but before
     * onViewCreated has created mListController; in that case the update is only logged and
     * skipped.
     */
    private void updateBookmarksList() {
        if (mListController != null && mBookmarksController != null) {
            mListController.setBookmarkListItems(mBookmarksController.getAllBookmarksSortedByLastAccessed());
        } else {
            MapsLog.error(TAG, "Bookmarks controllers are not ready to present lists!");
        }
    }

    /**
     * Handles a general list change notification the same way as the cache callbacks, by reloading
     * the whole sorted bookmark list.
     */
    @Override
    public void notifyBookmarksListChange() {
        updateBookmarksList();
    }
}
