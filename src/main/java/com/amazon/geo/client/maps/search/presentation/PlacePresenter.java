package com.amazon.geo.client.maps.search.presentation;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.OptionalUIComponentController;
import com.amazon.geo.client.maps.bookmarks.places.BookmarksController;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.PlaceAction;
import com.amazon.geo.client.maps.search.model.Contact;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.maps.search.service.PlaceDetailsRetriever;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;
import com.amazon.geo.client.renderer.math.Vector3d;

import java.util.HashMap;
import java.util.Map;

/**
 * The presenter for a single place.  Holds the place, and the various presenters for
 * this place.
 */
public class PlacePresenter implements PlaceDetailsRetriever.PlaceListener {
    /**
     * Listener interface for classes using a PlacePresenter.
     * Used to get updates when bookmark or status of a place changes.
     *
     */
    public interface PlacePresenterListener {
        /**
         * @see PlacePresenter#notifyUpdateCompleted()
         */
        public void notifyStatusChange();

        /**
         * @see PlacePresenter#notifyBookmarkChanged()
         */
        public void notifyBookmarkChange();
    }

    /**
     * The types of presenters that this object holds.
     */
    public static enum ViewPresenterType {

        /**
         * List View Presenter
         */
        LIST,

        /**
         * Slider View Presenter
         */
        SLIDER,

        /**
         * Pin View Presenter
         */
        PIN;
    }

    /**
     * Null when the result has no associated contact; exposed as is through getContact().
     */
    private final Contact mContact;
    private final Context mActivityContext;
    private final PlaceDetailsRetriever mPlaceHandler;
    private final SearchResultPresenter mSearchResultPresenter;
    private final BookmarksController mBookmarksController;
    /**
     * One listener per place, shared by every view. As an inner class it reads getPlace() at click
     * time, so it always routes to the current place.
     */
    private final DirectionsListener mDirectionsListener = new DirectionsListener();
    private final int mIndex;
    private final Map<ViewPresenterType, ViewPresenter> mViewPresenters;

    private PlaceDetailsRetriever.PlaceStatus mPlaceStatus;
    private MessageFormatter mFormatter;

    /**
     * Constructor.
     *
     * @param pSearchResultPresenter The search result presenter that is holding this presenter.
     * @param pActivityContext The context for the presenters to use.
     * @param pPlaceHandler The PlaceDetailsRetriever object used for getting place details
     * @param pIndex The index of this feature in the search results
     * @param pPosition The position of the place on a map
     * @param pPresentationState The presentation state of this object, maybe null
     * @param contact The contact associated with this place result
     */
    public PlacePresenter(final SearchResultPresenter pSearchResultPresenter,
                          final Context pActivityContext,
                          final PlaceDetailsRetriever pPlaceHandler,
                          final int pIndex,
                          final Vector3d pPosition,
                          final Bundle pPresentationState,
                          final Contact contact) {
        mSearchResultPresenter = pSearchResultPresenter;
        mActivityContext = pActivityContext;
        mIndex = pIndex;
        mPlaceHandler = pPlaceHandler;
        // Registers for detail updates and takes the returned status as the starting value. Only
        // notifyUpdateCompleted and notifyUpdateFailed replace it afterwards.
        mPlaceStatus = mPlaceHandler.setListener(this);
        mBookmarksController = Required.from(pActivityContext, BookmarksController.class);
        mFormatter = Required.from(pActivityContext, MessageFormatter.class);
        mContact = contact;

        // Keyed by ViewPresenterType. Both constructor branches below fill all three types, so
        // lookups by a non-null type never return null.
        mViewPresenters = new HashMap<ViewPresenterType, ViewPresenter>();

        SearchType searchType = pSearchResultPresenter.getSearchType();

        OptionalUIComponentController optionalUIComponentController =
                Optional.from(pActivityContext, OptionalUIComponentController.class);

        // Query, tapped POI and bookmark results use the search presenters;
        // every other search type uses the location presenters.
        if (searchType.equals(SearchType.QUERY) || searchType.equals(SearchType.TAPPED_POI) ||
                searchType.equals(SearchType.BOOKMARK) || searchType.equals(SearchType.TAPPED_POI_NO_PIN)) {
            // Each presenter restores from its own sub-bundle, keyed by the enum name. These keys
            // match what saveStateToBundle writes, so renaming a constant drops that presenter's
            // saved state.
            mViewPresenters.put(ViewPresenterType.LIST, new SearchListViewPresenter(this,
                    getPresenterBundle(pPresentationState, ViewPresenterType.LIST),
                    optionalUIComponentController));

            mViewPresenters.put(ViewPresenterType.SLIDER, new SearchSliderViewPresenter(this,
                    getPresenterBundle(pPresentationState, ViewPresenterType.SLIDER),
                    optionalUIComponentController));

            mViewPresenters.put(ViewPresenterType.PIN, new SearchPinPresenter(this,
                    getPresenterBundle(pPresentationState, ViewPresenterType.PIN),
                    pPlaceHandler,
                    pPosition, searchType));
        } else {
            // The location list presenter is the only one built without the
            // OptionalUIComponentController.
            mViewPresenters.put(ViewPresenterType.LIST, new LocationListViewPresenter(this,
                    getPresenterBundle(pPresentationState, ViewPresenterType.LIST)));

            mViewPresenters.put(ViewPresenterType.SLIDER, new LocationSliderViewPresenter(this,
                    getPresenterBundle(pPresentationState, ViewPresenterType.SLIDER),
                    optionalUIComponentController));

            mViewPresenters.put(ViewPresenterType.PIN, new LocationPinPresenter(this,
                    getPresenterBundle(pPresentationState, ViewPresenterType.PIN),
                    pPlaceHandler,
                    pPosition, searchType));
        }
    }

    /**
     * Call this when the PlacePresenter will no longer be needed; destroys all view presenters.
     */
    public void destroy() {
        // Runs in HashMap order, not enum order. Presenters must not depend on being destroyed in
        // any particular sequence.
        for (final ViewPresenter presenter : mViewPresenters.values()) {
            presenter.destroy();
        }
    }

    /**
     * Sets the visibility of this presenters available PlacePresenterTypes.
     *
     * @param type The type to make visible or not visible
     * @param isVisible Specify true to make it visible or false to make it not visible
     */
    public void setPresenterTypeVisible(final ViewPresenterType type, final boolean isVisible) {
        // Every type has a presenter after construction, so this lookup does not return null for a
        // non-null type.
        final ViewPresenter presenter = getPresenter(type);
        presenter.setVisible(isVisible);
    }

    /**
     * A null full bundle, or one without an entry for this type, yields null. The presenter then
     * starts without restored state.
     */
    private static Bundle getPresenterBundle(final Bundle fullPresentationBundle,
                                             final ViewPresenterType presenterType) {
        if (fullPresentationBundle == null) {
            return null;
        }
        return fullPresentationBundle.getBundle(presenterType.name());
    }

    Context getContext() {
        return mActivityContext;
    }

    /**
     * @return The status of this place
     */
    public PlaceDetailsRetriever.PlaceStatus getStatus() {
        return mPlaceStatus;
    }

    /**
     * @return The index of this object in the poi search result
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * @return The place object for this presenter
     */
    public Place getPlace() {
        // Read from the handler on each call rather than cached, so callers see details once an
        // update completes.
        return mPlaceHandler.getPlace();
    }

    /**
     * @return True if this presenter represents a bookmark
     */
    public boolean isBookmarked() {
        return mPlaceHandler.isBookmarked();
    }

    /**
     * Handle the bookmark action being toggled
     */
    public void onBookmarkClick() {
        mBookmarksController.onBookmarkToggle(mActivityContext, mPlaceHandler);
    }

    /**
     * Return bookmark name for bookmarked places.
     *
     * @return The bookmark name provided by the bookmarks controller.
     */
    public String getBookmarkName() {
        return mBookmarksController.getBookmarkName(mPlaceHandler);
    }

    /**
     * Return bookmark's original name for bookmarked places.
     *
     * @return Bookmark's original name provided by the bookmarks controller.
     */
    public String getOriginalBookmarkName() {
        return mBookmarksController.getOriginalBookmarkName(mPlaceHandler);
    }

    /**
     * Gets the ViewPresenter associated with a ViewPresenterType enum value.
     *
     * @param pType The enum value used to look up the presenter.
     * @return The ViewPresenter that is associated with the specified ViewPresenterType enum value, if any.
     *         Will return null if no ViewPresenter is associated with this ViewPresenterType enum value.
     */
    public ViewPresenter getPresenter(final ViewPresenterType pType) {
        return mViewPresenters.get(pType);
    }

    /**
     * @return The listener used for directions for this presenter
     */
    public DirectionsListener getDirectionsListener() {
        return mDirectionsListener;
    }

    /**
     * Gets a formatted distance text that is used in the search result user interface.
     *
     * @return A formatted value of the distance from user's current location to the place, or null.
     */
    public String getDistanceText() {
        // May be null, for example when no current location is known. Callers must handle that.
        return mSearchResultPresenter.getDistanceFromCurrentLocation(getPlace());
    }

    /**
     * Gets the text that shows a formatted distance for the user to see distance info
     * for the place used in the user interface of the search result views.
     *
     * @return The formatted "distance away" text, or an empty string if there is no distance
     *         text or it equals the route string.
     */
    public String getDistanceAwayText() {
        final String distanceText = getDistanceText();
        String distanceAwayText = "";

        // The route string is a sentinel and not a distance, so it produces no "away" text. Null
        // produces none either. Only real distances are passed to the formatter.
        if (distanceText != null && !distanceText.equals(mActivityContext.getString(R.string.route))) {
            distanceAwayText = mFormatter.formatDistanceAway(distanceText);
        }

        return distanceAwayText;
    }

    /**
     * Gets the contact associated with this place result. May be null.
     *
     * @return The contact associated with this place result.
     */
    public Contact getContact() {
        return mContact;
    }

    @Override
    public void notifyUpdateCompleted() {
        // The status is set before any presenter is notified, so presenters that call getStatus()
        // from notifyStatusChange() already see DETAILS.
        mPlaceStatus = PlaceDetailsRetriever.PlaceStatus.DETAILS;
        // Iterates the enum, not the map, so presenters are always notified in LIST, SLIDER, PIN
        // order.
        for (final ViewPresenterType type : ViewPresenterType.values()) {
            final ViewPresenter presenter = mViewPresenters.get(type);
            if (presenter != null) {
                presenter.notifyStatusChange();
            }
        }
    }

    @Override
    public void notifyUpdateFailed() {
        // As on success, ERROR is stored before the presenters are told, so getStatus() is
        // consistent inside their callbacks.
        mPlaceStatus = PlaceDetailsRetriever.PlaceStatus.ERROR;
        for (final ViewPresenterType type : ViewPresenterType.values()) {
            final ViewPresenter presenter = mViewPresenters.get(type);
            if (presenter != null) {
                presenter.notifyStatusChange();
            }
        }
    }

    @Override
    public void notifyBookmarkChanged() {
        // A bookmark change leaves mPlaceStatus untouched. It only tells each presenter to refresh
        // its bookmark display.
        for (final ViewPresenterType type : ViewPresenterType.values()) {
            final ViewPresenter presenter = mViewPresenters.get(type);
            if (presenter != null) {
                presenter.notifyBookmarkChange();
            }
        }
    }


    /**
     * Calls the share location method of the SearchResultPresenter.
     */
    public void shareLocation() {
        // The nickname is only sent for bookmarked places. Otherwise null is passed on.
        String nickname = null;
        if (isBookmarked()) {
            nickname = getBookmarkName();
        }
        mSearchResultPresenter.shareLocation(getPlace(), getIndex(), nickname);
    }

    /**
     * Calls the openWebsite method of the SearchResultPresenter.
     */
    public void openWebsite() {
        mSearchResultPresenter.openWebsite(getPlace());
    }

    /**
     * Calls the openWeblink method of the SearchResultPresenter.
     *
     * @param oUrl The url to be opened.
     * @param blockYelp Passed through to the SearchResultPresenter.
     */
    public void openWeblink(final String oUrl, final boolean blockYelp) {
        mSearchResultPresenter.openWeblink(oUrl, blockYelp);
    }

    /**
     * Calls the callPhoneNumber method of the SearchResultPresenter.
     * @param callNumber Uri that contains the number to call.
     */
    public void callPhoneNumber(Uri callNumber) {
        mSearchResultPresenter.callPhoneNumber(callNumber);
    }

    /**
     * Calls the addToContacts method of the SearchResultPresenter.
     */
    public void addToContacts(final Place place, final String phoneNumber) {
        mSearchResultPresenter.addToContacts(place, phoneNumber);
    }

    /**
     * Calls the openDetailsForIndex method of the SearchResultPresenter to switch
     * to the details page for this place.
     */
    public void openDetailsPage() {
        mSearchResultPresenter.openDetailsForIndex(mIndex);
    }

    /**
     * Saves the presentation state of each of the view presenters in a bundle
     *
     * @param outBundle The bundle to put the presentation state into
     */
    public void saveStateToBundle(final Bundle outBundle) {
        // Writes one fresh Bundle per presenter under type.name(). These are the keys
        // getPresenterBundle reads back, so state saved here restores into the same presenter
        // type.
        for (final ViewPresenterType type : ViewPresenterType.values()) {
            final ViewPresenter viewPresenter = mViewPresenters.get(type);
            if (viewPresenter != null) {
                final Bundle viewPresenterBundle = new Bundle();
                viewPresenter.saveToBundle(viewPresenterBundle);
                outBundle.putBundle(type.name(), viewPresenterBundle);
            }
        }
    }

    /**
     * DirectionsListener class for directions button.
     */
    public class DirectionsListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // The route click is logged before directions are requested. Both use the place and
            // index as they are at click time.
            Clickstream.logSearchResultRoute(getPlace(), getIndex());
            mSearchResultPresenter.getDirections(getPlace(), PlaceAction.DIRECTIONS_ONLY);
        }
    }
}
