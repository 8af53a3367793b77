package com.amazon.geo.client.maps.search;

/**
 * Actions a PlaceActionHandler can be asked to perform on a place.
 */
public enum PlaceAction {
	
	/**
	 * Directions Only
	 */
	DIRECTIONS_ONLY,
	
	/**
	 * Directions with no suggestions
	 */
	DIRECTIONS_EDIT_WITHOUT_SUGGESTIONS,
	
	/**
	 * Directions with route suggestions
	 */
	DIRECTIONS_EDIT_WITH_SUGGESTIONS
	
}
