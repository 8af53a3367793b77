/*
 * Collects a route request's endpoints and options and passes them to the RouteRequestParams
 * constructor in createParams. Each endpoint is held as one of a text query, a Place or a
 * LookupHandle, because every endpoint setter clears the other two. Hints, suggestions, mode,
 * time, view and alternate count are set independently, and the endpoint setters never clear them.
 */
package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.search.model.Hint;
import com.amazon.geo.client.maps.search.model.LookupHandle;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestion;

public class RouteRequestParamsBuilder {

	private String mStartQuery;
	private Place mStartPlace;
	private LookupHandle mStartPoiId;

	private String mEndQuery;
	private Place mEndPlace;
	private LookupHandle mEndPoiId;

	private RouteRequestParams.RouteView mView = RouteRequestParams.RouteView.DEFAULT;
	private TransportationMode mTransportMode;
	/**
	 * Stays null until setAlternateRouteCount is called, so createParams passes null rather than a
	 * count in that case.
	 */
	private Integer mAlternateRouteCount;

	private SearchSuggestion mStartSuggestion;
	private SearchSuggestion mEndSuggestion;
	private Hint mStartHint;
	private Hint mEndHint;
	private PublicTransitTime mTime;
	private boolean mSearchAtCurrentLocation = false;

	public RouteRequestParamsBuilder() {
	}

	/**
	 * For TRANSIT with no time set, a default is written into mTime itself, so it stays on the
	 * builder and later calls reuse it; other modes pass mTime as set, possibly null.
	 */
	public RouteRequestParams createParams() {
		// Use default time if not specified.
		if (mTransportMode == TransportationMode.TRANSIT && mTime == null) {
			mTime = PublicTransitTime.createDefault();
		}
		return new RouteRequestParams(mStartQuery, mStartPoiId, mStartPlace, mEndQuery, mEndPoiId, mEndPlace,
				mTransportMode,
				mStartHint, mEndHint,
				mStartSuggestion, mEndSuggestion, mTime,
				mAlternateRouteCount, mView, mSearchAtCurrentLocation);
	}

	public RouteRequestParamsBuilder setStartPoiId(LookupHandle startPoiId) {
		this.mStartPoiId = startPoiId;
		this.mStartPlace = null;
		this.mStartQuery = null;
		return this;
	}

	public RouteRequestParamsBuilder setStart(String query) {
		// A null query throws NullPointerException here. A blank query becomes empty, which
		// getStart treats as unset, and because the place and handle were just cleared, getStart
		// then returns null.
		this.mStartQuery = query.trim();
		this.mStartPlace = null;
		this.mStartPoiId = null;
		return this;
	}

	/**
	 * Returns whichever start form is set, checking a non-empty query first, then the place, then
	 * the lookup handle.
	 */
	public Object getStart() {
		if (mStartQuery != null && !mStartQuery.isEmpty()) {
			return mStartQuery;
		}
		if (mStartPlace != null) {
			return mStartPlace;
		}
		if (mStartPoiId != null) {
			return mStartPoiId;
		}
		return null;
	}

	/**
	 * Mirrors getStart for the end point, with the same order of query, place, then handle.
	 */
	public Object getEnd() {
		if (mEndQuery != null && !mEndQuery.isEmpty()) {
			return mEndQuery;
		}
		if (mEndPlace != null) {
			return mEndPlace;
		}
		if (mEndPoiId != null) {
			return mEndPoiId;
		}
		return null;
	}

	public RouteRequestParamsBuilder setStart(Place place) {
		this.mStartPlace = place;
		this.mStartQuery = null;
		this.mStartPoiId = null;
		return this;
	}


	public RouteRequestParamsBuilder setEndPoiId(LookupHandle endPoiId) {
		this.mEndPoiId = endPoiId;
		this.mEndQuery = null;
		this.mEndPlace = null;
		return this;
	}

	public RouteRequestParamsBuilder setEnd(String query) {
		this.mEndQuery = query.trim();
		this.mEndPlace = null;
		this.mEndPoiId = null;
		return this;
	}

	public RouteRequestParamsBuilder setEnd(Place place) {
		this.mEndPlace = place;
		this.mEndQuery = null;
		this.mEndPoiId = null;
		return this;
	}

	public RouteRequestParamsBuilder setTransportMode(TransportationMode mode) {
		this.mTransportMode = mode;
		return this;
	}

	public TransportationMode getTransportationMode() {
		return mTransportMode;
	}

	public RouteRequestParamsBuilder setStartHint(Hint hint) {
		this.mStartHint = hint;
		return this;
	}

	public RouteRequestParamsBuilder setEndHint(Hint hint) {
		this.mEndHint = hint;
		return this;
	}

	public RouteRequestParamsBuilder setStartSuggestion(SearchSuggestion startSuggestion) {
		mStartSuggestion = startSuggestion;
		return this;
	}

	public RouteRequestParamsBuilder setEndSuggestion(SearchSuggestion endSuggestion) {
		mEndSuggestion = endSuggestion;
		return this;
	}

	public RouteRequestParamsBuilder setTime(PublicTransitTime time) {
		mTime = time;
		return this;
	}

	public RouteRequestParamsBuilder setAlternateRouteCount(int count) {
		mAlternateRouteCount = count;
		return this;
	}

	public RouteRequestParamsBuilder setView(RouteRequestParams.RouteView routeView) {
		mView = routeView;
		return this;
	}

	public RouteRequestParamsBuilder setSearchAtCurrentLocation(boolean searchAtCurrentLocation) {
		mSearchAtCurrentLocation = searchAtCurrentLocation;
		return this;
	}

}
