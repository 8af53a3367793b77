/*
 * Creates, upgrades and downgrades the maps SQLite database through the Android SQLiteOpenHelper
 * callbacks. A fresh install runs createDatabase, which builds every table and then the triggers
 * that depend on them. An upgrade looks up one DatabaseUpgrade step per version in the static
 * sUpgrades registry and runs the steps in ascending order. If a step is missing, a step throws,
 * or the database is downgraded, every table and trigger is dropped and recreated empty. The last
 * database handed out is kept in mDatabase so that finalize can close it if the caller never did.
 */
package com.amazon.geo.client.maps.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Address;
import android.provider.BaseColumns;
import android.util.SparseArray;

import com.amazon.geo.client.maps.search.model.Covers;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.transformer.SearchTransformer;
import com.amazon.geo.client.maps.util.MapsLog;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements {@link SQLiteOpenHelper} for use in the Client Maps Application for
 * creating and upgrading the database.
 */
public class MapsSQLiteOpenHelper extends SQLiteOpenHelper {
    /**
     * Passed as the enable flag to the MapsLog debug and warn calls in this class.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = MapsLog.getTag(MapsSQLiteOpenHelper.class);
    /**
     * Upgrade steps keyed by target version: the entry at key N moves the schema from version N-1
     * to N. Keys 4 through 14 are registered in the static block, so a database older than version
     * 3 cannot be stepped forward and is rebuilt instead.
     */
    private static final SparseArray<DatabaseUpgrade> sUpgrades = new SparseArray<DatabaseUpgrade>();
    /**
     * Used only by upgrade 13, to parse the multi-line address text that older bookmark rows
     * stored in ADDR.
     */
    private static final MultilineAddressMarshal sAddressMarshal = new MultilineAddressMarshal();

    /**
     * Last database returned by {@link #getWritableDatabase} or
     * {@link #getReadableDatabase}; closed in {@link #finalize} if still open.
     */
    private SQLiteDatabase mDatabase;
    public static final String DB_NAME = "maps.db";
    /**
     * Must equal the highest key registered in sUpgrades. A version with no step makes onUpgrade
     * drop every table, so raising this without adding a matching step loses user data.
     */
    private static final int DB_VERSION = 14;
    private static final String WARN_NOT_CLOSED = "Database was not properly closed."
            + " Please call close() when you're done with the data source.";

    protected static final String PLACES_TABLE = "places";
    protected static final String FAVORITES_TABLE = "favorites";
    protected static final String FAVORITES_TABLE_V2 = "favorites_v2";
    protected static final String BOOKMARKS_TABLE = "bookmarks";
    protected static final String ROUTES_TABLE = "routes";
    public static final String FEEDBACK_TABLE = "feedback";
    /**
     * Scratch names that upgrades 10 and 9 use while they rebuild a table. Each is dropped again
     * before its step ends.
     */
    private static final String TEMP_PLACES_TABLE = "temp_places_table";
    private static final String TEMP_FAV_TABLE = "temporary_favorites_table";

    private static final String DROP_ROUTES_TABLE = "DROP TABLE IF EXISTS "
            + ROUTES_TABLE + ";";
    private static final String DROP_FAVORITES_TABLE = "DROP TABLE IF EXISTS "
            + FAVORITES_TABLE + ";";
    private static final String DROP_FAVORITES_V2_TABLE = "DROP TABLE IF EXISTS "
            + FAVORITES_TABLE_V2 + ";";
    private static final String DROP_PLACES_TABLE = "DROP TABLE IF EXISTS "
            + PLACES_TABLE + ";";
    private static final String DROP_BOOKMARKS_TABLE = "DROP TABLE IF EXISTS "
            + BOOKMARKS_TABLE + ";";
    private static final String DROP_FEEDBACK_TABLE = "DROP TABLE IF EXISTS "
            + FEEDBACK_TABLE + ";";
    private static final String DROP_TEMP_PLACES_TABLE = "DROP TABLE IF EXISTS "
            + TEMP_PLACES_TABLE + ";";
    /**
     * These trigger names must match the ones used at creation for the drops in dropDatabase to
     * take effect. IF EXISTS keeps the drops from failing on a schema that never had the trigger.
     */
    private static final String DROP_PRUNE_ROUTES_TRIGGER =
        "drop trigger if exists trim_routes;";
    private static final String DROP_PRUNE_PLACES_ON_DELETE_ROUTE_TRIGGER =
        "drop trigger if exists prune_places_on_delete_route;";
    private static final String DROP_PRUNE_PLACES_ON_DELETE_FAV_TRIGGER =
        "drop trigger if exists prune_places_on_delete_fav;";

    /**
     * Route cap enforced by the trim_routes trigger after each insert.
     */
    public static final int MAX_ROUTES = 20;
    /**
     * After each insert into routes, when the row count exceeds MAX_ROUTES, this keeps only the
     * MAX_ROUTES rows with the largest TOUCHED and deletes the rest. For example, the 21st insert
     * gives a count of 21, which is above 20, so the single least recently touched row is removed.
     */
    private static final String CREATE_PRUNE_ROUTES_TRIGGER = "create trigger "
            + "'trim_routes' after insert on '" + ROUTES_TABLE +
            "' when (select count(*) from '" + ROUTES_TABLE + "' ) > " + MAX_ROUTES +
            " begin delete from '" + ROUTES_TABLE + "' where _id not in ( SELECT _id from '" +
            ROUTES_TABLE + "' order by TOUCHED desc limit " + MAX_ROUTES + "); END";
    /**
     * After a route is deleted, this removes places that are no longer the START or END of any
     * remaining route (the LEFT JOIN yields a null r._id) and that are not referenced by any row
     * in the favorites table.
     */
    private static final String CREATE_PRUNE_PLACES_ON_DELETE_ROUTES_TRIGGER =
            "create trigger 'prune_placeson_delete_route'"
            + " after delete on '" + ROUTES_TABLE + "' begin delete from '" + PLACES_TABLE
            + "' where _id in ( SELECT p._id FROM " + PLACES_TABLE
            + " p LEFT JOIN " + ROUTES_TABLE + " r ON p._id = r."
            + RouteColumns.START + " OR p._id = r." + RouteColumns.END
            + " WHERE r._id IS NULL ) AND _id not in (select " + PLACES_TABLE + "._id from "
            + PLACES_TABLE + " inner join " + FAVORITES_TABLE +  " on " + PLACES_TABLE  + "._id="
            + FAVORITES_TABLE + ".PLACE_ID); END";

    /**
     * After a favorite is deleted, this removes places that no route uses as START or END and that
     * no remaining favorite references through PLACE_ID. The LEFT JOIN with PLACE_ID IS NULL
     * selects the places without a favorite.
     */
    private static final String CREATE_PRUNE_PLACES_ON_DELETE_FAV_TRIGGER =
            "create trigger 'prune_places_on_delete_fav' after delete on '"
             + FAVORITES_TABLE + "' begin delete from '" + PLACES_TABLE
            + "' where _id not in ( SELECT p._id FROM " + PLACES_TABLE + " p INNER JOIN "
            + ROUTES_TABLE + " r ON p._id = r." + RouteColumns.START + " OR p._id = r."
            + RouteColumns.END + ") AND _id in (select " + PLACES_TABLE + "._id from "
            + PLACES_TABLE + " left join " + FAVORITES_TABLE + " on " + PLACES_TABLE + "._id="
            + FAVORITES_TABLE + ".PLACE_ID WHERE " + FAVORITES_TABLE + ".PLACE_ID IS NULL); END";


    /**
     * Current places schema. Upgrades 9 to 10 rebuild the table from this statement, so any column
     * added here must also be handled by an upgrade step and by PLACE_COMMON_COLUMNS_9_TO_10 if
     * its data should survive. IS_CURRENTLOCATION defaults to 0 when an insert omits it.
     */
    private static final String CREATE_PLACES_TABLE = "CREATE TABLE " + PLACES_TABLE + " ("
            + PlaceColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + PlaceColumns.NAME + " TEXT, "
            + PlaceColumns.TIME_ACCESSED + " INTEGER, "
            + PlaceColumns.PLACE_ID + " TEXT, "
            + PlaceColumns.LATITUDE + " TEXT, "
            + PlaceColumns.LONGITUDE + " TEXT, "
            + PlaceColumns.ADDR + " TEXT, "
            + PlaceColumns.IS_CURRENTLOCATION + " NUMBER NOT NULL DEFAULT 0,"
            + PlaceColumns.LOCALE + " TEXT);";
    /**
     * Original favorites table, which points at a places row through PLACE_ID. It is still created
     * and still drives the prune_places_on_delete_fav trigger.
     */
    private static final String CREATE_FAVORITES_TABLE = "CREATE TABLE " + FAVORITES_TABLE + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + FavoriteColumns.DISP_NAME + " TEXT, "
            + FavoriteColumns.RANK + " INTEGER, "
            + FavoriteColumns.PLACE_ID + " INTEGER NOT NULL REFERENCES " + PLACES_TABLE + "("
            + BaseColumns._ID + ") );";
    /**
     * Current favorites_v2 schema. It already contains LAST_ACCESSED and LOOKUP_HANDLE, so a table
     * made by upgrade 7 from this statement has them, and upgrades 8 and 11 check for each column
     * before adding it, because adding an existing column would fail.
     */
    private static final String CREATE_FAVORITES_V2_TABLE = "CREATE TABLE " + FAVORITES_TABLE_V2
            + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + FavoriteColumnsV2.FAV_ID + " TEXT, "
            + FavoriteColumnsV2.DISPLAY_NAME + " TEXT, "
            + FavoriteColumnsV2.ORIGINAL_NAME + " TEXT, "
            + FavoriteColumnsV2.SPECIAL_LOCATION + " TEXT, "
            + FavoriteColumnsV2.LATITUDE + " TEXT, "
            + FavoriteColumnsV2.LONGITUDE + " TEXT, "
            + FavoriteColumnsV2.ADDR + " TEXT, "
            + FavoriteColumnsV2.FAV_TYPE + " TEXT, "
            + FavoriteColumnsV2.LAST_ACCESSED + " INTEGER, "
            + FavoriteColumnsV2.LAST_UPDATED + " INTEGER, "
            + FavoriteColumnsV2.COVERS + " TEXT, "
            + FavoriteColumnsV2.LOOKUP_HANDLE + " TEXT"
            + ");";
    /**
     * Same column layout as favorites_v2, except that BOOKMARK_ID and BOOKMARK_TYPE take the place
     * of FAV_ID and FAV_TYPE. Upgrade 12 relies on this when it copies rows across.
     */
    private static final String CREATE_BOOKMARKS_TABLE = "CREATE TABLE " + BOOKMARKS_TABLE
            + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + BookmarkColumns.BOOKMARK_ID + " TEXT, "
            + BookmarkColumns.DISPLAY_NAME + " TEXT, "
            + BookmarkColumns.ORIGINAL_NAME + " TEXT, "
            + BookmarkColumns.SPECIAL_LOCATION + " TEXT, "
            + BookmarkColumns.LATITUDE + " TEXT, "
            + BookmarkColumns.LONGITUDE + " TEXT, "
            + BookmarkColumns.ADDR + " TEXT, "
            + BookmarkColumns.BOOKMARK_TYPE + " TEXT, "
            + BookmarkColumns.LAST_ACCESSED + " INTEGER, "
            + BookmarkColumns.LAST_UPDATED + " INTEGER, "
            + BookmarkColumns.COVERS + " TEXT, "
            + BookmarkColumns.LOOKUP_HANDLE + " TEXT"
            + ");";

    /**
     * START and END both hold places _ID values. TOUCHED decides which rows survive the
     * trim_routes trigger.
     */
    private static final String CREATE_ROUTES_TABLE = "CREATE TABLE " + ROUTES_TABLE + " ("
            + RouteColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + RouteColumns.START + " INTEGER NOT NULL REFERENCES " + PLACES_TABLE + "(" +
                    PlaceColumns._ID + "), "
            + RouteColumns.END + " INTEGER NOT NULL REFERENCES " + PLACES_TABLE + "(" +
                    PlaceColumns._ID + "), "
            + RouteColumns.TOUCHED + " INTEGER NOT NULL "
            + ");";

    /**
     * Every column is NOT NULL, so an insert must supply the class, the version, the JSON info and
     * the creation time.
     */
    private static final String CREATE_FEEDBACK_TABLE = "CREATE TABLE " + FEEDBACK_TABLE + " ("
            + FeedbackColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + FeedbackColumns.INFO_CLASS + " TEXT NOT NULL, "
            + FeedbackColumns.INFO_VERSION + " INTEGER NOT NULL, "
            + FeedbackColumns.INFO + " TEXT NOT NULL, "
            + FeedbackColumns.TIME_CREATED + " INTEGER NOT NULL"
            + ");";

    /**
     * The *_IDX values are positions in a cursor projection, not in the table's column order. _ID
     * is the first column of the table, yet PLACE_ID_IDX is 0 and NAME_IDX is 1. A projection must
     * list its columns in this index order for the indices to be valid.
     */
    protected interface PlaceColumns extends BaseColumns {
        String NAME = "NAME";
        String PLACE_ID = "PLACE_ID";
        // indices
        public static final int NAME_IDX = 1;
        public static final int PLACE_ID_IDX = 0;

        // add time accessed, null default
        String TIME_ACCESSED = "TIME_ACCESSED";
        int TIME_ACCESSED_IDX = 2;

        /**
         * Legacy id column, read only while upgrading to version 10.
         */
        String NOKIA_ID = "NOKIA_ID";

        String LATITUDE = "LATITUDE";
        String LONGITUDE = "LONGITUDE";
        String ADDR = "ADDR";
        // indices
        public static final int LATITUDE_IDX = 3;
        public static final int LONGITUDE_IDX = 4;
        public static final int ADDR_IDX = 5;

        /**
         * Special column to identify special locations.
         */
        String IS_CURRENTLOCATION = "IS_CURRENTLOCATION";
        int IS_CURRENTLOCATION_IDX = 6;
        String LOCALE = "LOCALE";
        int LOCALE_IDX = 7;
    }

    /**
     * Projection indices for the favorites table: DISP_NAME, then RANK, then PLACE_ID.
     */
    protected interface FavoriteColumns extends BaseColumns {
        String DISP_NAME = "DISP_NAME";
        String RANK = "RANK";
        String PLACE_ID = "PLACE_ID";
        // indices
        public static final int DISP_NAME_IDX = 0;
        public static final int RANK_IDX = 1;
        public static final int PLACE_ID_IDX = 2;
    }

    /**
     * As with PlaceColumns, the indices describe a projection that starts at FAV_ID. Index 0 is
     * not the table's _ID column.
     */
    protected interface FavoriteColumnsV2 extends BaseColumns {
        String FAV_ID = "FAV_ID";
        // indices
        public static final int FAV_ID_IDX = 0;
        String DISPLAY_NAME = "DISPLAY_NAME";
        // indices
        int DISPLAY_NAME_IDX = 1;
        String ORIGINAL_NAME = "ORIGINAL_NAME";
        String SPECIAL_LOCATION = "SPECIAL_LOCATION";
        String LATITUDE = "LATITUDE";
        String LONGITUDE = "LONGITUDE";
        String ADDR = "ADDR";
        // indices
        public static final int ORIGINAL_NAME_IDX = 2;
        public static final int SPECIAL_LOCATION_IDX = 3;
        public static final int LATITUDE_IDX = 4;
        public static final int LONGITUDE_IDX = 5;
        public static final int ADDR_IDX = 6;
        String FAV_TYPE = "FAV_TYPE";
        /**
         * Possible constants of {@link #FAV_TYPE}
         */
        String SEARCH_RESULT_FAVORITE = "SEARCH_RESULT_FAVORITE";
        String DROPPED_PIN_FAVORITE = "DROPPED_PIN_FAVORITE";
        public static final int FAV_TYPE_IDX = 7;
        String LAST_ACCESSED = "LAST_ACCESSED";
        public static final int LAST_ACCESSED_IDX = 8;
        String LAST_UPDATED = "LAST_UPDATED";
        public static final int LAST_UPDATED_IDX = 9;
        String COVERS = "COVERS";
        public static final int COVERS_IDX = 10;
        String LOOKUP_HANDLE = "LOOKUP_HANDLE";
        int LOOKUP_HANDLE_IDX = 11;
    }

    //Mirrors the favorites_v2 columns
    protected interface BookmarkColumns extends BaseColumns {
        String BOOKMARK_ID = "BOOKMARK_ID";
        public static final int BOOKMARK_ID_IDX = 0;
        String DISPLAY_NAME = "DISPLAY_NAME";
        int DISPLAY_NAME_IDX = 1;
        String ORIGINAL_NAME = "ORIGINAL_NAME";
        String SPECIAL_LOCATION = "SPECIAL_LOCATION";
        String LATITUDE = "LATITUDE";
        String LONGITUDE = "LONGITUDE";
        String ADDR = "ADDR";
        public static final int ORIGINAL_NAME_IDX = 2;
        public static final int SPECIAL_LOCATION_IDX = 3;
        public static final int LATITUDE_IDX = 4;
        public static final int LONGITUDE_IDX = 5;
        public static final int ADDR_IDX = 6;
        String BOOKMARK_TYPE = "BOOKMARK_TYPE";
        /**
         * Upgrade 12 maps favorite types onto these two values: search-result types become
         * SEARCH_RESULT_BOOKMARK and every other value becomes DROPPED_PIN_BOOKMARK.
         */
        String SEARCH_RESULT_BOOKMARK = "SEARCH_RESULT_BOOKMARK";
        String DROPPED_PIN_BOOKMARK = "DROPPED_PIN_BOOKMARK";
        public static final int BOOKMARK_TYPE_IDX = 7;
        String LAST_ACCESSED = "LAST_ACCESSED";
        public static final int LAST_ACCESSED_IDX = 8;
        String LAST_UPDATED = "LAST_UPDATED";
        public static final int LAST_UPDATED_IDX = 9;
        String COVERS = "COVERS";
        public static final int COVERS_IDX = 10;
        String LOOKUP_HANDLE = "LOOKUP_HANDLE";
        int LOOKUP_HANDLE_IDX = 11;
    }

    /**
     * Recent feedback info: the info class name, its layout version, its JSON and the creation
     * time in milliseconds.
     */
    public interface FeedbackColumns extends BaseColumns {
        String INFO_CLASS = "INFO_CLASS";
        String INFO_VERSION = "INFO_VERSION";
        String INFO = "INFO";
        String TIME_CREATED = "TIME_CREATED";
    }

    /**
     * A route links two places rows. TOUCHED is the sort key that the trim trigger uses to keep
     * the most recent routes.
     */
    protected interface RouteColumns extends BaseColumns {
        String START = "START";
        String END = "END";
        String TOUCHED = "TOUCHED";
    }

    /**
     * The eight columns that upgrade 9 copies from the renamed table into the recreated
     * favorites_v2. _ID is not listed, so the copied rows get fresh AUTOINCREMENT ids.
     */
    private static final String FAVORITES_COMMON_COLUMNS_8_TO_9 = FavoriteColumnsV2.FAV_ID
            + ", " + FavoriteColumnsV2.DISPLAY_NAME + ", " + FavoriteColumnsV2.ORIGINAL_NAME + ", "
            + FavoriteColumnsV2.SPECIAL_LOCATION + ", " + FavoriteColumnsV2.LATITUDE + ", "
            + FavoriteColumnsV2.LONGITUDE + ", " + FavoriteColumnsV2.ADDR + ", "
            + FavoriteColumnsV2.LAST_ACCESSED + " ";

    /**
     * The ten columns that have the same name in favorites_v2 and bookmarks. The id and type
     * columns differ in name, so UPDATE_COLUMNS_FAVORITES_TO_BOOKMARKS appends them separately.
     */
    private static final String FAVORITES_COMMON_COLUMNS_TO_BOOKMARKS = BookmarkColumns.DISPLAY_NAME
            + ", " + BookmarkColumns.ORIGINAL_NAME + ", " + BookmarkColumns.SPECIAL_LOCATION + ", "
            + BookmarkColumns.LATITUDE + ", " + BookmarkColumns.LONGITUDE + ", "
            + BookmarkColumns.ADDR + ", " + BookmarkColumns.LAST_ACCESSED + ", "
            + BookmarkColumns.LAST_UPDATED + ", " + BookmarkColumns.COVERS + ", "
            + BookmarkColumns.LOOKUP_HANDLE;

    /**
     * The places columns that upgrade 10 copies back from the temporary table. _ID is not listed,
     * so it is reassigned by AUTOINCREMENT on insert.
     */
    private static final String PLACE_COMMON_COLUMNS_9_TO_10 = PlaceColumns.NAME + ", "
            + PlaceColumns.TIME_ACCESSED + ", " + PlaceColumns.PLACE_ID + ", "
            + PlaceColumns.LATITUDE + ", " + PlaceColumns.LONGITUDE + ", "
            + PlaceColumns.ADDR + ", " + PlaceColumns.IS_CURRENTLOCATION + ", "
            + PlaceColumns.LOCALE + " ";

    /**
     * The INSERT and SELECT lists are in matching order, so FAV_ID lands in BOOKMARK_ID and
     * FAV_TYPE in BOOKMARK_TYPE, after the shared columns.
     */
    private static final String UPDATE_COLUMNS_FAVORITES_TO_BOOKMARKS = "INSERT INTO "
            + BOOKMARKS_TABLE + "(" + FAVORITES_COMMON_COLUMNS_TO_BOOKMARKS + ", "
            + BookmarkColumns.BOOKMARK_ID + ", " + BookmarkColumns.BOOKMARK_TYPE + ") SELECT "
            + FAVORITES_COMMON_COLUMNS_TO_BOOKMARKS + ", " + FavoriteColumnsV2.FAV_ID + ", "
            + FavoriteColumnsV2.FAV_TYPE + " FROM " + FAVORITES_TABLE_V2;
    /**
     * A CASE on the copied type: SEARCH_RESULT_FAVORITE and SEARCH_RESULT_BOOKMARK both become
     * SEARCH_RESULT_BOOKMARK. Any other value, including NULL (which matches no WHEN), becomes
     * DROPPED_PIN_BOOKMARK.
     */
    private static final String UPDATE_FAVORITE_TYPE_TO_BOOKMARKS = "UPDATE " + BOOKMARKS_TABLE
            + " SET " + BookmarkColumns.BOOKMARK_TYPE + " = CASE "
            + BookmarkColumns.BOOKMARK_TYPE + " WHEN "
            + "'" + FavoriteColumnsV2.SEARCH_RESULT_FAVORITE + "'"
            + " THEN "
            + "'" + BookmarkColumns.SEARCH_RESULT_BOOKMARK + "'"
            + " WHEN "
            + "'" + BookmarkColumns.SEARCH_RESULT_BOOKMARK + "'"
            + " THEN "
            + "'" + BookmarkColumns.SEARCH_RESULT_BOOKMARK + "'"
            + " ELSE "
            + "'" + BookmarkColumns.DROPPED_PIN_BOOKMARK + "'"
            + " END";

    /**
     * Copies rows from the renamed favorites table into the freshly created favorites_v2. Only the
     * common columns are carried over.
     */
    private static final String UPDATE_FAVORITES_V2_8_TO_9 = "INSERT INTO " + FAVORITES_TABLE_V2
            + "(" + FAVORITES_COMMON_COLUMNS_8_TO_9 + ") SELECT "
            + FAVORITES_COMMON_COLUMNS_8_TO_9 + " FROM " + TEMP_FAV_TABLE;

    /**
     * Runs after the legacy ids in the temporary table have been rewritten into PLACE_ID, so the
     * new places table receives the converted ids.
     */
    private static final String UPDATE_PLACES_9_TO_10 = "INSERT INTO " + PLACES_TABLE + "("
                    + PLACE_COMMON_COLUMNS_9_TO_10 + ") SELECT "
                    + PLACE_COMMON_COLUMNS_9_TO_10 + " FROM " + TEMP_PLACES_TABLE;

    /**
     * One schema step. It runs on the database passed to onUpgrade, and any exception it throws
     * makes onUpgrade rebuild the whole database.
     */
    private static interface DatabaseUpgrade {
        public void upgrade(SQLiteDatabase db);
    }

    /**
     * A LIMIT 0 query returns no rows but still exposes the table's column names. getColumnIndex
     * returns -1 for a missing column, so the result is false in that case. The cursor is closed
     * even when the lookup throws.
     */
    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        try {
            return cursor.getColumnIndex(column) >= 0;
        } finally {
            cursor.close();
        }
    }

    static {
        //Note update schema version, cursor indices if columns are added.
        sUpgrades.put(4, new DatabaseUpgrade() {
            @Override
            public void upgrade(SQLiteDatabase db) {
                // Dropping first lets this step recreate the trim trigger with the current
                // MAX_ROUTES limit without failing if it already exists.
                db.execSQL(DROP_PRUNE_ROUTES_TRIGGER);
                db.execSQL(CREATE_PRUNE_ROUTES_TRIGGER);
            }
        });

        sUpgrades.put(5, new DatabaseUpgrade() {
            @Override
            public void upgrade(SQLiteDatabase db) {
                // The new column is nullable with no default, so existing places get NULL access
                // times.
                db.execSQL("ALTER TABLE " + PLACES_TABLE + " ADD COLUMN "
                        + PlaceColumns.TIME_ACCESSED + " INTEGER");
            }
        });

        sUpgrades.put(6, new DatabaseUpgrade() {
            @Override
            public void upgrade(SQLiteDatabase db) {
                // Existing places rows get a NULL LOCALE.
                db.execSQL("ALTER TABLE " + PLACES_TABLE + " ADD COLUMN "
                        + PlaceColumns.LOCALE + " TEXT");
            }
        });

        sUpgrades.put(7, new DatabaseUpgrade() {
            @Override
            public void upgrade(SQLiteDatabase db) {
                // Creates favorites_v2 with the full current schema, which is why later steps
                // check for columns before adding them.
                db.execSQL(CREATE_FAVORITES_V2_TABLE);
            }
        });

        sUpgrades.put(8, new DatabaseUpgrade() {
            @Override
            public void upgrade(SQLiteDatabase db) {
                // Skipped when upgrade 7 already created the column through the current CREATE
                // statement.
                if (!hasColumn(db, FAVORITES_TABLE_V2, FavoriteColumnsV2.LAST_ACCESSED)) {
                    db.execSQL("ALTER TABLE " + FAVORITES_TABLE_V2 + " ADD COLUMN "
                            + FavoriteColumnsV2.LAST_ACCESSED + " INTEGER");
                }
            }
        });

        sUpgrades.put(9, new DatabaseUpgrade() {
            @Override
            public void upgrade(SQLiteDatabase db) {
                //Move current favorites aside and recreate the table
                db.execSQL("ALTER TABLE " + FAVORITES_TABLE_V2 + " RENAME TO " + TEMP_FAV_TABLE);
                // Recreating the table gives it the current column layout, including COVERS and
                // FAV_TYPE, before the rows are copied back.
                db.execSQL(CREATE_FAVORITES_V2_TABLE);
                // Must run before the temporary table is dropped at the end of this step.
                db.execSQL(UPDATE_FAVORITES_V2_8_TO_9);

                String[] updateColumns = new String[] {
                        FavoriteColumnsV2._ID,
                        FavoriteColumnsV2.FAV_TYPE,
                        FavoriteColumnsV2.FAV_ID
                };

                Cursor cursor = db.query(FAVORITES_TABLE_V2, updateColumns, null, null, null,
                        null, null);
                while (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    //Convert the legacy type; "1" was a search result favorite
                    String actualType = cursor.getString(1);
                    // Type conversion: the string "1" becomes SEARCH_RESULT_FAVORITE, and any
                    // other value, including null, becomes DROPPED_PIN_FAVORITE.
                    String convertedType = FavoriteColumnsV2.DROPPED_PIN_FAVORITE;
                    if ("1".equals(actualType)) {
                        convertedType = FavoriteColumnsV2.SEARCH_RESULT_FAVORITE;
                    }

                    values.put(FavoriteColumnsV2.FAV_TYPE, convertedType);

                    //The old favorite id is stored as the Nokia cover
                    String favId = cursor.getString(2);

                    // COVERS becomes a one-entry JSON object that maps a SearchTransformer data
                    // provider name to the old id. For example, id "abc" gives {"<provider
                    // name>":"abc"}.
                    Map<String, String> coversMap = new HashMap<String, String>();
                    coversMap.put(SearchTransformer.DataSources.NOKIA.getDataProviderName(), favId);
                    String coversIdJson = new JSONObject(coversMap).toString();
                    values.put(FavoriteColumnsV2.COVERS, coversIdJson);

                    //Update the entry with the new values
                    String whereClauseActualId = FAVORITES_TABLE_V2 + "." + FavoriteColumnsV2._ID
                            + " = ?";
                    // Each row is updated by its own _ID while the cursor still iterates over the
                    // same table.
                    db.update(FAVORITES_TABLE_V2, values, whereClauseActualId,
                            new String[] {"" + cursor.getLong(0)});

                }

                cursor.close();

                // Runs only after the cursor is closed and every row has been copied and
                // converted.
                db.execSQL("DROP TABLE " + TEMP_FAV_TABLE);
            }

        });

        sUpgrades.put(10, new DatabaseUpgrade() {
            @Override
            public void upgrade(SQLiteDatabase db) {
                //Rebuild the places table through a temporary table
                db.execSQL("ALTER TABLE " + PLACES_TABLE + " RENAME TO " + TEMP_PLACES_TABLE);
                // The added PLACE_ID column has no type. It only receives the converted ids before
                // they are copied into the rebuilt table.
                db.execSQL("ALTER TABLE " + TEMP_PLACES_TABLE + "  ADD COLUMN "
                        + PlaceColumns.PLACE_ID);

                String[] updateColumns = new String[] {
                        PlaceColumns._ID,
                        PlaceColumns.NOKIA_ID,
                        PlaceColumns.PLACE_ID
                };
                // Reads each row's legacy id column together with _ID, so that the converted id
                // can be written back to the same row.
                Cursor cursor = db.query(TEMP_PLACES_TABLE, updateColumns, null, null, null,
                        null, null);
                while (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    String nokiaId = cursor.getString(1);
                    String newPlaceId = nokiaId;
                    // Three cases: an id containing "no:" has that text replaced by the covers
                    // source name plus ":". An id already containing that name plus ":" is kept.
                    // Any other non-blank id is prefixed with the name plus ":". For example, with
                    // a source name S, "no:42" becomes "S:42" and "42" also becomes "S:42".
                    if (nokiaId.contains("no:")) {
                        newPlaceId = nokiaId.replace("no:",
                                Covers.CoversSource.NOKIA.getSourceName() + ":");
                    } else if (!nokiaId.contains(Covers.CoversSource.NOKIA.getSourceName() + ":")) {
                            //Leave blank ids unchanged
                            if (!nokiaId.trim().isEmpty()) {
                                // A blank or whitespace-only id is left as it is, so no bare
                                // source prefix is written.
                                newPlaceId = Covers.CoversSource.NOKIA.getSourceName() + ":"
                                        + nokiaId;
                            }
                    }

                    values.put(PlaceColumns.PLACE_ID, newPlaceId);

                    //Update the entry with the new values
                    String whereClauseActualId = TEMP_PLACES_TABLE + "." + PlaceColumns._ID
                            + " = ?";
                    db.update(TEMP_PLACES_TABLE, values, whereClauseActualId,
                            new String[] {"" + cursor.getLong(0)});
                }
                cursor.close();

                // The old table has been renamed away, so this creates places fresh with the
                // current schema.
                db.execSQL(CREATE_PLACES_TABLE);
                // Copies the named columns, now including the rewritten PLACE_ID, from the
                // temporary table.
                db.execSQL(UPDATE_PLACES_9_TO_10);
                db.execSQL(DROP_TEMP_PLACES_TABLE);

                // The second half of the step applies the same prefix rewrite to FAV_ID in
                // favorites_v2, so favorites and places use the same id format.
                updateColumns = new String[] {
                        FavoriteColumnsV2._ID,
                        FavoriteColumnsV2.FAV_ID
                };
                cursor = db.query(FAVORITES_TABLE_V2, updateColumns, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    String favId = cursor.getString(1);
                    String newFavId = favId;
                    // "no:" is checked first, so an id containing both prefixes only has its "no:"
                    // text replaced. A "ye:" prefix maps to a different covers source name. An id
                    // with neither prefix is written back unchanged.
                    if (newFavId.contains("no:") && !newFavId.trim().isEmpty()) {
                        newFavId = newFavId.replace("no:",
                                Covers.CoversSource.NOKIA.getSourceName() + ":");
                    } else if (newFavId.contains("ye:") && !newFavId.trim().isEmpty()) {
                        newFavId = newFavId.replace("ye:",
                                Covers.CoversSource.YELP.getSourceName() + ":");
                    }

                    values.put(FavoriteColumnsV2.FAV_ID, newFavId);

                    //Update the entry with the new values
                    String whereClauseActualId = FAVORITES_TABLE_V2 + "."
                            + FavoriteColumnsV2._ID + " = ?";
                    db.update(FAVORITES_TABLE_V2, values, whereClauseActualId,
                            new String[] {"" + cursor.getLong(0)});
                }
                cursor.close();
            }
        });

        sUpgrades.put(11, new DatabaseUpgrade() {
            @Override
            public void upgrade(SQLiteDatabase db) {
                if (!hasColumn(db, FAVORITES_TABLE_V2, FavoriteColumnsV2.LOOKUP_HANDLE)) {
                    db.execSQL("ALTER TABLE " + FAVORITES_TABLE_V2 + " ADD COLUMN "
                            + FavoriteColumnsV2.LOOKUP_HANDLE + " TEXT");
                }
            }
        });

        sUpgrades.put(12, new DatabaseUpgrade() {
            @Override
            public void upgrade(SQLiteDatabase db) {
                // The bookmarks table is created empty and then filled from favorites_v2 in the
                // next two statements. This order is required, because the type conversion updates
                // rows that the copy has just inserted.
                db.execSQL(CREATE_BOOKMARKS_TABLE);
                //Copy favorites into bookmarks; the favorites table is left in place
                db.execSQL(UPDATE_COLUMNS_FAVORITES_TO_BOOKMARKS);
                //Convert favorite types to bookmark types
                db.execSQL(UPDATE_FAVORITE_TYPE_TO_BOOKMARKS);
            }
        });

        sUpgrades.put(13, new DatabaseUpgrade() {
            @Override
            public void upgrade(SQLiteDatabase db) {
                // Converts each bookmark's ADDR from multi-line text to PlaceAddress JSON, using
                // the stored name and coordinates to build an Address.
                String[] updateColumns = new String[] {
                        BookmarkColumns._ID,
                        BookmarkColumns.ORIGINAL_NAME,
                        BookmarkColumns.LATITUDE,
                        BookmarkColumns.LONGITUDE,
                        BookmarkColumns.ADDR
                };
                Cursor cursor = db.query(BOOKMARKS_TABLE, updateColumns, null, null, null,
                        null, null);
                try {
                // Holds the _ID of every row whose address text could not be parsed, so that the
                // row can be removed.
                List<String> deleteQueue = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    String featureName = cursor.getString(1);
                    String latString = cursor.getString(2);
                    String lonString = cursor.getString(3);
                    String addressLinesString = cursor.getString(4);
                    try {
                        // Builds the Address with the device's default locale. A null feature name
                        // is left unset rather than set to null.
                        Address address = new Address(Locale.getDefault());

                        //Add the feature name if there is one
                        if (featureName != null) {
                            address.setFeatureName(featureName);
                        }

                        // Double.valueOf throws NumberFormatException on a null or non-numeric
                        // coordinate. That exception is not an IOException, so it leaves this step
                        // and reaches onUpgrade's catch, which rebuilds the whole database.
                        address.setLongitude(Double.valueOf(lonString));
                        address.setLatitude(Double.valueOf(latString));

                        //Parse the stored address lines
                        Reader reader = new StringReader(addressLinesString);
                        // Fills the Address lines from the stored text. The converted JSON
                        // replaces only ADDR, and all other bookmark columns keep their values.
                        sAddressMarshal.unmarshalAddressLines(reader, address);
                        String jsonString = PlaceAddress.toJsonString(new PlaceAddress(address));
                        values.put(BookmarkColumns.ADDR, jsonString);
                        String whereClauseActualId = BOOKMARKS_TABLE + "." + BookmarkColumns._ID
                                + " = ?";
                        db.update(BOOKMARKS_TABLE, values, whereClauseActualId,
                                new String[] {String.valueOf(cursor.getLong(0))});
                    } catch (IOException e) {
                        // A row whose address text cannot be read is queued for deletion instead
                        // of being kept with an unconverted ADDR.
                        deleteQueue.add(cursor.getString(0));
                        MapsLog.wtf(TAG, "IOException Failed to construct bookmark in SQLITE "
                                + "upgrade.", e);
                    }
                    // The queue is replayed after every row, so a failed row is deleted before the
                    // cursor moves on. A repeated delete of an already removed id matches no row.
                    for (String rowId : deleteQueue) {
                        db.delete(BOOKMARKS_TABLE, BOOKMARKS_TABLE + "." + BookmarkColumns._ID
                                + " = ?", new String[] {rowId});
                    }
                }
                } finally {
                    cursor.close();
                }
            }
        });

        sUpgrades.put(14, new DatabaseUpgrade() {
            @Override
            public void upgrade(SQLiteDatabase db) {
                // The feedback table is new in version 14, and no existing data is moved into it.
                db.execSQL(CREATE_FEEDBACK_TABLE);
            }
        });
    }

    /**
     * Opens the database at DB_VERSION, so the framework calls onUpgrade or onDowngrade when the
     * stored version differs.
     */
    public MapsSQLiteOpenHelper(Context context) {
        this(context, DB_VERSION);
    }

    /**
     * Lets the caller choose the target version. The framework compares this value with the stored
     * version to decide whether to call onCreate, onUpgrade or onDowngrade.
     */
    public MapsSQLiteOpenHelper(Context context, final int version) {
        super(context, DB_NAME, null, version);
    }

    /**
     * Creates a new database instance
     *
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The schema is built directly at the current version, and no upgrade steps run.
        MapsLog.debug(TAG, DEBUG, "Creating SQLite database");
        createDatabase(db);
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // The returned database is remembered so that finalize can close it if the caller never
        // calls close().
        mDatabase = super.getWritableDatabase();
        return mDatabase;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        mDatabase = super.getReadableDatabase();
        return mDatabase;
    }

    /**
     * Applies the registered upgrades in order. If a step is missing or any
     * upgrade fails, the database is dropped and recreated.
     *
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /**
         * Every version between oldVersion + 1 and newVersion needs a
         * registered upgrade in sUpgrades.
         */
        int upgradeSize = newVersion - oldVersion;
        // Collects the steps for versions oldVersion+1 through newVersion, stopping at the first
        // one missing. From 9 to 14 the steps for 10 through 14 are all registered, so 5 steps
        // match an upgradeSize of 5. From 2 to 14 the step for 3 is missing, so the list stays
        // empty against an upgradeSize of 12.
        List<DatabaseUpgrade> upgrades = new ArrayList<DatabaseUpgrade>(upgradeSize);
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            DatabaseUpgrade upgrade = sUpgrades.get(version);
            if (upgrade == null) {
                break;
            }
            upgrades.add(upgrade);
        }

        boolean upgraded = false;
        try {
            // Steps run only when the registered chain is complete. A partial chain is never
            // applied, so the schema is never left between two versions.
            if (upgrades.size() == upgradeSize) {
                MapsLog.debug(TAG, DEBUG, "Upgrading SQLite database version " + oldVersion
                        + " to " + newVersion);
                for (DatabaseUpgrade upgrade : upgrades) {
                    upgrade.upgrade(db);
                }
                upgraded = true;
            } else {
                MapsLog.debug(TAG, DEBUG, "Unsupported SQLite database upgrade (" + oldVersion
                        + " to " + newVersion + "), dropping and recreating");
            }
        } catch (Exception e) {
            // A throwing step is logged and not rethrown, which lets the finally block replace the
            // half-upgraded schema with a fresh one.
            MapsLog.error(TAG, "Failed to upgrade SQLite database: ", e);
        } finally {
            // Reached both for an incomplete chain and for a failed step. All user data is
            // discarded and the schema is built at the current version.
            if (!upgraded) {
                dropDatabase(db);
                createDatabase(db);
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data is kept: every table is dropped and the current schema is created.
        MapsLog.debug(TAG, DEBUG, "Downgrading SQLite database");
        dropDatabase(db);
        createDatabase(db);
    }

    /**
     * Tables are created before the triggers, because each trigger is attached to routes or
     * favorites and its body refers to places.
     */
    private static void createDatabase(SQLiteDatabase db) {
        db.execSQL(CREATE_PLACES_TABLE);
        db.execSQL(CREATE_ROUTES_TABLE);
        db.execSQL(CREATE_FAVORITES_TABLE);
        db.execSQL(CREATE_FAVORITES_V2_TABLE);
        db.execSQL(CREATE_BOOKMARKS_TABLE);
        db.execSQL(CREATE_FEEDBACK_TABLE);
        db.execSQL(CREATE_PRUNE_ROUTES_TRIGGER);
        db.execSQL(CREATE_PRUNE_PLACES_ON_DELETE_ROUTES_TRIGGER);
        db.execSQL(CREATE_PRUNE_PLACES_ON_DELETE_FAV_TRIGGER);
    }

    /**
     * Every statement uses IF EXISTS, so this also works on a partial schema left by a failed
     * upgrade step. Triggers are dropped before the tables they reference.
     */
    private static void dropDatabase(SQLiteDatabase db) {
        db.execSQL(DROP_PRUNE_ROUTES_TRIGGER);
        db.execSQL(DROP_PRUNE_PLACES_ON_DELETE_ROUTE_TRIGGER);
        db.execSQL(DROP_PRUNE_PLACES_ON_DELETE_FAV_TRIGGER);
        db.execSQL(DROP_PLACES_TABLE);
        db.execSQL(DROP_ROUTES_TABLE);
        db.execSQL(DROP_FAVORITES_TABLE);
        db.execSQL(DROP_FAVORITES_V2_TABLE);
        db.execSQL(DROP_BOOKMARKS_TABLE);
        db.execSQL(DROP_FEEDBACK_TABLE);
    }

    @Override
    protected void finalize() throws Throwable {
        // Close the database if the caller never did.
        if (mDatabase != null && mDatabase.isOpen()) {
            // Logs a warning, then closes the connection that the caller left open.
            MapsLog.warn(TAG, DEBUG, WARN_NOT_CLOSED);
            mDatabase.close();
        }
    }
}
