package com.amazon.geo.client.maps.search.model;

/**
 * Interface that should be implemented by all Exception transferred to MAP for display.
 */
public interface DisplayableSearchError {
    /**
     * The Exception implementer should display itself.
     */
    void display();
}
