/*
 * Search suggestion that adds a search type, a log string and a category path to the base fields.
 * Its constructor always passes a null lookup and geolocation and sets storeToHistory to true.
 */
package com.amazon.geo.client.maps.search.suggest;

import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.maps.search.model.Hint;

import java.util.List;

@Immutable
public class MlsSearchSuggestion
        extends
            SearchSuggestion
{

    private final String mLog;

    private final String mType;

    final public static String TYPE_POI = "poi";

    private final List<String> mCategoryPath;

    public MlsSearchSuggestion(
            final String displayText,
            final String detailText,
            final String type,
            final String log,
            final Hint hint,
            final List<String> categoryPath)
    {
        // Lookup and geolocation are always null here, so callers reading them from this type get
        // null.
        super(displayText, detailText, hint, null /* lookup */, null /* geolocation */, true /* storeToHistory */);

        this.mType = type;

        this.mLog = log;

        this.mCategoryPath = categoryPath;
    }

    public String getLog()
    {
        return this.mLog;
    }

    public List<String> getCategoryPath()
    {
        return mCategoryPath;
    }

    public String getSearchType()
    {
        return this.mType;
    }

    @Override
    public String getTextForActionBar()
    {
        // Shows the key, i.e. display text plus ", " and the detail text when detail is not null,
        // e.g. "Cafe, Main St".
        return getKey();
    }

    @Override
    public String toString()
    {
        return "MlsSearchSuggestion [getKey()= " + getKey() + ", mLog=" + mLog
                + ", mType=" + mType + ", getHint()=" + getHint() + "]";
    }
}
