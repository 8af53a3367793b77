package com.amazon.geo.client.maps.search.suggest;

import com.amazon.geo.client.maps.operation.OperationListener;

/**
 * An abstract {@link OperationListener} for processing the results of an
 * {@link SearchSuggestionService} operation.
 */
public abstract class SearchSuggestionListener
        extends OperationListener<SearchSuggestionInput, SearchSuggestionOutput>
{
}
