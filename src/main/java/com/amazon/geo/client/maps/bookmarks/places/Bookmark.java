package com.amazon.geo.client.maps.bookmarks.places;

import android.content.res.Resources;

import com.amazon.geo.client.maps.GlobalJsonFactoryHolderJackson;
import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.bookmarks.util.BookmarkUtils;
import com.amazon.geo.client.maps.search.UserDataItem;
import com.amazon.geo.client.maps.search.model.Covers;
import com.amazon.geo.client.maps.search.model.FormattedAddress;
import com.amazon.geo.client.maps.search.model.LookupHandle;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.maps.util.Comparisons;
import com.amazon.geo.client.maps.util.EnumSerializer;
import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Preconditions;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonLocation;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

/**
 * Bookmark represents a key location that the user has visited or is interested in.
 */
public class Bookmark implements UserDataItem {

    private static final String TAG = MapsLog.getTag(Bookmark.class);

    private static final int CURRENT_BOOKMARKS_DATA_VERSION = 1;

    /**
     * Type of the bookmark for identification
     */
    public enum BookmarkType {
        /** The bookmark marks a location on the map by a dropped pin */
        DROPPED_PIN_BOOKMARK,
        /** The bookmark is based on a search result */
        SEARCH_RESULT_BOOKMARK;

        public static EnumSerializer<BookmarkType> SERIALIZER = EnumSerializer
                .of(BookmarkType.class);

    }

    private final Resources mResources;

    /**
     * Contains the mutable data fields for the bookmark
     */
    private final BookmarksData mBookmarksData;

    /**
     * If the user set bookmark is the bookmark for a Special Location, this will be non-null,
     * otherwise it will be null.
     */
    private final SpecialLocationDefinition mSpecialLocationId;

    /**
     * Address of the bookmark place. It can be replaced through {@link #updateAddress} and is
     * exposed through {@link #getAddress()}.
     */
    private PlaceAddress mAddress;

    /**
     * This may be set for a bookmark if the bookmark is part of a list of results, as it is for
     * search results
     */
    private String mDistance;

    /**
     * Constructs a bookmark as specified by the builder
     * 
     * @param resources - The resources of the package
     * @param bookmarksData - BookmarksData object fetched from the Bookmarks data store
     */
    private Bookmark(Resources resources, BookmarksData bookmarksData) {
        // Both arguments are checked before any field is read, so a null bookmarksData fails here
        // rather than with a NullPointerException further down.
        Preconditions.checkArgument(resources != null, "resources cannot be null");
        Preconditions.checkArgument(bookmarksData != null, "bookmarksData cannot be null");
        mResources = resources;
        // Resolved from the stored id before anything else. A non-null result marks this as a
        // special location bookmark, which changes how getDisplayName and setDisplayName behave.
        mSpecialLocationId =
                SpecialLocationDefinition.find(bookmarksData
                        .getSpecialLocationId());
        mBookmarksData = bookmarksData;

        // Type and id must be non-null and non-empty. The type check has to run before
        // updateAddress, because updateAddress reads getBookmarkType.
        IllegalConstructionAttemptException.checkNonNullNonEmpty(
                mBookmarksData.getBookmarkType(), "bookmarkType", TAG);
        IllegalConstructionAttemptException.checkNonNullNonEmpty(mBookmarksData.getId(), "id", TAG);

        // A null placeName keeps the stored original place name for non-dropped-pin bookmarks. For
        // dropped pins that name is always rebuilt from the address. A null stored address leaves
        // mAddress unset.
        updateAddress(bookmarksData.getAddress(), null);

        // The stored name is required even for special location bookmarks, although getDisplayName
        // never returns it for them.
        if (!isValidName(mBookmarksData.getDisplayName())) {
            throw new IllegalConstructionAttemptException(
                    "Display name must not be null and must contain non-space characters");
        }

        // Missing timestamps, for example in parsed JSON without them, default to construction
        // time. getLastAccessed unboxes to long and must not see null.
        if (mBookmarksData.getLastAccessed() == null) {
            mBookmarksData.setLastAccessed(System.currentTimeMillis());
        }
        if (mBookmarksData.getLastUpdated() == null) {
            mBookmarksData.setLastUpdated(System.currentTimeMillis());
        }
    }

    /**
     * Bookmark type is used to classify means in which the bookmark
     * was created.
     */
    public BookmarkType getBookmarkType() {
        // The stored string is deserialized on every call, so the enum is never cached.
        return BookmarkType.SERIALIZER.deserialize(mBookmarksData.getBookmarkType());
    }

    /**
     * Checks whether a name can be used as a display name.
     * 
     * @param newName - The new name of the bookmark
     * @return Returns true if the name is non-null and contains non-space characters.
     */
    private static boolean isValidName(final String newName) {
        // For example, "  " is rejected and " a " is accepted. The name is validated trimmed but
        // stored untrimmed.
        return newName != null && !newName.trim().equals("");
    }

    public PlaceId getId() {
        return PlaceId.of(mBookmarksData.getId());
    }

    /**
     * Get friendly display name of this bookmark. For a special location bookmark this is the
     * name of the special location, otherwise the stored display name.
     * 
     * @return The display name of the bookmark
     */
    @Override
    public String getDisplayName() {
        // Special location bookmarks always show the definition's name from resources and ignore
        // the stored one.
        return mSpecialLocationId == null ? mBookmarksData
                .getDisplayName() : mSpecialLocationId.getDisplayName(mResources);
    }

    /**
     * Get latitude in degrees.
     *
     * @return Latitude as string value
     */
    public String getLatitude() {
        return Double.toString(mAddress.getLatitude());
    }

    /**
     * Get longitude in degrees.
     *
     * @return Longitude as string value
     */
    public String getLongitude() {
        return Double.toString(mAddress.getLongitude());
    }

    /**
     * Get original place name for this bookmark, as opposed to the user's custom display name.
     * 
     * @return The original place name of the bookmark
     */
    public String getOriginalPlaceName() {
        return mBookmarksData.getOriginalPlaceName();
    }

    /**
     * Get last accessed time in milliseconds
     * 
     * @return The timestamp (in epoch milliseconds) when the bookmark was last accessed (viewed).
     */
    public long getLastAccessed() {
        return mBookmarksData.getLastAccessed();
    }

    public long getLastUpdated() {
        return mBookmarksData.getLastUpdated();
    }

    /**
     * Get saved distance string for bookmark. May be null. e.g. 1.5 miles.
     * @return The distance of the bookmark from the user's current location.
     */
    public String getDistance() {
        return mDistance;
    }

    /**
     * Sets the distance from the user's current location.
     * @param distance - The distance of the bookmark from the user's current location.
     */
    public void setDistance(String distance) {
        mDistance = distance;
    }

    /**
     * Sets the users custom name for this bookmark.
     * 
     * @param newName - the new name of the bookmark
     * @throws BookmarksException - if the bookmark is a SpecialLocationBookmark
     * @throws IllegalArgumentException - if the new name is invalid (null or empty/whitespace only)
     */
    public void setDisplayName(final String newName) throws IllegalArgumentException,
            BookmarksException {
        // This check runs first, so renaming a special location bookmark to an invalid name
        // reports BookmarksException, not IllegalArgumentException.
        if (isSpecialLocationBookmark()) {
            throw new BookmarksException("Special Location bookmarks cannot be renamed");
        }
        if (!isValidName(newName)) {
            throw new IllegalArgumentException(
                "Name cannot be null and must contain nonspace characters");
        }
        mBookmarksData.setDisplayName(newName);
    }

    /**
     * Update the Address and the place name of the bookmark.
     * If the bookmarkType is DroppedPinBookmark, the place name is extracted from the PlaceAddress itself.
     * For other bookmarks like Search bookmarks, the place name is passed from place, and set to the data-object.
     */
    public void updateAddress(PlaceAddress newAddress, String placeName) {
        // A null address ignores the whole call, including a non-null placeName.
        if (newAddress != null) {
            mAddress = newAddress;
            mBookmarksData.setAddress(newAddress);
            // Dropped pins ignore the placeName argument. Their name comes from the feature name,
            // or else from the formatted display address.
            if (BookmarkType.DROPPED_PIN_BOOKMARK.equals(getBookmarkType())) {
                // Update the original place name for Dropped Pin from feature name
                // in the address.
                String featureName = mAddress.getFeatureName();
                if (!Comparisons.isNullOrEmpty(featureName)) {
                    mBookmarksData.setOriginalPlaceName(featureName);
                } else {
                    // Update the original place name for Dropped Pin from formatted address.
                    String formattedAddress = FormattedAddress.valueOf(PlaceUtils.getDisplayAddressFromPlaceAddress(mAddress, null, false));
                    mBookmarksData.setOriginalPlaceName(formattedAddress);
                }
            } else if (placeName != null) {
                mBookmarksData.setOriginalPlaceName(placeName);
            }
        }
    }

    /**
     * Set last accessed time.
     * 
     * @param lastAccessed - The timestamp (in epoch milliseconds) when the bookmark was last
     *            accessed (viewed).
     */
    public void setLastAccessed(final long lastAccessed) {
        mBookmarksData.setLastAccessed(lastAccessed);
    }
    
    /**
     * Set last updated time.
     * 
     * @param lastUpdated - The timestamp (in epoch milliseconds) when the bookmark was last
     *            updated.
     */
    public void setLastUpdated(final long lastUpdated) {
        mBookmarksData.setLastUpdated(lastUpdated);
    }

    /**
     * Gets whether the bookmark is for a special location (e.g. Home/Work) or not
     *
     * @return True if bookmark for a special location, otherwise false
     */
    public boolean isSpecialLocationBookmark() {
        return getSpecialLocationId() != null;
    }

    /**
     * Gets the special location definition of the bookmark (if it is one)
     * 
     * @return The special location definition if the bookmark is a special location,
     *          otherwise null.
     */
    public SpecialLocationDefinition getSpecialLocationId() {
        return mSpecialLocationId;
    }

    /**
     * Get the address
     * 
     * @return Address The address of the place
     */
    public PlaceAddress getAddress() {
        return mAddress;
    }

    /**
     * Get the covers information about the place.
     *
     * @return the covers of the place
     */
    public Covers getCovers() {
        return Covers.fromMap(mBookmarksData.getCovers());
    }

    /**
     * Get the lookup handle.
     *
     * @return the lookup handle, if available
     */
    public LookupHandle getLookupHandle() {
        return LookupHandle.of(mBookmarksData.getLookupHandle());
    }

    /**
     * @param obj An object
     * @return True if the object is a Bookmark and if the id, display names and addresses all match
     *         so that the objects can be considered equivalent for cases such as bookmark migration
     *         where duplicates in a list need to be identified
     */
    @Override
    public boolean equals(Object obj) {
        // Equality needs the same id, the same effective display name and equal addresses. For
        // special locations the display name comes from resources.
        if (obj instanceof Bookmark) {
            return ((Bookmark) obj).getId().equals(getId())
                    && ((Bookmark) obj).getDisplayName().equals(getDisplayName())
                    && ((Bookmark) obj).getAddress().equals(getAddress());
        }
        return false;
    }

    public boolean matchesPlace(Place place) {
        if (place == null) {
            return false;
        }

        /**
         * Compare the place ids from the covers of both places when this bookmark has covers,
         * otherwise fall back to a geolocation match.
         */
        Covers thisCover = getCovers();
        // Without covers on this bookmark, only coordinates are compared and the place's covers
        // are ignored.
        if (thisCover == null) {
            return BookmarkUtils.geolocationMatches(getAddress(), place.getAddress());
        }

        // Only the ids for this one covers source are compared. If either side lacks one, the
        // result is false, even at the same location.
        return placeIdsMatch(Covers.CoversSource.NOKIA, thisCover, place.getCovers());
    }

    /**
     * Checks whether both covers contain the same place id for the specified source.
     *
     * @param source  the provider source of the place ids
     * @param thisCovers  the covers to which the other covers are compared
     * @param theirCovers  the other covers
     * @return true if both place ids are present and equal
     */
    private static boolean placeIdsMatch(final Covers.CoversSource source, final Covers thisCovers,
                    final Covers theirCovers) {
        PlaceId thisPlaceId = Covers.getIdFromSource(thisCovers, source);
        PlaceId theirPlaceId = Covers.getIdFromSource(theirCovers, source);
        // Two missing ids count as no match, not as equal.
        return (thisPlaceId != null && theirPlaceId != null) ? thisPlaceId.equals(theirPlaceId)
                     : false;
    }

    /**
     * Build a Place from this bookmark.
     * 
     * @return a respective place.
     */
    public Place buildPlace() {
        // The place gets the original place name, not the user's custom display name.
        return new Place.PlaceBuilder(getId(), getAddress())
                    .name(getOriginalPlaceName())
                    .covers(getCovers())
                    .lookupHandle(getLookupHandle())
                    .build();
    }

    protected static void validateJsonFieldName(String jsonFieldName, String fieldName,
            JsonLocation location) throws JsonParseException {
        if (jsonFieldName == null || fieldName == null || jsonFieldName != fieldName) {
            throw new JsonParseException(String.format(
                    "Bad json. Expected field '%s' didn't match the json field '%s'", jsonFieldName,
                    fieldName), location);
        }
    }

    /**
     * Orders null bookmarks first, then null names, then names case-insensitively in the default
     * locale. Names differing only by case fall back to a case-sensitive compare, which puts
     * uppercase first. For example, "Bank", "apple" and "Apple" sort as "Apple", "apple", "Bank".
     */
    private static class DisplayNameComparator implements Comparator<Bookmark> {
        @Override
        public int compare(final Bookmark lhs, final Bookmark rhs) {
            int comparison;
            if (lhs == null) {
                comparison = rhs == null ? 0 : -1;
            } else if (rhs == null) {
                comparison = 1;
            } else {
                final String l = lhs.getDisplayName();
                final String r = rhs.getDisplayName();
                if (l != null) {
                    if (r == null) {
                        comparison = 1;
                    } else {
                        comparison = l.toLowerCase(Locale.getDefault()).compareTo(
                                r.toLowerCase(Locale.getDefault()));
                        if (comparison == 0) {
                            // Differentiate by difference in case, as long as displayNames only
                            // differ by case
                            comparison = l.compareTo(r);
                        }
                    }
                } else {
                    comparison = r == null ? 0 : -1;
                }
            }
            return comparison;
        }
    }

    /**
     * Gets all bookmarks that have a display name that starts with the string prefix
     * (case is ignored)
     * 
     * @param bookmarksCollection The bookmarks to select from
     * @param prefix The string that prefixes the display names of the bookmarks of interest
     * @param maxResults The maximum number of results to return
     * @return A list of zero or more bookmarks, limited in size to maxResults, whose display names
     *         start with the specified prefix
     */
    public static List<Bookmark> selectNameMatchPrefix(
            final Collection<Bookmark> bookmarksCollection, final String prefix,
            final int maxResults) {
        Preconditions.checkArgument(bookmarksCollection != null, "bookmarks cannot be null");
        Preconditions.checkArgument(prefix != null, "prefix cannot be null");
        // Both sides are lowercased with the default locale so the match ignores case. An empty
        // prefix matches every bookmark.
        String lowerCasePrefix = prefix.toLowerCase(Locale.getDefault());
        List<Bookmark> resultList = new ArrayList<>();
        for (final Bookmark bookmark : bookmarksCollection) {
            if (bookmark.getDisplayName().toLowerCase(Locale.getDefault())
                    .startsWith(lowerCasePrefix)) {
                resultList.add(bookmark);
            }
        }
        // Sorting before truncation makes the cut keep the alphabetically first matches. For
        // example, with 3 matches and maxResults 2, the last of the 3 in sorted order is dropped.
        Collections.sort(resultList, new DisplayNameComparator());
        if (resultList.size() > maxResults) {
            // A maxResults of zero returns an empty list. A negative value makes subList throw
            // whenever any bookmark matched.
            resultList = resultList.subList(0, maxResults);
        }
        return resultList;
    }

    /**
     * Return a json string representation of this bookmark.
     * @return JSON String
     */
    public String toJsonString() throws IOException {
        final Writer strWriter = new StringWriter();
        final JsonFactory factory =
                GlobalJsonFactoryHolderJackson.getInstance().getJsonFactory();
        final JsonGenerator jsonGenerator = factory.createJsonGenerator(strWriter);
        // Only BookmarksData is written, so mDistance and the resources are not part of the JSON.
        JensonUtils.generateAndClose(jsonGenerator, mBookmarksData);
        return strWriter.toString();
    }

    /**
     * Helper class to construct a bookmark.
     */
    public static class BookmarkBuilder {
        private final Resources mResources;
        private final BookmarksData mBookmarkData;

        /**
         * @param resources The resources of the application, used to derive default user friendly
         *            names
         * @param id The id of the bookmark.
         */
        public BookmarkBuilder(Resources resources, PlaceId id) {
            Preconditions.checkArgument(resources != null, "resources cannot be null");
            Preconditions.checkArgument(id != null, "id cannot be null");
            mResources = resources;

            mBookmarkData = new BookmarksData();
            mBookmarkData.setId(PlaceId.valueOf(id));
            // Builders created from an id always stamp the current data version. The JSON
            // constructor keeps whatever version the JSON holds.
            mBookmarkData.setBookmarkVersion(CURRENT_BOOKMARKS_DATA_VERSION);
        }

        /**
         * @param resources The resources of the application, used to derive default user friendly
         *            names
         * @param jsonString The serialized json representation of a bookmark (produced by
         *            Bookmark.toJsonString)
         * @throws IOException
         */
        public BookmarkBuilder(Resources resources, String jsonString) throws IOException {
            Preconditions.checkArgument(resources != null, "resources cannot be null");
            Preconditions.checkArgument(jsonString != null, "data cannot be null");
            final JsonFactory factory =
                    GlobalJsonFactoryHolderJackson.getInstance().getJsonFactory();
            final JsonParser parser = factory.createJsonParser(new StringReader(jsonString));
            mResources = resources;
            mBookmarkData = new BookmarksData();
            // Setters called after parsing overwrite the parsed fields.
            JensonUtils.parseAndClose(parser, mBookmarkData);
        }

        /**
         * Set the display name for the bookmark. The display name is what is shown to the user.
         * 
         * @param displayName The display name
         * @return reference to the builder that facilitates method chaining
         */
        public BookmarkBuilder displayName(String displayName) {
            mBookmarkData.setDisplayName(displayName);
            return this;
        }

        /**
         * Set the original place name for the bookmark.
         *
         * @param originalPlaceName The original place name
         * @return reference to the builder that facilitates method chaining
         */
        public BookmarkBuilder originalPlaceName(String originalPlaceName) {
            mBookmarkData.setOriginalPlaceName(originalPlaceName);
            return this;
        }

        /**
         * Set the bookmark as a bookmark for a special location (Home/Work)
         * 
         * @param specialLocationId The special location of the bookmark
         * @return reference to the builder that facilitates method chaining
         */
        public BookmarkBuilder specialLocationId(
                SpecialLocationDefinition specialLocationId) {
            // The definition is stored in its id form, which the Bookmark constructor resolves
            // back with SpecialLocationDefinition.find.
            mBookmarkData.setSpecialLocationId(SpecialLocationDefinition.getSpecialLocationId(specialLocationId));
            return this;
        }

        /**
         * Set the address for the bookmark
         * 
         * @param address The address of the place
         * @return reference to the builder that facilitates method chaining
         */
        public BookmarkBuilder address(PlaceAddress address) {
            mBookmarkData.setAddress(address);
            return this;
        }

        /**
         * Set the type used to create the bookmark for identification.
         *
         * @param bookmarkType type used to create the bookmark
         * @return reference to this builder that facilitates method chaining
         */
        public BookmarkBuilder bookmarkType(BookmarkType bookmarkType) {
            mBookmarkData.setBookmarkType(BookmarkType.SERIALIZER.serialize(bookmarkType));
            return this;
        }

        /**
         * Set the last accessed timestamp for the bookmark
         * 
         * @param lastAccessed The timestamp (in epoch milliseconds) when the bookmark was last
         *            accessed (viewed).
         * @return reference to the builder that facilitates method chaining
         */
        public BookmarkBuilder lastAccessed(long lastAccessed) {
            mBookmarkData.setLastAccessed(lastAccessed);
            return this;
        }

        /**
         * Set the last updated timestamp for the bookmark
         * 
         * @param lastUpdated The timestamp (in epoch milliseconds) when the bookmark was last
         *            updated.
         * @return reference to the builder that facilitates method chaining
         */
        public BookmarkBuilder lastUpdated(long lastUpdated) {
            mBookmarkData.setLastUpdated(lastUpdated);
            return this;
        }

        /**
         * Set the covers for the bookmarked place. Can be null.
         * 
         * @param placeCovers The metadata about the place.
         * @return reference to the builder that facilitates method chaining
         */
        public BookmarkBuilder covers(Map<String, String> placeCovers) {
            mBookmarkData.setCovers(placeCovers);
            return this;
        }

        /**
         * Set the lookup handle for the bookmarked place. Can be null.
         * 
         * @param handle The lookup handle.
         * @return reference to the builder that facilitates method chaining
         */
        public BookmarkBuilder lookupHandle(LookupHandle handle) {
            mBookmarkData.setLookupHandle(LookupHandle.valueOf(handle));
            return this;
        }

        /**
         * Create a Bookmark dataobject with the data captured in the builder object.
         * @return Bookmark data object.
         */
        public Bookmark build() {
            // Validation happens only here. The builder's data object is handed over without
            // copying, so later builder setters, or a second build, change the same data.
            return new Bookmark(mResources, mBookmarkData);
        }
    }
}
