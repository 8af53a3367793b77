/*
 * A fixed suggestion whose display text is the R.string.go resource, with no detail, hint, lookup
 * or location, and no action-bar text.
 */
package com.amazon.geo.client.maps.search.suggest;

import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;

public class GoStringSuggestion extends SearchSuggestion {
    public GoStringSuggestion(final MapsResources resources) {
        super(resources.getString(R.string.go), null, null, null, null, false);
    }

    @Override
    public String getTextForActionBar() {
        return null;
    }

}
