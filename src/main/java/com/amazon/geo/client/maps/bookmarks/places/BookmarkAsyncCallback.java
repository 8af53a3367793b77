package com.amazon.geo.client.maps.bookmarks.places;

/**
 * Called upon the completion or failure of an asynchronous bookmark operation
 * 
 */
public interface BookmarkAsyncCallback {

    /**
     * Called when the asynchronous operation has finished
     * 
     * @param error - error encountered or null on successful completion
     */
    public void onPostExecute(Exception error);
}
