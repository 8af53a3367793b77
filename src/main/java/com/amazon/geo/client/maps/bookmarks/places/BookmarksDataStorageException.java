/*
 * Checked exception for bookmark storage failures, building its message and cause straight through
 * Exception's constructors.
 */
package com.amazon.geo.client.maps.bookmarks.places;

public class BookmarksDataStorageException extends Exception {

	public BookmarksDataStorageException(String message, Throwable cause) 
	{
		super(message, cause);
	}
	
	public BookmarksDataStorageException(String message)
	{
		super(message);
	}
	
	public BookmarksDataStorageException(Throwable cause)
	{
		super(cause);
	}
	
	private static final long serialVersionUID = -3939628843308804143L;
}
