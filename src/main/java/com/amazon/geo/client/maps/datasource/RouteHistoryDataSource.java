/*
 * Stores routes as rows of a routes table that point at two rows of the places table by row id,
 * and reads them back by joining the two tables. insertRoute upserts both places through the
 * inherited upsertPlace inside one transaction, then refreshes the matching route row or inserts a
 * new one. getRoutes and getMostRecentRouteEnd read rows newest first by TOUCHED and rebuild
 * places with the inherited createPlace, reading columns through index constants kept next to each
 * query string. clearAllData empties both tables in a single transaction.
 */
package com.amazon.geo.client.maps.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.routing.Route;
import com.amazon.geo.client.maps.routing.history.RouteHistory;
import com.amazon.geo.client.maps.routing.history.RouteHistoryItem;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.ArrayList;
import java.util.List;

/**
 * RouteHistoryDataSource is used for persisting and loading routes that
 * have been previously searched in a local SQLite database, as well as loading and storing places
 * for routes. This extends {@link PlacesDataSource} so that it is possible to load all of the
 * places and routes using one data source.
 *
 */
public class RouteHistoryDataSource extends PlacesDataSource implements RouteHistory {
    private static final String TAG = MapsLog.getTag(RouteHistoryDataSource.class);
    private static final boolean DEBUG = true;

    private static final String ROUTE_NOT_INSERTED = "Failed to insert Route";

    public RouteHistoryDataSource(Context context) {
        super(context);
    }

    public RouteHistoryDataSource(Context context, MapsSQLiteOpenHelper mapsSQLiteOpenHelper) {
        super(context, mapsSQLiteOpenHelper);
    }

    /**
     * Insert the given Route into the local database.
     *
     * @param route
     *            The route to insert.
     *
     * @return <code>true</code> if the route was successfully inserted into the database,
     *         <code>false</code> otherwise.
     */
    @Override
    @ThreadRestricted("Background")
    public boolean insertRoute(Route route) {
        // success becomes true only after setTransactionSuccessful. Any SQLException leaves it
        // false, and endTransaction then rolls back, which also undoes the place upserts made
        // earlier in this call.
        boolean success = false;

        SQLiteDatabase db = mMapsSQLiteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Both place upserts run inside the route transaction. upsertPlace returns the
            // existing current-location row without rewriting it, and returns -1 only when an
            // insert fails.
            long startId = upsertPlace(db, route.getStartPlace());
            long endId = upsertPlace(db, route.getEndPlace());

            // Throwing here, rather than returning, sends control to the catch block, so the
            // transaction ends without being marked successful.
            if (startId == -1 || endId == -1) {
                throw new SQLException("Could not insert Place");
            }

            ContentValues cv = new ContentValues();
            cv.put("START", startId);
            cv.put("END", endId);
            // TOUCHED is stored in whole seconds; for example, 12,345 ms becomes 12. Routes
            // touched within the same second therefore tie in the ORDER BY of the read queries.
            cv.put("TOUCHED", System.currentTimeMillis() / 1000);

            // According to the SQLite documentation, returns the number of rows affected
            String[] selectionArgs = { startId + "", endId + "" };
            // The update comes first, so a start/end pair that was already stored keeps a single
            // row and only gets a new TOUCHED. update returns the number of rows it changed.
            long result =
                    db.update(
                            "routes",
                            cv,
                            "START" + " = ?" + " AND " + "END" + " = ?",
                            selectionArgs);
            // Zero changed rows means no route with this pair exists yet. insert returns -1 on
            // failure, and that is turned into an exception so the rollback path runs.
            if (result == 0) {
                result = db.insert("routes", null, cv);
                if (result == -1) {
                    throw new SQLException("Could not insert Route");
                }
            }

            db.setTransactionSuccessful();
            success = true;
        } catch (SQLException ex) {
            // The exception is logged and swallowed, so the caller only sees false.
            MapsLog.warn(TAG, DEBUG, ROUTE_NOT_INSERTED + ": " + ex.getMessage());
        } finally {
            db.endTransaction();
        }

        return success;
    }

    /**
     * Gets all of the routes stored in the local database.
     *
     * @return A list of {@link RouteHistoryItem historyItems} representing all of the routes stored
     *         in the database.
     */
    @Override
    @ThreadRestricted("Background")
    public List<RouteHistoryItem> getRoutes() {
        final SQLiteDatabase db = mMapsSQLiteOpenHelper.getReadableDatabase();
        // Rows arrive newest first. Because of the LEFT JOIN, a route whose place row is gone
        // still yields a row, with null place columns.
        final Cursor c = db.rawQuery(RecentRouteQuery.RECENT_ROUTES_QUERY, null);
        try {
            List<RouteHistoryItem> routes = new ArrayList<RouteHistoryItem>(c.getCount());
            while (c.moveToNext()) {
                // The createPlace overload without a time is used, so every rebuilt place gets -1
                // as its last-accessed time and a null lookup handle. A non-zero
                // IS_CURRENTLOCATION value produces a current-location place built from the
                // address alone.
                final Place start =
                        createPlace(PlaceId.of(c.getString(RecentRouteQuery.IDX_START_PLACE_ID)),
                                null,
                                c.getString(RecentRouteQuery.IDX_START_NAME),
                                c.getString(RecentRouteQuery.IDX_START_ADDR),
                                c.getString(RecentRouteQuery.IDX_START_LATITUDE),
                                c.getString(RecentRouteQuery.IDX_START_LONGITUDE),
                                c.getInt(RecentRouteQuery.IDX_START_IS_CURRENTLOCATION),
                                c.getString(RecentRouteQuery.IDX_START_LOCALE));
                final Place end =
                        createPlace(PlaceId.of(c.getString(RecentRouteQuery.IDX_END_PLACE_ID)),
                                null,
                                c.getString(RecentRouteQuery.IDX_END_NAME),
                                c.getString(RecentRouteQuery.IDX_END_ADDR),
                                c.getString(RecentRouteQuery.IDX_END_LATITUDE),
                                c.getString(RecentRouteQuery.IDX_END_LONGITUDE),
                                c.getInt(RecentRouteQuery.IDX_END_IS_CURRENTLOCATION),
                                c.getString(RecentRouteQuery.IDX_END_LOCALE));

                RouteHistoryItem routeHistoryItem = new RouteHistoryItem(start, end);
                routes.add(routeHistoryItem);
            }

            return routes;
        } finally {
            // The cursor is closed in finally even when createPlace throws
            // IllegalArgumentException for an address it cannot parse.
            c.close();
        }
    }

    /**
     * Get the ending place of the most recent route.
     *
     * @return The end place of the most recent route, or null if there is none
     */
    @Override
    @ThreadRestricted("Background")
    public Place getMostRecentRouteEnd() {
        final SQLiteDatabase db = mMapsSQLiteOpenHelper.getReadableDatabase();
        // LIMIT 1 yields at most one row, and an empty routes table makes moveToNext false, so the
        // method returns null.
        final Cursor c = db.rawQuery(MostRecentRouteEndQuery.MOST_RECENT_END_PLACE_QUERY, null);
        try {
            if (!c.moveToNext()) {
                return null;
            }

            final Place end =
                    createPlace(PlaceId.of(c.getString(MostRecentRouteEndQuery.IDX_END_PLACE_ID)),
                            null,
                            c.getString(MostRecentRouteEndQuery.IDX_END_NAME),
                            c.getString(MostRecentRouteEndQuery.IDX_END_ADDR),
                            c.getString(MostRecentRouteEndQuery.IDX_END_LATITUDE),
                            c.getString(MostRecentRouteEndQuery.IDX_END_LONGITUDE),
                            c.getInt(MostRecentRouteEndQuery.IDX_END_IS_CURRENTLOCATION),
                            c.getString(MostRecentRouteEndQuery.IDX_END_LOCALE));
            return end;
        } finally {
            c.close();
        }
    }

    /**
     * Clears all of the past data from the MAPS database. This removes all of the past places and
     * routes from the database only; the database itself still exists and will be used
     */
    @Override
    public void clearAllData() {
        // This replaces the inherited clear instead of calling it. Places and routes are deleted
        // in one transaction, so if either execSQL throws, neither table is emptied.
        SQLiteDatabase db = mMapsSQLiteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String rawQuery = "DELETE FROM " + "places" + ";";
            db.execSQL(rawQuery);
            rawQuery = "DELETE FROM " + "routes" + ";";
            db.execSQL(rawQuery);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each IDX constant must equal the position of its column in the SELECT list, so adding or
     * reordering a column means updating the constants. This order puts NAME before PLACE_ID,
     * which differs from the column order used by the inherited buildPlaceFromCursor, so its
     * positional reads cannot be reused here.
     */
    private interface RecentRouteQuery {
        /**
         * start and end are table aliases for the two joins of places, one on routes.START and one
         * on routes.END.
         */
        final String RECENT_ROUTES_QUERY = "SELECT "
                + "start.NAME, "
                + "start.PLACE_ID, "
                + "start.LATITUDE, "
                + "start.LONGITUDE, "
                + "start.ADDR, "
                + "start.IS_CURRENTLOCATION, " // 5
                + "start.LOCALE, "
                + "end.NAME, "
                + "end.PLACE_ID, "
                + "end.LATITUDE, "
                + "end.LONGITUDE, " // 10
                + "end.ADDR, "
                + "end.IS_CURRENTLOCATION, "
                + "end.LOCALE "
                + "FROM " + "routes" + " "
                + "LEFT JOIN " + "places" + " start "
                + "ON " + "routes" + "."
                + "START" + " = " + "start._id "
                + "LEFT JOIN " + "places" + " end "
                + "ON " + "routes" + "."
                + "END" + " = " + "end._id "
                + "ORDER BY " + "routes" + "."
                + "TOUCHED"
                + " DESC";

        final int IDX_START_NAME = 0;
        final int IDX_START_PLACE_ID = 1;
        final int IDX_START_LATITUDE = 2;
        final int IDX_START_LONGITUDE = 3;
        final int IDX_START_ADDR = 4;
        final int IDX_START_IS_CURRENTLOCATION = 5;
        final int IDX_START_LOCALE = 6;

        /**
         * The end-place indices start at 7, right after the seven start-place columns, and keep
         * the same order within their group.
         */
        final int IDX_END_NAME = 7;
        final int IDX_END_PLACE_ID = 8;
        final int IDX_END_LATITUDE = 9;
        final int IDX_END_LONGITUDE = 10;
        final int IDX_END_ADDR = 11;
        final int IDX_END_IS_CURRENTLOCATION = 12;
        final int IDX_END_LOCALE = 13;
    }

    /**
     * This query selects only the end-place columns of the single newest route, so its indices run
     * from 0 to 6.
     */
    private interface MostRecentRouteEndQuery {
        final String MOST_RECENT_END_PLACE_QUERY = "SELECT "
                + "end.NAME, "
                + "end.PLACE_ID, "
                + "end.LATITUDE, "
                + "end.LONGITUDE, "
                + "end.ADDR, "
                + "end.IS_CURRENTLOCATION, " // 5
                + "end.LOCALE "
                + "FROM " + "routes" + " "
                + "LEFT JOIN " + "places" + " end "
                + "ON " + "routes" + "."
                + "END" + " = " + "end._id "
                + "ORDER BY " + "routes" + "."
                + "TOUCHED"
                + " DESC LIMIT 1";

        final int IDX_END_NAME = 0;
        final int IDX_END_PLACE_ID = 1;
        final int IDX_END_LATITUDE = 2;
        final int IDX_END_LONGITUDE = 3;
        final int IDX_END_ADDR = 4;
        final int IDX_END_IS_CURRENTLOCATION = 5;
        final int IDX_END_LOCALE = 6;
    }
}
