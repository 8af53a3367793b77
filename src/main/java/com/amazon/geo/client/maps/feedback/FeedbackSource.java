package com.amazon.geo.client.maps.feedback;

/**
 *Tracks how a feedback tile was opened
 */
public enum FeedbackSource {

  /**
   *The feedback was invoked from the property sheet (or land page)
   */
  PROPERTY_SHEET,

  /**
   *The feedback was invoked from the search results page
   */
  SEARCH_LISTVIEW,

  /**
   *The feedback was invoked from the directions list view
   */
  ROUTING_LISTVIEW,

}
