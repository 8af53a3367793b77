/*
 * Stores feedback infos as JSON rows of the maps database's feedback table, filed under the info's
 * class name and a layout version, and reads them back. addFeedback serializes on the calling UI
 * thread, inserts on an AsyncTask, then calls the registered listeners on the UI thread.
 * getMostRecentFeedback queries and parses on an AsyncTask and hands the list to a callback on the
 * UI thread. All three database methods go through the one MapsSQLiteOpenHelper made at
 * construction. getRecentFeedbackCount is the only method that touches the database on the calling
 * thread.
 */
package com.amazon.geo.client.maps.feedback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;

import com.amazon.client.framework.acf.ApplicationComponentAdapter;
import com.amazon.client.framework.acf.UIRegistrar;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.datasource.MapsSQLiteOpenHelper;
import com.amazon.geo.client.maps.datasource.MapsSQLiteOpenHelper.FeedbackColumns;
import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;
import com.amazon.geo.client.maps.util.MapsLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps the info of recent searches and routes in the feedback table of the maps database, so
 * that the feedback menu can offer feedback on them later.
 */
@RegisteredComponent("comp.app.geo.persistentfeedback")
public class PersistentFeedbackDataSource extends ApplicationComponentAdapter {
    private static final boolean DEBUG = true;
    private static final String TAG = MapsLog.getTag(PersistentFeedbackDataSource.class);
    private static final String UTF_8 = "UTF-8";

    /**
     * Selection shared by the read and the count. Its two placeholders take the class name and
     * then the version as a string, so an info stored under version 2 is never returned when
     * version 3 is asked for.
     */
    private static final String WHERE_CLASS_AND_VERSION = FeedbackColumns.INFO_CLASS + " = ? AND "
            + FeedbackColumns.INFO_VERSION + " = ?";

    /**
     * Notified on the UI thread when feedback info of a class was added.
     */
    public interface FeedbackDataSourceListener {
        /**
         * Called only after a successful insert, with the runtime class of the added info.
         */
        void onFeedbackDataSourceChanged(Class<? extends Jsonable> feedbackInfoClass);
    }

    /**
     * Receives the result of {@link #getMostRecentFeedback} on the UI thread.
     */
    public interface MostRecentFeedbackCallback<T> {
        void onResultsReceived(List<RecentFeedback<T>> results);
    }

    /**
     * One persisted feedback info.
     */
    public static class RecentFeedback<T> {
        /**
         * Row id from the table's _ID column.
         */
        public final long id;
        public final T info;
        /**
         * Insert time, taken from System.currentTimeMillis on the background thread.
         */
        public final Date timeCreated;

        public RecentFeedback(final long id, final T info, final Date timeCreated) {
            this.id = id;
            this.info = info;
            this.timeCreated = timeCreated;
        }
    }

    private final MapsSQLiteOpenHelper mHelper;
    /**
     * Listeners are added and removed on the UI thread and read in onPostExecute, which also runs
     * there.
     */
    private final UIRegistrar<FeedbackDataSourceListener> mListeners =
            new UIRegistrar<FeedbackDataSourceListener>();

    public PersistentFeedbackDataSource(final Context context) {
        // The one helper through which both writes and reads open their database.
        mHelper = new MapsSQLiteOpenHelper(context);
    }

    @ThreadRestricted("UI")
    public void addListener(final FeedbackDataSourceListener listener) {
        mListeners.add(listener);
    }

    @ThreadRestricted("UI")
    public void removeListener(final FeedbackDataSourceListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Stores the info as it is now; the write happens in the background and the listeners are
     * told on the UI thread once it is done.
     */
    @ThreadRestricted("UI")
    public void addFeedback(final Jsonable info, final int version) {
        // Rows are filed under the runtime class, not the declared type, so a subclass's info is
        // only found by asking for that subclass.
        final Class<? extends Jsonable> infoClass = info.getClass();
        final String json;
        try {
            // Serialized here, on the calling thread, so the stored JSON is the info as it was at
            // this call even if the info changes before the insert runs. A failure to write or
            // encode is logged and drops the info, and no listener is told.
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            MapsJsonGenerator.write(info, out, null);
            json = out.toString(UTF_8);
        } catch (IOException e) {
            MapsLog.error(TAG, "Unable to persist feedback info", e);
            return;
        }

        // AsyncTask runs doInBackground off the UI thread and onPostExecute back on it, which is
        // why the listeners can be called directly there.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(final Void... params) {
                final ContentValues values = new ContentValues();
                values.put(FeedbackColumns.INFO_CLASS, infoClass.getName());
                values.put(FeedbackColumns.INFO_VERSION, version);
                values.put(FeedbackColumns.INFO, json);
                values.put(FeedbackColumns.TIME_CREATED, System.currentTimeMillis());
                // SQLiteDatabase.insert returns -1 when the row could not be written, which
                // becomes false here.
                return mHelper.getWritableDatabase().insert(MapsSQLiteOpenHelper.FEEDBACK_TABLE,
                        null, values) != -1;
            }

            @Override
            protected void onPostExecute(final Boolean inserted) {
                if (inserted) {
                    // Each listener gets the class so it can tell whether the change concerns the
                    // infos it shows.
                    for (final FeedbackDataSourceListener listener : mListeners) {
                        listener.onFeedbackDataSourceChanged(infoClass);
                    }
                } else {
                    MapsLog.warn(TAG, DEBUG, "Unable to insert feedback info " + infoClass.getName());
                }
            }
        }.execute();
    }

    /**
     * Reads at most limit infos of the class and version, newest first, in the background and
     * hands them to the callback on the UI thread. Rows that no longer parse are left out.
     */
    @ThreadRestricted("UI")
    public <T extends Jsonable> void getMostRecentFeedback(final Class<? extends T> infoClass,
            final int version, final int limit, final MostRecentFeedbackCallback<T> callback) {
        new AsyncTask<Void, Void, List<RecentFeedback<T>>>() {
            @Override
            protected List<RecentFeedback<T>> doInBackground(final Void... params) {
                final List<RecentFeedback<T>> results = new ArrayList<RecentFeedback<T>>();
                // The projection order fixes the column indexes used below: 0 is _ID, 1 the JSON
                // and 2 the creation time. Ordering by _ID after the time puts the higher id first
                // between rows made in the same millisecond. The limit is passed as SQL text, so a
                // limit of 5 becomes "5".
                final Cursor cursor = mHelper.getReadableDatabase().query(
                        MapsSQLiteOpenHelper.FEEDBACK_TABLE,
                        new String[] { FeedbackColumns._ID, FeedbackColumns.INFO,
                                FeedbackColumns.TIME_CREATED },
                        WHERE_CLASS_AND_VERSION,
                        new String[] { infoClass.getName(), String.valueOf(version) }, null, null,
                        FeedbackColumns.TIME_CREATED + " DESC, " + FeedbackColumns._ID + " DESC",
                        String.valueOf(limit));
                try {
                    while (cursor.moveToNext()) {
                        // An IOException from encoding or parsing skips only this row, and the
                        // loop goes on to the next.
                        try {
                            final T info = MapsJsonParser.parse(
                                    new ByteArrayInputStream(cursor.getString(1).getBytes(UTF_8)),
                                    infoClass);
                            results.add(new RecentFeedback<T>(cursor.getLong(0), info,
                                    new Date(cursor.getLong(2))));
                        } catch (IOException e) {
                            MapsLog.warn(TAG, DEBUG, "Skipping unreadable feedback info "
                                    + cursor.getLong(0) + ": " + e.getMessage());
                        }
                    }
                } finally {
                    // Closing in finally releases the cursor even when something other than an
                    // IOException ends the loop.
                    cursor.close();
                }
                return results;
            }

            @Override
            protected void onPostExecute(final List<RecentFeedback<T>> results) {
                // Runs on the UI thread, and gets an empty list when no row matches or none
                // parses.
                callback.onResultsReceived(results);
            }
        }.execute();
    }

    /**
     * Counts the stored infos of the class and version.
     */
    public int getRecentFeedbackCount(final Class<?> infoClass, final int version) {
        // Counts on the calling thread, unlike the other reads. queryNumEntries returns a long,
        // which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(mHelper.getReadableDatabase(),
                MapsSQLiteOpenHelper.FEEDBACK_TABLE, WHERE_CLASS_AND_VERSION,
                new String[] { infoClass.getName(), String.valueOf(version) });
    }
}
