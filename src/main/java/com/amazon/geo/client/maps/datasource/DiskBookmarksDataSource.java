package com.amazon.geo.client.maps.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.GlobalJsonFactoryHolderJackson;
import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.bookmarks.places.BookmarkNotFoundException;
import com.amazon.geo.client.maps.bookmarks.places.BookmarksDataStorageException;
import com.amazon.geo.client.maps.bookmarks.places.DuplicateBookmarkException;
import com.amazon.geo.client.maps.bookmarks.places.IBookmarksDataSource;
import com.amazon.geo.client.maps.bookmarks.places.OnBookmarksChangedListener;
import com.amazon.geo.client.maps.bookmarks.places.SpecialLocationDefinition;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.LookupHandle;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.util.Comparisons;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Storage and retrieval implementation for Bookmarks
 * using on-disk SQLite persistent storage.
 */
public class DiskBookmarksDataSource implements Closeable, IBookmarksDataSource,
        IBookmarksDataSource.SyncableDataSource {

    private static final String TAG = MapsLog.getTag(DiskBookmarksDataSource.class);

    /** true if debug is enabled. */
    private static final boolean DEBUG = true;

    private final Context mContext;

    protected final MapsSQLiteOpenHelper mMapsSQLiteOpenHelper;

    /**
     * The context must be non-null. It is kept so each bookmark built from a row can resolve its
     * Resources.
     */
    public DiskBookmarksDataSource(final Context context) {
        Preconditions.checkArgument(context != null, "context cannot be null");
        mContext = context;
        mMapsSQLiteOpenHelper = new MapsSQLiteOpenHelper(context);
    }

    @Override
    public void close() {
        mMapsSQLiteOpenHelper.close();
    }

    /**
     * Inserts this Bookmark or updates it if new Bookmark has the same bookmark id.
     *
     * @param bookmark The new Bookmark
     * @return The row id of the new Bookmark, -1 if the database operation failed
     */
    protected long insertBookmark(final Bookmark bookmark) {
        // The update path returns the existing row id even if the update changes no rows, so -1
        // comes only from a failed insert.
        SQLiteDatabase db = mMapsSQLiteOpenHelper.getWritableDatabase();
        final long placeId = upsertBookmark(db, bookmark);
        if (placeId == -1) {
            MapsLog.warn(TAG, "Could not insert bookmark");
        }
        return placeId;
    }

    /**
     * Get the List of Bookmarks in the database.
     *
     * @return The List of Bookmarks
     * <br> Do not call on main thread.
     */
    @ThreadRestricted("Background")
    public List<Bookmark> getBookmarks() {
        SQLiteDatabase db = mMapsSQLiteOpenHelper.getReadableDatabase();
        // ALL_BOOKMARKS has no ORDER BY, so the order of the returned list is whatever SQLite
        // yields.
        Cursor c = db.rawQuery(ALL_BOOKMARKS, null);
        return buildBookmarksAndClose(c);
    }

    /**
     * Get at most the given number of bookmarks from the database.
     * @param maxNumBookmarks the maximum number of bookmarks to be returned
     * @return a non-null list of bookmarks
     */
    public List<Bookmark> getAllBookmarksExceptCurrentLocation(final int maxNumBookmarks) {
        final List<Bookmark> bookmarks = getBookmarks();

        // Math.min caps the end at the list size, so asking for 10 with 3 stored returns all 3. A
        // negative maxNumBookmarks makes subList throw IndexOutOfBoundsException. The result is a
        // subList view over the list from getBookmarks.
        return bookmarks.subList(0, Math.min(maxNumBookmarks, bookmarks.size()));
    }

    /**
     * Get the List of Bookmarks from the given Cursor, the cursor will be closed.
     *
     * @param cursor The Cursor
     */
    private List<Bookmark> buildBookmarksAndClose(Cursor cursor) {
        ArrayList<Bookmark> results;
        try {
            // The list is presized from the row count. The finally block closes the cursor even
            // when building a row throws.
            results = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Bookmark bookmark = buildBookmarkFromCursor(cursor, mContext.getResources());
                results.add(bookmark);
            }
        } finally {
            // Close the cursor
            cursor.close();
        }
        return results;
    }

    /**
     * Get the Bookmark from the Cursor.
     *
     * @param cursor The Cursor, should be pointing to a Bookmark
     * @param resources Android resources object for lookup api
     * @return The Bookmark at the Cursor
     */
    static Bookmark buildBookmarkFromCursor(Cursor cursor, Resources resources) {
        // Column indexes are positional and must match the column order in SELECT_ALL_COLS.
        // Inserting a column there shifts every index after it.
        return createBookmark(resources,
                PlaceId.of(cursor.getString(0)), // BOOKMARK_ID
                cursor.getString(1), // DISPLAY_NAME
                cursor.getString(2), // ORIGINAL_NAME
                SpecialLocationDefinition.find(cursor.getString(3)), // SPECIAL_LOCATION
                cursor.getString(4), // LATITUDE
                cursor.getString(5), // LONGITUDE
                cursor.getString(6), // ADDR
                Bookmark.BookmarkType.SERIALIZER.deserialize(cursor.getString(7)), // BOOKMARK_TYPE
                cursor.getLong(8), // LAST_ACCESSED
                cursor.getLong(9), // LAST_UPDATED
                cursor.getString(10), // COVERS
                cursor.getString(11));// LOOKUP_HANDLE
    }


    /**
     * Returns true if exactly one Bookmark with the given id exists in the database.
     *
     * @param bookmarkId the id of the Bookmark
     * @return true if it exists in the database, false otherwise
     */
    public boolean bookmarkExists(PlaceId bookmarkId) {
        SQLiteDatabase db = mMapsSQLiteOpenHelper.getReadableDatabase();
        // The id is bound as a query argument rather than concatenated into the SQL.
        Cursor c = db.rawQuery(FIND_BOOKMARK_BY_BOOKMARK_ID_QUERY, new String[] {
                PlaceId.valueOf(bookmarkId),
        });
        try {
            // Zero rows and duplicate rows both count as absent, because only a count of exactly
            // one returns true.
            if (c.getCount() != 1) {
                return false;
            }
        } finally {
            c.close();
        }
        return true;
    }

    public void clearAllData() {
        SQLiteDatabase db = mMapsSQLiteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // All rows of the bookmarks table are removed in one transaction. Either every row
            // goes or, on failure, none do.
            db.execSQL("DELETE FROM bookmarks;");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * If a database row for this bookmark id does not exist,
     * insert a new database row with the Bookmark.
     * If one exists, update the database row with the given Bookmark.
     *
     * @param db The database
     * @param bookmark The Bookmark to insert or update
     * @return The row id of the inserted Bookmark, -1 if an error occurred
     */
    @ThreadRestricted("Background")
    protected long upsertBookmark(SQLiteDatabase db, Bookmark bookmark) {
        // Find out if the row already exists in the database
        long databaseId = findBookmarkById(db, bookmark.getId());

        // Both branches write the same values, so an update overwrites every column that
        // createContentValues sets.
        ContentValues cv = createContentValues(bookmark);
        // Either insert or update depending on whether the row already exists
        if (databaseId == -1) {
            // SQLiteDatabase.insert returns -1 on failure, and that value is passed up to the
            // caller.
            databaseId = db.insert("bookmarks", null, cv);
        } else {
            // databaseId is a long read from _id, so the clause holds only digits.
            String where = "_id = " + databaseId;
            // The affected-row count is ignored. The previously found row id is returned either
            // way.
            db.update("bookmarks", cv, where, null);
        }

        return databaseId;
    }

    /**
     * Creates a new Bookmark from the input data.
     *
     * @param resources Android resources object for lookup api
     * @param bookmarkId The String that identifies this Bookmark
     * @param displayName The user facing representation of the location info
     * @param originalName The name of the location at the time of saving
     * @param specialLocationId The special location this Bookmark stands for
     * @param latitude The latitude of the Bookmark location
     * @param longitude The longitude of the Bookmark location
     * @param addr The address fields
     * @param bookmarkType Type of Bookmark record
     * @param lastAccessed The most recent time this Bookmark was accessed, in milliseconds since
     *                     the epoch
     * @param lastUpdated The most recent time this Bookmark was updated, in milliseconds since the
     *                    epoch
     * @param covers Map of covered field names and ids
     * @param lookupHandle Reproducible reference to the search result that created this Bookmark
     * @return The Bookmark represented by the input data
     */
    static Bookmark createBookmark(Resources resources, PlaceId bookmarkId, String displayName,
                                          String originalName, SpecialLocationDefinition specialLocationId,
                                          String latitude, String longitude, String addr,
                                          Bookmark.BookmarkType bookmarkType, long lastAccessed,
                                          long lastUpdated, String covers, String lookupHandle) {
        PlaceAddress address = PlaceAddress.fromJsonString(addr);
        Map<String, String> coversMap = new HashMap<>();
        // Null covers yield an empty map. On a parse or read error the failure is logged and the
        // pairs read so far are kept, so the map can be partly filled.
        if (covers != null) {
            try {
                JsonParser jp = GlobalJsonFactoryHolderJackson.getInstance().getJsonFactory().
                    createJsonParser(new ByteArrayInputStream(covers.getBytes()));
                // the first token will be '{', so skip it
                jp.nextToken();
                // Expects a flat object of name/value pairs. For example, {"a":"1","b":"2"}
                // becomes a→1, b→2. Each value is taken with getText.
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    final String keyName = jp.getText();
                    jp.nextToken();
                    coversMap.put(keyName, jp.getText());
                }
            } catch (JsonParseException jpe) {
                MapsLog.warn(TAG, true, "Unable to parse covers when creating bookmark from disk");
            } catch (IOException ioe) {
                MapsLog.warn(TAG, true, "Unable to read covers when creating bookmark from disk");
            }
        }
        LookupHandle typeSafeLookupHandle = null;
        // A null or empty stored handle becomes a null LookupHandle. This mirrors
        // createContentValues, which stores a null handle as the empty string.
        if (Comparisons.isNullOrEmpty(lookupHandle) == false) {
            typeSafeLookupHandle = LookupHandle.of(lookupHandle);
        }
        return new Bookmark.BookmarkBuilder(resources, bookmarkId)
                .address(address)
                .originalPlaceName(originalName)
                .lookupHandle(typeSafeLookupHandle)
                .covers(coversMap)
                .bookmarkType(bookmarkType)
                .displayName(displayName)
                .specialLocationId(specialLocationId)
                .lastAccessed(lastAccessed)
                .lastUpdated(lastUpdated)
                .build();
    }

    /**
     * Finds the database id of the row in this database with
     * this bookmark id, or -1 if one cannot be found.
     *
     * @param db The database
     * @param bookmarkId The bookmark id
     * @return The database id, or -1 if there is no row with that bookmark id
     */
    private static long findBookmarkById(SQLiteDatabase db, PlaceId bookmarkId) {
        // The id is bound as a selection argument.
        String[] args = new String[] {
                PlaceId.valueOf(bookmarkId),
        };
        String[] columns = new String[] {
                "_id",
        };
        Cursor c = db.query(
                "bookmarks",
                columns,
                "BOOKMARK_ID = ?",
                args,
                null,
                null,
                null);

        try {
            // No matching row yields -1. If several rows match, only the first _id returned is
            // used.
            if (c.getCount() <= 0) {
                return -1;
            }

            // The cursor starts before the first row, so it must be moved before reading.
            c.moveToNext();

            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    /**
     * Creates the ContentValues from the Bookmark,
     * which is used for inserting/updating into the database.
     *
     * @param bookmark The Bookmark
     * @return The ContentValues
     */
    private static ContentValues createContentValues(Bookmark bookmark) {
        ContentValues cv = new ContentValues();
        // Null fields are stored as the empty string rather than SQL NULL.
        cv.put("BOOKMARK_ID", coalesce(bookmark.getId(), EMPTY));

        final PlaceAddress address = bookmark.getAddress();
        String dbName = coalesce(bookmark.getDisplayName(), EMPTY);
        cv.put("DISPLAY_NAME", dbName);
        cv.put("ORIGINAL_NAME", coalesce(bookmark.getOriginalPlaceName(), EMPTY));
        cv.put("SPECIAL_LOCATION", coalesce(bookmark.getSpecialLocationId(), EMPTY));
        // A missing coordinate is stored as the empty string, not as 0, so "absent" stays distinct
        // from a real 0.0.
        if (address.hasLatitude()) {
            cv.put("LATITUDE", Double.toString(address.getLatitude()));
        } else {
            cv.put("LATITUDE", EMPTY);
        }
        if (address.hasLongitude()) {
            cv.put("LONGITUDE", Double.toString(address.getLongitude()));
        } else {
            cv.put("LONGITUDE", EMPTY);
        }

        // The whole address is also kept as JSON in ADDR. createBookmark rebuilds the address from
        // this column, not from LATITUDE or LONGITUDE.
        String addressString = PlaceAddress.toJsonString(address);
        cv.put("ADDR", addressString);
        // Stored as the enum name(). The read path passes it to
        // BookmarkType.SERIALIZER.deserialize, so the two must agree.
        cv.put("BOOKMARK_TYPE", bookmark.getBookmarkType().name());
        cv.put("LAST_ACCESSED", bookmark.getLastAccessed());
        cv.put("LAST_UPDATED", bookmark.getLastUpdated());
        cv.put("LOOKUP_HANDLE", coalesce(bookmark.getLookupHandle(), EMPTY));
        // covers map is not stored by the disk bookmark data source
        return cv;
    }

    /**
     * Coalesces this objects toString() if they are not null or return a default string otherwise
     * @param obj object to extract toString() from
     * @param replacement string to use if obj is null
     * @return obj's toString(), or replacement if obj is null
     */
    private static String coalesce(Object obj, String replacement) {
        return obj != null ? obj.toString() : replacement;
    }

    @Override
    public boolean synchronize() throws BookmarksDataStorageException {
        // There is no remote side here, so synchronization always reports success.
        return true;
    }

    @Override
    public boolean addListener(OnBookmarksChangedListener listener) {
        // Listeners are not supported. Both add and remove always return false.
        return false;
    }

    @Override
    public boolean removeListener(OnBookmarksChangedListener listener) {
        return false;
    }

    @Override
    public Map<PlaceId, Bookmark> getBookmarksMap() throws BookmarksDataStorageException {
        // Bookmarks are keyed by id. If two rows share an id, the later one in query order
        // replaces the earlier.
        List<Bookmark> bookmarksList = getBookmarks();
        Map<PlaceId, Bookmark> bookmarksMap = new HashMap<PlaceId, Bookmark>();
        for (Bookmark bookmark : bookmarksList) {
            // A null entry aborts the whole map rather than being skipped.
            if (bookmark == null) {
                throw new BookmarksDataStorageException("A Bookmark in the database is null");
            }
            bookmarksMap.put(bookmark.getId(), bookmark);
        }
        return bookmarksMap;
    }

    @Override
    public Bookmark getBookmark(PlaceId id) throws BookmarksDataStorageException {
        Bookmark bookmark = null;
        Cursor c = null;
        try {
        	SQLiteDatabase db = mMapsSQLiteOpenHelper.getReadableDatabase();

	        c = db.rawQuery(FIND_BOOKMARK_BY_BOOKMARK_ID_QUERY, new String[] {
	                PlaceId.valueOf(id),
	        });
            // the cursor starts before the first row, so move onto it first
            if (c.moveToFirst()) {
                // Only the first matching row is read. Any further rows with the same id are
                // ignored.
                bookmark = buildBookmarkFromCursor(c, mContext.getResources());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // A missing row is reported by exception, never by a null return.
        if (bookmark == null) {
            throw new BookmarksDataStorageException("Unable to create Bookmark with id id");
        }
        return bookmark;
    }

    @Override
    public void addBookmark(Bookmark bookmark)
            throws BookmarksDataStorageException, DuplicateBookmarkException {
        if (bookmark == null) {
            throw new BookmarksDataStorageException("Attempting to insert null Bookmark");
        }
        // containsBookmark is true only for exactly one row. With duplicate rows this check
        // passes, and the upsert then updates the first row found.
        if (containsBookmark(bookmark.getId())) {
            throw new DuplicateBookmarkException("Bookmark already exists");
        }
        // Add and update share the same upsert. Only the existence checks before it decide which
        // one is allowed.
        long rowId = insertBookmark(bookmark);
        if (rowId == -1) {
            throw new BookmarksDataStorageException("Did not successfully add Bookmark "+bookmark);
        }
    }

    @Override
    public void updateBookmark(Bookmark bookmark)
            throws BookmarksDataStorageException, BookmarkNotFoundException {
        if (bookmark == null) {
            throw new BookmarksDataStorageException("Attempting to update null Bookmark");
        }
        if (!containsBookmark(bookmark.getId())) {
            throw new BookmarkNotFoundException(bookmark+" not found");
        }
        long rowId = insertBookmark(bookmark);
        if (rowId == -1) {
            throw new BookmarksDataStorageException("Did not successfully update Bookmark "+bookmark);
        }
    }

    @Override
	public void deleteBookmark(PlaceId bookmarkId) throws BookmarkNotFoundException, BookmarksDataStorageException {
		if (bookmarkId == null) {
			throw new BookmarksDataStorageException("Attempting to delete null Bookmark");
		}
		SQLiteDatabase db = mMapsSQLiteOpenHelper.getWritableDatabase();
		// The row id is looked up first so the delete targets one _id.
		long databaseId = findBookmarkById(db, bookmarkId);
		if (databaseId == -1) {
			throw new BookmarkNotFoundException("Bookmark with bookmarkId=" + bookmarkId + " not found");
		}
		String where = "_id = " + databaseId;
		// delete returns the number of rows removed. Zero means the row was gone by the time of
		// the delete.
		long rowId = db.delete("bookmarks", where, null);
		if (rowId == 0) {
			throw new BookmarkNotFoundException("Deleted 0 Bookmarks");
		}
	}

    @Override
    public boolean containsBookmark(PlaceId bookmarkId) throws BookmarksDataStorageException {
        // Null is rejected here before it reaches the query argument.
        if (bookmarkId == null) {
            throw new BookmarksDataStorageException("bookmarkId is null");
        }
        return bookmarkExists(bookmarkId);
    }

    /**
     * Optionally add a contextual replacement message for a bookmark.
     * If the bookmark is associated with a special location, a message about
     * changing that address is returned.
     *
     * @param bookmark The bookmark with special location info
     * @return The replacement message or null if this bookmark is not associated with a special location
     */
    @Override
    public String getReplacementMessage(Bookmark bookmark) {
        String replacementMessage = null;
        // A null bookmark, or one without a special location, yields null.
        if (bookmark != null) {
            /* get the special location this bookmark corresponds to */
            SpecialLocationDefinition specialId = bookmark.getSpecialLocationId();
            if (specialId != null) {
                /* get the default display name for this special location */
                String displayName = specialId.getDisplayName(mContext.getResources());
                // The special location's default display name fills the placeholder in the alert
                // text.
                replacementMessage = mContext.getResources().getString(R.string.change_your_address_alert_text, displayName);
            }
        }
        return replacementMessage;
    }

    /**
     * This column order is the index contract used by buildBookmarkFromCursor. The trailing space
     * is needed before the appended "FROM".
     */
    private static final String SELECT_ALL_COLS =
            "SELECT bookmarks.BOOKMARK_ID, bookmarks.DISPLAY_NAME, bookmarks.ORIGINAL_NAME, "
            + "bookmarks.SPECIAL_LOCATION, bookmarks.LATITUDE, bookmarks.LONGITUDE, bookmarks.ADDR, "
            + "bookmarks.BOOKMARK_TYPE, bookmarks.LAST_ACCESSED, bookmarks.LAST_UPDATED, "
            + "bookmarks.COVERS, bookmarks.LOOKUP_HANDLE ";
    /**
     * Package-visible so other classes here can run the same query and build rows with
     * buildBookmarkFromCursor.
     */
    static final String ALL_BOOKMARKS =
            SELECT_ALL_COLS+
            "FROM bookmarks";


    /** Find that single bookmark by the bookmark id */
    private static final String FIND_BOOKMARK_BY_BOOKMARK_ID_QUERY =
            SELECT_ALL_COLS
            +"FROM bookmarks"
            +" WHERE bookmarks.BOOKMARK_ID = ?";

    /** Find bookmarks whose display name matches a pattern, up to a limit */
    private static final String NAMED_PLACES_MATCH_NAME_PREFIX_RECENT_FIRST =
            SELECT_ALL_COLS
            +"FROM bookmarks"
            +" WHERE bookmarks.DISPLAY_NAME LIKE ?"
            +" LIMIT ?";

    /** Empty string, used for defaults. */
    private static final String EMPTY = "";
}
