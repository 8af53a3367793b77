package com.amazon.geo.client.maps.search.presentation;

import android.view.View;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.geo.client.maps.AlertProvider;
import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.search.DisplayMode;
import com.amazon.geo.client.maps.search.SearchUIController;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceResultSet;
import com.amazon.geo.client.maps.search.model.SearchCanceledError;
import com.amazon.geo.client.maps.search.model.SearchError;
import com.amazon.geo.client.maps.search.service.exceptions.SearchNoResultsException;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;

import java.util.List;

/**
 * A cancelable view handler that implements the standard methods used when searching in a {@link
 * SearchObserver} (e.g. notifyRunning, notifyDone, etc.). Processing of the results is left to
 * the subclass. Searches are handled using {@link CancelableSearchObserver}, so any type of
 * search request that needs to be cancelable should use this class.
 *
 */
public abstract class CancelableSearchViewHandler implements
    CancelableViewHandler<PlaceResultSet, SearchError> {

  private boolean mIsSearchCancelled = false;
  private CancelableSearchObserver<PlaceResultSet, SearchError> mCancelableObject;
  protected final ActivityComponent mMapActivity;
  protected final SearchUIController mSearchUIController;

  public CancelableSearchViewHandler(final ActivityComponent mapActivityComponent) {
    mMapActivity = mapActivityComponent;
    mSearchUIController = Required.from(mapActivityComponent.getActivityContext(),
        SearchUIController.class);
  }

  @Override
  public void notifyRunning(@SuppressWarnings("unused") final Object handle) {
    // Pushed only when not already searching, so repeated running notifications do not stack
    // several SEARCHING modes.
    if (mSearchUIController.getDisplayMode() != DisplayMode.SEARCHING) {
      mSearchUIController.pushDisplayMode(DisplayMode.SEARCHING);
    }
  }

  @Override
  public void notifyDone(final PlaceResultSet returnData) {
    if (!mIsSearchCancelled) {
      List<Place> placeResults = returnData.getPlaceResults();

      // A null or empty result list becomes a no-results error, so onProcessResults only ever sees
      // a non-empty list.
      if (placeResults != null && !placeResults.isEmpty()) {
        onProcessResults(returnData);
      }
      else {
        final SearchError searchErr = new SearchError(new SearchNoResultsException("No results found",
            returnData.getRequestUrl()));
        notifyError(searchErr);
      }
    }
  }

  /**
   * On cancel, leaves the searching display mode. Maps errors are shown as an alert and logged;
   * any other error is rethrown as a runtime exception.
   */
  @Override
  public void notifyError(final SearchError renderableError) {
    final Exception e = renderableError.getError();

    // The cancel type is checked before the wrapped exception, so a cancel never shows an alert or
    // logs a search failure.
    if (renderableError instanceof SearchCanceledError) {
      // on search cancel, stop displaying the progress spinner
      if (mSearchUIController.getDisplayMode() == DisplayMode.SEARCHING) {
        // Popped only while SEARCHING is on top, so a cancel that arrives after another mode was
        // pushed leaves that mode in place.
        mSearchUIController.popDisplayMode();
      }
    }
    else if (e instanceof MapsException) {
      // add search fails (e.g. no results found or app failed to connect to server) to clickstream
      mSearchUIController.restorePreviousSearchQuery();
      Required.from(mMapActivity.getActivityContext(), AlertProvider.class).showAlert(
          (MapsException) e);
      Clickstream.logSearchFailed(e);
      if (DisplayMode.SEARCHING.isEqualToURI(mSearchUIController.getRootState())) {
        mSearchUIController.popRootState();
      }
    }
    else {
      // Any other error ends up thrown to the caller. Runtime exceptions are logged to clickstream
      // first; checked ones are wrapped without logging.
      if (e instanceof RuntimeException) {
        Clickstream.logSearchFailed(e);
        throw (RuntimeException) e;
      }
      throw new RuntimeException(e);
    }
  }

  /**
   * This method is unused except where the contract requires it to be overridden.
   */
  @Override
  public void onViewAttachedToWindow(@SuppressWarnings("unused") final View view) {
    // This method is unused except where the contract requires it to be overridden.
  }

  /**
   * This method is unused except where the contract requires it to be overridden.
   */
  @Override
  public void onViewDetachedFromWindow(@SuppressWarnings("unused") final View view) {
    // This method is unused except where the contract requires it to be overridden.
  }

  /**
   * Not supported by the parent search view.
   */
  @Override
  public Integer getResultId() {
    // Callers must not ask this handler for a result id; it always throws.
    throw new UnsupportedOperationException("The parent Search View does not have concept of Id");
  }

  @Override
  public void setCancelableObject(
      final CancelableSearchObserver<PlaceResultSet, SearchError> cancelableObject) {
    mCancelableObject = cancelableObject;
  }

  @Override
  public CancelableSearchObserver<PlaceResultSet, SearchError> getCancelableObject() {
    return mCancelableObject;
  }

  /**
   * Process non-empty search results by rendering them in the view.
   *
   * @param resultSet
   *          the results of the search
   */
  protected abstract void onProcessResults(final PlaceResultSet resultSet);

}
