package com.amazon.geo.client.maps.bookmarks.places;

/**
 * Thrown by updateBookmark and deleteBookmark when the data source holds no bookmark with the given ID.
 */
public class BookmarkNotFoundException extends Exception {
    public BookmarkNotFoundException(String message)
    {
    	super(message);
    }

    private static final long serialVersionUID = 5104618839290317201L;
}
