/*
 * Base type for search suggestions, holding display and detail text, an optional hint, lookup
 * handle and geolocation, and a storeToHistory flag. Construction rejects a null display text and
 * derives a key from the two texts. A suggestion's type string is its class's canonical name, so
 * each subclass has its own type. Only the hint can change after construction.
 */
package com.amazon.geo.client.maps.search.suggest;

import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.maps.search.model.Hint;
import com.amazon.geo.client.maps.search.model.LookupHandle;
import com.amazon.geo.client.maps.util.Geolocation;
import com.amazon.geo.client.maps.util.MapsLog;

@Immutable
public abstract class SearchSuggestion
{

    private static final String TAG = MapsLog.getTag(SearchSuggestion.class);

    private final String mDisplayText;

    private final String mDetailText;

    /**
     * Unlike the other fields this is not final, because setHint can replace it.
     */
    private Hint mHint;

    private final LookupHandle mLookup;

    private final Geolocation mGeolocation;

    private final String mKey;

    private final boolean mStoreToHistory;

    public SearchSuggestion(
            String displayText,
            String detailText,
            Hint hint,
            LookupHandle lookup,
            Geolocation geolocation,
            boolean storeToHistory)
    {
        // Display text must not be null; detail text, hint, lookup and geolocation may be.
        IllegalConstructionAttemptException.checkNonNull(displayText,
                "displayText", TAG);

        this.mDisplayText = displayText;
        this.mDetailText = detailText;
        // Example: "Cafe" with "Main St" gives "Cafe, Main St"; a null detail gives "Cafe"; an
        // empty detail gives "Cafe, ".
        this.mKey = this.mDisplayText + ((this.mDetailText != null) ? ", " + this.mDetailText : "");

        this.mHint = hint;

        this.mLookup = lookup;
        this.mGeolocation = geolocation;

        this.mStoreToHistory = storeToHistory;
    }

    public String getKey()
    {
        return mKey;
    }

    public String getDisplayText()
    {
        return this.mDisplayText;
    }

    /**
     * @return a refinement for the displayed text, or null if there is none.
     */
    public String getDetailText()
    {
        return this.mDetailText;
    }

    public Hint getHint()
    {
        return this.mHint;
    }

    public void setHint(Hint hint)
    {
        this.mHint = hint;
    }

    public LookupHandle getLookup()
    {
        return this.mLookup;
    }

    public Geolocation getGeolocation()
    {
        return this.mGeolocation;
    }

    public boolean storeToHistory()
    {
        return this.mStoreToHistory;
    }

    /**
     * Return a text representation of the suggestion, to be used in e.g. 
     * search bar when selected
     * 
     * @return text representation of the suggestion
     */
    public abstract String getTextForActionBar();

    /**
     * Final so a subclass cannot override it, e.g. MlsSearchSuggestion yields
     * "com.amazon.geo.client.maps.search.suggest.MlsSearchSuggestion".
     */
    public final String getType()
    {
        return getType(getClass());
    }

    public static String getType(Class<?> clazz)
    {
        // getCanonicalName returns null for anonymous and local classes.
        return clazz.getCanonicalName();
    }

    @Override
    public String toString()
    {
        // A null detail text is printed as "null" inside the quotes.
        StringBuilder builder = new StringBuilder(getClass().getSimpleName())
                .append(" [mDisplayText=\"")
                .append(mDisplayText).append("\", mDetailText=\"")
                .append(mDetailText).append("\"");

        // Hint, lookup and geolocation are appended only when set, each through its type's
        // valueOf.
        if (this.mHint != null)
        {
            builder.append(", mHint=").append(Hint.valueOf(this.mHint));
        }

        if (this.mLookup != null)
        {
            builder.append(", mLookup=")
                    .append(LookupHandle.valueOf(this.mLookup));
        }

        if (this.mGeolocation != null)
        {
            builder.append(", mGeolocation=").append(Geolocation.valueOf(this.mGeolocation));
        }

        builder.append("]");

        return builder.toString();
    }
}
