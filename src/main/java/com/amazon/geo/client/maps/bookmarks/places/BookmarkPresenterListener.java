package com.amazon.geo.client.maps.bookmarks.places;

import com.amazon.client.framework.acf.UIRegistrar;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;

import java.util.Collections;
import java.util.List;

/**
 * Interface for receiving callbacks from bookmarks presenters.
 * 
 *
 */
@ThreadRestricted("UI")
public interface BookmarkPresenterListener {

    /**
     * Called when bookmarks have been added on the presenter
     * @param changedItems the added bookmarks
     */
    void onCacheBookmarkAdded(List<Bookmark> changedItems);

    /**
     * Called when bookmarks have been updated on the presenter
     * @param changedItems the updated bookmarks
     */
    void onCacheBookmarkUpdated(List<Bookmark> changedItems);

    /**
     * Called when bookmarks have been removed on the presenter
     * @param changedItems the removed bookmarks
     */
    void onCacheBookmarkRemoved(List<Bookmark> changedItems);

    /**
     * Called when the list of bookmarks has changed on the presenter
     */
    void notifyBookmarksListChange();
    
    /**
     * Fans each callback out to every registered listener. Because it implements the interface
     * itself, it can be passed wherever a single listener is expected.
     */
    public static class ListenerSet implements BookmarkPresenterListener {

        private final UIRegistrar<BookmarkPresenterListener> mlisteners =
                new UIRegistrar<BookmarkPresenterListener>();

        public void add(BookmarkPresenterListener listener) {
            mlisteners.add(listener);
        }

        public void remove(BookmarkPresenterListener listener) {
            mlisteners.remove(listener);
        }

        @Override
        public void notifyBookmarksListChange() {
            for (BookmarkPresenterListener l : mlisteners) {
                l.notifyBookmarksListChange();
            }
        }

        @Override
        public void onCacheBookmarkRemoved(List<Bookmark> changedItems) {
        	// Listeners get an unmodifiable view, so none can change the list the others see.
        	// Changes made by the caller to the underlying list stay visible through the view.
        	List<Bookmark> unmodifiableBookmarkList = Collections.unmodifiableList(changedItems);
            for (BookmarkPresenterListener l : mlisteners) {
                l.onCacheBookmarkRemoved(unmodifiableBookmarkList);
            }            
        }

        @Override
        public void onCacheBookmarkAdded(List<Bookmark> changedItems) {
        	List<Bookmark> unmodifiableBookmarkList = Collections.unmodifiableList(changedItems);
            for (BookmarkPresenterListener l : mlisteners) {
                l.onCacheBookmarkAdded(unmodifiableBookmarkList);
            }            
        }

        @Override
        public void onCacheBookmarkUpdated(List<Bookmark> changedItems) {
        	// The list is wrapped once per call and the same view is shared by all listeners.
        	List<Bookmark> unmodifiableBookmarkList = Collections.unmodifiableList(changedItems);
            for (BookmarkPresenterListener l : mlisteners) {
                l.onCacheBookmarkUpdated(unmodifiableBookmarkList);
            }
        }        
    };
}
