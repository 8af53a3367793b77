package com.amazon.geo.client.maps.search.presentation;

import android.content.Context;

import com.amazon.client.framework.acf.Registrar;
import com.amazon.geo.client.maps.log.SearchKpiTimers;
import com.amazon.geo.client.maps.search.model.Contact;
import com.amazon.geo.client.maps.search.model.Hint;
import com.amazon.geo.client.maps.search.model.LookupHandle;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.search.model.PlaceResultSet;
import com.amazon.geo.client.maps.search.model.SearchError;
import com.amazon.geo.client.maps.util.Viewport;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.math.Vector3d;

/**
 * Entry points that start place lookups and searches; results and errors go to the cancelable view
 * handlers held by the given registrar.
 */
public interface ISearchResultsEventsDelegate {

  /**
   * Looks up a single place by its id, reporting to the registered handlers and timing through the
   * given KPI timers.
   */
  public void lookup(final PlaceId placeid,
                     final Registrar<CancelableViewHandler<PlaceResultSet, SearchError>> viewRegistrar,
                     final Context renderingContext, final SearchKpiTimers searchKPITimers);

  /**
   * Same as the id lookup, but the place is identified by a lookup handle.
   */
  public void lookup(final LookupHandle lookupHandle,
                     final Registrar<CancelableViewHandler<PlaceResultSet, SearchError>> viewRegistrar,
                     final Context renderingContext, final SearchKpiTimers searchKPITimers);

  /**
   * Free-text search with a hint near a location; the originating contact is passed through with
   * the request.
   */
  public void search(final String query, final Hint hint, final GeoPoint location,
                     final Registrar<CancelableViewHandler<PlaceResultSet, SearchError>> viewRegistrar,
                     final Context context, final SearchKpiTimers searchKPITimers,
                     final Contact originationContact);

  /**
   * Searches for a query string within the provided <code>Viewport</code>.
   *
   * @param query
   *        String being searched.
   * @param viewport
   *        <code>Viewport</code> on which to search.
   * @param viewRegistrar
   *        registrar of the view handlers to notify.
   */
  public void searchAtLocation(final String query, final Hint hint, final Viewport viewport,
                               final Registrar<CancelableViewHandler<PlaceResultSet, SearchError>> viewRegistrar);

  /**
   * Searches for a query string around a center location.
   *
   * @param query
   *        String being searched.
   * @param centerLocation
   *        <code>Vector3d</code> location that serves as the center on which to search.
   * @param distanceFromCenterInMeters
   *        distance from the center location within which the search is wanted.
   * @param viewRegistrar
   *        registrar of the view handlers to notify.
   */
  public void searchAtLocation(final String query, final Hint hint, final Vector3d centerLocation,
                               final double distanceFromCenterInMeters,
                               final Registrar<CancelableViewHandler<PlaceResultSet, SearchError>> viewRegistrar);

}
