/*
 * Checked exception whose three constructors pass a message, a cause, or both straight to
 * Exception.
 */
package com.amazon.geo.client.maps.bookmarks.places;

public class BookmarksException extends Exception
{

	public BookmarksException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	public BookmarksException(String message)
	{
		super(message);
	}
	
	public BookmarksException(Throwable cause)
	{
		super(cause);
	}
	
	private static final long serialVersionUID = 6229155292681218025L;
}
