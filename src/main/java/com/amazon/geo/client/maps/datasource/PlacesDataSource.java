package com.amazon.geo.client.maps.datasource;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.routing.history.PlaceHistory;
import com.amazon.geo.client.maps.search.model.LookupHandle;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.maps.util.MapsLog;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Used for persisting Place data in a local SQLite Database. Each instance has an associated
 * {@link MapsSQLiteOpenHelper} to handle opening and upgrading the database.
 *
 */
public class PlacesDataSource implements Closeable, PlaceHistory {
    /**
     * Each subclass declares its own private TAG, so log lines name the concrete class.
     */
    private static final String TAG = MapsLog.getTag(PlacesDataSource.class);

    protected final MapsSQLiteOpenHelper mMapsSQLiteOpenHelper;
    private final BackupManager mBackupManager;

    private static final String EMPTY = "";

    /**
     * One static marshal is shared by every instance. It turns address lines into the ADDR column
     * string and back, and it must read the same format it writes.
     */
    private static final MultilineAddressMarshal sAddressMarshal = new MultilineAddressMarshal();

    // Columns of the places table
    private static final String SELECT_ALL_COLS =
            "SELECT "
                    + "places.PLACE_ID, places.NAME, places.TIME_ACCESSED, places.LATITUDE, "
                    + "places.LONGITUDE, places.ADDR, places.IS_CURRENTLOCATION, places.LOCALE ";

    // All places
    private static final String ALL_PLACES =
            SELECT_ALL_COLS
                    + "FROM " + "places"
                    + " ORDER BY " + "places.PLACE_ID";

    // All places that are not the current location (and therefore a user search, recent or
    // bookmarked), sorted by recency
    private static final String ALL_NON_CURLOC_PLACES_RECENT_FIRST =
            SELECT_ALL_COLS
                    + "FROM " + "places"
                    + " WHERE " + "places" + "."
                    + "IS_CURRENTLOCATION" + " != 1"
                    + " ORDER BY " + "places" + "."
                    + "TIME_ACCESSED" + " DESC"
                    + " LIMIT ?";

    // Places whose name matches the prefix, sorted by recency
    private static final String NAMED_PLACES_MATCH_NAME_PREFIX_RECENT_FIRST =
            SELECT_ALL_COLS
                    + "FROM " + "places"
                    + " WHERE " + "places" + "."
                    + "NAME" + " LIKE ?"
                    + " ORDER BY " + "places" + "."
                    + "TIME_ACCESSED" + " DESC"
                    + " LIMIT ?";

    // Find Place by ID
    private static final String findPlaceByPlaceIdQuery = SELECT_ALL_COLS
            + "FROM " + "places"
            + " WHERE " + "places" + "."
            + "PLACE_ID" + "= ?";

    public PlacesDataSource(Context context) {
        // This instance creates the helper here, and close() closes it.
        this(context, new MapsSQLiteOpenHelper(context));
    }

    public PlacesDataSource(Context context, MapsSQLiteOpenHelper mapsSQLiteOpenHelper) {
        mMapsSQLiteOpenHelper = mapsSQLiteOpenHelper;
        mBackupManager = new BackupManager(context);
    }

    @Override
    public void close() {
        mMapsSQLiteOpenHelper.close();
    }

    /**
     * Inserts a place into the Maps database.
     *
     * @param place
     *            The place to insert.
     *
     * @return The ID of the row inserted.
     */
    public long insertPlace(Place place) {
        // Returns the _id row key, not the PLACE_ID. For a place already stored, that existing
        // row's key comes back.
        final SQLiteDatabase db = mMapsSQLiteOpenHelper.getWritableDatabase();
        long bookmarkId = upsertPlace(db, place);
        if (bookmarkId == -1) {
            MapsLog.warn(TAG, "Could not insert bookmark");
        }

        return bookmarkId;
    }

    /**
     * Retrieve all places
     *
     * @return All places saved or an empty list if there are none
     */
    @ThreadRestricted("Background")
    public List<Place> getPlaces() {
        Cursor c = mMapsSQLiteOpenHelper.getReadableDatabase()
                .rawQuery(ALL_PLACES, null);
        return buildPlacesAndClose(c);
    }

    /**
     * Get all recently accessed places (user searches and bookmarks) except current location,
     * sorted by time
     *
     * @param limit
     *            A maximum number of places to return
     * @return A list sorted by recency; will not return <code>null</code>
     */
    @Override
    public List<Place> getAllPlacesExceptCurrentLocation(int limit) {
        final SQLiteDatabase db = mMapsSQLiteOpenHelper.getReadableDatabase();
        // The limit is bound as a string parameter, as rawQuery accepts only String arguments.
        Cursor c = db.rawQuery(ALL_NON_CURLOC_PLACES_RECENT_FIRST,
                new String[] { Integer.toString(limit) });
        return buildPlacesAndClose(c);
    }

    /**
     * Get all places whose name matches the given prefix, sorted by recency
     *
     * @param limit
     *            A maximum number of places to return
     * @return A list sorted by recency; will not return <code>null</code>
     */
    @Override
    public List<Place> getNamedPlacesMatchPrefix(String prefix, int limit) {
        final SQLiteDatabase db = mMapsSQLiteOpenHelper.getReadableDatabase();
        // Matches names starting with the prefix. Any "%" or "_" inside the prefix also acts as a
        // LIKE wildcard. SQLite's default LIKE ignores case only for ASCII letters.
        Cursor c = db.rawQuery(NAMED_PLACES_MATCH_NAME_PREFIX_RECENT_FIRST,
                new String[] { prefix + "%", Integer.toString(limit) });
        return buildPlacesAndClose(c);
    }

    /**
     * Builds places from a cursor and closes the cursor
     *
     * @param cursor
     *            SQL cursor to be used to build places
     * @return A non-null list of places generated from the given cursor
     */
    private List<Place> buildPlacesAndClose(Cursor cursor) {
        try {
            // The list is presized to the row count. Reading advances the cursor from before the
            // first row, so each row is read once.
            List<Place> places = new ArrayList<Place>(cursor.getCount());
            while (cursor.moveToNext()) {
                Place p = buildPlaceFromCursor(cursor);
                places.add(p);
            }
            return places;
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds a {@link Place} out of the current row in a cursor
     *
     * @param cursor
     * @return the place contained in the current cursor
     */
    protected Place buildPlaceFromCursor(Cursor cursor) {
        // Column indices follow the order of SELECT_ALL_COLS
        final Place place =
                createPlace(
                            PlaceId.of(cursor
                                    .getString(0)),
                            null,
                            cursor.getString(1),
                            cursor.getString(5),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getLong(2),
                            cursor.getInt(6),
                            cursor.getString(7));
        return place;
    }

    /**
     * Tests whether a Place exists in the Places database by Place ID
     *
     * @param placeId
     *            The ID of the Place to find
     * @return <code>true</code> if the Place is found in the database, <code>false</code> otherwise
     */
    public boolean placeExists(PlaceId placeId) {
        final SQLiteDatabase db = mMapsSQLiteOpenHelper.getReadableDatabase();
        final Cursor c =
                db.rawQuery(
                            findPlaceByPlaceIdQuery,
                            new String[] { PlaceId.valueOf(placeId) });
        try {
            // True only when exactly one row has this PLACE_ID. Two rows sharing the same ID also
            // give false.
            if (c.getCount() != 1) {
                // Place is not in the database
                return false;
            } else {
                return true;
            }
        } finally {
            c.close();
        }
    }

    /**
     * Clears all places from the places table. The table itself still exists and will be used
     */
    public void clearAllData() {
        final SQLiteDatabase db = mMapsSQLiteOpenHelper.getWritableDatabase();
        // The delete runs in a transaction, so the table is either fully cleared or left
        // unchanged.
        db.beginTransaction();
        try {

            String rawQuery = "DELETE FROM " + "places" + ";";
            db.execSQL(rawQuery);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @ThreadRestricted("Background")
    protected long upsertPlace(SQLiteDatabase db, Place place) {
        // The lookup key differs by kind. The current location is found by its flag, since its
        // PLACE_ID is stored empty. Every other place is found by PLACE_ID.
        long placeId = -1;

        if (place.isCurrentLocation()) {
            placeId = findCurrentLocationPlace(db, place);
        } else {
            placeId = findPlaceById(db, place.getId());
        }

        final ContentValues cv = createContentValues(place);

        // -1 means no row was found, so insert; db.insert itself returns -1 if the insert fails.
        // An existing row is rewritten with a fresh TIME_ACCESSED, which moves it to the front of
        // the recent-first queries. An existing current-location row is left as it is, and its row
        // key is returned.
        if (placeId == -1) {
            // Insert the new place
            placeId = db.insert("places", null, cv);
            // Asks the Android backup service to schedule a backup of the changed data.
            mBackupManager.dataChanged();
        } else if (!place.isCurrentLocation()) {
            // Update the place if it exists (but never update current location)
            String whereClause = "_id" + " = " + placeId;
            db.update("places", cv, whereClause, null);
            mBackupManager.dataChanged();
        }

        return placeId;
    }

    static Place createPlace(PlaceId placeId, LookupHandle lookupHandle, String name,
            String oneLineAddress, String latitude, String longitude, int isCurrentLocation,
            String locale) {
        // -1 marks an unknown access time, as with places read back for routes.
        return createPlace(placeId, lookupHandle, name, oneLineAddress, latitude, longitude, -1,
                isCurrentLocation, locale);
    }

    static Place createPlace(PlaceId placeId, LookupHandle lookupHandle, String name,
            String oneLineAddress, String latitude, String longitude, long timeAccessed,
            int isCurrentLocation, String localeStr) {
        Place place;
        // The stored LOCALE string is parsed back into a Locale, which the Address and the built
        // Place carry.
        Locale locale = PlaceUtils.parseLocale(localeStr);
        Address addr = new Address(locale);
        addr.setFeatureName(name);
        try {
            Reader r = new StringReader(oneLineAddress);
            // ADDR holds the marshalled address lines. A read failure surfaces as
            // IllegalArgumentException.
            sAddressMarshal.unmarshalAddressLines(r, addr);
        } catch (IOException ex) {
            throw new IllegalArgumentException(
                    "Failed to unmarshall oneLineAddress. Was this valid JSON?");
        }
        PlaceUtils.parseLocation(addr, latitude, longitude);

        // Only 0 builds a regular place. Any other value yields a current-location place from the
        // parsed address alone. In that case placeId, name, lookupHandle and timeAccessed are
        // dropped.
        if (isCurrentLocation == 0) {
            place = Place.builder(placeId, new PlaceAddress(addr)).name(name)
                    .lookupHandle(lookupHandle).lastAccessed(timeAccessed).build();
        } else {
            place = Place.createCurrentLocationPlace(addr);
        }

        return place;
    }

    /**
     * Find the primary key for a Place by its ID.
     *
     * @return -1 if the Place was not found, otherwise the row ID of the Place.
     */
    private static long findPlaceById(SQLiteDatabase db, PlaceId nokiaId) {
        // The lookup works on the string form of the ID, matching the PLACE_ID column written by
        // createContentValues.
        String[] selectionArgs = { PlaceId.valueOf(nokiaId) };
        String[] projection = { "_id" };

        final Cursor c =
                db.query(
                            "places",
                            projection,
                            "PLACE_ID" + " = ?",
                            selectionArgs,
                            null,
                            null,
                            null);

        try {
            // If several rows share the ID, only the first returned row is used.
            if (c.getCount() > 0) {
                c.moveToNext();
                return c.getLong(0);
            } else {
                return -1;
            }
        } finally {
            c.close();
        }
    }

    /**
     * Find all places which have field matches with the supplied place
     *
     * @return The row IDs of the matching places; an empty array if there are none.
     */
    private static long[] findPlaceByFieldMatch(SQLiteDatabase db, Place place) {
        // Each argument is formatted exactly as createContentValues writes its column:
        // Double.toString for coordinates, EMPTY when a coordinate or name is missing, and the
        // marshalled lines for ADDR. Equality matches rely on identical strings.
        final String[] selectionArgs = new String[4];
        final PlaceAddress address = place.getAddress();
        selectionArgs[0] = coalesce(place.getName(), EMPTY);
        if (address.hasLatitude()) {
            selectionArgs[1] = Double.toString(address.getLatitude());
        } else {
            selectionArgs[1] = EMPTY;
        }
        if (address.hasLongitude()) {
            selectionArgs[2] = Double.toString(address.getLongitude());
        } else {
            selectionArgs[2] = EMPTY;
        }
        selectionArgs[3] = sAddressMarshal.marshalAddressLinesToString(address.getAndroidAddress());

        final String[] projection = { "_id" };
        final String selection =
                "NAME" + " = ?"
                        + " AND "
                        + "LATITUDE" + " = ?"
                        + " AND "
                        + "LONGITUDE" + " = ?"
                        + " AND "
                        + "ADDR" + " = ?";

        final Cursor c =
                db.query(
                        "places",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        null);
        try {
            // The array is sized from the row count, so it holds every match.
            long[] ids = new long[c.getCount()];
            int idx = 0;
            while (c.moveToNext()) {
                ids[idx] = c.getLong(0);
                ++idx;
            }

            return ids;
        } finally {
            c.close();
        }
    }

    /**
     * Finds a Place with IS_CURRENTLOCATION == 1
     *
     * @return The row id of the found place, or -1 if there is none
     */
    private static long findCurrentLocationPlace(SQLiteDatabase db, Place place) {
        final String[] projection = { "_id" };
        final String selection = "IS_CURRENTLOCATION" + " = 1";

        final Cursor c =
                db.query(
                            "places",
                            projection,
                            selection,
                            null,
                            null,
                            null,
                            null);
        try {
            // If more than one row is flagged, only the first returned is used.
            if (c.getCount() > 0) {
                c.moveToNext();
                return c.getLong(0);
            } else {
                return -1;
            }
        } finally {
            c.close();
        }
    }

    private static ContentValues createContentValues(Place place) {
        final ContentValues cv = new ContentValues();
        // A current-location row keeps only its flag. Every other column is written empty, and
        // reads rebuild the place from the address alone.
        if (place.isCurrentLocation()) {
            cv.put("NAME", EMPTY);
            cv.put("TIME_ACCESSED", EMPTY);
            cv.put("NOKIA_ID", EMPTY);
            cv.put("PLACE_ID", EMPTY);
            cv.put("LATITUDE", EMPTY);
            cv.put("LONGITUDE", EMPTY);
            cv.put("ADDR", EMPTY);
            cv.put("LOCALE", EMPTY);
            cv.put("IS_CURRENTLOCATION", 1);
        } else {
            cv.put("PLACE_ID", coalesce(place.getId(), EMPTY));
            final PlaceAddress address = place.getAddress();
            final String dbName = coalesce(place.getName(), EMPTY);
            cv.put("NAME", dbName);
            // TIME_ACCESSED is in milliseconds. The routes table's TOUCHED is in seconds.
            cv.put("TIME_ACCESSED", System.currentTimeMillis());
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
            cv.put(
                    "ADDR",
                    sAddressMarshal.marshalAddressLinesToString(address.getAndroidAddress()));
            cv.put("IS_CURRENTLOCATION", 0);
            // Stored as Locale.toString(), for example "en_US", and read back through
            // PlaceUtils.parseLocale.
            cv.put("LOCALE", address.getLocale().toString());
        }

        return cv;
    }

    /**
     * Null becomes dflt. Anything else is stored as its toString() form.
     */
    private static String coalesce(Object obj, String dflt) {
        return obj != null ? obj.toString() : dflt;
    }
}
