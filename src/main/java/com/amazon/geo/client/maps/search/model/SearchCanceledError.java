package com.amazon.geo.client.maps.search.model;

/**
 * An error indicating that the search was canceled.
 */
public class SearchCanceledError extends SearchError {
}
