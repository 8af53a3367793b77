package com.amazon.geo.client.maps.routing.nokia;

import android.location.Location;
import android.util.Log;

import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.log.KPILogger;
import com.amazon.geo.client.maps.routing.EndpointsToRouteCommand;
import com.amazon.geo.client.maps.routing.PublicTransitTime;
import com.amazon.geo.client.maps.routing.Route;
import com.amazon.geo.client.maps.routing.RouteRequestParams;
import com.amazon.geo.client.maps.routing.StartEqualsEndException;
import com.amazon.geo.client.maps.routing.TransportationMode;
import com.amazon.geo.client.maps.routing.nokia.response.NlpFullRoutingResponse;
import com.amazon.geo.client.maps.routing.nokia.response.NlpRoute;
import com.amazon.geo.client.maps.routing.nokia.response.NlpSourceAttribution;
import com.amazon.geo.client.maps.routing.nokia.response.NlpSupplier;
import com.amazon.geo.client.maps.routing.nokia.response.NlpSupplierNote;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Timer;
import com.amazon.geo.client.maps.util.Validation;

import java.util.ArrayList;
import java.util.List;

/**
 * An instance of this class is used for calculating a route between two
 * endpoints.
 */
public class NokiaEndpointsToRouteCommand implements EndpointsToRouteCommand {
	/**
	 * The class log tag, assigned to log messages.
	 */
	private static final String TAG = MapsLog
			.getTag(NokiaEndpointsToRouteCommand.class);

	/** A factory for creating routes. */
	private final NokiaRouteFactory mRouteFactory;

	/**
	 * Minimum distance for route to be valid.
	 */
	private final float mMinRouteDistMeters;

	/** The means of transportation to use between the endpoints. */
	private final TransportationMode mTransportMode;

	/**
	 * The number of alternate route options to request.
	 */
	private final int mAlternateRouteCount;

	/** A service for calculating NlpRoutes. */
	private final NokiaRoutingService mRoutingService;

	/**
	 * An object containing desired times for a transit route.
	 */
	private final PublicTransitTime mTime;

	/** A resources instance. */
	private final MapsResources mRes;

	/**
	 * Constructor.
	 * 
	 * @param routeFactory
	 *            A factory for creating routes.
	 * @param minRouteDist
	 *            Minimum distance for route to be valid.
	 * @param transportationMode
	 *            The means of transportation to use between the endpoints.
	 * @param alternateRouteCount
	 *            The number of alternate route options to request.
	 * @param routingService
	 *            A service for calculating NlpRoutes.
	 * @param res
	 *            A resources instance.
	 */
	public NokiaEndpointsToRouteCommand(NokiaRouteFactory routeFactory,
			float minRouteDist, TransportationMode transportationMode,
			int alternateRouteCount, NokiaRoutingService routingService,
			MapsResources res) {
		this(routeFactory, minRouteDist, transportationMode, alternateRouteCount, null,
				routingService, res);
	}

	/**
	 * Constructor.
	 * 
	 * @param routeFactory
	 *            A factory for creating routes.
	 * @param minRouteDist
	 *            Minimum distance for route to be valid.
	 * @param transportationMode
	 *            The means of transportation to use between the endpoints.
	 * @param alternateRouteCount
	 *            The number of alternate route options to request.
	 * @param time
	 *            the time for requesting transit route
	 * @param routingService
	 *            A service for calculating NlpRoutes.
	 * @param res
	 *            A resources instance.
	 */
	public NokiaEndpointsToRouteCommand(NokiaRouteFactory routeFactory,
			float minRouteDist, TransportationMode transportationMode,
			int alternateRouteCount, PublicTransitTime time,
			NokiaRoutingService routingService, MapsResources res) {
		mRouteFactory = routeFactory;
		mMinRouteDistMeters = minRouteDist;
		mTransportMode = transportationMode;
		mAlternateRouteCount = alternateRouteCount;
		mRoutingService = routingService;
		mTime = time;
		mRes = res;
	}

	@Override
	public TransportationMode getMode() {
		return mTransportMode;
	}

	@Override
	public Validation<Throwable, List<Route>> execute(Place from, Place to) {
		// Logs the time of each named step below at verbose level, which helps show whether
		// download or conversion dominates.
		Timer t = new Timer(TAG, Log.VERBOSE);
		// Every failure, including missing endpoints, is returned inside the Validation rather
		// than thrown.
		if (from == null) {
			return Validation.fail((Throwable) new IllegalStateException(
					"No start place."));
		}
		if (to == null) {
			return Validation.fail((Throwable) new IllegalStateException(
					"No end place."));
		}

		// The straight-line check runs before any routing request, so endpoints closer than
		// mMinRouteDistMeters fail with StartEqualsEndException without a network call.
		try {
			checkRouteDistance(from, to, mTransportMode);
			t.step("walk distance check");
		} catch (MapsException e) {
			return Validation.fail((Throwable) e);
		}

		try {
			PlaceAddress startAddr = from.getAddress();
			PlaceAddress endAddr = to.getAddress();
			t.step("getAddress() x 2");

			NlpFullRoutingResponse fullNokiaResponse = mRoutingService
					.calculateRoute(startAddr, endAddr, mTransportMode,
							mAlternateRouteCount, mTime);
			List<NlpRoute> nokiaRoutes = fullNokiaResponse.getResponse()
					.getRoute();
			t.step("calculateRoute() (download and parse)");

			MapsLog.debug(TAG,
					String.format("received %s routes", nokiaRoutes.size()));
			// An empty route list is reported as a failure, never as an empty success.
			if (nokiaRoutes.size() == 0) {
				return Validation.fail((Throwable) new IllegalStateException(
						"Response did not include any routes"));
			}

			// Built once and shared by every route; it may be null.
			String attribution = createAttributionText(fullNokiaResponse
					.getResponse().getSourceAttribution());

			List<Route> result = new ArrayList<Route>(nokiaRoutes.size());
			for (NlpRoute r : nokiaRoutes) {
				Route newRoute = mRouteFactory.createRoute(from, to,
						mTransportMode, r, attribution);

				// The distance is truncated to whole meters before the comparison; for example 9.7
				// becomes 9, which fails against a minimum of 10. One short route fails the whole
				// call, and routes already built are discarded.
				if (newRoute.getDistance().intValue() < mMinRouteDistMeters) {
					return Validation.fail(new StartEqualsEndException());
				}
				result.add(newRoute);
			}
			t.step("createRoute()");

			KPILogger.logEvent("ROUTE_CREATED_ROUTE");
			return Validation.success(result);
		} catch (Exception e) {
			return Validation.fail((Throwable) e);
		}
	}

	@Override
	public void precheck(RouteRequestParams routeRequest)
			throws MapsException {
		// Skipped when either endpoint is absent. It uses the request's transport mode, not this
		// command's mode.
		if (routeRequest.hasStartPlace() && routeRequest.hasEndPlace()) {
			checkRouteDistance(routeRequest.getStartPlace(),
					routeRequest.getEndPlace(),
					routeRequest.getTransportMode());
		}
	}

	/**
	 * Passes silently unless both addresses carry latitude and longitude. Location.distanceBetween
	 * writes the distance in meters into distRes[0].
	 */
	private void checkRouteDistance(Place from, Place to,
			TransportationMode mode) throws MapsException {
		PlaceAddress startAddr = from.getAddress();
		PlaceAddress endAddr = to.getAddress();
		if (startAddr.hasLatitude() && startAddr.hasLongitude()
				&& endAddr.hasLatitude() && endAddr.hasLongitude()) {

			float[] distRes = new float[1];
			Location.distanceBetween(startAddr.getLatitude(),
					startAddr.getLongitude(), endAddr.getLatitude(),
					endAddr.getLongitude(), distRes);

			if (distRes[0] < mMinRouteDistMeters) {
				throw new StartEqualsEndException();
			}
		}
	}
	
	/**
	 * Starts from the base attribution text and appends each non-empty supplier note after a
	 * "<br>". Returns null when there is no attribution or the combined text is empty.
	 */
	private String createAttributionText(NlpSourceAttribution attribution) {
		if (attribution == null) {
			return null;
		}
		StringBuilder attributionHtmlText = new StringBuilder(attribution.getAttribution());
		if (attribution.getSupplier() != null) {
			// The company is only named when there is more than one supplier, and only if its
			// title is non-empty; otherwise the note is appended as is.
			boolean addCompany = attribution.getSupplier().size() > 1;
			
			for (NlpSupplier supplier : attribution.getSupplier()) {
				if (supplier != null && supplier.getNote() != null) {
					for (NlpSupplierNote note : supplier.getNote()) {
						String noteText = note.getText();
						if (noteText != null && !noteText.isEmpty()) {
							attributionHtmlText.append("<br>");
							if (addCompany) {
								String company = supplier.getTitle();
								if (company != null && !company.isEmpty()) {
									noteText = String.format(mRes.getString(R.string.pt_data_attribution_note), company, noteText);
								}
							}
							attributionHtmlText.append(noteText);
						}
					}
				}
			} 
		}
		
		if (attributionHtmlText.length() == 0) {
			return null;
		} else {
			return attributionHtmlText.toString();
		}
	}
}
