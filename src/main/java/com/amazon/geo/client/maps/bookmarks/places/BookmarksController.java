package com.amazon.geo.client.maps.bookmarks.places;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.widget.Toast;

import com.amazon.client.framework.acf.ApplicationComponent;
import com.amazon.client.framework.acf.MissingComponentException;
import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityResponder;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.bookmarks.places.view.AddBookmarkActivity;
import com.amazon.geo.client.maps.bookmarks.places.view.BookmarksListActivity;
import com.amazon.geo.client.maps.bookmarks.places.view.BookmarksListFragment;
import com.amazon.geo.client.maps.bookmarks.util.BookmarksAlphabeticalComparator;
import com.amazon.geo.client.maps.bookmarks.util.BookmarksLastAccessedComparator;
import com.amazon.geo.client.maps.bookmarks.util.BookmarksSpecialLocationComparator;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.demo.RetailDemoManager;
import com.amazon.geo.client.maps.search.DisplayMode;
import com.amazon.geo.client.maps.search.SearchUIController;
import com.amazon.geo.client.maps.search.history.SearchHistoryItem;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.search.model.PlaceResultSet;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.maps.search.model.SearchResult;
import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.maps.search.service.PlaceDetailsRetriever;
import com.amazon.geo.client.maps.search.suggest.HistorySearchSuggestion;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestion;
import com.amazon.geo.client.maps.search.transformer.PlaceResultSetBuilder;
import com.amazon.geo.client.maps.util.CompoundComparator;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Preconditions;
import com.amazon.geo.client.renderer.location.GeoLocation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Composes the various view components and helper classes needed to implement the Bookmarks System.
 */
@RegisteredComponent("comp.app.geo.bookmarkscontroller")
public class BookmarksController implements ActivityResponder.Observer, ApplicationComponent,
        RetailDemoManager.OnDemoFinishListener {

    /** Whether warnings are also shown in debug output. */
    private static final boolean DEBUG = true;

    private static final String TAG = MapsLog.getTag(BookmarksController.class);

    /** A reference to the search controller. */
    private WeakReference<SearchUIController> mSearchUIController;

    /**
     * Comparator to sort bookmarks into alphebatical order with Home and Work entries above other
     * bookmarks.
     */
    private final Comparator<Bookmark> mAlphebeticalComparator = getBookmarksByAlphebaticalOrderComparator();

    /**
     * Comparator to sort bookmarks into a user visible order. This is not so much alphabetical order as most
     * recently used order with Home and Work bookmarks above all other bookmarks.
     */
    private final Comparator<Bookmark> mLastAccessedComparator = getBookmarksByLastAccessedComparator();

    /** Activity context. */
    private final Context mContext;

    /** Responder. */
    private final ActivityResponder mResponder;

    /** Responder request code for adding Bookmark. */
    private int mAddBookmarkRequestCode;
    /** Responder request code for launching the Bookmark list. */
    private int mBookmarksListRequestCode;

    /** A reference to the maps resources. */
    private final MapsResources mResources;

    /** The maximum number of bookmarks to show in the recent bookmarks list */
    private int mMaxRecentBookmarks;

    /** Flag that indicates whether Bookmarking activities are enabled. */
    private boolean mBookmarkingEnabled;

    private final BookmarkPresenterListener.ListenerSet mBookmarkPresenterListeners;

    /** Bookmark Cache. */
    private final BookmarksCache mCache;

    /** Reference to PlaceDetailsRetriever with matching place. */
    private PlaceDetailsRetriever mCurrentHandler;

    /**
     * Parent controller.
     *
     * @param aContext the current activity context.
     */
    public BookmarksController(Context aContext) {
        mContext = aContext;

        mResponder = new ActivityResponder();
        mCurrentHandler = null;
        mAddBookmarkRequestCode = -1;
        mBookmarksListRequestCode = -1;
        mResources = Required.from(mContext, MapsResources.class);
        mMaxRecentBookmarks = mResources.getInteger(R.string.bookmarks_max_recent);
        // A resource value below 1 would leave the recent list empty or make subList fail.
        // Replacing it with 10 keeps mMaxRecentBookmarks at least 1.
        if (mMaxRecentBookmarks < 1) {
            MapsLog.warn(TAG, DEBUG, "Overwriting max recent bookmarks with 10 since "
                    + mMaxRecentBookmarks + " is not a valid number of recent bookmarks.");
            mMaxRecentBookmarks = 10;
        }

        // The controller observes its own responder, so results of activities started through it
        // come back to onTrackActivityResult.
        mResponder.addObserver(this);
        mBookmarkingEnabled = false;
        mBookmarkPresenterListeners = new BookmarkPresenterListener.ListenerSet();
        // The cache is given the same listener set that add and removeBookmarksPresenterListener
        // change, so those listeners are the ones the cache notifies.
        mCache = new BookmarksCache(mContext, mBookmarkPresenterListeners);
        // Runs last, after mResources is set, because the completion callback reads it.
        initializeCache();
    }

    /**
     * Depending on the current stat of the bookmark in the handler, this method either
     * calls onBookmarkToggleOn or onBookmarkToggleOff
     *
     * @param startingActivity the activity that ultimately called this method
     * @param placeHandler a handler that contains all of the information necessary to perform the
     *            bookmark toggle
     */
    public void onBookmarkToggle(Context startingActivity, PlaceDetailsRetriever placeHandler) {
        // The toast is shown before any state changes, so mCurrentHandler keeps its previous value
        // while bookmarking is disabled.
        if (!mBookmarkingEnabled) {
            Toast.makeText(mContext, "Bookmarks not enabled.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Remembered so that onAddBookmarkActivityResult can give the new bookmark id to this
        // handler when AddBookmarkActivity returns. Only one handler is held, so a later toggle
        // replaces it before an earlier result arrives.
        mCurrentHandler = placeHandler;

        // If the bookmark id is of the handler has a valid result, assume it's is bookmarked
        if (placeHandler.isBookmarked()) {
            onBookmarkToggleOff(placeHandler);
        }
        else {
            onBookmarkToggleOn(startingActivity, placeHandler);
        }
    }

    /**
     * onBookmarkToggleOn is called when a bookmark should be added to the user's bookmarks list. For
     * non-POI bookmarks, This launches {@link AddBookmarkActivity}.
     *
     * @param startingActivity the activity that ultimately called this method
     * @param placeHandler that contains all of the information necessary to perform the bookmark
     *            toggle on operation
     */
    private void onBookmarkToggleOn(Context startingActivity, PlaceDetailsRetriever placeHandler) {
        Place place = placeHandler.getPlace();

        // if the selected location is not a POI or contact, launch AddBookmarkActivity
        if (!PlaceUtils.isTypePOI(place) && placeHandler.getContact() == null) {
            Intent i = new Intent(startingActivity, AddBookmarkActivity.class);
            i.putExtra(AddBookmarkActivity.EXTRA_PLACE, placeHandler.getPlace());
            mAddBookmarkRequestCode = mResponder.startAndTrack(startingActivity, i);
        } else { // otherwise, perform the bookmarking task in the background
            PlaceId bookmarkId = place.getId();
            Bookmark bookmark = new Bookmark.BookmarkBuilder(mContext.getResources(), bookmarkId)
                    .bookmarkType(Bookmark.BookmarkType.SEARCH_RESULT_BOOKMARK)
                    .displayName(place.getName())
                    .originalPlaceName(place.getName())
                    .address(place.getAddress())
                    .lookupHandle(place.getLookupHandle())
                    .build();

            // No callback is passed, so the caller is not told when the background add completes.
            addBookmark(bookmark, null);
        }

    }

    /**
     * Depending on the current stat of the bookmark in the handler, its bookmark will be removed by
     * calling the deleteBookmarkById method of this controller class.
     *
     * @param placeHandler that contains all of the information necessary to perform the bookmark
     *            toggle off operation
     */
    private void onBookmarkToggleOff(PlaceDetailsRetriever placeHandler) {
        PlaceId bookmarkId = placeHandler.getBookmarkId();
        // A handler without a bookmark id has nothing to delete, so the toggle does nothing.
        if (bookmarkId != null) {
            deleteBookmarkById(bookmarkId, null);
        }
    }

    /**
     * Called when the user hits the list bookmark button. This method launches the
     * {@link BookmarksListActivity}.
     *
     * @param startingActivity the activity that ultimately called this method
     * @param currentSelectedTab Current user selected tab information
     */
    public void onListBookmarksRequest(Context startingActivity,
            BookmarksListFragment.UserItemTabInfo currentSelectedTab) {
        if (mBookmarkingEnabled) {
            Intent i = new Intent(startingActivity, BookmarksListActivity.class);
            // The tab is passed as its name under "selected_tab", and currentSelectedTab must not
            // be null.
            i.putExtra("selected_tab", currentSelectedTab.name());
            mBookmarksListRequestCode = mResponder.startAndTrack(startingActivity, i);
        } else {
            Toast.makeText(mContext, "Bookmarks not enabled.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Attempts to find a bookmark corresponding to the supplied place.
     *
     * @param place the place to match to a bookmark
     * @return the corresponding bookmark, otherwise null if nothing exists
     * @throws BookmarksDataStorageException
     */
    private Bookmark matchPlace(Place place) throws BookmarksDataStorageException {

        List<Bookmark> bookmarkList = getAllBookmarksSortedByLastAccessed();
        for (Bookmark bookmark : bookmarkList) {
            // The list is in last-accessed order, so when several bookmarks match a place the
            // first one in that order is returned.
            if (bookmark.matchesPlace(place)) {
                return bookmark;
            }
        }

        return null;

    }

    /**
     * Refresh handlers with matching bookmarks
     *
     * @param result SearchResult
     */
    public void checkAndRefreshSearchResult(SearchResult result) {
        if (mBookmarkingEnabled) {
            (new BookmarksMatcher()).execute(result);
        }
    }

    /**
     * Wrapper class to hold the return type from the BookmarkMatcher. The BookmarkMatcher will
     * attempt to match a list of PlaceDetailsHandlers to a list of bookmarks. This class wraps the
     * return type for pass up the chain.
     */
    private static class BookmarksMatch {
        private final PlaceDetailsRetriever mHandler;
        private final Bookmark mBookmark;

        public BookmarksMatch(PlaceDetailsRetriever handler, Bookmark bookmark) {
            // The bookmark must be non-null. The handler may be null and is checked before use in
            // onPostExecute.
            IllegalConstructionAttemptException.checkNonNull(bookmark, "bookmark",
                    BookmarksMatch.class.toString());
            mHandler = handler;
            mBookmark = bookmark;
        }

        public PlaceDetailsRetriever getHandler() {
            return mHandler;
        }

        public PlaceId getBookmarksId() {
            return mBookmark.getId();
        }
    }

    /**
     * Retrieves the bookmark name for the location
     *
     * @param placeHandler the place handler about which we want to retrieve its bookmark
     * @return the display name of the bookmark
     */
    public String getBookmarkName(PlaceDetailsRetriever placeHandler) {
        Bookmark bookmark = getBookmark(placeHandler.getBookmarkId());

        // Returns null when the cache has no bookmark for the handler's id.
        return bookmark != null ? bookmark.getDisplayName() : null;
    }

    /**
     * Retrieves the original bookmark name for the location
     *
     * @param placeHandler the place handler about which we want to retrieve its bookmark
     * @return the name of the place when bookmarked was added
     */
    public String getOriginalBookmarkName(PlaceDetailsRetriever placeHandler) {
        Bookmark bookmark = getBookmark(placeHandler.getBookmarkId());

        return bookmark != null ? bookmark.getOriginalPlaceName() : null;
    }

    /**
     * Task that generates a matching of {@link SearchResult} previously registered with the
     * {@link #checkAndRefreshSearchResult(SearchResult)} call to user bookmarks. This matching is
     * done in a background thread and the results are passed back to the individual
     * {@link PlaceDetailsRetriever} instances ( {@link PlaceDetailsRetriever#setBookmarkIdAndNotifyPresenters(com.amazon.geo.client.maps.search.model.PlaceId)}).
     */
    private class BookmarksMatcher extends AsyncTask<SearchResult, Void, List<BookmarksMatch>> {

        /**
         * Matches each place handler of the first search result against the user's bookmarks.
         *
         * @param searchResult the search results to match; only the first one is used.
         * @return the matches found, or null if no search result was supplied.
         */
        @Override
        protected List<BookmarksMatch> doInBackground(SearchResult... searchResult) {

            List<BookmarksMatch> matches = null;

            // match every handler of the search result against the bookmarks
            if (searchResult.length != 0 && searchResult[0] != null) {
                matches = new ArrayList<BookmarksMatch>();
                SearchResult result = searchResult[0];

                for (int i = 0; i < result.size(); i++) {
                    PlaceDetailsRetriever handler = result.getHandler(i);
                    try {
                        Bookmark bookmark = matchPlace(handler.getPlace());
                        if (bookmark != null) {
                            matches.add(new BookmarksMatch(handler, bookmark));
                        }
                    } catch (BookmarksDataStorageException e) {
                        MapsLog.error(TAG, "Error while updating search result with bookmarks", e);
                    }

                }
            }

            return matches;
        }

        @Override
        protected void onPostExecute(List<BookmarksMatch> results) {
            if (results == null) {
                return;
            }
            // onPostExecute runs on the UI thread, so presenters are notified there and not from
            // the background matching.
            for (BookmarksMatch match : results) {
                if (match.getHandler() != null) {
                    match.getHandler().setBookmarkIdAndNotifyPresenters(match.getBookmarksId());
                }
            }
        }
    }

    /**
     * Callback for when a place or search history item is chosen in the BookmarksListActivity. The
     * resultCode represents the result of the called activity. The Intent holds the chosen item.
     *
     * @param resultCode the result of the BookmarksListActivity
     * @param result the intent containing the selected place or search history item
     */
    private void onBookmarksListActivityResult(int resultCode, Intent result) {
        // determine if the activity actually sent us a non-null result
        if (resultCode != Activity.RESULT_CANCELED) {
            if (mSearchUIController == null) {
                throw new MissingComponentException(SearchUIController.class);
            }

            SearchUIController controller = mSearchUIController.get();
            if (controller != null) {
                // Checks for a valid place extra in the intent
                final Place p = result.getParcelableExtra("extra.place");
                // A place extra takes precedence over a search history item. If the intent holds
                // neither, nothing is shown.
                if (p != null) {
                    final PlaceResultSet set = new PlaceResultSetBuilder().place(p).build();
                    // The display is reset to the EMPTY root state before the single-place result
                    // set is applied.
                    controller.pushRootState(DisplayMode.EMPTY.toURI());
                    controller.setSearchResults(set, SearchType.BOOKMARK, true);
                } else {
                    final SearchHistoryItem searchHistoryItem = result
                            .getParcelableExtra("history.item");
                    if (searchHistoryItem != null) {
                        final SearchSuggestion suggestion = new HistorySearchSuggestion(
                                searchHistoryItem);
                        controller.doQuerySearch(suggestion);
                    }
                }
            } else {
                throw new MissingComponentException(SearchUIController.class);
            }

        }
    }

    /**
     * Callback for when the AddBookmarkActivity returns. The resultCode represents the result of
     * the called activity. The Intent holds the id of the added bookmark.
     *
     * @param resultCode the result of the AddBookmarkActivity
     * @param result the intent containing the id of the added bookmark
     */
    private void onAddBookmarkActivityResult(int resultCode, Intent result) {
        if (resultCode != Activity.RESULT_CANCELED) {
            PlaceId id = PlaceId.of(result.getStringExtra(AddBookmarkActivity.EXTRA_BOOKMARK_ID));

            // Uses the handler stored by the most recent onBookmarkToggle.
            mCurrentHandler.setBookmarkIdAndNotifyPresenters(id);
        }
    }

    /**
     * Create the comparator to sort bookmarks in last accessed order with Home and Work bookmarks
     * always above POIs, addresses and Contacts.
     */
    public static Comparator<Bookmark> getBookmarksByLastAccessedComparator() {
        // The special-location comparator is given first and the last-accessed comparator is added
        // after it.
        return CompoundComparator
                .builder(new BookmarksSpecialLocationComparator())
                .add(new BookmarksLastAccessedComparator())
                .build();
    }

    // Holds a weak reference to the search controller
    public void setSearchUIControllerRef(SearchUIController controller) {
        // Held weakly so this component does not keep the search controller alive. Once it is
        // collected, list results raise MissingComponentException.
        mSearchUIController = new WeakReference<SearchUIController>(controller);
    }

    @Override
    public void onTrackActivityResult(int requestId, int resultCode, Intent result) {
        // determine that the request came from the correct responder
        if (requestId == mAddBookmarkRequestCode) {
            mAddBookmarkRequestCode = -1;
            onAddBookmarkActivityResult(resultCode, result);
        } else if (requestId == mBookmarksListRequestCode) {
            mBookmarksListRequestCode = -1;
            try {
                onBookmarksListActivityResult(resultCode, result);
            } catch (MissingComponentException e) {
                Toast.makeText(mContext, "Couldn't display Bookmark. Please try again.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onTrackActivityRequest(Intent request, int requestId) {
        // do nothing
    }

    /**
     * Initializes the bookmarks cache.
     */
    protected void initializeCache() {
        mCache.initCache(new BookmarkAsyncCallback() {

            @Override
            public void onPostExecute(Exception e) {

                // The flag is read from the resource only once the cache has finished loading, so
                // every bookmark operation stays disabled until then. It is set this way whether
                // or not e is null. Boolean.parseBoolean gives true only for "true" in any letter
                // case; any other value, including a missing string, leaves bookmarking off.
                mBookmarkingEnabled = Boolean.parseBoolean(
                        mResources.getString(R.string.bookmarks_enabled));

            }
        }, mCache);

    }

    /**
     * Returns whether Bookmarking activities are enabled or not.
     *
     * @return mBookmarkingEnabled true to enable Bookmarking; false, otherwise.
     */
    public boolean isBookmarkingEnabled() {
        return mBookmarkingEnabled;
    }

    // ========== Special Bookmarks Management ==========

    public List<SpecialLocation> getSpecialLocationsList() {
        return mCache.getSpecialLocations().getAll();
    }

    public SpecialLocation getSpecialLocation(SpecialLocationDefinition id) {
        return mCache.getSpecialLocations().get(id);
    }

    // ========== Bookmark Management ==========

    /**
     * Returns the bookmark for the specified ID or null if it doesn't exist.
     *
     * @param id the id of the bookmark
     * @return The bookmark if found
     */
    public Bookmark getBookmark(PlaceId id) {
        return mCache.getBookmark(id);
    }

    /**
     * Get a list of all defined bookmarks sorted into most-recently-used order.
     *
     * @return The List of bookmarks, which will be empty if no bookmarks have been added for the
     *         user/device
     */
    public List<Bookmark> getAllBookmarksSortedByLastAccessed() {
        List<Bookmark> cachedBookmarks = mCache.getBookmarks();

        // Sorts the list returned by the cache in place and returns that same list.
        Collections.sort(cachedBookmarks, mLastAccessedComparator);
        return cachedBookmarks;
    }

    /**
     * Create the comparator to sort bookmarks into alphabetical order with Home and Work entries
     * always situated above other bookmarks.
     */
    public Comparator<Bookmark> getBookmarksByAlphebaticalOrderComparator() {
        return CompoundComparator
                .builder(new BookmarksSpecialLocationComparator())
                .add(new BookmarksAlphabeticalComparator())
                .build();
    }

    /**
     * Return a list of all defined bookmarks for a user/device that have a *displayed* bookmark
     * name starting with the prefix supplied to this method. The search is case-insensitive.
     *
     * @param prefix : The prefix of bookmark displayname to search in memory bookmark list.
     * @param numberToRetrieve : The number of bookmarks to retrieve that match given prefix.
     * @return A List of {@link Bookmark} in alphebatical order that start with the prefix (i.e.
     *         "prefix matches"), which will be empty if there are no bookmark names starting with
     *         the prefix.
     */
    public List<Bookmark> getBookmarkByPrefix(String prefix, int numberToRetrieve) throws BookmarksDataStorageException {
        List<Bookmark> matchingBookmarks = new ArrayList<Bookmark>();
        if (prefix == null || prefix.trim().isEmpty()) {
            MapsLog.error(TAG, "Attempted to get sorted alphebatical bookmarks with an"
                    + " invalid prefix!");
            return matchingBookmarks;
        }

        int prefixLength = prefix.length();

        List<Bookmark> cachedBookmarks = mCache.getBookmarks();
        Collections.sort(cachedBookmarks, mAlphebeticalComparator);
        for (Bookmark bookmark : cachedBookmarks) {
            String bookmarkName = bookmark.getDisplayName();
            // if prefix matches the prefix of bookmark name in the cached list, add the bookmark to
            // the result list
            if (prefix.regionMatches(true, 0, bookmarkName, 0, prefixLength)) {
                matchingBookmarks.add(bookmark);

                /*
                 * Accurate pagination requires that we know if there are more values. The code
                 * below gets up to N+1 bookmarks. This is a low cost way to enable pagination:
                 * the prompting code must consult the size and implement a 'view more' mechanism
                 * if the size of the list is > N.
                 */
                if (matchingBookmarks.size() > numberToRetrieve) {
                    return matchingBookmarks;
                }
            }
        }
        return matchingBookmarks;
    }

    /**
     * Get user selected bookmarks that takes information from sorted bookmarks and user current
     * location.
     *
     * @return A List of {@link Bookmark} sorted in a satisfiable way to display in display
     */
    public List<Bookmark> getUserSelectedBookmarks() {
        List<Bookmark> recentBookmarks = getMostRecentBookmarks();
        updateBookmarksWithDistanceToCurrentLocation(recentBookmarks);
        return recentBookmarks;
    }

    /**
     * Returns the most recent bookmarks accessed. It limits the results to the mMaxRecentBookmarks
     * value.
     *
     * @return list of  most recent bookmarks accessed
     */
    private List<Bookmark> getMostRecentBookmarks() {
        List<Bookmark> allBookmarks = getAllBookmarksSortedByLastAccessed();
        if (allBookmarks == null) {
            MapsLog.error(TAG, "Unable to get all bookmarks");
            allBookmarks = null;
        }
        else {
            int num = allBookmarks.size();

            // if the number of bookmarks exceeds the maxRecentBookmarks value then limit results to
            // maxRecentBookmarks
            if (num > mMaxRecentBookmarks) {
                // subList is a view of the sorted list, not a copy. With 15 bookmarks and a
                // maximum of 10, the first 10 in last-accessed order are kept.
                allBookmarks = allBookmarks.subList(0, mMaxRecentBookmarks);
            }
        }

        return allBookmarks;
    }

    /**
     * Calculates and sets the distance to the current location for each bookmark in Collection.
     *
     * @param bookmarks the collection of bookmarks to set the distance values on.
     */
    private void updateBookmarksWithDistanceToCurrentLocation(Collection<Bookmark> bookmarks) {

        GeoLocation geolocation = Optional.from(mContext, GeoLocation.class);

        // With no current location the bookmarks keep whatever distance they already had.
        if ((geolocation != null) && (geolocation.getMyLocation() != null)) {

            for (Bookmark curBookmark : bookmarks) {
                String distance = PlaceUtils.getDistanceFromAddress(curBookmark.getAddress(),
                        geolocation.getMyLocationGeoPoint(), mContext);
                // The distance is stored on the bookmark objects themselves, so it stays on the
                // same instances the cache returned.
                curBookmark.setDistance(distance);
            }
        }

    }

    /**
     * Update the bookmark with new address and name.
     *
     * @param bookmarkId the bookmark id to update
     * @param place the SearchResult place that contain updated address and name
     */
    public void updateBookmarkAddress(PlaceId bookmarkId, Place place) {
        Bookmark bookmark = getBookmark(bookmarkId);
        if (bookmark != null) {
            bookmark.updateAddress(place.getAddress(), place.getName());
            // Changes the cached bookmark object, then writes it back through the cache. An
            // unknown id is ignored without any message.
            mCache.update(bookmark, null);
        }
    }

    /**
     * Add a bookmark. If the bookmark is a special location (Home or Work), the bookmark
     * previously stored for that special location is removed first.
     *
     * @param bookmark the bookmark to add
     * @param callback the callback notified of the cache operations
     * @throws IllegalArgumentException if bookmark is null.
     */
    public void addBookmark(Bookmark bookmark, BookmarkAsyncCallback callback) {
        Preconditions.checkArgument(bookmark != null, "bookmark cannot be null");

        // A snapshot of the special locations is taken first, so removing the old bookmark from
        // the cache cannot change the list being searched.
        List<SpecialLocation> oldSpecialLocations = mCache.getSpecialLocations().getReadOnlyCopy();

        SpecialLocationDefinition specialLocationId = bookmark.getSpecialLocationId();
        if (specialLocationId != null) {
            Bookmark oldSpecialBookmark = null;
            for (SpecialLocation specialLocation : oldSpecialLocations) {
                if (specialLocation.getId().equals(specialLocationId)) {
                    oldSpecialBookmark = specialLocation.getBookmark();
                    break;
                }
            }
            // Replace the existing bookmark for this special location
            if (oldSpecialBookmark != null) {
                mCache.removeById(oldSpecialBookmark.getId(), callback);
            }
        }
        mCache.add(bookmark, callback);
    }

    /**
     * Delete the specified bookmark.
     *
     * @param bookmark The bookmark to delete
     */
    public void deleteBookmark(Bookmark bookmark, BookmarkAsyncCallback callback) {
        Preconditions.checkArgument(bookmark != null, "bookmark cannot be null");

        deleteBookmarkById(bookmark.getId(), callback);
    }

    /**
     * Delete the bookmark for the specified id.
     *
     * @param bookmarkId the id of the bookmark to delete
     */
    private void deleteBookmarkById(PlaceId bookmarkId, BookmarkAsyncCallback callback) {
        Preconditions.checkArgument(bookmarkId != null, "bookmarkId cannot be null");

        mCache.removeById(bookmarkId, callback);
    }

    /**
     * Delete all bookmarks in the to be deleted bookmarkList.
     *
     * @param tobeDeletedbookmarkList the bookmarks to delete
     */
    public void deleteBookmarks(List<Bookmark> tobeDeletedbookmarkList, BookmarkAsyncCallback callback) {
        // A null or empty list returns without calling the cache, so the callback is not called
        // either.
        if (tobeDeletedbookmarkList != null &&
                tobeDeletedbookmarkList.size() != 0) {
            mCache.remove(tobeDeletedbookmarkList, callback);
        }
    }

    /**
     * Mark bookmark accessed to change the access order.
     *
     * @param bookmark touched bookmark
     */
    public void touchBookmark(Bookmark bookmark) {
        if (bookmark == null) {
            MapsLog.warn(TAG, DEBUG, "Attempted to touch a null Bookmark. Ignoring");
        } else {
            // The access time is in milliseconds. Updating it changes where the bookmark falls in
            // the last-accessed order.
            bookmark.setLastAccessed(System.currentTimeMillis());
            mCache.update(bookmark, null);
        }
    }

    public String getReplacementMessage(SpecialLocation specialLocation) {
        // A null special location gives null without asking the cache.
        return specialLocation == null ? null :
            mCache.getReplacementMessageSynchronous(specialLocation.getBookmark());
    }


    @Override
    public void onTrimMemory(int level) {
        // do nothing
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // do nothing
    }

    @Override
    public void onLowMemory() {
        // do nothing
    }

    @Override
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        // This component registers no activity lifecycle callbacks.
        return null;
    }

    @Override
    public void demoFinished() {
        // When the retail demo ends, every bookmark is removed from the cache.
        mCache.removeAll(null);
    }

    public void addBookmarksPresenterListener(BookmarkPresenterListener listener) {
        mBookmarkPresenterListeners.add(listener);
    }

    public void removeBookmarksPresenterListener(BookmarkPresenterListener listener) {
        mBookmarkPresenterListeners.remove(listener);
    }

}
