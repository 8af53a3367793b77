/*
 * Shows bookmarks in a user data list and deletes those marked for deletion through
 * BookmarksController. The constructors set the persist key and start in LOADING, and
 * setBookmarkListItems wraps bookmarks in presenters and switches to LOADED. deleteSelectedItems
 * passes the marked items to the bookmarks controller with this object as callback. When deletion
 * finishes, failed or not, the callback reloads the list sorted by last accessed.
 */
package com.amazon.geo.client.maps.bookmarks.places;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.geo.client.maps.search.UserDataItemPresenter;
import com.amazon.geo.client.maps.search.UserDataItemPresenterAdapter;
import com.amazon.geo.client.maps.search.UserDataListController;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.List;

/**
 * List controller for bookmarks.
 * 
 * @see UserDataListController
 */
public class BookmarkListController extends UserDataListController<Bookmark> 
    implements BookmarkAsyncCallback {

    private static final String TAG = MapsLog.getTag(BookmarkListController.class);
    
    private final BookmarksController mBookmarksController;

    public BookmarkListController(Context context, BookmarksController bookmarksController,
                                  UserDataItemPresenterAdapter adapter, ListView listView,
                                  View loadingView, TextView emptyViewTitle, TextView emptyViewDesc,
                                  int resEmptyViewTitle, int resEmptyViewDesc) {
        // Turns the description resource into text and passes null as its content description.
        this(context, bookmarksController, adapter, listView, loadingView, emptyViewTitle,
             emptyViewDesc, resEmptyViewTitle, context.getString(resEmptyViewDesc), null);
    }
    
    public BookmarkListController(Context context, BookmarksController bookmarksController,
            UserDataItemPresenterAdapter adapter, ListView listView,
            View loadingView, TextView emptyViewTitle, TextView emptyDescView,
            int resEmptyViewTitle, CharSequence emptyViewDesc,
            CharSequence descContentDescription) {
        super(context, adapter, listView, loadingView, emptyViewTitle, emptyDescView, 
                resEmptyViewTitle, emptyViewDesc, descContentDescription);
        mPersistKeyName = "bookmarks";

        mBookmarksController = bookmarksController;

        // Stays LOADING until setBookmarkListItems supplies the first list.
        setDataState(UserDataPresenterState.LOADING);
    }

    public void setBookmarkListItems(List<Bookmark> bookmarkList) {
        setUserItemPresenterList(UserDataItemPresenter.buildList(bookmarkList));
        setDataState(UserDataPresenterState.LOADED);
    }

    @Override
    public void deleteSelectedItems() {
        final List<Bookmark> bookmarkList = UserDataItemPresenter.getItemsMarkedForDeletion(
                getUserItemPresenterList());
        // Deletion finishes asynchronously, and onPostExecute is the callback that refreshes the
        // list.
        mBookmarksController.deleteBookmarks(bookmarkList, this);
        // LOADING holds until that callback runs.
        setDataState(UserDataPresenterState.LOADING);
    }
    
    @Override
    public void onPostExecute(Exception error) {
        // A failure is only logged, and the list is still reloaded so it shows whatever the store
        // now holds.
        if (error != null) {
            MapsLog.warn(TAG, "An unknown exception occured when deleting bookmark: " + error.getMessage());
        }
        // setBookmarkListItems already sets LOADED, so the next line repeats that state.
        setBookmarkListItems(mBookmarksController.getAllBookmarksSortedByLastAccessed());
        setDataState(UserDataPresenterState.LOADED);
    }
}
