/*
 * Keeps map bookmarks as JSON strings in one Whispersync dataset, keyed by place id, and serves
 * them through the bookmarks data source interface. Every data call first runs
 * checkAndRegisterWhispersync, which looks up the sync controller once and subscribes the inner
 * dataset listener to it. That listener turns remote changes, conflicts and resets into callbacks
 * on the registered bookmark listeners. Sync and parse failures are rethrown as the bookmark
 * exceptions the interface declares. checkAndUpgrade separately copies bookmarks from the local
 * SQLite table into the dataset on a background task, and records version 2 in default shared
 * preferences so the copy is not repeated.
 */
package com.amazon.geo.client.maps.datasource;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.device.sync.Change;
import com.amazon.device.sync.Conflict;
import com.amazon.device.sync.SyncableDatasetInfo;
import com.amazon.device.sync.SyncableDeletedException;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.bookmarks.places.BookmarkNotFoundException;
import com.amazon.geo.client.maps.bookmarks.places.BookmarksDataStorageException;
import com.amazon.geo.client.maps.bookmarks.places.DuplicateBookmarkException;
import com.amazon.geo.client.maps.bookmarks.places.IBookmarksDataSource;
import com.amazon.geo.client.maps.bookmarks.places.OnBookmarksChangedListener;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.util.MapsLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class WhispersyncBookmarksDataSource
    implements IBookmarksDataSource, IBookmarksDataSource.SyncableDataSource {

    private static final String TAG = MapsLog.getTag(WhispersyncBookmarksDataSource.class);
    /**
     * Dataset name passed to every controller call, including the subscription and the migration,
     * so all of them read and write the same key space.
     */
    private static final String BOOKMARKS_DATASET = "BOOKMARKSMAPPING";

    /**
     * Listeners for changes to the bookmarks data.
     */
    private final OnBookmarksChangedListener.ListenerSet mListenerSet;

    /**
     * Read once from a resource in the constructor; it only decides whether checkAndUpgrade may
     * start the migration, not whether the other data calls use the controller.
     */
    private final boolean mIsWhispersyncEnabled;

    /**
     * Stays null until checkAndRegisterWhispersync both finds a controller and subscribes to it;
     * every method that uses it calls that check first.
     */
    private WhisperSyncController mController;

    private final Context mContext;

    private final SharedPreferences mSharedPrefs;
    /*
     * Shared preference key that stores the version of the bookmarks data on the user's device.
     */
    private static final String SHARE_PREF_BOOKMARK_VERSION = "MapsBookmarksPrefsVersion";

    /**
     * Indicates what the version of Whispersync is supported by the current data source.
     */
    private static final int WHISPERSYNC_BOOKMARK_VERSION = 2;

    /**
     * Observer component that is used to listen to changes in the BookMark's
     * WhispersyncDatabase and to process those changes by notifying all listeners.
     */
    private MapBookmarkSyncableDatasetListener mSyncableListener =
            new MapBookmarkSyncableDatasetListener();

    public WhispersyncBookmarksDataSource(final Context context) {
        // Default preferences hold the migration version that checkAndUpgrade reads and
        // onPostExecute writes.
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mContext = context;
        mListenerSet = new OnBookmarksChangedListener.ListenerSet();
        mController = null;
        mIsWhispersyncEnabled = Required.from(context, MapsResources.class)
                .getBoolean(R.string.whispersync_functionality_enabled);
    }

    @Override
    public Bookmark getBookmark(final PlaceId id) throws BookmarksDataStorageException {
        try {
            checkAndRegisterWhispersync();
            // The key is the id's value; the stored string is the bookmark's JSON form, which the
            // builder parses back using the app resources.
            String data = mController.get (BOOKMARKS_DATASET, id.getValue());
            return new Bookmark.BookmarkBuilder(mContext.getResources(), data).build();
        } catch (final SyncableDeletedException e) {
            throw new BookmarksDataStorageException(e.getMessage());
        } catch (final IOException e) {
            throw new BookmarksDataStorageException(e.getMessage());
        } catch (WhisperSyncException e) {
            throw new BookmarksDataStorageException(e.getMessage());
        }
    }

    @Override
    public void addBookmark(final Bookmark bookmark)
            throws BookmarksDataStorageException, DuplicateBookmarkException {
        // The existence check and the write are two separate controller calls.
        if (containsBookmark(bookmark.getId())) {
            throw new DuplicateBookmarkException(
                    "Warning: Attempting to add bookmark that has already been added");
        } else {
            try {
                // A new bookmark is written with the same put used for updates, so adding and
                // updating differ only in the duplicate check above.
                updateBookmark(bookmark);
            } catch (final BookmarkNotFoundException e) {
                // Only logged, so the caller gets a normal return even though the write did not
                // happen.
                MapsLog.error(TAG, "BookmarkNotFoundException thrown when adding bookmark. "
                				+ "This should not happen!");
            }
        }
    }

    @Override
    public void updateBookmark(final Bookmark bookmark) throws
            BookmarksDataStorageException, BookmarkNotFoundException {
        try {
            checkAndRegisterWhispersync();
            // Uses the id's toString() as the key, while the get, delete, contains and migration
            // calls use getValue().
            mController.put (BOOKMARKS_DATASET, bookmark.getId().toString(),
                                    bookmark.toJsonString());
        } catch (final SyncableDeletedException e) {
            // A deleted dataset is reported as a missing bookmark, not as a storage failure.
            throw new BookmarkNotFoundException(e.getMessage());
        } catch (final IOException e) {
            throw new BookmarksDataStorageException(e.getMessage());
        } catch (WhisperSyncException e) {
            throw new BookmarksDataStorageException(e.getMessage());
        }
    }

    @Override
    public void deleteBookmark(final PlaceId id)
            throws BookmarkNotFoundException, BookmarksDataStorageException {
        try {
            checkAndRegisterWhispersync();
            // Unlike get and update, no IOException handler is needed here because only the two
            // exceptions below are caught.
            mController.delete (BOOKMARKS_DATASET, id.getValue());
        } catch (final SyncableDeletedException e) {
            throw new BookmarkNotFoundException(e.getMessage());
        } catch (WhisperSyncException e) {
            throw new BookmarksDataStorageException(e.getMessage());
        }
    }

    @Override
    public boolean containsBookmark(final PlaceId id) throws BookmarksDataStorageException {
        boolean result = false;
        try {
            checkAndRegisterWhispersync();
            // Any other controller failure becomes a storage exception; only a deleted dataset is
            // treated as "not present".
            result = mController.contains (BOOKMARKS_DATASET, id.getValue());
        } catch (final SyncableDeletedException e) {
            // A deleted dataset contains no bookmarks
        } catch (WhisperSyncException e) {
            throw new BookmarksDataStorageException(e.getMessage());
        }
        return result;
    }

    @Override
    public Map<PlaceId, Bookmark> getBookmarksMap() throws BookmarksDataStorageException {
        final Map<PlaceId, Bookmark> returnMap = new HashMap<PlaceId, Bookmark>();
        try {
            checkAndRegisterWhispersync();
            // Forces the controller to refresh before returning the dataset as a map of key to
            // JSON string; a null result is returned as an empty map.
            final Map<String, String> dataMap = mController.forceRefresh (BOOKMARKS_DATASET);
            if (dataMap != null) {
                for (final String key : dataMap.keySet()) {
                    final String bookmarkString = dataMap.get(key);
                    try { 
                        Bookmark newBookmark =
                            new Bookmark.BookmarkBuilder(mContext.getResources(), bookmarkString).build();
                        // Keys are turned back into place ids, so the map is keyed the same way
                        // the dataset is.
                        returnMap.put(PlaceId.of(key), newBookmark);
                    } catch (final IOException e) {
                        // One entry that fails to parse aborts the whole call, so callers get
                        // either every bookmark or an exception.
                        throw new BookmarksDataStorageException(e.getMessage());
                    }
                }
                return (returnMap);
            } else {
                return (returnMap);
            }
        } catch (final SyncableDeletedException e) {
            throw new BookmarksDataStorageException(e.getMessage());
        } catch (final ExecutionException e) {
            throw new BookmarksDataStorageException(e.getMessage());
        } catch (WhisperSyncException e) {
            throw new BookmarksDataStorageException(e.getMessage());
        }
    }

    @Override
    public String getReplacementMessage(final Bookmark bookmark) {
        // Always null: this source supplies no replacement message.
        return null;
    }

    @Override
    public boolean addListener(final OnBookmarksChangedListener listener) {
        return mListenerSet.add(listener);
    }

    @Override
    public boolean removeListener(final OnBookmarksChangedListener listener) {
        return mListenerSet.remove(listener);
    }
    
    private class MapBookmarkSyncableDatasetListener implements WhisperSyncController.MapsSyncableDatasetListener {
        @Override
        public void onChanges(final SyncableDatasetInfo syncDataInfo,
                final Set<Change<Map.Entry<String, String>>> changeSets) {
            // Each change is handled on its own; a failure on one entry is logged in the catch
            // below and the loop goes on to the next.
            for (final Change<Map.Entry<String, String>> changeEntry : changeSets) {
                final Change.Type changeType = changeEntry.getType();
                final Map.Entry<String, String> changeSubject;
                if (changeType == Change.Type.DELETED) {
                    // A deleted entry has no current value, so its previous value supplies the
                    // bookmark whose id is reported as removed.
                    changeSubject = changeEntry.getPrevious();
                } else {
                    changeSubject = changeEntry.getCurrent();
                }
                final String data = changeSubject.getValue();
                try {
                    Bookmark newBookmark =
                            new Bookmark.BookmarkBuilder(mContext.getResources(), data).build();
                    switch (changeType) {
                    case ADDED:
                        mListenerSet.onBookmarkAdded(newBookmark);
                        break;
                    case DELETED:
                        mListenerSet.onBookmarkRemoved(newBookmark.getId());
                        break;
                    case UPDATED:
                        mListenerSet.onBookmarkUpdated(newBookmark);
                        break;
                    default:
                        MapsLog.error(TAG, " Warning unsupported syncable transaction type was called!");
                        break;
                    }
                } catch (Exception e) {
                    MapsLog.error(TAG, "An Error occured within Bookmark's onChanges: "
                            + e.getMessage());
                }
            }
        }

        /**
         * Resolves each conflict in favour of the cloud entry: listeners see the bookmark removed
         * and, unless the cloud side was deleted, added back with the cloud data.
         */
        @Override
        public void onConflicts(final SyncableDatasetInfo syncDataInfo,
                final Set<Conflict<Map.Entry<String, String>>> conflictSets) {
            for (final Conflict<Map.Entry<String, String>> conflictEntry : conflictSets) {
                final Map.Entry<String, String> cloud = conflictEntry.getCloud();
                try {
                    Bookmark newBookmark =
                            new Bookmark.BookmarkBuilder(mContext.getResources(), cloud.getValue()).build();
                    mListenerSet.onBookmarkRemoved(newBookmark.getId());
                    if (!conflictEntry.isCloudDeleted()) 
                    {
                        mListenerSet.onBookmarkAdded(newBookmark);
                    }
                } catch (final IOException e) {
                    MapsLog.error(TAG, "An Error occured within Bookmark's onConflicts: ", e);
                }
            }
        }

        @Override
        public void onReset() {
            // A reset is passed on as an empty bookmark map, so listeners drop everything they
            // hold.
            mListenerSet.onBookmarksMapModified(
                    new HashMap<PlaceId, Bookmark>());
        }
    };

    /**
     * Precondition for every use of mController: it finds the controller once and subscribes the
     * change listener, so remote updates start flowing with the first data call.
     */
    private void checkAndRegisterWhispersync() throws BookmarksDataStorageException, WhisperSyncException {
        if (mController == null) {
            mController = Optional.from(mContext, WhisperSyncController.class);

            if (mController != null) {
                try {
                    mController.subscribe (BOOKMARKS_DATASET, mSyncableListener);
                } catch (WhisperSyncException e) {
                    // Clearing the field on a failed subscription makes the next call look up the
                    // controller and subscribe again.
                    mController = null;
                    throw (e);
                }
            } else throw new BookmarksDataStorageException("Fail to register Whispersync Controller: Controller not found!");
        }
    }

    @Override
    public boolean synchronize() throws BookmarksDataStorageException {

        // Always false; no explicit synchronisation is done here.
        return false;
    }


    /**
     * Checks the stored bookmark version and, if still on version 1, copies the local bookmarks
     * into Whispersync. The callback receives true if the bookmarks have been (or already were)
     * migrated, else false.
     */
    @ThreadRestricted("UI")
    public void checkAndUpgrade(WhisperSyncUpgradeComplete callback, final Resources res) {
        // A missing key reads as 1, meaning bookmarks have never been migrated; onPostExecute
        // writes 2 after a successful copy, which makes later calls take the first branch.
        final int currentVersion = mSharedPrefs.getInt(SHARE_PREF_BOOKMARK_VERSION, 1);

        if (currentVersion > 1) {
            // This means that the current version of the SharedPreferences file is bigger then version 1.
            // Therefore, no upgrade will be performed.
            callback.onUpgradeComplete(true);
        } else {
            if (mIsWhispersyncEnabled) {
                // The copy runs on a background task; the callback fires from onPostExecute once
                // that task finishes.
                new CheckAndUpgradeDBAsync(res, callback).execute();
            } else {
                // This scenario would arise if a user has upgraded the app without enabling whispersync.
                // In such a case the upgrade will simply keep on returning false after each call of the
                // checkAndUpgrade method.
                callback.onUpgradeComplete(false);
            }
        }
    }

    /**
     * This class is responsible for copying the bookmarks stored in the Sqlite database into the
     * cloud using whispersync.
     **/
    public class CheckAndUpgradeDBAsync extends AsyncTask<Void, Void, Boolean> {

        /**
         * Resources passed to the cursor-to-bookmark builder for each row.
         */
        private final Resources mRes;
        private final WhisperSyncUpgradeComplete mCallback;

        public CheckAndUpgradeDBAsync(final Resources res, WhisperSyncUpgradeComplete callback) {
            super();
            mRes = res;
            mCallback = callback;
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            // A writable database is opened although the task only reads the bookmarks table.
            final MapsSQLiteOpenHelper mapsSQLiteOpenHelper = new MapsSQLiteOpenHelper(mContext);
            final SQLiteDatabase database = mapsSQLiteOpenHelper.getWritableDatabase();
            boolean success = false;
            // Selects every bookmark column that DiskBookmarksDataSource.buildBookmarkFromCursor
            // reads from the cursor.
            final String sql = "SELECT bookmarks.BOOKMARK_ID, bookmarks.DISPLAY_NAME, bookmarks.ORIGINAL_NAME,"
                    +
                    " bookmarks.SPECIAL_LOCATION, bookmarks.LATITUDE, bookmarks.LONGITUDE, bookmarks.ADDR,"
                    +
                    " bookmarks.BOOKMARK_TYPE, bookmarks.LAST_ACCESSED, bookmarks.LAST_UPDATED, bookmarks.COVERS,"
                    +
                    " bookmarks.LOOKUP_HANDLE FROM bookmarks";
            final Cursor cursor = database.rawQuery(sql, null);
            try {
                Bookmark currentBookmark;
                // Registration happens inside the try, so a missing controller ends the task with
                // success still false and no rows copied.
                checkAndRegisterWhispersync();
                while (cursor.moveToNext()) {
                    currentBookmark = DiskBookmarksDataSource.buildBookmarkFromCursor(cursor, mRes);
                    // Rows are written one by one; if one fails, the rows already put stay in the
                    // dataset and the next run copies them all again.
                    mController.put (BOOKMARKS_DATASET,
                                     currentBookmark.getId().getValue(),
                                     currentBookmark.toJsonString());
                }
                // Reached only after every row has been put, so true means a complete copy.
                success = true;
            } catch (final SyncableDeletedException e) {
                MapsLog.error(TAG, "Whispersync dataSource channel has been terminated prematurely!", e);
            } catch (final WhisperSyncException e) {
                MapsLog.error(TAG, "Generic Whispersync Exception!", e);
            } catch (final IOException e) {
                MapsLog.error(TAG, "IOException!", e);
            } catch (final BookmarksDataStorageException e) {
                MapsLog.error(TAG, "BookmarksDataStorageException Exception!", e);
            } finally {
                // The cursor and the helper are closed whether or not the copy succeeded.
                if (cursor != null) {
                    cursor.close();
                }
                mapsSQLiteOpenHelper.close();
            }
            return success;
        }

        /**
         * Runs on the main UI thread. Updates the shared preferences as soon as all bookmarks
         * have been moved successfully to cloud, so the upgrade won't be performed more than once.
         **/
        @Override
        protected void onPostExecute(final Boolean result) {
            if (result) {
                // Written only on success, so a failed or partial migration is retried on the next
                // checkAndUpgrade call; apply() saves it without blocking the UI thread.
                mSharedPrefs.edit().putInt(SHARE_PREF_BOOKMARK_VERSION,
                        WHISPERSYNC_BOOKMARK_VERSION).apply();
            }

            // The callback gets the task result in both cases, after any version write.
            mCallback.onUpgradeComplete(result);
        }
    }

    /**
     * The WhispersyncUpgradeComplete interface will be used primarily as a call back @ the end of
     * performing all background operations. The callback will allow for synchronized tasks based on
     * running the checkAndUpgrade() method.
     **/
    public interface WhisperSyncUpgradeComplete {
        /**
         * @param updatedDB : true if the bookmarks have been migrated
         */
        public void onUpgradeComplete(boolean updatedDB);
    }
}
