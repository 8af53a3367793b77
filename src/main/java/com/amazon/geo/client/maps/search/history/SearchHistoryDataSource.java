/*
 * Keeps a local SQLite table of past search and routing entries and serves it as cursors for
 * autocomplete, as a capped recent list held in memory, and as a full list for history screens.
 * Writes go through RowBuilder, which makes a row from trimmed display text, type, detail, hint,
 * lookup, geolocation, a timestamp in seconds and an upper-cased composite key; replace then lets
 * the table's unique key drop any older row with that key. After a write or delete, a background
 * task reloads the recent list into a volatile field and posts to the UI handler so a weakly held
 * side panel controller refreshes. openDatabase must run before any query, since mDatabase is only
 * set there; the constructor starts a load so the recent list fills soon after creation.
 */
package com.amazon.geo.client.maps.search.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Handler;

import com.amazon.client.framework.acf.ApplicationComponentAdapter;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.ThreadSafeRegistrar;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.DebugUtils;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.demo.RetailDemoManager;
import com.amazon.geo.client.maps.search.model.Hint;
import com.amazon.geo.client.maps.search.model.LookupHandle;
import com.amazon.geo.client.maps.sidepanels.SidePanelController;
import com.amazon.geo.client.maps.util.EnumSerializer;
import com.amazon.geo.client.maps.util.Geolocation;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Preconditions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Provides access to the SQLite database of recent searches.
 * 
 * The SQL in the enum {@code Query} and in {@code SQLiteSearchHistoryHelper}
 * relies on the column names defined in {@code Columns}, which also provides
 * the accessor methods mapping those columns to {@code ContentValues} and
 * {@code Cursor}.
 */
@RegisteredComponent("comp.app.geo.searchhistory")
public class SearchHistoryDataSource extends ApplicationComponentAdapter
        implements RetailDemoManager.OnDemoFinishListener {

    /* Constants */

    private static final boolean DEBUG = true;
    private static final String TAG = MapsLog.getTag(SearchHistoryDataSource.class);

    /**
     * File name handed to SQLiteOpenHelper; every instance of this class opens the same file.
     */
    public static final String DB_NAME = "search_history.db";

    /**
     * Stored as text in the item type column through SERIALIZER, so the typed queries only match
     * rows written with the same serialized form.
     */
    public enum SearchHistoryTypes {
        SEARCH_TEXT, ROUTING;

        /**
         * Used both when writing the type column and when binding the type as a WHERE parameter,
         * so both sides produce the same text.
         */
        public static final EnumSerializer<SearchHistoryTypes> SERIALIZER = EnumSerializer.of(SearchHistoryTypes.class);
    }

    /**
     * Written into the SQL text of the two recent item queries instead of being bound, so it is
     * fixed once the Query enum is loaded.
     */
    private static final int RECENT_LIST_MAX = 25;
    /**
     * Timestamps are kept in whole seconds: 5,432,100 ms is stored as 5,432 and read back as
     * 5,432,000 ms, so the last 100 ms are lost.
     */
    private static final int TIME_SCALE = 1000; // to turn timestamps into
                                                // milliseconds via multiply
    private static final Locale CANONICALIZATION_LOCALE = Locale.CANADA;

    /* Private data */

    private final SQLiteSearchHistoryHelper mDBHelper;
    /**
     * Null until openDatabase first runs; demoFinished tests for null to skip clearing when
     * nothing was ever opened.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Set by close and read under the instance lock by SearchHistoryAsyncTask, which then skips
     * its write.
     */
    private boolean mClosed = false;
    /**
     * Kept as text because it is bound as the LIMIT argument of the prefix queries, and rawQuery
     * takes only string arguments.
     */
    private final String AUTOCOMPLETE_MAX;
    /**
     * Size of the in-memory recent list; values from resources below 1, such as 0 or -3, are
     * replaced by 10.
     */
    private int mMaxRecentSearchHistories;

    /**
     * Notified when rows are replaced into or deleted from the search history
     * table.
     */
    public interface SearchHistoryChangeListener {
        /**
         * Called on the UI thread, from DeleteSearchHistoryAsyncTask.onPostExecute and from the
         * runnable demoFinished posts to the handler.
         */
        @ThreadRestricted("UI")
        void onDelete();

        /**
         * Called on whichever thread runs replace: the AsyncTask worker for
         * addOrUpdateSearchHistory, or the caller of addOrUpdateSearchHistoryFromBackground;
         * values is the same object that was written.
         */
        void onReplace(ContentValues values);
    }

    /**
     * Iterated by replace and by both delete notifications; add and remove pass straight to this
     * registrar.
     */
    private final ThreadSafeRegistrar<SearchHistoryChangeListener> mListeners = new ThreadSafeRegistrar<SearchHistoryChangeListener>();

    public SearchHistoryDataSource(final Context context) {
        mDBHelper = new SQLiteSearchHistoryHelper(context);

        final MapsResources resources = Required.from(context, MapsResources.class);
        mMaxRecentSearchHistories = resources.getInteger(R.string.search_history_max_recent);
        if (mMaxRecentSearchHistories < 1) {
            MapsLog.warn(TAG, DEBUG, "Setting mMaxRecentSearchHistories to 10 since invalid number entered");
            mMaxRecentSearchHistories = 10;
        }

        AUTOCOMPLETE_MAX = resources.getString(R.string.autocomplete_history_suggestions_count);
        mRecentSearchHistory = new ArrayList<SearchHistoryItem>();
        // The Handler binds to the Looper of the thread running the constructor, so posted side
        // panel refreshes run there; this must be set before the load task below, which posts
        // through it.
        mHandlerUIThread = new Handler();
        // The initial load fills mRecentSearchHistory in the background; until it finishes,
        // getRecentSearchHistory returns the empty list created just above.
        final LoadSearchPartialHistoryAsyncTask searchHistoryAsyncAddOrUpdateTask = new LoadSearchPartialHistoryAsyncTask();
        searchHistoryAsyncAddOrUpdateTask.execute();
    }

    public void addSearchHistoryChangeListener(final SearchHistoryChangeListener listener) {
        mListeners.add(listener);
    }

    /**
     * Returns whatever the registrar reports for the removal.
     */
    public boolean removeSearchHistoryChangeListener(final SearchHistoryChangeListener listener) {
        return mListeners.remove(listener);
    }

    /* Database operations */

    public synchronized void openDatabase() throws SQLException {
        // Runs before every query because mDatabase is only assigned here; the first call may
        // create or upgrade the file through the helper, and a failure to open surfaces as
        // SQLException.
        mDatabase = mDBHelper.getWritableDatabase();
    }

    public synchronized void close() {
        // The flag is set before the helper closes, so a write task that takes the lock afterwards
        // sees it and skips.
        mClosed = true;
        mDBHelper.close();
    }

    /**
     * Adds a new row, or updates the last accessed time of an existing row,
     * in the database asynchronously, then refreshes the recent search
     * history.
     * 
     * NOTE: This method MUST be called on the UI thread.
     */
    @ThreadRestricted("UI")
    public void addOrUpdateSearchHistory(final String displayText, final String detailText, final Hint hint,
            final LookupHandle lookup, final Geolocation geolocation, final SearchHistoryTypes searchHistoryType) {
        // Null when displayText is null or only whitespace, in which case nothing is queued and no
        // listener is called.
        final ContentValues values = getHistoryUpdateValues(displayText, detailText, hint, lookup, geolocation,
                searchHistoryType);
        if (values != null) {
            // The task performs the replace and the recent list refresh on a worker thread while
            // holding the instance lock.
            final SearchHistoryAsyncTask searchHistoryAsyncAddOrUpdateTask = new SearchHistoryAsyncTask();
            searchHistoryAsyncAddOrUpdateTask.execute(values);
        }
    }

    /**
     * This method will add or update an item in the history in a blocking way.
     * It must be called on a background thread. It does not refresh the recent
     * search history.
     * 
     * @param displayText The text to be displayed.
     * @param detailText Any detail to be added.
     * @param hint The hint for the item
     * @param lookup A lookup for the item.
     * @param geolocation Associated Geolocation
     * @param searchHistoryType The search history type
     */
    @ThreadRestricted("Background")
    public void addOrUpdateSearchHistoryFromBackground(final String displayText, final String detailText,
            final Hint hint, final LookupHandle lookup, final Geolocation geolocation,
            final SearchHistoryTypes searchHistoryType) {
        final ContentValues values = getHistoryUpdateValues(displayText, detailText, hint, lookup, geolocation,
                searchHistoryType);
        if (values != null) {
            // Only openDatabase is synchronized here; the replace and the onReplace listener calls
            // then run on this calling thread.
            openDatabase();
            replace(values);
        }
    }

    /**
     * Performs an insert-or-replace on the given data, i.e. replaces any
     * existing row where the Composite Key (canonical display name and detail)
     * matches. Since the current time is stored as the last accessed time,
     * repeated queries move to the top of the recent ordering. Returns the id
     * of the replaced or inserted row, and notifies the listeners.
     */
    private long replace(final ContentValues values) {
        // Because the composite key column is UNIQUE with ON CONFLICT REPLACE, a row with the same
        // key is deleted and a new one inserted with a fresh autoincrement id and the current
        // time; SQLiteDatabase.replace returns -1 if the write fails.
        final long id = mDatabase.replace(SQLiteSearchHistoryHelper.TABLE_SEARCH_HISTORY, null, values);
        // call listeners in unspecified order on the calling thread
        for (final SearchHistoryChangeListener listener : mListeners) {
            listener.onReplace(values);
        }
        return id;
    }

    private static ContentValues getHistoryUpdateValues(final String displayText, final String detailText,
            final Hint hint, final LookupHandle lookup, final Geolocation geolocation,
            final SearchHistoryTypes searchHistoryType) {
        // Columns.setItemType, called from the RowBuilder constructor, rejects a null type through
        // Preconditions.checkArgument, so a null type fails here rather than producing null.
        final RowBuilder rowBuilder = RowBuilder.of(displayText, searchHistoryType);
        if (rowBuilder == null) {
            // RowBuilder requires that displayText not be null or empty
            return null;
        }

        // detail must go through the builder before build, since build reads the stored detail to
        // form the key: display "  Cafe " with detail "Main St" gives item "Cafe" and key
        // "CAFE_MAIN ST".
        return rowBuilder.detail(detailText).hint(hint).lookup(lookup).geolocation(geolocation).build();
    }

    /**
     * Null passes through unchanged; "Main St" becomes "MAIN ST".
     */
    private static String canonicalize(final String rawString) {
        return rawString == null ? null : rawString.toUpperCase(CANONICALIZATION_LOCALE);
    }

    /* Access Methods */

    /**
     * Returns a cursor that can be used to query the DB directly.
     */
    public Cursor getDBCursorFromPrefix(final String pattern) {
        // The prefix becomes a LIKE pattern by appending %, so "caf" matches items starting with
        // "caf"; rows come newest first, at most AUTOCOMPLETE_MAX of them, and the caller owns the
        // cursor and must close it.
        openDatabase();
        return Query.SEARCH_RECENT_LIKE.rawQuery(mDatabase, pattern + "%", AUTOCOMPLETE_MAX);
    }

    public Cursor getDBCursorFromPrefix(final String pattern, final SearchHistoryTypes searchHistoryType) {
        // A null type falls back to the untyped prefix query across all types.
        if (searchHistoryType == null) {
            return getDBCursorFromPrefix(pattern);
        } else {
            openDatabase();
            // Arguments bind in the order the placeholders appear: the pattern, then the
            // serialized type, then the limit.
            return Query.SEARCH_RECENT_LIKE_TYPED.rawQuery(mDatabase, pattern + "%",
                    SearchHistoryTypes.SERIALIZER.serialize(searchHistoryType), AUTOCOMPLETE_MAX);
        }
    }

    /**
     * Reads column index 0 of each row as a string, whatever column comes first in the query's
     * result.
     */
    private static ArrayList<String> getSearchArrayFromCursor(final Cursor cursor) {
        final ArrayList<String> allRecentSearchItems = new ArrayList<String>();
        try {
            // Any exception ends the loop and the strings read so far are returned; a null cursor
            // throws on moveToNext, is caught, and yields an empty list.
            while (cursor.moveToNext()) {
                final String searchString = cursor.getString(0);
                allRecentSearchItems.add(searchString);
            }
        } catch (final Exception e) {
            // return whatever was read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allRecentSearchItems;
    }

    /**
     * No LIMIT here; the table's size is bounded only by the trigger in SQLiteSearchHistoryHelper.
     */
    private Cursor getDBAllCursorAllItems() {
        openDatabase();
        return Query.SELECT_ALL_RECENT_SEARCH_HISTORY_QUERY.rawQuery(mDatabase);
    }

    public Cursor getDBRecentItemsCursor(final SearchHistoryTypes searchType) {
        openDatabase();
        // With no type, rows of every type are returned; both branches are capped at
        // RECENT_LIST_MAX rows, newest first.
        if (searchType == null) {
            return Query.SEARCH_RECENT_ITEMS.rawQuery(mDatabase);
        } else {
            return Query.SEARCH_RECENT_ITEMS_TYPED.rawQuery(mDatabase,
                    SearchHistoryTypes.SERIALIZER.serialize(searchType));
        }
    }

    /**
     * Builds the full history, newest first; any exception while opening, querying or reading a
     * row ends the loop and the items built so far are returned.
     */
    @ThreadRestricted("Background")
    private List<SearchHistoryItem> getAllSearchHistory() {
        final List<SearchHistoryItem> searchItemsList = new ArrayList<SearchHistoryItem>();

        Cursor cursor = null;
        try {
            cursor = getDBAllCursorAllItems();
            while (cursor.moveToNext()) {
                final SearchHistoryItem searchItem = createSearchHistoryItemFromCursor(cursor);
                MapsLog.debug(TAG, DEBUG, "Adding search history item:" + searchItem.getDisplayName());
                searchItemsList.add(searchItem);
            }
            MapsLog.debug(TAG, DEBUG, "Returning search history items list size:" + searchItemsList.size());
        } catch (final Exception e) {
            MapsLog.error(TAG, "Unknown Error getting all search history items.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return searchItemsList;
    }

    /**
     * Returns up to RECENT_LIST_MAX strings; the helper closes the cursor.
     */
    public ArrayList<String> getDBRecentItems(final SearchHistoryTypes searchType) {
        return getSearchArrayFromCursor(getDBRecentItemsCursor(searchType));
    }

    /**
     * Returns the distinct search items starting with the given text, in
     * alphabetical order.
     */
    @ThreadRestricted("Background")
    public List<String> getMatchingItems(final String queryText) {
        // Outside the try, so a failure to open propagates as SQLException; query or read errors
        // are logged and the list read so far returned, and DISTINCT makes two rows "Cafe" with
        // different details appear once.
        openDatabase();
        Cursor cursor = null;

        final ArrayList<String> list = new ArrayList<String>();
        try {
            cursor = Query.SEARCH_MATCHING_ITEMS.rawQuery(mDatabase, queryText + "%");
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } catch (final Exception e) {
            MapsLog.error(TAG, "getMatchingItems()", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Converts a stored last accessed time, in seconds, into a Date.
     */
    public static Date getDateFromLastAccessedTime(final long lastAccessedTime) {
        // 5,432 stored seconds gives a Date at 5,432,000 ms.
        return new Date((long) TIME_SCALE * lastAccessedTime);
    }

    /**
     * Last accessed times are stored in seconds.
     */
    private static long getCurrentTimeForLastAccessed() {
        // Integer division drops the milliseconds.
        return System.currentTimeMillis() / TIME_SCALE;
    }

    /* Enums */

    /**
     * The fixed SQL statements run against the search history table; their
     * arguments are bound as query parameters.
     */
    private static enum Query {
            /**
             * Binds one id per run, so DeleteSearchHistoryAsyncTask runs it once per item; the
             * task calls moveToFirst on the returned cursor, which makes the cursor run the
             * statement.
             */
            SEARCH_DELETE_ITEMS_CLAUSE("DELETE FROM search_history WHERE _id IN ( ? )"),
            /**
             * Prefix match across all types with the limit bound as an argument; used for
             * autocomplete.
             */
            SEARCH_RECENT_LIKE(
                    "SELECT * FROM search_history WHERE search_item LIKE ? ORDER BY "
                            + Columns.TIME_ACCESSED + " DESC LIMIT ?"),
            /**
             * Every row, newest first, without a limit; feeds getAllSearchHistory.
             */
            SELECT_ALL_RECENT_SEARCH_HISTORY_QUERY("SELECT * FROM search_history ORDER BY "
                    + Columns.TIME_ACCESSED + " DESC"),
            /**
             * The limit is bound from mMaxRecentSearchHistories when the in-memory recent list is
             * refreshed.
             */
            SELECT_LIMITED_RECENT_SEARCH_HISTORY_QUERY("SELECT * FROM search_history ORDER BY "
                    + Columns.TIME_ACCESSED + " DESC LIMIT ?"),
            /**
             * Distinct item texts matching the pattern, in alphabetical order by item.
             */
            SEARCH_MATCHING_ITEMS(
                    "SELECT DISTINCT search_item FROM " + SQLiteSearchHistoryHelper.TABLE_SEARCH_HISTORY
                            + " WHERE " + Columns.ITEM + " LIKE ? ORDER BY " + Columns.ITEM + ";"),
            SEARCH_RECENT_LIKE_TYPED("SELECT * FROM search_history WHERE search_item LIKE ? AND "
                    + Columns.ITEM_TYPE + " = ? ORDER BY " + Columns.TIME_ACCESSED + " DESC LIMIT ?"),
            /**
             * The row cap is part of the SQL text, so these two queries take only the type
             * argument or none.
             */
            SEARCH_RECENT_ITEMS("SELECT * FROM search_history ORDER BY " + Columns.TIME_ACCESSED + " DESC LIMIT "
                    + RECENT_LIST_MAX),
            SEARCH_RECENT_ITEMS_TYPED("SELECT * FROM search_history WHERE " + Columns.ITEM_TYPE + " = ? ORDER BY "
                    + Columns.TIME_ACCESSED + " DESC LIMIT " + RECENT_LIST_MAX),
            /**
             * Distinct combinations of item, type, detail, hint and lookup, newest first, with the
             * limit bound as the only argument.
             */
            SEARCH_RECENT_ITEMS_DETAILS_TYPE_HINTS_AND_LOOKUP("SELECT DISTINCT " + Columns.ITEM + ", "
                    + Columns.ITEM_TYPE + ", " + Columns.DETAIL + ", " + Columns.HINT + ", " + Columns.LOOKUP
                    + " FROM search_history ORDER BY " + Columns.TIME_ACCESSED + " DESC LIMIT ?");

        private final String query;

        private Query(final String query) {
            this.query = query;
        }

        /**
         * Runs the query with the given arguments, logging details of any
         * failure before rethrowing it.
         */
        public Cursor rawQuery(final SQLiteDatabase database, final String... parameters) {
            // Arguments are bound as strings; SQLite converts a numeric string such as "10" where
            // a LIMIT needs an integer.
            try {
                return database.rawQuery(query, parameters);
            } catch (final RuntimeException ex) {
                // Logs the exception class and message, the SQL and the argument count, then
                // rethrows the same exception so callers still see the failure.
                MapsLog.warn(TAG, ex.getClass().getName() + " querying DB: " + ex.getMessage());
                MapsLog.warn(TAG, "Query was: " + query);
                final StringBuilder message = new StringBuilder().append("with ").append(parameters.length)
                        .append(" args");
                // Argument values are logged only in debug builds, so search text stays out of
                // release logs.
                if (parameters.length > 0 && DebugUtils.isDebug()) {
                    message.append(":");
                    for (final String param : parameters) {
                        message.append(" '").append(param).append("'");
                    }
                }
                MapsLog.warn(TAG, message.toString());
                // pass on the exception to the caller
                throw ex;
            }
        }
    }

    /* Types */

    private static class SQLiteSearchHistoryHelper extends SQLiteOpenHelper {
        /**
         * Shared by replace, the delete query and demoFinished so they all name the same table.
         */
        public static final String TABLE_SEARCH_HISTORY = "search_history";

        /**
         * Any change to this value in either direction makes onUpgrade or onDowngrade drop the
         * table, losing all stored history.
         */
        private static final int DB_VERSION = 6;
        /**
         * Row count above which the trigger trims the table before an insert.
         */
        private static final int SEARCH_HISTORY_TABLE_MAX_ROWS = 1000;
        private static final String TAG = MapsLog.getTag(SQLiteSearchHistoryHelper.class);

        private static final String TRIGGER_LIMIT_SEARCH_HISTORY_TABLE_SIZE = "trigger_limit_search_history_size";
        private static final String DB_DROP_TABLE_SEARCH_HISTORY = "DROP TABLE IF EXISTS " + TABLE_SEARCH_HISTORY;
        /**
         * The UNIQUE composite key with ON CONFLICT REPLACE is what lets replace and plain inserts
         * swap out an older row with the same key; item, type and key are NOT NULL, so rows
         * lacking them are rejected.
         */
        private static final String DB_CREATE = "create table "
                + TABLE_SEARCH_HISTORY
                + " ("
                + Columns.ID
                + " integer primary key autoincrement, "
                + Columns.ITEM
                + " text not null, "
                + Columns.ITEM_TYPE
                + " text not null, "
                + Columns.HINT
                + " text, "
                + Columns.LOOKUP
                + " text, "
                + Columns.GEOLOCATION
                + " text, "
                + Columns.DETAIL
                + " text, "
                + Columns.TIME_ACCESSED
                + " integer, "
                + Columns.COMPOSITE_KEY
                + " text not null"
                + ", UNIQUE("
                + Columns.COMPOSITE_KEY
                + ") "
                + " ON CONFLICT REPLACE)";

        /**
         * Before each insert, if the table holds more than 1000 rows, all but the 1000 most
         * recently accessed are deleted; with 1000 rows no trim happens and the insert makes 1001,
         * the next insert trims back to 1000 and then adds one, so the table peaks at 1001 rows.
         */
        private static final String DB_CREATE_TRIGGER_LIMIT_SEARCH_HISTORY = "create trigger '"
                + TRIGGER_LIMIT_SEARCH_HISTORY_TABLE_SIZE
                + "' before insert on '"
                + TABLE_SEARCH_HISTORY
                + "' when (select count(*) from '"
                + TABLE_SEARCH_HISTORY
                + "' ) > "
                + SEARCH_HISTORY_TABLE_MAX_ROWS
                + " begin "
                + "delete from '"
                + TABLE_SEARCH_HISTORY
                + "' where _id not in ( "
                + "SELECT _id from '"
                + TABLE_SEARCH_HISTORY
                + "' order by "
                + Columns.TIME_ACCESSED + " desc limit " + SEARCH_HISTORY_TABLE_MAX_ROWS + "); END";

        /**
         * Constructing the helper opens nothing; the file is opened lazily by getWritableDatabase
         * in openDatabase.
         */
        public SQLiteSearchHistoryHelper(final Context context) {
            super(context, SearchHistoryDataSource.DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase database) {
            // The table must exist before the trigger that names it can be created.
            database.execSQL(DB_CREATE);
            database.execSQL(DB_CREATE_TRIGGER_LIMIT_SEARCH_HISTORY);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
            // Dropping a table in SQLite also drops its triggers, so the trigger can be created
            // again under the same name without a clash.
            database.execSQL(DB_DROP_TABLE_SEARCH_HISTORY);
            database.execSQL(DB_CREATE);
            database.execSQL(DB_CREATE_TRIGGER_LIMIT_SEARCH_HISTORY);
        }

        @Override
        public void onDowngrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
            // SQLiteOpenHelper's default onDowngrade throws, so this override lets an older schema
            // version open by recreating an empty table.
            database.execSQL(DB_DROP_TABLE_SEARCH_HISTORY);
            database.execSQL(DB_CREATE);
            database.execSQL(DB_CREATE_TRIGGER_LIMIT_SEARCH_HISTORY);
        }
    }

    private final Handler mHandlerUIThread;

    /**
     * Receives the full history list produced by the load and delete tasks.
     */
    public interface SearchHistoryCallback {

        /**
         * Invoked from onPostExecute, which AsyncTask runs on the UI thread.
         */
        @ThreadRestricted("UI Thread")
        void onSearchHistoryReady(List<SearchHistoryItem> searchHistoryItems);
    }

    /**
     * Loads every row on a worker thread; the callback is held weakly so its holder can be
     * collected while the load runs.
     */
    private class LoadSearchHistoryAsyncTask extends AsyncTask<Void, Void, List<SearchHistoryItem>> {
        private final WeakReference<SearchHistoryCallback> mSearchHistoryCallback;

        public LoadSearchHistoryAsyncTask(final SearchHistoryCallback callback) {
            mSearchHistoryCallback = new WeakReference<SearchHistoryCallback>(callback);
        }

        @Override
        protected List<SearchHistoryItem> doInBackground(final Void... params) {
            List<SearchHistoryItem> searchItemsList = null;
            searchItemsList = getAllSearchHistory();
            return searchItemsList;
        }

        @Override
        protected void onPostExecute(final List<SearchHistoryItem> searchHistoryItems) {
            // When the callback has been collected, the loaded list is dropped and nothing is
            // called.
            if (mSearchHistoryCallback != null) {
                if (mSearchHistoryCallback.get() != null) {
                    final SearchHistoryCallback callback = mSearchHistoryCallback.get();
                    callback.onSearchHistoryReady(searchHistoryItems);
                }
            }
        }
    }

    /**
     * Deletes each given item by id, then reloads both the full list for the callback and the
     * capped recent list; listeners and callback are told on the UI thread.
     */
    private class DeleteSearchHistoryAsyncTask extends AsyncTask<Void, Void, List<SearchHistoryItem>> {
        private final WeakReference<SearchHistoryCallback> mSearchHistoryCallback;
        private final List<SearchHistoryItem> mSearchItemsToDeleteList;

        public DeleteSearchHistoryAsyncTask(final List<SearchHistoryItem> itemsToDelete,
                final SearchHistoryCallback callback) {
            mSearchHistoryCallback = new WeakReference<SearchHistoryCallback>(callback);
            mSearchItemsToDeleteList = itemsToDelete;
        }

        @Override
        protected List<SearchHistoryItem> doInBackground(final Void... params) {
            List<SearchHistoryItem> searchItemsList = null;
            // An empty list deletes nothing but still reloads and notifies; a failure on one item
            // is logged and the loop moves on to the next.
            for (final SearchHistoryItem historyItem : mSearchItemsToDeleteList) {
                openDatabase();
                Cursor cursor = null;
                try {
                    // getId comes from the row's _id, which changes when a row is replaced, so
                    // only ids read after the latest write match.
                    cursor = Query.SEARCH_DELETE_ITEMS_CLAUSE.rawQuery(mDatabase, Long.toString(historyItem.getId()));
                    cursor.moveToFirst();
                } catch (final Exception e) {
                    MapsLog.error(TAG, "Error occurred deleting search history items", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // The reload runs after all deletes, so the callback sees the table without the
            // removed rows.
            searchItemsList = getAllSearchHistory();
            updateRecentSearchHistory(); // for auto complete search
            return searchItemsList;
        }

        @Override
        protected void onPostExecute(final List<SearchHistoryItem> searchHistoryItems) {

            // Listeners hear onDelete on the UI thread before the callback receives the new list.
            for (final SearchHistoryChangeListener listener : mListeners) {
                listener.onDelete();
            }

            if (mSearchHistoryCallback != null) {
                if (mSearchHistoryCallback.get() != null) {
                    final SearchHistoryCallback callback = mSearchHistoryCallback.get();
                    callback.onSearchHistoryReady(searchHistoryItems);
                }
            }
        }
    }

    /**
     * Opens the database and fills the recent list once, started from the constructor.
     */
    private class LoadSearchPartialHistoryAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(final Void... params) {
            // Holds the same monitor as the synchronized openDatabase and close methods and the
            // write task, so this load does not interleave with them.
            synchronized (SearchHistoryDataSource.this) {
                openDatabase();
                updateRecentSearchHistory();
            }
            return null;
        }

    }

    /**
     * Performs one write and the recent list refresh on a worker thread for
     * addOrUpdateSearchHistory.
     */
    private class SearchHistoryAsyncTask extends AsyncTask<ContentValues, Void, Long> {

        @Override
        protected Long doInBackground(final ContentValues... contentValues) {
            synchronized (SearchHistoryDataSource.this) {
                // After close the write is skipped and 0 is returned instead of a row id.
                if (mClosed) {
                    return 0L;
                }
                openDatabase();
                // Only the first ContentValues is written; the caller passes exactly one.
                final long id = replace(contentValues[0]);
                // Refreshing after the replace puts the new or updated row at the head of the
                // recent list.
                updateRecentSearchHistory();
                return id;
            }
        }
    }

    /**
     * Provides a consistent way of generating rows from a given input.
     * {@code of} returns null for a null or empty (or all whitespace) display
     * string, and the constructor requires a non-null search history type. The
     * built ContentValues also get: <br>
     * 1) the composite key for lookup purposes, derived from the displayed
     * string (and the detail, if any) <br>
     * 2) the current time as the last accessed time
     */
    private static class RowBuilder {
        /**
         * The same ContentValues instance is filled by each setter and returned by build, so
         * building twice returns the same object.
         */
        private final ContentValues values;
        private final String item;
        private final SearchHistoryTypes itemType;
        /**
         * Kept apart from values because the composite key is formed from it only in build.
         */
        private String detail;

        /**
         * Sets item, type and the current time in seconds at once, so every built row has these
         * three columns.
         */
        private RowBuilder(final String item, final SearchHistoryTypes itemType) {
            this.item = item;
            this.itemType = itemType;
            this.detail = null;

            values = new ContentValues();
            Columns.setItem(values, this.item);
            Columns.setItemType(values, this.itemType);
            Columns.setTimeAccessed(values, getCurrentTimeForLastAccessed());
        }

        /**
         * Trims the text: "  Cafe " becomes "Cafe", while "   " and null both give null.
         */
        public static RowBuilder of(final String displayText, final SearchHistoryTypes itemType) {
            String catalogedString = null;
            if (displayText != null) {
                // catalogedString is still null here, so this always takes displayText.trim().
                catalogedString = catalogedString == null ? displayText.trim() : catalogedString;
                if (catalogedString.isEmpty()) {
                    return null;
                } else {
                    return new RowBuilder(catalogedString, itemType);
                }
            }
            return null;
        }

        /**
         * A null detail is stored as null and leaves the composite key without a suffix.
         */
        public RowBuilder detail(final String detail) {
            this.detail = detail;
            Columns.setDetail(values, detail);
            return this;
        }

        /**
         * Stored as the text from Hint.valueOf and read back through Hint.of in Columns.getHint.
         */
        public RowBuilder hint(final Hint hint) {
            Columns.setHint(values, hint);
            return this;
        }

        /**
         * Stored as the text from LookupHandle.valueOf and read back through LookupHandle.of.
         */
        public RowBuilder lookup(final LookupHandle lookup) {
            Columns.setLookup(values, lookup);
            return this;
        }

        /**
         * Stored as the text from Geolocation.valueOf and read back through Geolocation.of.
         */
        public RowBuilder geolocation(final Geolocation geolocation) {
            Columns.setGeolocation(values, geolocation);
            return this;
        }

        /**
         * The key is the upper-cased item, plus "_" and the upper-cased detail when a detail was
         * set: "Cafe" alone gives "CAFE", with detail "Main St" it gives "CAFE_MAIN ST".
         */
        public ContentValues build() {
            final StringBuilder compositeKey = new StringBuilder(canonicalize(item));
            if (detail != null) {
                compositeKey.append("_").append(canonicalize(detail));
            }
            Columns.setCompositeKey(values, compositeKey.toString());
            return values;
        }
    }

    /*
     * Type-safe access methods for use around the Query type. Some of these
     * methods wrap the Cursor getter methods to provide the proper type for a
     * given column.
     */
    private static class Columns {
        /**
         * Id field used to delete history items.
         */
        private static final String ID = "_id";
        /**
         * These names appear in the CREATE statement and in the Query SQL; an existing install
         * keeps its old columns until a DB_VERSION change recreates the table.
         */
        private static final String ITEM = "search_item";
        private static final String ITEM_TYPE = "search_item_type";
        private static final String HINT = "search_item_hint";
        private static final String LOOKUP = "search_item_lookup";
        private static final String GEOLOCATION = "search_item_geolocation";
        private static final String DETAIL = "search_item_detail";
        private static final String TIME_ACCESSED = "search_item_time_accessed";
        private static final String COMPOSITE_KEY = "search_item_composite_key";

        public static long getId(final Cursor cursor) {
            return getLong(cursor, ID);
        }

        public static String getItem(final Cursor cursor) {
            return getString(cursor, ITEM);
        }

        public static void setItem(final ContentValues values, final String item) {
            values.put(ITEM, item);
        }

        /**
         * Turns the stored text back into the enum through the same serializer used for writing.
         */
        public static SearchHistoryTypes getItemType(final Cursor cursor) {
            return SearchHistoryTypes.SERIALIZER.deserialize(getString(cursor, ITEM_TYPE));
        }

        public static void setItemType(final ContentValues values, final SearchHistoryTypes itemType) {
            // Every row built by RowBuilder passes here, which keeps the NOT NULL type column
            // filled.
            Preconditions.checkArgument(itemType != null, "itemType cannot be null");
            values.put(ITEM_TYPE, SearchHistoryTypes.SERIALIZER.serialize(itemType));
        }

        public static String getDetail(final Cursor cursor) {
            return getString(cursor, DETAIL);
        }

        public static void setDetail(final ContentValues values, final String detail) {
            values.put(DETAIL, detail);
        }

        public static long getTimeAccessed(final Cursor cursor) {
            return getLong(cursor, TIME_ACCESSED);
        }

        public static void setTimeAccessed(final ContentValues values, final long timestamp) {
            values.put(TIME_ACCESSED, timestamp);
        }

        public static Hint getHint(final Cursor cursor) {
            return Hint.of(getString(cursor, HINT));
        }

        public static void setHint(final ContentValues values, final Hint hint) {
            values.put(HINT, Hint.valueOf(hint));
        }

        public static LookupHandle getLookup(final Cursor cursor) {
            return LookupHandle.of(getString(cursor, LOOKUP));
        }

        public static void setLookup(final ContentValues values, final LookupHandle lookup) {
            values.put(LOOKUP, LookupHandle.valueOf(lookup));
        }

        public static Geolocation getGeolocation(final Cursor cursor) {
            return Geolocation.of(getString(cursor, GEOLOCATION));
        }

        public static void setGeolocation(final ContentValues values, final Geolocation geolocation) {
            values.put(GEOLOCATION, Geolocation.valueOf(geolocation));
        }

        public static void setCompositeKey(final ContentValues values, final String compositeKey) {
            values.put(COMPOSITE_KEY, compositeKey);
        }
    }

    /**
     * Convenience method to encapsulate duplicated logic around getting
     * columns.
     */
    private static long getLong(final Cursor cursor, final String columnName) {
        // The column must be in the query's result; getColumnIndex returns -1 for a missing name.
        return cursor.getLong(cursor.getColumnIndex(columnName));
    }

    /**
     * Convenience method to encapsulate the duplicated logic around getting
     * columns.
     */
    private static String getString(final Cursor cursor, final String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }
    
    /* End Cursor and ContentValue AccessUtilities */

    /* Recent Search history */

    private volatile List<SearchHistoryItem> mRecentSearchHistory;

    /**
     * Held weakly so this long-lived component does not keep the side panel alive.
     */
    private WeakReference<SidePanelController> mSidePanelController;

    /**
     * The list is replaced as a whole on each refresh and the field is volatile, so a UI thread
     * reader sees either the old or the new complete list.
     */
    public List<SearchHistoryItem> getRecentSearchHistory() {
        return mRecentSearchHistory;
    }

    public void setSidePanelControllerRef(final SidePanelController sidePanelController) {
        mSidePanelController = new WeakReference<SidePanelController>(sidePanelController);
    }

    @ThreadRestricted("Background")
    private void updateRecentSearchHistory() {
        final List<SearchHistoryItem> searchHistoryItemList = new ArrayList<SearchHistoryItem>();
        final Cursor cursor = Query.SELECT_LIMITED_RECENT_SEARCH_HISTORY_QUERY.rawQuery(mDatabase,
                Integer.toString(mMaxRecentSearchHistories));
        try {
            while (cursor.moveToNext()) {
                final SearchHistoryItem searchItem = createSearchHistoryItemFromCursor(cursor);
                // Rows whose item is blank are skipped, so the list can hold fewer than
                // mMaxRecentSearchHistories items.
                if (searchItem == null) {
                    MapsLog.warn(
                            TAG,
                            DEBUG,
                            "Ignoring attempt to create an improper SearchHistoryItem. SearchHistoryItems must have a non-empty displayText and a valid SearchHistoryType");
                } else {
                    searchHistoryItemList.add(searchItem);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Published in one assignment after the cursor is closed, never changed afterwards here.
        mRecentSearchHistory = searchHistoryItemList;
        onSearchHistoryDataSourceChanged();
    }

    /**
     * Create a SearchHistoryItem from the cursor
     * 
     * @param cursor
     * @return A SearchHistoryItem or null if the cursor cannot produce a valid
     *         SearchHistoryItem. A SearchHistoryItem is invalid if its
     *         getDisplayName returns a null or empty string.
     */
    @ThreadRestricted("Background")
    public static SearchHistoryItem createSearchHistoryItemFromCursor(final Cursor cursor) {
        // Static and stateless; reads the current row of a cursor whose result includes every
        // column the builder reads.
        final String catalogedString = Columns.getItem(cursor);
        if (catalogedString != null) {
            final String trimmedString = catalogedString.trim();
            if (!trimmedString.isEmpty()) {
                // Built from the row's id, trimmed text, deserialized type and time in seconds;
                // convert the time with getDateFromLastAccessedTime.
                final SearchHistoryItem searchItem = SearchHistoryItem //
                .builder(Columns.getId(cursor), trimmedString, Columns.getItemType(cursor),
                        Columns.getTimeAccessed(cursor)) //
                .details(Columns.getDetail(cursor)) //
                        .hint(Columns.getHint(cursor)) //
                        .lookup(Columns.getLookup(cursor)) //
                        .geolocation(Columns.getGeolocation(cursor)) //
                        .build();
                return searchItem;
            }
        }
        return null;
    }

    public static String getItemTextFromCursor(final Cursor cursor) {
        // A null cursor yields null; otherwise the untrimmed item of the current row.
        if (cursor == null) {
            return null;
        }
        return Columns.getItem(cursor);
    }

    @ThreadRestricted("UI")
    private void onSearchHistoryDataSourceChanged() {
        // Called from worker threads as well; posting moves the side panel call onto the handler's
        // thread.
        mHandlerUIThread.post(new Runnable() {
            @Override
            public void run() {
                // Nothing happens when no controller was set or it has been collected.
                if (mSidePanelController != null) {
                    final SidePanelController sidePanelController = mSidePanelController.get();
                    if (sidePanelController != null) {
                        sidePanelController.onNotifyDataChange();
                    }
                }
            }
        });
    }

    /**
     * Runs LoadSearchHistoryAsyncTask; the list reaches the callback on the UI thread if the
     * callback is still reachable.
     */
    public void retrieveAllSearchHistoryAsync(final SearchHistoryCallback searchHistoryCallback) {
        final LoadSearchHistoryAsyncTask loadSearchHistoryAsyncTask = new LoadSearchHistoryAsyncTask(
                searchHistoryCallback);
        loadSearchHistoryAsyncTask.execute();
    }

    public void deleteSearchHistoryItems(final List<SearchHistoryItem> searchHistoryItems,
            final SearchHistoryCallback searchHistoryCallback) {
        // Runs DeleteSearchHistoryAsyncTask, which deletes on a worker thread and reports on the
        // UI thread.
        final DeleteSearchHistoryAsyncTask deleteHistoryAsyncTask = new DeleteSearchHistoryAsyncTask(searchHistoryItems,
                searchHistoryCallback);
        deleteHistoryAsyncTask.execute();
    }

    @Override
    public void demoFinished() {
        // Clears history only when the database was opened before; otherwise stored rows remain.
        if (mDatabase != null) {
            try {
                // A null where clause deletes every row, on the calling thread.
                mDatabase.delete(SQLiteSearchHistoryHelper.TABLE_SEARCH_HISTORY, null, null);
                // A fresh empty list replaces the recent list so UI readers stop seeing cleared
                // rows.
                mRecentSearchHistory = new ArrayList<SearchHistoryItem>();
                onSearchHistoryDataSourceChanged();
                // Listeners are notified through the handler so onDelete keeps running on the UI
                // thread.
                mHandlerUIThread.post(new Runnable() {
                    @Override
                    public void run() {
                        for (final SearchHistoryChangeListener listener : mListeners) {
                            listener.onDelete();
                        }
                    }
                });
            } catch (final SQLException e) {
                // The in-memory list and notifications come after the delete, so on failure they
                // are left as they were.
                MapsLog.error(TAG, "Error clearing search history database", e);
            }
        }
    }
}
