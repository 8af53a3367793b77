package com.amazon.geo.client.maps.search;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.search.model.Place;

/**
 * Calls must be made on the UI thread. Returning false leaves the action unhandled.
 */
@ThreadRestricted("UI")
public interface PlaceActionHandler {
	
	/**
	 * Handle the place action for the given place
	 * @param place The place to handle
	 * @param action The action to perform on the place
	 * @return True if the action was handled, otherwise False.
	 */
	boolean handlePlaceAction(Place place, PlaceAction action);
	
}
