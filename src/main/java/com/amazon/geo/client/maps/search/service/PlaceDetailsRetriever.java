package com.amazon.geo.client.maps.search.service;

import android.os.Bundle;

import com.amazon.geo.client.maps.bookmarks.places.BookmarksController;
import com.amazon.geo.client.maps.search.model.Contact;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.search.model.SearchError;
import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.maps.util.EnumSerializer;

import java.lang.ref.WeakReference;

/**
 * Automatically retrieves place details upon construction and provides the
 * place and its details for display.
 */
public class PlaceDetailsRetriever implements
        AsyncService.OnRequestCompleteListener<Place, SearchError> {
    /**
     * Bundle keys written by saveToBundle.
     */
    private static final String PLACE = "Place";
    private static final String STATUS = "Status";
    private static final String BOOKMARK_ID = "BookmarkId";

    // One of the kinds of Places to be displayed on the details panel
    private Place mPlace;
    private Contact mContact;

    private SearchError mSearchError;

    public enum PlaceStatus {
        SUMMARY, // Holding a summary of a Place
        DETAILS, // Holding details for this Place
        ERROR; // Our last attempt to retrieve details for this Place failed

        public static final EnumSerializer<PlaceStatus> SERIALIZER =
            EnumSerializer.of(PlaceStatus.class);
    }

    // The current status of this item
    private PlaceStatus mStatus;

    // If non-null, hold a weak reference to the current UI display for this
    // object. It will be notified if mPlace is updated to contain more detailed
    // information
    private WeakReference<PlaceListener> mListener;

    private BookmarksController mBookmarksController;

    private PlaceId mBookmarkId;

    /**
     * Creates PlaceDetailsRetriever for a new Place
     */
    public PlaceDetailsRetriever(Place place, AsyncSearchService service,
        BookmarksController bookmarksController, SearchType searchType, Contact contact) {
        mPlace = place;
        mBookmarksController = bookmarksController;
        mContact = contact;
        mStatus = PlaceStatus.SUMMARY;
        // With no service or no lookup handle there is nothing to fetch. The place is treated as
        // final and no callback will come.
        if (service == null || place.getLookupHandle() == null) {
            mStatus = PlaceStatus.DETAILS;
            return;
        }
        // Only QUERY and BOOKMARK searches fetch details. Any other type stays SUMMARY with no
        // request outstanding.
        if (searchType == SearchType.QUERY ||
                searchType == SearchType.BOOKMARK) {
            // Passes this before the constructor returns. All fields it reads are already assigned
            // above.
            service.retrievePlaceDetailsByLookupHandle(place, this);
        }
    }

    /**
     * Creates PlaceDetailsRetriever by deserializing a PlaceDetailsRetriever
     */
    public PlaceDetailsRetriever(Bundle bundle, AsyncSearchService service,
        BookmarksController bookmarksController) {
        mPlace = bundle.getParcelable(PLACE);
        mBookmarksController = bookmarksController;
        mBookmarkId = PlaceId.of(bundle.getString(BOOKMARK_ID));
        // A saved SUMMARY or ERROR leads to a new fetch below; only DETAILS is kept as final.
        mStatus = PlaceStatus.SERIALIZER.deserialize(bundle.getString(STATUS));
        // Don't make any call to the backend if we already have the details
        // for this Place
        if (mStatus == PlaceStatus.DETAILS || service == null
            || mPlace.getLookupHandle() == null) {
            mStatus = PlaceStatus.DETAILS;
            return;
        }
        service.retrievePlaceDetailsByLookupHandle(mPlace, this);
        // Status is SUMMARY while the re-issued request is outstanding, including when the saved
        // status was ERROR.
        mStatus = PlaceStatus.SUMMARY;
    }

    /**
     * Returns the current status of this object
     */
    public PlaceStatus getStatus() {
        return mStatus;
    }

    /**
     * Returns the current Place held by this object
     */
    public Place getPlace() {
        return mPlace;
    }

    /**
     * Returns the PlaceId for this bookmark if it is currently a bookmark
     */
    public PlaceId getBookmarkId() {
        return mBookmarkId;
    }

    public Contact getContact() {
        return mContact;
    }

    /**
     * Returns true iff the current place has been bookmarked
     */
    public boolean isBookmarked(){
        return (mBookmarkId != null);
    }

    /**
     * Informs the retriever that the place has been bookmarked. This will also
     * notify the appropriate listener if they exist.
     */
    public void setBookmarkIdAndNotifyPresenters(PlaceId bookmarkId){
        mBookmarkId = bookmarkId;
        // Held weakly, so the listener may already have been collected; then nothing is notified.
        if (mListener != null && mListener.get() != null) {
            mListener.get().notifyBookmarkChanged();
        }
    }

    /**
     * Returns the error obtained from the last update attempt. Only call this
     * if getStatus() returns ERROR.
     */
    public SearchError getError() {
        return mSearchError;
    }

    /**
     * Sets the listener that should be notified if the place being displayed is
     * updated. Returns the current status.
     */
    public PlaceStatus setListener(PlaceListener listener) {
        // Replaces any earlier listener. Earlier notifications are not replayed, so the returned
        // status lets the caller show the current state at once.
        mListener = new WeakReference<PlaceListener>(listener);
        return mStatus;
    }

    @Override
    public void onRequestComplete(Place result) {
        // Takes the fetched details but keeps the contact's display name, when there is one, and
        // the bounding box of the place held so far.
        Place.PlaceBuilder builder = new Place.PlaceBuilder(result)
            .name(mContact == null ? result.getName() : mContact.getDisplayName())
            .boundingBox(mPlace.getBoundingBox())
            .lookupHandle(result.getLookupHandle());
        mPlace = builder.build();

        mStatus = PlaceStatus.DETAILS;
        // The referent is read once into a local, so a clear between the null check and the call
        // cannot cause a null dereference.
        PlaceListener listener = mListener == null ? null : mListener.get();
        if (listener != null) {
            listener.notifyUpdateCompleted();
        }

        // keep the bookmark's stored address in sync with the details
        if (isBookmarked()) {
            mBookmarksController.updateBookmarkAddress(mBookmarkId,
                mPlace);
        }
    }

    @Override
    public void onRequestFailed(SearchError errorVal) {
        // The summary in mPlace is kept; only the status and the error change.
        mSearchError = errorVal;
        mStatus = PlaceStatus.ERROR;
        PlaceListener listener = mListener == null ? null : mListener.get();
        if (listener != null) {
            listener.notifyUpdateFailed();
        }
    }

    /**
     * Saves the state of this PlaceDetailsRetriever inside a Bundle. It can be
     * reloaded later by using the PlaceDetailsRetriever(Bundle, AsyncSearchService,
     * BookmarksController) constructor
     */
    public void saveToBundle(Bundle outState) {
        outState.putString(STATUS, PlaceStatus.SERIALIZER.serialize(mStatus));
        outState.putParcelable(PLACE, mPlace);
        outState.putString(BOOKMARK_ID, PlaceId.valueOf(mBookmarkId));
    }

    /**
     * Listener to notify when updates occur.
     *
     */
    public interface PlaceListener {

        /**
         * Called when more details for the Place are obtained and displayed
         */
        public void notifyUpdateCompleted();

        /**
         * Called after attempting to get updated details results in a failure
         */
        public void notifyUpdateFailed();

        /**
         * Called if the Place has been bookmarked.
         */
        public void notifyBookmarkChanged();
    }
}
