/*
 * Wraps a bookmarks data source so that each of the four change callbacks is delayed by a
 * configured number of milliseconds before reaching the caller's listener, while data calls pass
 * straight through. The static apply methods return the wrapper only when debug mode is on and the
 * delay is positive; otherwise they return the source unchanged. addListener registers a
 * SlowListener wrapper with the inner source and records it under the caller's listener.
 * removeListener uses that record to unregister the same wrapper.
 */
package com.amazon.geo.client.maps.bookmarks.places.debug;

import android.content.Context;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.DebugUtils;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.bookmarks.places.BookmarkNotFoundException;
import com.amazon.geo.client.maps.bookmarks.places.BookmarksDataStorageException;
import com.amazon.geo.client.maps.bookmarks.places.DuplicateBookmarkException;
import com.amazon.geo.client.maps.bookmarks.places.IBookmarksDataSource;
import com.amazon.geo.client.maps.bookmarks.places.IBookmarksDataSource.SyncableDataSource;
import com.amazon.geo.client.maps.bookmarks.places.OnBookmarksChangedListener;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Preconditions;

import java.util.HashMap;
import java.util.Map;

/** Introduces an artificial delay to all change notifications, then invokes the real Listener.
 * 
 */
public class DebugSlowBookmarksDataSource implements SyncableDataSource {
    private static final String TAG = MapsLog.getTag(DebugSlowBookmarksDataSource.class);
    
    private final IBookmarksDataSource dataSource;
    /**
     * Maps each caller listener to the wrapper registered with the inner source; removal needs the
     * wrapper because the inner source never sees the caller's listener.
     */
    private final Map<OnBookmarksChangedListener, SlowListener> listeners;
    /**
     * Delay in milliseconds, positive whenever the factories build an instance.
     */
    private final int delayMillis;
    
    private DebugSlowBookmarksDataSource(final IBookmarksDataSource dataSource, int delayMillis) {
        this.dataSource = dataSource;
        this.delayMillis = delayMillis;
        this.listeners = new HashMap<OnBookmarksChangedListener, SlowListener>();
    }
    
    /**
     * Returns the given source itself unless debug mode is on and the configured delay is above
     * zero, so a delay of 0 or less leaves the source unwrapped. The wrapper is syncable by type
     * even when the source is not, in which case synchronize throws.
     */
    public static IBookmarksDataSource apply(final Context context, final IBookmarksDataSource dataSource) {
        Preconditions.checkArgument(context != null, "context cannot be null");
        Preconditions.checkArgument(dataSource != null, "dataSource cannot be null");

        IBookmarksDataSource result = dataSource;
        if (DebugUtils.isDebug()) {
            int delayMillis = getDelayMillis(context);
            if (delayMillis > 0) {
                MapsLog.warn(TAG, "Adding artificial delay of " + delayMillis + " ms to all bookmarks notifications");
                result = new DebugSlowBookmarksDataSource(dataSource, delayMillis);
            }
        }
        return result;
    }
    
    /**
     * Same rule as apply, but the result keeps the syncable type for callers that need
     * synchronize.
     */
    public static SyncableDataSource applySyncable(final Context context, final SyncableDataSource dataSource) {
        Preconditions.checkArgument(context != null, "context cannot be null");
        Preconditions.checkArgument(dataSource != null, "dataSource cannot be null");

        SyncableDataSource result = dataSource;
        if (DebugUtils.isDebug()) {
            int delayMillis = getDelayMillis(context);
            if (delayMillis > 0) {
                MapsLog.warn(TAG, "Adding artificial delay of " + delayMillis + " ms to all bookmarks notifications");
                result = new DebugSlowBookmarksDataSource(dataSource, delayMillis);
            }
        }
        return result;
    }
    
    @Override
    public Map<PlaceId, Bookmark> getBookmarksMap() throws BookmarksDataStorageException {
        return dataSource.getBookmarksMap();
    }

    @Override
    public Bookmark getBookmark(PlaceId bookmarkId) throws BookmarksDataStorageException {
        return dataSource.getBookmark(bookmarkId);
    }

    @Override
    public void addBookmark(Bookmark bookmark) throws BookmarksDataStorageException, DuplicateBookmarkException {
        dataSource.addBookmark(bookmark);
    }

    @Override
    public void updateBookmark(Bookmark bookmark) throws BookmarksDataStorageException, BookmarkNotFoundException {
        dataSource.updateBookmark(bookmark);
    }

    @Override
    public void deleteBookmark(PlaceId bookmarkId) throws BookmarkNotFoundException, BookmarksDataStorageException {
        dataSource.deleteBookmark(bookmarkId);
    }

    @Override
    public boolean containsBookmark(PlaceId placeId) throws BookmarksDataStorageException {
        return dataSource.containsBookmark(placeId);
    }

    @Override
    public String getReplacementMessage(Bookmark bookmark) {
        return dataSource.getReplacementMessage(bookmark);
    }
    
    @Override
    public boolean addListener(OnBookmarksChangedListener listener) {
        // A new wrapper is created per call and stored under the caller's listener, replacing any
        // earlier map entry for it; the inner source's return value is passed back.
        SlowListener slowListener = new SlowListener(listener);
        listeners.put(listener, slowListener);
        
        return dataSource.addListener(slowListener);
    }
    
    @Override
    public boolean removeListener(OnBookmarksChangedListener listener) {
        // Returns false without calling the inner source when the listener was never added here.
        boolean success = false;
        
        SlowListener slowListener = listeners.get(listener);
        if (slowListener != null) {
            listeners.remove(listener);
            success = dataSource.removeListener(slowListener);
        }
        
        return success;
    }

    @Override
    public boolean synchronize() throws BookmarksDataStorageException {
        // Instances built by apply may wrap a plain data source, so this check guards the cast.
        if (!(dataSource instanceof SyncableDataSource)) {
            throw new UnsupportedOperationException(dataSource.getClass().getName() + " isn't syncable");
        }
        
        return ((SyncableDataSource)dataSource).synchronize();
    }

    /**
     * Reads the delay from the integer resource keyed by bookmarks_data_store_delay_millis, looked
     * up through MapsResources from the context.
     */
    private static int getDelayMillis(Context context) {
        MapsResources resources = Required.from(context, MapsResources.class);
        return resources.getInteger(R.string.bookmarks_data_store_delay_millis);
    }
    
    /**
     * Blocks the thread that delivers the notification for delayMillis; an interrupt ends the wait
     * early, and the notification still follows.
     */
    private void snooze(final String why) {
        try {
            MapsLog.debug(TAG, "Sleeping for " + delayMillis + " ms (" + why + ")");
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            // Ignore
        }
    }

    /**
     * Inner class, so each wrapper reads the enclosing delay; every callback sleeps first, then
     * forwards the same arguments to the wrapped listener.
     */
    private class SlowListener implements OnBookmarksChangedListener {
        private final OnBookmarksChangedListener listener;
        
        public SlowListener(OnBookmarksChangedListener listener) {
            this.listener = listener;
        }
        
        @Override
        public void onBookmarksMapModified(Map<PlaceId, Bookmark> modifiedBookmarks) {
            snooze("onBookmarksMapModified");
            listener.onBookmarksMapModified(modifiedBookmarks);
        }

        @Override
        public void onBookmarkAdded(Bookmark bookmark) {
            snooze("onBookmarkAdded");
            listener.onBookmarkAdded(bookmark);
        }

        @Override
        public void onBookmarkRemoved(PlaceId bookmarkId) {
            snooze("onBookmarkRemoved");
            listener.onBookmarkRemoved(bookmarkId);
        }

        @Override
        public void onBookmarkUpdated(Bookmark bookmark) {
            snooze("onBookmarkUpdated");
            listener.onBookmarkUpdated(bookmark);
        }
    }
}
