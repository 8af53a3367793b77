package com.amazon.geo.client.maps.bookmarks.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.FormattedAddress;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.maps.search.model.SearchResult;
import com.amazon.geo.client.maps.search.service.PlaceDetailsRetriever;
import com.amazon.geo.client.maps.search.transformer.SearchTransformer;
import com.amazon.geo.client.maps.util.Preconditions;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The set of methods for Bookmarks.
 */
public class BookmarkUtils {

    /**
     * The transaction decides which id is matched and what id is written back.
     */
    public enum BookmarkTransaction {
        ADD, REMOVE, UPDATE
    }

    /**
     * A scratch set that is filled and emptied within one call. It is static and shared, so it is
     * used only on the UI thread.
     */
    @ThreadRestricted("UI")
    private static Set<PlaceId> sBookmarkSet = new HashSet<PlaceId>();

    // Constant value in degrees latitude/longitude to have a tolerance of about 5
    // meters, i.e. GEOLOCATION_TOLERANCE_METERS / EARTH_RADIUS_METERS in degrees.
    private static final double EARTH_RADIUS_METERS = 6370000;
    private static final double GEOLOCATION_TOLERANCE_METERS = /* METERS */5.0;
    /**
     * 5 / 6370000 = 7.849e-7 radians × 180/π ≈ 4.4973e-5 degrees. The same degree value spans
     * fewer metres in longitude away from the equator, about 2.5 m at 60° latitude.
     */
    private static final double GEOLOCATION_TOLERANCE_DEGREES = 4.4973139335229455e-05;

    private BookmarkUtils() {
        throw new UnsupportedOperationException("do not instantiate");
    }

    /**
     * Creates the PlaceId for bookmarking.
     * @param covers what this place covers.
     * @return the id for this place to lookup in bookmarks.
     */
    public static PlaceId getAndFormatId(Map<String, String> covers) {
        // Used only when covers is null or has neither provider key, so that id differs on every
        // call. The NOKIA entry wins over the YELP one.
        String id = UUID.randomUUID().toString();
        String nokia = SearchTransformer.DataSources.NOKIA.getDataProviderName();
        String yelp = SearchTransformer.DataSources.YELP.getDataProviderName();

        if (covers != null) {
            if (covers.containsKey(nokia)) {
                id = getShortPrefix(covers.get(nokia));
            } else if (covers.containsKey(yelp)) {
                id = getShortPrefix(covers.get(yelp));
            }
        }
        return PlaceId.of(id);
    }

    /**
     * Helper function to formulate PLACES ID.
     *
     * If the prefix before the first ":" is longer than 2 characters, it is cut down to its
     * first 2 characters.
     *
     * @param id full ID to parse, may be null
     * @return the ID with the short prefix, or the given ID unchanged
     */
    private static String getShortPrefix(String id) {
        // Example: "abcd:123" becomes "ab:123". "ab:123" and ids without ":" are returned
        // unchanged, since indexOf gives 2 and -1.
        if (id != null && id.indexOf(":") > 2) {
            return id.substring(0, 2) + ":" + id.substring(id.indexOf(":") + 1);
        }
        return id;
    }

    /**
     * Generate charsequence for empty instruction for bookmark.
     *
     * @param context the main context
     * @param resource the image view representation to be added as icon on the string
     * @return modified char sequence with the icon inside of it
     */
    public static CharSequence createBookmarksEmptyInstruction(Context context,int resource) {
        String symbol = "{0}";
        String text = context.getString(R.string.list_bookmarks_empty_instructions);

        CharSequence result = text;

        /**
         * Replace the placeholder symbol in the text with the drawable.
         */
        SpannableString ss = new SpannableString(result);
        // Only the first "{0}" is replaced. If it is absent, the plain String is returned without
        // spans.
        int start = text.indexOf(symbol);
        int end = start + symbol.length();

        if (start >= 0) {
            final Drawable myDrawable = context.getResources().getDrawable(resource);
            // Drawables start with empty bounds, so without this the ImageSpan would draw nothing.
            myDrawable.setBounds(0, 0, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
            final ImageSpan imageSpan = new ImageSpan(myDrawable, DynamicDrawableSpan.ALIGN_BOTTOM);
            // The span covers the three placeholder characters, which are drawn as the icon.
            ss.setSpan(imageSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            result = ss;
        }
        return result;
    }

    /**
     * Determine if the {@link Place} given should be named after the address or not. This logic
     * is similar to the logic for {@link PlaceUtils#getDisplayName(Context, Place)} except that
     * it favors the address instead of the name.
     * @param place place for which to do this call.
     * @param context current application context.
     * @param resources the context resources.
     * @return the string to be represented.
     */
    public static String getRecommendedDisplayName(Place place, Context context, Resources resources) {
        return (!place.getPlaceType().equals(Place.PlaceType.COORDINATES) && place.getCovers() == null //not geolocated
                && place.getAddress().getAddressLine(0) != null) ? place.getAddress().getAddressLine(0)    //we have an address
                : PlaceUtils.getDisplayName(context, place);
    }

    /**
     * This gets the non redundant display address of this bookmark if there is any.
     * @param book the bookmark to use
     * @param resource the resources
     * @return the display address
     */
    public static String getRecommendedDisplayAddress(Bookmark book, Resources resource) {
        Place curPlace = book.buildPlace();
        String curName = curPlace.getAddress().getFeatureName();

        // Null is returned only for a coordinate place with no feature name that is not a special
        // location bookmark.
        if (curPlace.getPlaceType() == Place.PlaceType.COORDINATES && curName == null
                && !book.isSpecialLocationBookmark()) {
            return null;
        }
        else {
            return FormattedAddress.valueOf(PlaceUtils.getDisplayAddress(curPlace, resource, false));
        }
    }

    /**
     * This method determines if the addresses have "close" geolocation coordinates.
     * The coordinates need not have the same values, but must be within a margin of error.
     * It throws an {@link IllegalArgumentException} if the arguments (or coordinates) are
     * invalid.
     * @param address1 This is the base point.
     * @param address2 This is secondary point.
     * @return True if they are geographically similar.
     */
    public static boolean geolocationMatches(PlaceAddress address1, PlaceAddress address2) {
        // Each check is a separate statement, so the null check throws before the address is
        // dereferenced.
        Preconditions.checkArgument((address1 != null), "address1 cannot be null");
        Preconditions.checkArgument(address1.hasLatitude(),"address1 must have latitude");
        Preconditions.checkArgument(address1.hasLongitude(), "address1 must have longitude");
        Preconditions.checkArgument((address2 != null),"address2 cannot be null");
        Preconditions.checkArgument((address2.hasLatitude()), "address2 must have latitude");
        Preconditions.checkArgument((address2.hasLongitude()), "address2 must have longitude");

        double latoff = Math.abs(address1.getLatitude() - address2.getLatitude());
        double lonoff = Math.abs(address1.getLongitude() - address2.getLongitude());

        // The comparison is strict, so an offset exactly equal to the tolerance does not match.
        // The test is a box, so a diagonal offset of up to √2 × tolerance still matches.
        return (latoff < GEOLOCATION_TOLERANCE_DEGREES && lonoff < GEOLOCATION_TOLERANCE_DEGREES);
    }

    /**
     * Utility method to set the bookmark id so that the stars are updated accordingly for bookmarks.
     * @param searchResult The search result whose entries are updated.
     * @param addList The bookmarks affected by the transaction.
     * @param transaction The type of transaction that will happen in the bookmarks.
     */
    @ThreadRestricted("UI")
    public static void updateSearchResultWithBookmarks(SearchResult searchResult,
            List<Bookmark> addList, BookmarkTransaction transaction) {
        // A null result or list makes this call a no-op.
        if (searchResult == null || addList == null) {
            return;
        }

        try {
            for (Bookmark b : addList) {
                sBookmarkSet.add(b.getId());
            }

            for (int i = 0; i < searchResult.size(); i++) {
                PlaceDetailsRetriever item = searchResult.getHandler(i);
                // For ADD, the item is matched by its place id. Otherwise it is matched by the
                // bookmark id already stored on it.
                PlaceId id = (transaction != BookmarkTransaction.ADD) ? item.getBookmarkId() : item.getPlace().getId();
                if (sBookmarkSet.contains(id)) {
                    // REMOVE clears the id. ADD and UPDATE write it. Only matching items notify
                    // their presenters.
                    id = (transaction == BookmarkTransaction.ADD || transaction == BookmarkTransaction.UPDATE) ? id : null;
                    item.setBookmarkIdAndNotifyPresenters(id);
                }
            }
        } finally {
            // Clearing in finally leaves the set empty for the next call, even when an exception
            // is thrown.
            sBookmarkSet.clear();
        }
    }
}
