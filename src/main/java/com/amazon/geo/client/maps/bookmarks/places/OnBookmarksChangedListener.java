package com.amazon.geo.client.maps.bookmarks.places;

import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.util.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface OnBookmarksChangedListener {
    /**
     * Notifies the listener that the set of bookmarks has changed. The given map is the set of bookmarks
     * currently in the data set.
     *
     * The given map should not be modified.
     *
     * @param newMapping A mapping of PlaceId keys against the bookmarks objects that they represent
     */
    void onBookmarksMapModified(Map<PlaceId, Bookmark> newMapping);

    /**
     * Notifies the listener that the given bookmark has been added to the data set.
     *
     * @param b Bookmark that has been added to the data set
     */
    void onBookmarkAdded(Bookmark b);

    /**
     * Notifies the listener that the bookmark with the given PlaceId has been removed from the data set.
     *
     * @param id Place ID of the removed bookmark
     */
    void onBookmarkRemoved(PlaceId id);

    /**
     * Notifies the listener that the given bookmark in the data set has been updated.
     *
     * @param b Updated Bookmark
     */
    void onBookmarkUpdated(Bookmark b);

    /**
     * Passes each event to its listeners in the order they were added.
     */
    public class ListenerSet implements OnBookmarksChangedListener {
        private final List<OnBookmarksChangedListener> listeners = new ArrayList<OnBookmarksChangedListener>();

        public boolean add(OnBookmarksChangedListener listener) {
            Preconditions.checkArgument(listener != null, "listener cannot be null");
            // Duplicates are judged by equals. Adding one again returns false and leaves the order
            // unchanged. Null is rejected.
            return listeners.contains(listener) ? false : listeners.add(listener);
        }

        public boolean remove(OnBookmarksChangedListener listener) {
            Preconditions.checkArgument(listener != null, "listener cannot be null");
            return listeners.remove(listener);
        }

        @Override
        public void onBookmarksMapModified(Map<PlaceId, Bookmark> newMapping){
            // Listeners must not add to or remove from this set during dispatch, or the ArrayList
            // iterator throws ConcurrentModificationException.
            for (final OnBookmarksChangedListener listener : listeners) {
                listener.onBookmarksMapModified(newMapping);
            }
        }

        @Override
        public void onBookmarkAdded(Bookmark b){
        	for (final OnBookmarksChangedListener listener : listeners) {
        		listener.onBookmarkAdded(b);
        	}
        }

        @Override
        public void onBookmarkRemoved(PlaceId id){
        	for (final OnBookmarksChangedListener listener : listeners) {
        		listener.onBookmarkRemoved(id);
        	}
        }

        @Override
        public void onBookmarkUpdated(Bookmark b){
        	for (final OnBookmarksChangedListener listener : listeners) {
        		listener.onBookmarkUpdated(b);
        	}
        }
    }
}
