package com.amazon.geo.client.maps.datasource;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening a maps database of the previous version keeps its bookmarks and adds the feedback table.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsSQLiteOpenHelperTest {

    @Test
    public void upgradeFromVersion13KeepsBookmarksAndAddsRecentFeedback() {
        final Context context = RuntimeEnvironment.getApplication();
        context.deleteDatabase(MapsSQLiteOpenHelper.DB_NAME);
        final MapsSQLiteOpenHelper previous = new MapsSQLiteOpenHelper(context, 13);
        final SQLiteDatabase old = previous.getWritableDatabase();
        old.execSQL("DROP TABLE IF EXISTS " + MapsSQLiteOpenHelper.FEEDBACK_TABLE);
        final ContentValues bookmark = new ContentValues();
        bookmark.put(MapsSQLiteOpenHelper.BookmarkColumns.BOOKMARK_ID, "park");
        bookmark.put(MapsSQLiteOpenHelper.BookmarkColumns.DISPLAY_NAME, "Green Park");
        old.insert(MapsSQLiteOpenHelper.BOOKMARKS_TABLE, null, bookmark);
        previous.close();

        final MapsSQLiteOpenHelper current = new MapsSQLiteOpenHelper(context);
        final SQLiteDatabase db = current.getWritableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, MapsSQLiteOpenHelper.BOOKMARKS_TABLE));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, MapsSQLiteOpenHelper.FEEDBACK_TABLE));
        current.close();
    }
}
