package com.amazon.geo.client.maps.bookmarks.places;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.bookmarks.places.debug.DebugSlowBookmarksDataSource;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.datasource.DiskBookmarksDataSource;
import com.amazon.geo.client.maps.datasource.WhispersyncBookmarksDataSource;
import com.amazon.geo.client.maps.datasource.contacts.ContactBookmarksDataSource;
import com.amazon.geo.client.maps.datasource.contacts.ContactIntegration;
import com.amazon.geo.client.maps.demo.RetailDemoManager;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class has 2 responsibilities currently. It encapsulates as an in memory cache that is
 * maintained by the UI and it also maintains the BookmarksDataSource from which it gets its data. Sub
 * classes are responsible for updating our cache and db when needed.
 */
public class BookmarksCache implements OnBookmarksChangedListener {

    private static final String TAG = MapsLog.getTag(BookmarksCache.class);
    private Map<PlaceId, Bookmark> mBookmarks = new HashMap<PlaceId, Bookmark>();
    private final SpecialLocationSet mSpecialLocations;
    private final BookmarkPresenterListener mPresenterListener;
    private final Handler mHandlerUIThread;
    private final Context mContext;
    private IBookmarksDataSource.SyncableDataSource mDataSource;

    /**
     * Creates a BookmarksCache. The data source is set up by {@link #initCache}.
     *
     * @param context the context
     * @param presenter the presenter on top of this cache
     */
    public BookmarksCache(Context context, BookmarkPresenterListener presenter) {
        this.mSpecialLocations = new SpecialLocationSet(context.getResources());
        this.mPresenterListener = presenter;
        // new Handler() binds to the Looper of the constructing thread. The listener callbacks
        // below post there, so the cache must be built on the UI thread for them to run on it.
        this.mHandlerUIThread = new Handler();
        this.mContext = context;
    }

    /**
     * Initializes this cache, performing all computation aside from DB fetches on the calling thread
     * and leaving any disk operations to be performed on the bg thread.
     */
    @ThreadRestricted("UI")
    public void initCache(final BookmarkAsyncCallback handler, final BookmarksCache listener) {
        // The app might be running in demo mode which disables WhisperSyncDataSource usage.
        boolean iswhisperySyncEnabled = Required.from(mContext, MapsResources.class)
                .getBoolean(R.string.whispersync_functionality_enabled);
        RetailDemoManager retailDemoManager = Optional.from(mContext, RetailDemoManager.class);
        // If Whispersync is turned off in resources, or the demo manager reports demo mode, only
        // on-device storage is used.
        if (iswhisperySyncEnabled == false || (retailDemoManager != null && retailDemoManager.isDemoMode())) {
            refreshDataSources(new DiskBookmarksDataSource(mContext), listener, handler);
        } else {
            final WhispersyncBookmarksDataSource whisperDataSource = new WhispersyncBookmarksDataSource(mContext);

            // make sure the app upgraded correctly before continuing otherwise
            // fallback to on device storage
            whisperDataSource.checkAndUpgrade(new WhispersyncBookmarksDataSource.WhisperSyncUpgradeComplete() {
                @Override
                @ThreadRestricted("UI")
                public void onUpgradeComplete(boolean upgradeSucceeded) {
                    IBookmarksDataSource dataSource;
                    if (upgradeSucceeded) {
                        dataSource = whisperDataSource;
                    } else {
                        // if we were unable to fully upgrade to whispersync
                        dataSource = new DiskBookmarksDataSource(mContext);
                    }
                    refreshDataSources(dataSource, listener, handler);
                }
            }, mContext.getResources());
        }
    }
    
    @ThreadRestricted("UI")
    private void refreshDataSources(IBookmarksDataSource dataSource, final BookmarksCache listener, BookmarkAsyncCallback callback) {
        CompositeBookmarksDataSource.Builder builder = CompositeBookmarksDataSource.builder()
                .setDefault(dataSource);
        if (ContactIntegration.isEnabled(mContext)) {
            MapsLog.info(TAG, "Contacts integration is enabled");
            ContactBookmarksDataSource contactDataSource = new ContactBookmarksDataSource(mContext);
            builder.add(contactDataSource, ContactBookmarksDataSource.getFilter());
        } else {
            MapsLog.info(TAG, "Contacts integration is disabled");
        }
        // This must be assigned before the task below runs, because every DB task reads
        // mDataSource in the background.
        mDataSource = DebugSlowBookmarksDataSource.applySyncable(mContext, builder.build());
        // The listener is registered before the first load, so changes the source reports while
        // loading still reach the cache.
        mDataSource.addListener(listener);

        // Load the cache asynchronously. It is populated in onPostExecute.
        new RefreshCacheDBAsync(callback).execute();
    }

    /**
     * @param placeId a placeId
     * @return the bookmark in the cache if present for the specified placeId, null if not present.
     */
    @ThreadRestricted("UI")
    public Bookmark getBookmark(PlaceId placeId) {
        // This guards the lookup, so a null id always yields null.
        if (placeId != null) {
            return mBookmarks.get(placeId);
        }
        return null;
    }

    /**
     * @return a special locations set instance in which the cache maintains its Special Locations.
     */
    @ThreadRestricted("UI")
    public SpecialLocationSet getSpecialLocations() {
        return this.mSpecialLocations;
    }

    /**
     * Adds a bookmark to the local cache and DB.
     *
     * @param bookmark a bookmark object
     * @param callback the callback that needs to be implemented to let the caller know about the
     *            DB transaction results.
     */
    @ThreadRestricted("UI")
    public void add(final Bookmark bookmark, BookmarkAsyncCallback callback) {
        List<Bookmark> bookmarkList = new ArrayList<Bookmark>(1);
        bookmarkList.add(bookmark);
        // This always writes to the DB. shouldUpdateDB is false only for changes reported by the
        // data source.
        add(bookmarkList, true, callback);
    }

    /**
     * This method updates the local cache, and if necessary also the DB.
     */
    @ThreadRestricted("UI")
    private void add(final List<Bookmark> bookmarkList, boolean shouldUpdateDB, BookmarkAsyncCallback callback) {

        if (bookmarkList == null || bookmarkList.size() <= 0) {
            return;
        }
        List<Bookmark> modifiedBookmarkList = new ArrayList<Bookmark>();
        for (Bookmark bookmark : bookmarkList) {
            PlaceId bookmarkId = bookmark.getId();
            // Ids already cached are skipped, not replaced; changes to an existing bookmark go
            // through update. Duplicates within one list keep only the first.
            if (mBookmarks.containsKey(bookmarkId) == false) {
                mBookmarks.put(bookmarkId, bookmark);
                mSpecialLocations.update(bookmark);
                modifiedBookmarkList.add(bookmark);
            }
        }
        // When nothing is new, no DB task is started and the callback is never invoked.
        if (modifiedBookmarkList.size() <= 0) {
            //meaning no bookmark is modified, exit the function.
            return;
        }
        // The cache is changed before the DB write and is not rolled back. A write failure reaches
        // the caller only through the callback.
        if (shouldUpdateDB) {
            new AddDBAsync(callback).execute(modifiedBookmarkList);
        }

        this.mPresenterListener.onCacheBookmarkAdded(modifiedBookmarkList);
    }

    /**
     * Removes passed in bookmarks from the cache and from the db asynchronously
     *
     * @param bookmarkList the list of bookmarks
     * @param callback the callback that needs to be implemented to let the caller know about the
     *            DB transaction results.
     */
    @ThreadRestricted("UI")
    public void remove(List<Bookmark> bookmarkList, BookmarkAsyncCallback callback) {
        remove(bookmarkList, true, callback);
    }


    /**
     * Removes the bookmarks for the passed in list from the cache, and from the db (optionally)
     */
    @ThreadRestricted("UI")
    private void remove(final List<Bookmark> bookmarkList, final boolean shouldUpdateDB, BookmarkAsyncCallback callback) {
        if (bookmarkList == null || bookmarkList.size() <= 0) {
            return;
        }

        List<Bookmark> modifiedBookmarkList = new ArrayList<Bookmark>();
        // Update in memory cache
        for (Bookmark b : bookmarkList) {
            PlaceId favID = b.getId();
            // Only bookmarks actually present are removed and passed to the DB and presenter. For
            // example, removing 3 of which 1 is cached deletes 1.
            if (mBookmarks.remove(favID) != null) {
                mSpecialLocations.remove(favID);
                modifiedBookmarkList.add(b);
            }
        }

        // When nothing was cached, the callback is never invoked.
        if (modifiedBookmarkList.size() <= 0) {
            //meaning no bookmark has removed, exit the function.
            return;
        }

        if (shouldUpdateDB) {
            new RemoveDBAsync(callback).execute(modifiedBookmarkList);
        }
        this.mPresenterListener.onCacheBookmarkRemoved(modifiedBookmarkList);
    }

    /**
     * Removes the bookmark corresponding to the passed in placeId from the cache (if present)
     * and the db.
     *
     * @param placeId the place id
     * @param callback the callback that needs to be implemented to let the caller know about the
     *            DB transaction results.
     */
    @ThreadRestricted("UI")
    public void removeById(PlaceId placeId, BookmarkAsyncCallback callback) {
        // When the id is not cached, nothing happens and the callback is not invoked.
        Bookmark bookmark = mBookmarks.get(placeId);
        if (bookmark != null) {
            List<Bookmark> bookmarkList = new ArrayList<Bookmark>(1);
            bookmarkList.add(bookmark);
            remove(bookmarkList, true, callback);
        }
    }

    /**
     * Removes all the bookmarks from the cache and the DB.
     *
     * @param callback callback
     */
    @ThreadRestricted("UI")
    public void removeAll(BookmarkAsyncCallback callback) {
        List<Bookmark> bookmarkList = new ArrayList<Bookmark>();
        // Special locations are cleared one id at a time from the current values, before the map
        // itself is cleared.
        for (Bookmark bookmark : mBookmarks.values()) {
            PlaceId bookmarkId = bookmark.getId();
            mSpecialLocations.remove(bookmarkId);
            bookmarkList.add(bookmark);
        }
        // Asynchronously update the DB.
        new RemoveDBAsync(callback).execute(bookmarkList);
        mBookmarks.clear();
        this.mPresenterListener.onCacheBookmarkRemoved(bookmarkList);
    }

    /**
     * Updates this bookmark in the cache and DB.
     *
     * @param bookmark a bookmark object
     * @param callback the callback that needs to be implemented to let the caller know about the
     *            DB transaction results.
     */
    @ThreadRestricted("UI")
    public void update(final Bookmark bookmark, BookmarkAsyncCallback callback) {
        List<Bookmark> bookmarkList = new ArrayList<Bookmark>(1);
        bookmarkList.add(bookmark);
        update(bookmarkList, true, callback);
    }

    /**
     * Updates the passed bookmarkList in the local in-mem cache, and the DB (optional).
     */
    @ThreadRestricted("UI")
    private void update(final List<Bookmark> bookmarkList, final boolean shouldUpdateDB, BookmarkAsyncCallback callback) {
        if (bookmarkList == null || bookmarkList.size() <= 0) {
            //meaning nothing to update, exit the function.
            return;
        }
        // put inserts ids that were not cached, and the special locations are refreshed for each.
        // Every passed bookmark is sent to the DB and presenter, changed or not.
        for (Bookmark b : bookmarkList) {
            mBookmarks.put(b.getId(), b);
            mSpecialLocations.update(b);
        }
        if (shouldUpdateDB) {
            new UpdateDBAsync(callback).execute(bookmarkList);
        }
        this.mPresenterListener.onCacheBookmarkUpdated(bookmarkList);
    }

    /**
     * Replaces all bookmarks currently in the cache. This should only be done on the UI thread.
     *
     * @param bookmarks map of bookmark id to bookmark
     */
    @ThreadRestricted("UI")
    private void replaceAll(Map<PlaceId, Bookmark> bookmarks) {
        // The map is cleared first so ids absent from the new map disappear. Special locations are
        // reset from the same values to stay in step.
        mBookmarks.clear();
        mBookmarks.putAll(bookmarks);
        mSpecialLocations.reset(bookmarks.values());
        this.mPresenterListener.notifyBookmarksListChange();
    }

    /**
     * @return a copy of a list of all the bookmarks in the cache
     */
    @ThreadRestricted("UI")
    public List<Bookmark> getBookmarks() {
        // Callers get a new list, so changing it does not affect the cache.
        return new ArrayList<Bookmark>(mBookmarks.values());
    }

    /**
     * This method get the replacement message synchronously, without using the async task, in order
     * to support showing the message on the result click
     */
    public String getReplacementMessageSynchronous(final Bookmark bookmark) {
        // This requires initCache to have finished setting mDataSource. It runs on the calling
        // thread with no task.
        return mDataSource.getReplacementMessage(bookmark);
    }

    /**
     * Loads the whole map from the data source off the UI thread. The result is merged into the
     * cache on the UI thread, so the map is never touched from the background thread.
     */
    private class RefreshCacheDBAsync extends AsyncTask<Void, Void, Map<PlaceId, Bookmark>> {

        /**
         * This is volatile because it is written in doInBackground and read in onPostExecute on
         * the UI thread.
         */
        private volatile BookmarksDataStorageException mTransactionError = null;
        private final BookmarkAsyncCallback callback;

        public RefreshCacheDBAsync(BookmarkAsyncCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Map<PlaceId, Bookmark> doInBackground(Void... args) {
            Map<PlaceId, Bookmark> bookmarks = null;
            try {
                bookmarks = mDataSource.getBookmarksMap();
            } catch (BookmarksDataStorageException e) {
                MapsLog.error(TAG, "Error Refreshing the Cache Async: ", e);
                mTransactionError = e;
            }
            return bookmarks;
        }

        @Override
        protected void onPostExecute(Map<PlaceId, Bookmark> bookmarks) {
            // A load failure leaves the cache as it was and reports the stored exception to the
            // callback. Neither special locations nor the presenter are touched.
            if (bookmarks == null && mTransactionError != null) {
                if (this.callback != null) {
                    this.callback.onPostExecute(mTransactionError);
                }
                return;
            }

            // Update in memory cache.
            mBookmarks.putAll(bookmarks);
            for (Bookmark bookmark : bookmarks.values()) {
                mSpecialLocations.update(bookmark);
            }
            mPresenterListener.notifyBookmarksListChange();
            // Notify the caller about the transaction results.
            if (this.callback != null) {
                this.callback.onPostExecute(null);
            }
        }
    }

    private class RemoveDBAsync extends AsyncTask<List<Bookmark>, Void, Exception> {

        private final BookmarkAsyncCallback callback;

        public RemoveDBAsync(BookmarkAsyncCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Exception doInBackground(List<Bookmark>... bookmarksListInput) {
            for (List<Bookmark> bookmarkList : bookmarksListInput) {
                try {
                    // This stops at the first failing delete and returns its exception. Later
                    // bookmarks in the list are not deleted, while the cache has already dropped
                    // them.
                    for (Bookmark bookmark : bookmarkList) {
                        mDataSource.deleteBookmark(bookmark.getId());
                    }
                } catch (BookmarkNotFoundException e) {
                    MapsLog.error(TAG, "Error bookmark not found for deletion: ", e);
                    return e;
                } catch (BookmarksDataStorageException e) {
                    MapsLog.error(TAG, "Error deleting bookmark: ", e);
                    return e;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Exception exceptionFromDBOperation) {
            if (this.callback != null) {
                this.callback.onPostExecute(exceptionFromDBOperation);
            }
        }
    }

    private class AddDBAsync extends AsyncTask<List<Bookmark>, Void, Exception> {

        private final BookmarkAsyncCallback callback;

        public AddDBAsync(BookmarkAsyncCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Exception doInBackground(List<Bookmark>... bookmarksListInput) {
            Exception exceptionFromDBOperation = null;
            // Only the first list passed in is processed.
            if (bookmarksListInput.length > 0) {
                List<Bookmark> bookmarkList = bookmarksListInput[0];
                try {
                    for (Bookmark bookmark : bookmarkList) {
                        mDataSource.addBookmark(bookmark);
                    }
                } catch (BookmarksDataStorageException | DuplicateBookmarkException e) {
                    exceptionFromDBOperation = e;
                }
            }
            return exceptionFromDBOperation;
        }

        @Override
        protected void onPostExecute(final Exception exceptionFromDBOperation) {
            if (this.callback != null) {
                this.callback.onPostExecute(exceptionFromDBOperation);
            }
        }
    }

    private class UpdateDBAsync extends AsyncTask<List<Bookmark>, Void, Exception> {

        private final BookmarkAsyncCallback callback;

        public UpdateDBAsync(BookmarkAsyncCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Exception doInBackground(List<Bookmark>... bookmarksListInput) {
            Exception exceptionFromDBOperation = null;
            // Only the first list passed in is processed.
            if (bookmarksListInput.length > 0) {
                List<Bookmark> bookmarkList = bookmarksListInput[0];
                try {
                    for (Bookmark bookmark : bookmarkList) {
                        mDataSource.updateBookmark(bookmark);
                    }

                } catch (BookmarksDataStorageException e) {
                    exceptionFromDBOperation = e;
                    MapsLog.error(TAG, "Error updating bookmark.", e);
                } catch (BookmarkNotFoundException e) {
                    exceptionFromDBOperation = e;
                    MapsLog.error(TAG, "Error updating bookmark.", e);
                }
            }
            return exceptionFromDBOperation;
        }

        @Override
        protected void onPostExecute(final Exception exceptionFromDBOperation) {
            if (this.callback != null) {
                this.callback.onPostExecute(exceptionFromDBOperation);
            }
        }
    }

    // Note: The following methods do not run on the UI Thread.

    @Override
    public void onBookmarksMapModified(final Map<PlaceId, Bookmark> from) {
        // The data source calls these listeners off the UI thread. Posting keeps every cache
        // mutation on the UI thread.
        this.mHandlerUIThread.post(new Runnable() {
            @Override
            public void run() {
                replaceAll(from);
            }
        });
    }

    @Override
    public void onBookmarkAdded(final Bookmark bookmark) {
        this.mHandlerUIThread.post(new Runnable() {
            @Override
            public void run() {
                List<Bookmark> bookmarkList = new ArrayList<Bookmark>(1);
                bookmarkList.add(bookmark);
                // The change came from the data source, so shouldUpdateDB is false and only the
                // cache and presenter change. There is no callback to report to.
                add(bookmarkList, false, null);
            }
        });
    }

    @Override
    public void onBookmarkRemoved(final PlaceId id) {
        this.mHandlerUIThread.post(new Runnable() {
            @Override
            public void run() {
                // The lookup happens inside the posted runnable, so the check sees the cache as it
                // is when the removal runs.
                Bookmark removed = mBookmarks.get(id);
                if (removed != null) {
                    List<Bookmark> bookmarkList = new ArrayList<Bookmark>(1);
                    bookmarkList.add(removed);
                    remove(bookmarkList, false, null);
                }
            }
        });
    }

    @Override
    public void onBookmarkUpdated(final Bookmark bookmark) {
        this.mHandlerUIThread.post(new Runnable() {
            @Override
            public void run() {
                List<Bookmark> bookmarkList = new ArrayList<Bookmark>(1);
                bookmarkList.add(bookmark);
                update(bookmarkList, false, null);
            }
        });
    }
}
