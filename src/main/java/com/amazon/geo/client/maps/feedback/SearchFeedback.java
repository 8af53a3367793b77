package com.amazon.geo.client.maps.feedback;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.model.MapsFeedbackData;
import com.amazon.geo.client.maps.feedback.model.SearchFeedbackInfo;
import com.amazon.geo.client.maps.search.DisplayMode;
import com.amazon.geo.client.maps.search.SearchUIController;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.SearchCanceledError;
import com.amazon.geo.client.maps.search.model.SearchError;
import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.maps.search.presentation.PlacePresenter;
import com.amazon.geo.client.maps.search.presentation.SearchResultPresenter;
import com.amazon.geo.client.maps.search.presentation.SearchUIEventsListener;
import com.amazon.geo.client.maps.search.service.exceptions.SearchServiceException;

import java.util.List;

/**
 * This class represents all inputs and metadata to be collected around search
 */
public class SearchFeedback extends PersistentFeedback<SearchFeedbackInfo> {
    /**
     * Feedback type and subtype strings returned by getFeedbackType and getFeedbackSubType.
     */
    protected static final String TYPE = "SearchFeedback";
    protected static final String SUB_TYPE = "SearchResultsFeedback";

    /**
     * Type name, then latitude and longitude with six decimals each. Latitude 47.6 and longitude
     * -122.3 give the type name followed by "&geolocation=geo:47.600000,-122.300000".
     */
    private static final String NON_SEARCH_ORIGINAL_QUERY = "%s&geolocation=geo:%f,%f";

    private SearchUIController mController;

    private Context mAppContext;

    /**
     * Creates a SearchFeedback without a {@link SearchUIController}. Use
     * SearchFeedback(SearchUIController) to get search events.
     */
    public SearchFeedback() {
        super(R.id.bind_feedback_general, null, null);
        // Every SearchFeedback, with or without a controller, needs general comments before it can
        // be submitted.
        getGeneralComments().setIsRequiredForSubmission(true);
    }

    /**
     * Creates a SearchFeedback for a specific {@link SearchUIController}
     * 
     * @param controller - the {@link SearchUIController}
     */
    public SearchFeedback(SearchUIController controller) {
        // Runs the no-argument constructor first, so the general-comments requirement also applies
        // here.
        this();
        if (controller != null) {
            mController = controller;
            // The listener is an inner class and holds a reference to this feedback, so the
            // controller keeps it reachable while the listener is registered.
            mController.addListener(new SearchListener());
            this.mAppContext = controller.getApplicationContext();
        }
    }

    /**
     * Sets the search feedback info from the given readable query, original query and
     * placePresenters
     * 
     * @param readableQuery - search readable query
     * @param originalQuery - search original query
     * @param placesPresenters - places presenters
     */
    public void populateInfo(final String readableQuery, final String originalQuery,
            final List<PlacePresenter> placesPresenters) {
        // Replaces any earlier info, including info stored by reportError.
        this.mInfo = new SearchFeedbackInfo(readableQuery, originalQuery, placesPresenters);
    }

    @Override
    public int getInstructionId() {
        return R.string.feedback_button_text_search;
    }

    @Override
    protected MapsFeedbackData.MapsFeedbackDataBuilder addFeedbackData(MapsFeedbackData.MapsFeedbackDataBuilder builder) {
        return super.addFeedbackData(builder).setSearchFeedbackInfo(mInfo);
    }

    @Override
    protected String getFeedbackType() {
        return TYPE;
    }

    @Override
    protected String getFeedbackSubType() {
        return SUB_TYPE;
    }

    @Override
    public int getInfoVersion() {
        return 3;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the superclass state is written. The controller and context are not, so an instance
        // rebuilt through CREATOR has neither and receives no search events.
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<SearchFeedback> CREATOR = new Parcelable.Creator<SearchFeedback>() {
        @Override
        public SearchFeedback createFromParcel(Parcel in) {
            return new SearchFeedback(in);
        }

        @Override
        public SearchFeedback[] newArray(int size) {
            return new SearchFeedback[size];
        }
    };

    private SearchFeedback(Parcel in) {
        super(in);
    }

    /**
     * Sets the query info for a failed search and, if there is a query, persists it
     * 
     * @param errorResult - search error result
     */
    public void reportError(SearchError errorResult) {
        // Canceled searches leave the current info unchanged.
        if (!(errorResult instanceof SearchCanceledError)) {
            final String query = mController != null ? mController.getSearchQuery() : null;
            // With no query, nothing is stored or persisted and the previous info stays.
            if (query != null && mAppContext != null) {
                String originalQuery;
                // Only service exceptions carry a request URL. Any other error records an empty
                // original query.
                if (errorResult.getError() instanceof SearchServiceException) {
                    final SearchServiceException searchServiceException =
                            (SearchServiceException) errorResult.getError();
                    originalQuery = searchServiceException.getRequestUrl();
                } else {
                    originalQuery = "";
                }
                final String errorString = errorResult.toString();

                this.mInfo = new SearchFeedbackInfo(query, originalQuery, errorString);
                // Errors are persisted right away. Result changes are persisted only for new query
                // results.
                this.persistInfo(mAppContext);
            }
        }
    }

    private class SearchListener implements SearchUIEventsListener {
        @Override
        public void onResultSetChange(SearchResultPresenter resultPresenter,
                final int selectedIndex, boolean isNewResults) {
            // If resultPresenter is null, all three stay null and populateInfo stores an empty
            // info.
            String readableQuery = null;
            String originalQuery = null;
            List<PlacePresenter> placePresenterList = null;

            if (resultPresenter != null) {
                if (!SearchType.QUERY.equals(resultPresenter.getSearchType())) {
                    // For non query searches, record the search type and the location of the
                    // first result as the original query
                    final PlaceAddress address =
                            resultPresenter.getSearchResult().getHandler(0).getPlace().getAddress();
                    originalQuery =
                            String.format(NON_SEARCH_ORIGINAL_QUERY,
                                    resultPresenter.getSearchType().name(),
                                    address.getLatitude(),
                                    address.getLongitude());
                } else {
                    // For query searches, keep the query text, request URL and place presenters
                    readableQuery = mController.getSearchQuery();
                    originalQuery = resultPresenter.getSearchResult().getRequestUrl();
                    placePresenterList = resultPresenter.getPlacePresenters();
                }
            }

            // The info is refreshed on every result-set change, even when isNewResults is false.
            populateInfo(readableQuery, originalQuery, placePresenterList);

            // A new result set resets the feedback state
            if (isNewResults) {
                setAllowPositiveFeedback(true);
                setFeedbackState(FeedbackState.UNSUBMITTED);
                // Only query searches are persisted
                if (readableQuery != null) {
                    // readableQuery is also null when the controller has no query, so that case is
                    // not persisted either. mAppContext is assigned in the same constructor step
                    // that registers this listener.
                    persistInfo(mAppContext);
                }
            }
        }

        @Override
        public void onSelectedIndexChange(int selectedIndex) {
        }

        @Override
        public void onDisplayModeChange(DisplayMode displayMode) {
        }
    }
}
