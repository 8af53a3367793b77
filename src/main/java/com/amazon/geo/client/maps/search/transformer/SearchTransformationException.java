package com.amazon.geo.client.maps.search.transformer;

/**
 * Exception thrown when transforming search output to GEO object.
 */
public class SearchTransformationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked exception, so callers must catch or declare it.
     */
    public SearchTransformationException(String message) {
        super(message);
    }
}
