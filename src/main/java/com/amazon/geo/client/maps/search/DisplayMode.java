package com.amazon.geo.client.maps.search;

import com.amazon.geo.client.maps.Controllers;
import com.amazon.geo.client.maps.util.EnumSerializer;

import java.net.URI;

/**
 * DisplayMode represents the current display mode of the maps app. It can be converted to and
 * from a search URI whose fragment is the mode name.
 */
public enum DisplayMode {
    /**
     * The map is navigated by gestures only.
     */
    HIDE_CHROME,

    /**
     * The map app is in a hidden state.
     */
    HIDE_ALL,

    /**
     * The search box is shown empty.
     */
    EMPTY,

    /**
     * A search is displayed and results are loading.
     */
    SEARCHING,

    /**
     * The search input is displayed.
     */
    INPUT,

    /**
     * Search results are being browsed.
     */
    BROWSE,

    /**
     * The place detail screen is shown over the map.
     */
    DETAIL,

    /**
     * The place detail screen is shown full screen.
     */
    DETAIL_FULL,

    /**
     * Search results are shown as pins.
     */
    PINS,

    /**
     * The list view is showing.
     */
    LIST;

    /**
     * Built once for each constant by resolving a fragment-only reference against SEARCH_URI. For
     * LIST, this gives SEARCH_URI with "#LIST" as its fragment.
     */
    private final URI mSearchUri = Controllers.SEARCH_URI.resolve("#" + name());

    public URI toURI() {
        return mSearchUri;
    }

    public boolean isEqualToURI(URI rhs) {
        // Only the fragment is compared, so any URI whose fragment is "LIST" matches LIST whatever
        // its path. A null URI or a missing fragment gives false.
        return rhs == null ? false : name().equals(rhs.getFragment());
    }

    public boolean isDetail() {
        switch (this) {
        case DETAIL:
        case DETAIL_FULL:
            return true;

        default:
            break;
        }

        return false;
    }

    /**
     * Every mode except HIDE_CHROME and HIDE_ALL counts as active, so a newly added constant is
     * active by default.
     */
    public boolean isSearchActive() {
        switch (this) {
        case HIDE_CHROME:
            return false;

        case HIDE_ALL:
            return false;

        default:
            return true;
        }
    }

    public boolean isFullScreen() {
        switch (this) {
        case DETAIL_FULL:
        case INPUT:
        case LIST:
            return true;

        default:
            return false;
        }
    }

    /**
     * Every border-enabled mode is also full screen.
     */
    public boolean isBorderEnabled() {
        switch (this) {
        case INPUT:
        case LIST:
            return true;

        default:
            return false;
        }
    }

    /**
     * Returns the mode named by the URI fragment, or {@link #INPUT} if there is none.
     */
    public static DisplayMode fromURI(URI bookmarkUri) {
        DisplayMode mode = null;

        if (bookmarkUri != null) {
            mode = EnumSerializer.of(DisplayMode.class).deserialize(bookmarkUri.getFragment());
        }

        // Falls back to INPUT whenever the URI is null or deserialization yields null.
        return mode == null ? INPUT : mode;
    }
}
