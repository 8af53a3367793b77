package com.amazon.geo.client.maps.bookmarks.places;

import com.amazon.geo.client.maps.search.model.PlaceId;

import java.util.Map;

/**
 * Provides access to a backing store for instances of the Bookmark model.
 */

public interface IBookmarksDataSource {
    /**
     * Returns all bookmarks in this data source, keyed by their PlaceId.
     * 
     * @return Map of PlaceId to bookmark
     * @throws BookmarksDataStorageException Problem retrieving data from data store
     */

    Map<PlaceId, Bookmark> getBookmarksMap() throws BookmarksDataStorageException;

    /**
     * Returns the bookmark with the given PlaceId, or null if no bookmark
     * corresponds to the PlaceId in this data source
     * 
     * @param id Place ID of bookmark to retrieve
     * @return Bookmark with given PlaceID, or null if not found
     * @throws BookmarksDataStorageException Problem retrieving data from data store
     */
    Bookmark getBookmark(PlaceId id) throws BookmarksDataStorageException;

    /**
     * Adds the given bookmark to this data source.
     * 
     * @param b Bookmark to add to data source
     * @throws BookmarksDataStorageException Problem adding bookmark to data store
     * @throws DuplicateBookmarkException Cannot add a bookmark to the data source that has
     *             place ID matching an element previously added to the data source
     */
    void addBookmark(Bookmark b) throws BookmarksDataStorageException, DuplicateBookmarkException;

    /**
     * Updates the given bookmark in this data source.
     * 
     * @param b Bookmark to update in data store
     * @throws BookmarksDataStorageException Problem adding bookmark to data store
     * @throws BookmarkNotFoundException No bookmark with the given placeId is present in the data source
     */
    void updateBookmark(Bookmark b) throws BookmarksDataStorageException, BookmarkNotFoundException;

    /**
     * Removes the bookmark with the given place id from this data source.
     * 
     * @param id PlaceId of bookmark to delete
     * @throws BookmarkNotFoundException No bookmark with matching ID exists in this data source
     */
    void deleteBookmark(PlaceId id) throws BookmarkNotFoundException, BookmarksDataStorageException;

    /**
     * Returns true if there is a bookmark present in this data source with the given PlaceId.
     * 
     * @param id PlaceId to test
     * @return true if there is a bookmark present in this data source with the given PlaceId
     * @throws BookmarksDataStorageException Problem retrieving data from data store
     */
    boolean containsBookmark(PlaceId id) throws BookmarksDataStorageException;

    /**
     * Adds the given listener to this data source. Listeners are notified when bookmarks are added to or
     * removed from the data source.
     * 
     * @param listener The non-null OnBookmarksChangedListener to add
     * @return true iff the listener was added
     */
    boolean addListener(OnBookmarksChangedListener listener);

    /**
     * Removes the given listener from this data source.
     * 
     * @param listener The non-null OnBookmarksChangedListener to remove
     * @return true iff the listener was removed
     */
    boolean removeListener(OnBookmarksChangedListener listener);

    /**
     * Special interface for bookmark data sources that can be synchronized
     */
    public interface SyncableDataSource extends IBookmarksDataSource {
        /**
         * Synchronizes the bookmarks of this data source.
         * 
         * @return true if anything was synchronized
         * @throws BookmarksDataStorageException
         */
        boolean synchronize() throws BookmarksDataStorageException;
    }

    /**
     * Returns a message to display to the user for the given bookmark, or null.
     * 
     * @param b Bookmark for which a message is being requested
     * @return Message to display to user, or null
     */
    public abstract String getReplacementMessage(Bookmark b);
}
