package com.amazon.geo.client.maps.places;

import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.MapsExceptionVisitor;

/**
 * 
 * Exception thrown if there is a problem in creating a share intent
 * for a place.
 * 
 */
public class ShareVenueException extends MapsException {
	/**
	 * Raised by ShareVenueInfo when a place has no display address to share.
	 */
	public ShareVenueException(final String message) {
		super(message);
	}

	/**
	 * Dispatches to the visitor's visit overload for this exception type.
	 */
	@Override
	public void accept(MapsExceptionVisitor v) {
		v.visit(this);
	}
}
