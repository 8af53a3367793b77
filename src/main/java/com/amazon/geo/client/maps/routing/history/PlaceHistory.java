package com.amazon.geo.client.maps.routing.history;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.search.model.Place;

import java.util.List;

/**
 * Both queries must run off the UI thread, and limit caps the size of the returned list.
 */
public interface PlaceHistory {
    /**
     * Gets the places in the history, except the current location.
     * 
     * @param limit The max number of results to return.
     * @return A list of {@link Place}s from the history.
     */
    @ThreadRestricted("Background")
    List<Place> getAllPlacesExceptCurrentLocation(int limit);
    
    /**
     * Gets NAMED places in the history whose names match the given
     * prefix.
     * 
     * @param prefix The prefix of names to match.
     * @param limit The max number of results to return.
     * @return a list of {@link Place}s whose name starts with prefix.
     */
    @ThreadRestricted("Background")
    List<Place> getNamedPlacesMatchPrefix(String prefix, int limit);
}
