package com.amazon.geo.client.maps.search.suggest;

import com.amazon.geo.client.maps.operation.OperationInvoker;
import com.amazon.geo.client.maps.operation.Service;

/**
 * {@link Service} that provides search suggestions.
 */
public abstract class SearchSuggestionService extends Service {

    /**
     * Constructor that sets the operation invoker for this object.
     * 
     * @param serviceConnection The operation invoker to use for all
     *            calls from this object.
     */
    public SearchSuggestionService(OperationInvoker serviceConnection) {
        super(serviceConnection);
    }
    
    /**
     * Results are handed to the listener rather than returned, so the implementation decides when
     * and on which thread it is called.
     */
    public abstract void getSuggestions(SearchSuggestionInput input, SearchSuggestionListener listener);
}
