/*
 * Checked exception for adding a bookmark whose place ID is already present in a data source.
 * Every constructor, including the no-argument one, passes straight to Exception.
 */
package com.amazon.geo.client.maps.bookmarks.places;

public class DuplicateBookmarkException extends Exception {
    public DuplicateBookmarkException() {
    	super();
    }
    
    public DuplicateBookmarkException(String message, Throwable cause)
    {
    	super(message, cause);
    }
    
    public DuplicateBookmarkException(String message)
    {
    	super(message);
    }
    
    public DuplicateBookmarkException(Throwable cause)
    {
    	super(cause);
    }
    
    private static final long serialVersionUID = -404284870599746478L;
}
