/*
 * Exposes the addresses stored in the device user's profile contact as bookmarks.
 * readContactBookmarks turns each profile address record into a Bookmark, reusing a record's
 * stored geolocation when it is current and geocoding it otherwise. The result is published by
 * swapping the whole cachedBookmarks reference under mCacheLock. updateCachedBookmarks is the only
 * place the cache changes, and it then reports added, removed and changed bookmarks to the
 * listeners. A content observer on the profile data and a background task started by the
 * constructor both trigger that refresh. The add, update and delete methods write to the profile
 * but never touch the cache, and the cache starts empty, so reads made before the first refresh
 * finishes see no bookmarks.
 */
package com.amazon.geo.client.maps.datasource.contacts;

import android.content.Context;
import android.database.ContentObserver;
import android.location.Address;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.BackgroundExecutor;
import com.amazon.geo.client.maps.DebugUtils;
import com.amazon.geo.client.maps.annotations.GuardedBy;
import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.bookmarks.places.BookmarkNotFoundException;
import com.amazon.geo.client.maps.bookmarks.places.BookmarksDataStorageException;
import com.amazon.geo.client.maps.bookmarks.places.DuplicateBookmarkException;
import com.amazon.geo.client.maps.bookmarks.places.IBookmarksDataSource;
import com.amazon.geo.client.maps.bookmarks.places.OnBookmarksChangedListener;
import com.amazon.geo.client.maps.bookmarks.places.SpecialLocationDefinition;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.FormattedAddress;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Preconditions;
import com.amazon.geo.client.maps.util.Predicate;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactBookmarksDataSource implements IBookmarksDataSource {
    private static final boolean DEBUG = true;

    private static final String TAG = MapsLog.getTag(ContactBookmarksDataSource.class);

    private final Context context;
    private final ContactGeocoder geocoder;
    private final OnBookmarksChangedListener.ListenerSet listeners;
    /**
     * Guards only reads and swaps of the cachedBookmarks reference; the maps inside a BookmarksMap
     * are not locked once a caller holds them.
     */
    private final Object mCacheLock;
    private final BackgroundExecutor mExecutor;

    /**
     * Replaced by a fresh instance on each refresh rather than edited in place. It is set non-null
     * in the constructor, and updateCachedBookmarks skips the refresh when it finds null.
     */
    @GuardedBy("mCacheLock")
    private BookmarksMap cachedBookmarks;

    /**
     * Pairs each bookmark with the profile record id that update and delete need. put keeps the
     * two maps keyed identically, while lookups by PlaceId consult only the bookmarks map.
     */
    private static class BookmarksMap {
        private final Map<PlaceId, Bookmark> bookmarks = new HashMap<>();
        private final Map<PlaceId, Long> recordIds = new HashMap<>();

        /**
         * Returns the internal map itself, not a copy.
         */
        public Map<PlaceId, Bookmark> getBookmarksMap() {
            return this.bookmarks;
        }

        public Collection<Bookmark> getBookmarks() {
            return this.bookmarks.values();
        }

        public Set<PlaceId> getPlaceIds() {
            return this.bookmarks.keySet();
        }

        /**
         * A second put with the same PlaceId overwrites both entries, so two records resolving to
         * one PlaceId leave only the last record.
         */
        public void put(PlaceId placeId, long recordId, Bookmark bookmark) {
            this.recordIds.put(placeId, recordId);
            this.bookmarks.put(placeId, bookmark);
        }

        public Bookmark getBookmark(PlaceId placeId) {
            return this.bookmarks.get(placeId);
        }

        public Long getRecordId(PlaceId placeId) {
            return this.recordIds.get(placeId);
        }

        public boolean containsPlaceId(PlaceId placeId) {
            return this.bookmarks.containsKey(placeId);
        }
    }

    /**
     * With no Handler, onChange runs on whatever thread delivers the notification, and the refresh
     * runs there synchronously rather than on mExecutor.
     */
    private class ContactsObserver extends ContentObserver {
        public ContactsObserver() {
            super(null);
        }

        public void onChange(boolean selfChange) {
            ContactBookmarksDataSource.this.updateCachedBookmarks();
        }
    }

    private class UpdateBookmarksRunable implements Runnable {
        private UpdateBookmarksRunable() {
        }

        public void run() {
            ContactBookmarksDataSource.this.updateCachedBookmarks();
        }
    }

    /**
     * cachedBookmarks and mCacheLock are set before the observer is registered, so an early change
     * notification finds a non-null cache to diff against.
     */
    public ContactBookmarksDataSource(Context context) {
        this.cachedBookmarks = new BookmarksMap();
        this.mCacheLock = new Object();
        Preconditions.checkArgument(context != null, "context cannot be null");
        this.context = context;
        this.geocoder = ContactGeocoder.Default.create(context);
        this.listeners = new OnBookmarksChangedListener.ListenerSet();
        // With notifyForDescendants set to false, only changes reported for DATA_URI itself
        // trigger a refresh.
        context.getContentResolver().registerContentObserver(UserProfile.DATA_URI, false, new ContactsObserver());
        this.mExecutor = Required.from(context, BackgroundExecutor.class);
        // The first read geocodes on the executor, so the constructor does not block on geocoding.
        updateCachedBookmarksAsync();
    }

    public static Predicate<Bookmark> getFilter() {
        return new Predicate<Bookmark>() {
            public boolean apply(Bookmark bookmark) {
                return ContactBookmarksDataSource.isAcceptableBookmark(bookmark);
            }
        };
    }

    /**
     * A bookmark is accepted only if it is non-null and its special location id maps to a
     * ContactAddressType; for example, a plain search-result bookmark with no special id is
     * rejected.
     */
    private static boolean isAcceptableBookmark(Bookmark bookmark) {
        return (bookmark == null || ContactAddressType.fromSpecialLocationId(bookmark.getSpecialLocationId()) == null) ? false : true;
    }

    public Map<PlaceId, Bookmark> getBookmarksMap() throws BookmarksDataStorageException {
        return getCachedBookmarks().getBookmarksMap();
    }

    public Bookmark getBookmark(PlaceId placeId) throws BookmarksDataStorageException {
        return getCachedBookmarks().getBookmark(placeId);
    }

    /**
     * A missing profile yields an empty map. A record whose geolocation fails or stays unresolved
     * is logged and skipped, so one bad address does not drop the others.
     */
    private BookmarksMap readContactBookmarks() throws BookmarksDataStorageException {
        UserProfile profile = UserProfile.tryGet(this.context);
        if (profile == null) {
            return new BookmarksMap();
        }
        List<ContactAddressRecord> records = profile.getAddresses();
        BookmarksMap result = new BookmarksMap();
        for (ContactAddressRecord record : records) {
            try {
                ContactGeolocation geolocation = getGeolocation(record);
                if (geolocation.isResolved()) {
                    // The display address is formatted with newline separators, and buildBookmark
                    // collapses it to one line for the original place name.
                    Bookmark bookmark = buildBookmark(record.getType(), record.getAddress(), PlaceUtils.getDisplayAddressFromAddress(record.getAddress(), "\n", false), geolocation);
                    result.put(bookmark.getId(), record.getRecordId(), bookmark);
                } else {
                    MapsLog.warn(TAG, "Can't resolve address for " + record.getType().name());
                }
            } catch (ContactGeolocationException e) {
                MapsLog.warn(TAG, "Can't make a geolocation for " + record.getType().name());
            }
        }
        return result;
    }

    /**
     * When a stored geolocation is stale, its previous PlaceId is passed back into resolve or
     * fromAddress, so the bookmark id can stay stable across re-geocoding. The new geolocation is
     * written back to the record, which lets later reads reuse it.
     */
    private ContactGeolocation getGeolocation(ContactAddressRecord record) throws ContactGeolocationException {
        if (record.isGeolocationUpToDate()) {
            return record.getGeolocation();
        }
        PlaceId placeId = null;
        if (record.getGeolocation() != null) {
            placeId = record.getGeolocation().getPlaceId();
        }
        ContactGeolocation geolocation = ContactGeolocation.resolve(record.getAddress(), record.getFormattedAddress(), placeId, this.geocoder);
        if (geolocation == null) {
            geolocation = ContactGeolocation.fromAddress(record.getAddress(), placeId);
        }
        record.updateGeolocation(geolocation);
        return geolocation;
    }

    /**
     * Overwrites the coordinates on the passed Address in place. The bookmark id is the
     * geolocation's PlaceId, and originalPlaceName stays "" when no single-line form is available.
     */
    private Bookmark buildBookmark(ContactAddressType type, Address address, FormattedAddress formattedAddress, ContactGeolocation geolocation) {
        PlaceId placeId = geolocation.getPlaceId();
        String originalPlaceName = "";
        if (formattedAddress != null) {
            FormattedAddress singleLineAddress = formattedAddress.asSingleLine();
            if (singleLineAddress != null) {
                originalPlaceName = singleLineAddress.getValue();
            }
        }
        address.setLatitude(geolocation.getLatitude());
        address.setLongitude(geolocation.getLongitude());
        return new Bookmark.BookmarkBuilder(this.context.getResources(), placeId).address(new PlaceAddress(address)).displayName(type.getDisplayName(this.context.getResources())).originalPlaceName(originalPlaceName).specialLocationId(type.getSpecialLocationId()).bookmarkType(Bookmark.BookmarkType.SEARCH_RESULT_BOOKMARK).build();
    }

    /**
     * The duplicate check uses the cache, which may lag behind the profile. A bookmark that
     * ContactAddress.of cannot convert is rejected with IllegalArgumentException rather than a
     * storage exception.
     */
    public void addBookmark(Bookmark newBookmark) throws BookmarksDataStorageException, DuplicateBookmarkException {
        Preconditions.checkArgument(newBookmark != null, "bookmark cannot be null");
        ContactAddress address = ContactAddress.of(newBookmark);
        if (address == null) {
            throw new IllegalArgumentException("Invalid bookmark for " + ContactBookmarksDataSource.class.getName());
        } else if (containsBookmark(newBookmark.getId())) {
            throw new DuplicateBookmarkException("A bookmark with ID " + newBookmark.getId() + " already exists");
        } else {
            MapsLog.info(TAG, "Adding " + getDescription(newBookmark));
            UserProfile profile = UserProfile.tryGet(this.context);
            // Runs before the profile write, so a missing country is filled in from a reverse
            // geocode of the bookmark's coordinates.
            tryPopulateCountry(newBookmark);
            if (profile == null) {
                // With no profile yet, a new profile is created with this address in it.
                MapsLog.debug(TAG, true, "No profile exists; creating a new one.");
                try {
                    UserProfile.createNew(this.context, address);
                } catch (ContactStorageException e) {
                    throw new BookmarksDataStorageException("Can't create profile to store bookmark", e);
                }
            } else {
                try {
                    profile.createAddress(address);
                } catch (ContactStorageException e2) {
                    throw new BookmarksDataStorageException("Can't add address to profile", e2);
                }
            }
        }
    }

    /**
     * The existing bookmark is looked up in the cache and compared as ContactAddress values; if
     * they are equal, nothing is written. A missing profile fails with a storage exception, unlike
     * deleteBookmark.
     */
    public void updateBookmark(Bookmark bookmark) throws BookmarksDataStorageException, BookmarkNotFoundException {
        Preconditions.checkArgument(bookmark != null, "bookmark cannot be null");
        ContactAddress address = ContactAddress.of(bookmark);
        Bookmark existingBookmark;
        BookmarksMap cache = getCachedBookmarks();
        if (address == null) {
            MapsLog.error(TAG, "Invalid bookmark type to update: " + bookmark.getSpecialLocationId());
            throw new BookmarkNotFoundException("No bookmark exists of type " + bookmark.getSpecialLocationId());
        } else if ((existingBookmark = cache.getBookmark(bookmark.getId())) == null) {
            throw new BookmarkNotFoundException("No bookmark exists with ID " + bookmark.getId());
        } else if (address.equals(ContactAddress.of(existingBookmark))) {
            MapsLog.debug(TAG, true, "Skipping update (no change) to " + getDescription(bookmark));
        } else {
            MapsLog.info(TAG, "Updating " + getDescription(bookmark));
            UserProfile profile = UserProfile.tryGet(this.context);
            if (profile == null) {
                throw new BookmarksDataStorageException("No user profile exists; can't update bookmark");
            }
            tryPopulateCountry(bookmark);
            try {
                // ContactAddress.of is called again after tryPopulateCountry instead of reusing
                // address, so it reflects any country just populated. The record id comes from the
                // same cache snapshot used for the lookup.
                profile.updateAddress(cache.getRecordId(bookmark.getId()), ContactAddress.of(bookmark));
            } catch (ContactStorageException e) {
                throw new BookmarksDataStorageException("Can't add address to profile", e);
            }
        }
    }

    /**
     * The record id comes from the cache, so a bookmark not yet seen by a refresh reports as
     * nonexistent. A missing profile only logs and returns without an error.
     */
    public void deleteBookmark(PlaceId placeId) throws BookmarkNotFoundException, BookmarksDataStorageException {
        BookmarksMap cache = getCachedBookmarks();
        Long recordId = cache.getRecordId(placeId);
        if (recordId == null) {
            throw new BookmarkNotFoundException("Attempt to delete nonexistent bookmark");
        }
        MapsLog.info(TAG, "Deleting " + getDescription(cache.getBookmark(placeId)));
        UserProfile profile = UserProfile.tryGet(this.context);
        if (profile == null) {
            MapsLog.warn(TAG, true, "No user profile exists, not deleting anything");
            return;
        }
        try {
            profile.deleteAddress(recordId);
        } catch (ContactStorageException e) {
            throw new BookmarksDataStorageException("Could not delete bookmark", e);
        }
    }

    public boolean containsBookmark(PlaceId placeId) throws BookmarksDataStorageException {
        return getCachedBookmarks().containsPlaceId(placeId);
    }

    /**
     * Returns null for a null bookmark or one without a special location id. Otherwise it returns
     * the localized alert text with that location's display name substituted.
     */
    public String getReplacementMessage(Bookmark bookmark) {
        if (bookmark == null) {
            return null;
        }
        SpecialLocationDefinition specialLocationDefinition = bookmark.getSpecialLocationId();
        if (specialLocationDefinition == null) {
            MapsLog.warn(TAG, true, "Bookmark does not belong to " + getClass() + ", shouldn't have been sent here");
            return null;
        }
        return this.context.getResources().getString(R.string.change_your_address_and_contact_alert_text, new Object[]{specialLocationDefinition.getDisplayName(this.context.getResources())});
    }

    public boolean addListener(OnBookmarksChangedListener listener) {
        return this.listeners.add(listener);
    }

    public boolean removeListener(OnBookmarksChangedListener listener) {
        return this.listeners.remove(listener);
    }

    /**
     * Only the reference read is locked; callers then use the snapshot without the lock. Nothing
     * in this method throws, despite the declared exception.
     */
    private BookmarksMap getCachedBookmarks() throws BookmarksDataStorageException {
        BookmarksMap bookmarksMap;
        synchronized (this.mCacheLock) {
            bookmarksMap = this.cachedBookmarks;
        }
        return bookmarksMap;
    }

    private void updateCachedBookmarksAsync() {
        this.mExecutor.execute(new UpdateBookmarksRunable());
    }

    /**
     * Synchronized on this, so an observer-triggered refresh and an executor refresh run one at a
     * time. The slow profile read and geocoding happen outside mCacheLock, so getCachedBookmarks
     * is not blocked meanwhile. If the read throws, the old cache stays in place and a retry is
     * queued.
     */
    private synchronized void updateCachedBookmarks() {
        BookmarksMap oldCache = null;
        BookmarksMap newCache = null;
        MapsLog.info(TAG, "Updating bookmarks");
        synchronized (this.mCacheLock) {
            if (this.cachedBookmarks != null) {
                oldCache = this.cachedBookmarks;
            } else {
                return;
            }
        }
        try {
            newCache = readContactBookmarks();
        } catch (BookmarksDataStorageException e) {
            MapsLog.error(TAG, "Error reading bookmarks; Will try to update again.", e);
            updateCachedBookmarksAsync();
        }
        if (newCache != null) {
            // The listeners are called while mCacheLock is held. For example, old {A, B} and new
            // {B', C}, where B' has a new latitude, produce added C, removed A and updated B'.
            synchronized (this.mCacheLock) {
                this.cachedBookmarks = newCache;
                for (PlaceId id : this.cachedBookmarks.getPlaceIds()) {
                    if (!oldCache.containsPlaceId(id)) {
                        this.listeners.onBookmarkAdded(this.cachedBookmarks.getBookmark(id));
                    }
                }
                for (PlaceId id2 : oldCache.getPlaceIds()) {
                    Bookmark newBookmark = this.cachedBookmarks.getBookmark(id2);
                    if (newBookmark == null) {
                        this.listeners.onBookmarkRemoved(id2);
                    } else if (!areEqualBookmarks(oldCache.getBookmark(id2), newBookmark)) {
                        this.listeners.onBookmarkUpdated(newBookmark);
                    }
                }
            }
        }
    }

    /**
     * Acts only when the country name is null. Any geocoder failure or missing result leaves the
     * address as it was and lets the caller's write proceed.
     */
    private void tryPopulateCountry(Bookmark bookmark) {
        Address address = bookmark.getAddress().getAndroidAddress();
        if (address.getCountryName() == null) {
            String bookmarkDesc = getDescription(bookmark);
            try {
                Address reverseGeocodedAddress = this.geocoder.reverseGeocode(address.getLatitude(), address.getLongitude());
                if (reverseGeocodedAddress == null) {
                    MapsLog.debug(TAG, true, "Can't geocode address; not populating country for " + bookmarkDesc);
                    return;
                }
                String country = reverseGeocodedAddress.getCountryName();
                if (country == null) {
                    MapsLog.debug(TAG, true, "Can't determine country; not populating for " + bookmarkDesc);
                    return;
                }
                address.setCountryName(country);
                MapsLog.debug(TAG, true, "Populating country '" + country + "' for " + bookmarkDesc);
                // The country code is copied from the reverse-geocoded result as is, after the
                // name has been set.
                address.setCountryCode(reverseGeocodedAddress.getCountryCode());
            } catch (ContactGeolocationException e) {
                MapsLog.warn(TAG, true, "Geocoding failure; not populating country for " + bookmarkDesc);
            }
        }
    }

    /**
     * Only the display name, the original place name and the coordinates are compared, so an
     * address change that alters none of these produces no update event.
     */
    private static boolean areEqualBookmarks(Bookmark bm1, Bookmark bm2) {
        return bm1.getDisplayName().equals(bm2.getDisplayName()) && bm1.getOriginalPlaceName().equals(bm2.getOriginalPlaceName()) && bm1.getLatitude().equals(bm2.getLatitude()) && bm1.getLongitude().equals(bm2.getLongitude());
    }

    /**
     * Always names the special location. The street-level address is appended only in debug
     * builds, and the sub-thoroughfare only when present.
     */
    private static String getDescription(Bookmark bookmark) {
        StringBuilder desc = new StringBuilder();
        desc.append(bookmark.getSpecialLocationId().getSpecialLocationId()).append(" bookmark");
        if (!DebugUtils.isDebug()) {
            return desc.toString();
        }
        PlaceAddress address = bookmark.getAddress();
        if (address == null) {
            return desc.toString();
        }
        desc.append(": ");
        if (address.getSubThoroughfare() != null) {
            desc.append("sub=");
            desc.append(address.getSubThoroughfare());
            desc.append(", ");
        }
        desc.append("street=").append(address.getThoroughfare());
        desc.append(", city=").append(address.getLocality());
        desc.append(", region=").append(address.getAdminArea());
        desc.append(", postcode=").append(address.getPostalCode());
        desc.append(", country=").append(address.getCountryName());
        return desc.toString();
    }
}
