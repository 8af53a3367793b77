package com.amazon.geo.client.maps.search.presentation;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.search.DisplayMode;

/**
 * Handler for the events that are received from the UI
 */
@ThreadRestricted("UI")
public interface SearchUIEventsListener {

  /**
   * Called when the search result set changes
   *
   * @param searchResult the new search result
   * @param placeIndex   the index of the place in the result set at which the user started the interaction
   * @param isNewSet     true for a newly received result set, false when switching to a set already held
   */
  void onResultSetChange(SearchResultPresenter searchResult, int placeIndex, boolean isNewSet);

  /**
   * Called when the tray is expanded or collapsed
   *
   * @param mode the new tray mode
   */
  void onDisplayModeChange(DisplayMode mode);

  /**
   * Called when a different place is selected in the tray
   *
   * @param index the index of the selected place
   */
  void onSelectedIndexChange(int index);

}
