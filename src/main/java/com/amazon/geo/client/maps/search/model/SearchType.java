package com.amazon.geo.client.maps.search.model;

import com.amazon.geo.client.maps.util.EnumSerializer;

/**
 * This enum define different kind of searches.
 */
public enum SearchType {
    /** The search initiated by letting the user search out of search box */
    QUERY(true, "pin_unfocused", "pin_orange"),
    /** When user drops a pin on the map */
    DROPPED(true, "pin_red_unfocused", "pin_red"),
    /** When user taps on a map object like label from TF */
    TAPPED_POI(true, "pin_unfocused", "pin_orange"),
    /** When user taps on a POI but we do not want a pin to be displayed */
    TAPPED_POI_NO_PIN(false, null, null),
    /** When user taps on a bookmark pin */
    BOOKMARK(true, "pin_unfocused", "pin_orange");

    /**
     * SearchResult writes and reads the type through this serializer when saving to and restoring
     * from a Bundle.
     */
    public static final EnumSerializer<SearchType> SERIALIZER = EnumSerializer.of(SearchType.class);

    private final boolean mDisplaysPins;
    private final String mPinAssetName;
    private final String mSelectedPinAssetName;

    /**
     * Only TAPPED_POI_NO_PIN sets displaysPins to false, and its asset names are null. Check
     * displaysPins before using either name.
     */
    SearchType(final boolean displaysPins, final String assetName,
            final String selectedAssetName) {
        mDisplaysPins = displaysPins;
        mPinAssetName = assetName;
        mSelectedPinAssetName = selectedAssetName;
    }

    /**
     * @return {@code true} if the results of this type should display a pin and a details
     *         card, {@code false} if they should not
     */
    public boolean displaysPins() {
        return mDisplaysPins;
    }

    /**
     * @return the generic representation of the pin name for this type (e.g. "pin_orange" is the
     *         asset name for all pins, orange or otherwise)
     */
    public String getPinAssetName() {
        return mPinAssetName;
    }

    /**
     * @return the pin name indicating that this type is currently being viewed
     */
    public String getSelectedPinAssetName() {
        return mSelectedPinAssetName;
    }
}
