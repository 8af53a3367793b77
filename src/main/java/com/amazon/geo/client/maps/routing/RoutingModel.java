package com.amazon.geo.client.maps.routing;

import android.util.Log;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.feedback.model.RouteCalculationInfo;
import com.amazon.geo.client.maps.feedback.model.RouteFeedbackInfo;
import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.clickstream.A9Actions;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;

/**
 * Model object used for routing related information. Listeners can be added to this model through the
 * {@link #addRouteChangeListener(RoutingModelListener)} method and can receive events related to routing.
 *
 */
@ThreadRestricted("UI")
public class RoutingModel implements Jsonable {
	private static final String TAG = MapsLog.getTag(RoutingModel.class);
	private static final int NO_ROUTE = -1;
	private static final int FIRST_MANEUVER_STEP_INDEX = 1;
	private int mCurrentRoute = NO_ROUTE;
	private int mCurrentStep;
	private int mPreviousStep;
	private final List<Route> mRoutes;
	private RouteRequestParams mRequestParams;
	private RouteFeedbackInfo mFeedbackInfo;
	private final Set<RoutingModelListener> mRouteChangeListeners = new CopyOnWriteArraySet<RoutingModelListener>();
	/**
	 * The {@link RoutingModel}, {@link Route}s, and {@link RouteStep}s that are restored from storage are detached by default.
	 * Clients must reattach instances received via asynchronous callbacks.
	 */
	private boolean mIsAttached = true;

	/**
	 * Creates a routing model with no routes set.
	 */
	public RoutingModel() {
		/* construct collection for routes which will be added/updated via setRoutes(List<Route>, RouteRequestParams) */
		mRoutes = new ArrayList<Route>();
	}

	public static final Creator<RoutingModel> JSON_CREATOR = new Creator<RoutingModel>() {
		@Override
		public RoutingModel createFromJson(MapsJsonParser jp) throws JsonParseException, IOException {
			return new RoutingModel(jp);
		}
	};

	/**
	 * Reads the fields in the exact order that toJson writes them: current route, current step,
	 * previous step, request params, then routes. Feedback info is not stored, so a restored model
	 * starts with none until reloadRoutes builds it.
	 */
	public RoutingModel(MapsJsonParser jp) throws JsonParseException, IOException {
		// Reordering these reads without also reordering toJson would shift every value read after
		// it.
		mCurrentRoute = jp.getIntValue(true);
		mCurrentStep = jp.getIntValue(true);
		mPreviousStep = jp.getIntValue(true);
		mRequestParams = (RouteRequestParams) jp.readJsonable(RouteRequestParams.class, true);

		/* construct collection for routes which will be added/updated via setRoutes(List<Route>, RouteRequestParams) */
		mRoutes = new ArrayList<Route>();

		/* add or update the current routes */
		mRoutes.addAll(jp.readJsonableTypedArray(Route.JSON_TYPE_CREATOR, true));

		/* do NOT attach in constructor */
		mIsAttached = false;
	}

	/**
	 * Copy constructor. The routes themselves are shared with the given model.
	 */
	RoutingModel(RoutingModel rhs) {
		// this() creates the empty route list first, because assign clears and refills that list.
		// Feedback info, listeners and the attached flag are not copied, so the copy starts
		// attached with no feedback info.
		this();
		assign(rhs);
	}

	/**
	 * @hide
	 */
	public void detachFromActivity() {
		// A model without routes stays attached, so a later attachToActivity on it does not
		// trigger a reload.
		if (hasRoutes()) {
			mIsAttached = false;
		}
	}

	/**
	 * @hide
	 */
	public boolean isAttachedToActivity() {
		return mIsAttached;
	}

	/**
	 * @hide
	 */
	public void attachToActivity() {
		if (!mIsAttached) {
			// The flag must be set before reloadRoutes, because reloadRoutes notifies nothing
			// while detached.
			mIsAttached = true;
			reloadRoutes();
		}
	}

	/**
	 * Notifies listeners of a routing reload.
	 */
	public void reloadRoutes() {
		if (mIsAttached && hasRoutes()) {
			// Listeners get a snapshot array, so changes they make to it do not reach mRoutes.
			Route[] routesArray = mRoutes.toArray(new Route[mRoutes.size()]);
			// Feedback info is null after a restore from JSON, so it is built here on the first
			// reload.
			if (mFeedbackInfo == null) {
				populateFeedbackInfo(routesArray);
			}
			// The copy-on-write set lets a listener add or remove listeners during this loop. The
			// loop still visits the set as it was when the loop started.
			for (RoutingModelListener listener : mRouteChangeListeners) {
				listener.onRoutesReloaded(routesArray, mCurrentRoute, mCurrentStep);
			}
		}
	}

	/**
	 * Sets the {@link RouteRequestParams} for the route.
	 * @param params
	 */
	public void setRouteRequestParams(RouteRequestParams params) {
		mRequestParams = params;
	}

	/**
	 * Returns the {@link RouteRequestParams} used to calculate the route
	 * @return
	 */
	public RouteRequestParams getRouteRequestParams() {
		return mRequestParams;
	}

	/**
	 * Returns the {@link RouteFeedbackInfo} nullable
	 *
	 * @return routes feedback info
	 */
	public RouteFeedbackInfo getFeedbackInfo() {
		return mFeedbackInfo;
	}

	/**
	 * Sets the routes for the model. Any current routes are replaced with the newly provided routes.
	 * The current route is set to the first in the list.
	 * @param routes
	 * @throws IllegalStateException thrown if the supplied list is empty
	 */
	public void setRoutes(List<Route> routes) {
		setRoutes(routes, null);
	}

	/**
	 * Sets the routes for the model. Any current routes are replaced with the newly provided routes.
	 * The current route is set to the first in the list.
	 * @param routes
	 * @param requestParams The request parameters associated with these routes
	 * @throws IllegalStateException thrown if the supplied list is empty
	 */
	public void setRoutes(List<Route> routes, RouteRequestParams requestParams) {
		// The emptiness check runs before clearRoutes, so an empty list leaves the current routes
		// untouched. A null list throws NullPointerException here.
		if (routes.size() == 0) {
			throw new IllegalStateException("routes is empty");
		}

		// clearRoutes nulls the request params and feedback info, so it must run before they are
		// set below. Listeners see onRoutesCleared and then onRoutesChanged, but only
		// onRoutesChanged if the model was already empty.
		clearRoutes();

		/* update the current route collection and request params */
		mRequestParams = requestParams;
		mRoutes.addAll(routes);

		/* start at the first route and first step */
		mCurrentRoute = 0;
		mCurrentStep = 0;
		mPreviousStep = 0;

		Route[] routesArray = mRoutes.toArray(new Route[mRoutes.size()]);
		// This reads mCurrentRoute and mRequestParams, so it must follow their assignment above.
		populateFeedbackInfo(routesArray);

		for (RoutingModelListener listener : mRouteChangeListeners) {
			listener.onRoutesChanged(routesArray, mCurrentRoute);
		}
	}

	/**
	 * Set the recalculated route. Replaces the route list with the recalculated route, keeping the request params
	 * and feedback info.
	 *
	 * @param route the new {@link Route} with the recalculated route directions. This must not be null.
	 */
	public void setRecalculatedRoute(Route route) {
		if (route == null) {
			throw new IllegalArgumentException("route is null");
		}

		/* save off the existing paramaters */
		RouteRequestParams requestParams = mRequestParams;
		// Both are saved because clearRoutes sets them to null.
		RouteFeedbackInfo feedbackInfo = mFeedbackInfo;

		clearRoutes();
		mRoutes.add(route);

		/* we are only setting a new recalculated route */
		mCurrentRoute = 0;
		mCurrentStep = 0;
		mPreviousStep = 0;

		mRequestParams = requestParams;
		mFeedbackInfo = feedbackInfo;
		Route[] routesArray = {route};
		if (mFeedbackInfo != null) {
			// Each recalculation appends one more entry to the existing feedback info instead of
			// replacing it.
			mFeedbackInfo.getRoutes().add(new RouteCalculationInfo(route));
		} else {
			populateFeedbackInfo(routesArray);
		}

		for (RoutingModelListener listener : mRouteChangeListeners) {
			listener.onRoutesChanged(routesArray, mCurrentRoute);
		}
	}

	/**
	 * Sets the selected route. Does not do anything if the supplied route is currently set as the route
	 * @param idx The index to set the route to
	 * @throws IllegalStateException thrown if the model does not currently have a route
	 * @throws IndexOutOfBoundsException thrown if the idx is out of bounds
	 */
	public void selectRoute(int idx) {
		MapsLog.debug(TAG, "selectRoute idx = " + idx);
		if (!hasRoutes()) {
			throw new IllegalStateException("cannot set the route if the model does not have routes");
		}
		if (idx < 0 || idx >= mRoutes.size()) {
			// For 3 routes the message reads "Route index must be in [0,2]".
			throw new IndexOutOfBoundsException(String.format("Route index must be in [0,%s]", mRoutes.size() - 1));
		}
		// Selecting the route that is already current sends no event and keeps the current step.
		if (mCurrentRoute != idx) {
			final int prevIdx = mCurrentRoute;
			mCurrentRoute = idx;
			mCurrentStep = 0;
			mPreviousStep = 0;

			if (mFeedbackInfo != null) {
				/* update feedback info */
				mFeedbackInfo.setSelectedIndex(idx);
			}

			final Route[] routes = mRoutes.toArray(new Route[mRoutes.size()]);
			for (RoutingModelListener listener : mRouteChangeListeners) {
				listener.onRouteSelected(routes, mCurrentRoute, prevIdx);
			}
		}
	}

	/**
	 * Clears any routes from the routing model
	 */
	public void clearRoutes() {
		MapsLog.debug(TAG, "clear Routes");
		// On an empty model this does nothing: no listener events and no clickstream action.
		if (mRoutes.size() > 0) {
			mRequestParams = null;
			mCurrentStep = 0;
			mPreviousStep = 0;
			mRoutes.clear();
			mCurrentRoute = NO_ROUTE;
			mFeedbackInfo = null;
			for (RoutingModelListener listener : mRouteChangeListeners) {
				listener.onRoutesCleared();
			}
			Clickstream.logAction(A9Actions.ROUTE_CLEARED);
		}
	}

	/**
	 * Sets the route step.
	 * @param step Step index to set the route to
	 * @throws IllegalStateException thrown if the model does not currently have a route
	 */
	public void setRouteStep(int step) {
		MapsLog.debug(TAG, " Set Step = " + step);
		if (!hasRoutes()) {
			throw new IllegalStateException("Cannot set route step if there are no routes");
		}

		final Route route = getRoute();

		/* check if the step is valid */
		if (step < 0 || step >= route.getStepCount()) {
			/* This check is done here because otherwise future calls to getStep() will throw, and this will prevent
			 * notification to listeners, which will cause one listener to detach, and subsequently the other listeners
			 * and activity to break. */
			MapsLog.warn(TAG, Log.getStackTraceString(new IndexOutOfBoundsException("Attempted to call setRouteStep("
					+ step + ") on route with " + route.getStepCount() + " steps.")));
			// The current and previous steps stay unchanged, and listeners are not notified.
			return;
		}

		final RouteStep routeStep = route.getStep(step);
		Clickstream.logRouteStepChange(step);
		// The previous step is captured before overwriting. Setting the same step twice makes both
		// values equal.
		mPreviousStep = mCurrentStep;
		mCurrentStep = step;

		for (RoutingModelListener listener : mRouteChangeListeners) {
			listener.onRouteStepChanged(route, routeStep, mCurrentStep, mPreviousStep);
		}
	}

	/**
	 * Returns the current route
	 *
	 * @return The currently set route object <code>null</code> if there is no current route set
	 */
	public Route getRoute() {
		return hasRoutes() && mCurrentRoute != NO_ROUTE ? mRoutes.get(mCurrentRoute) : null;
	}

	/**
	 * returns current route index
	 *
	 * @return route index
	 */
	public int getRouteIndex() {
		return mCurrentRoute;
	}

	/**
	 * Returns the current step for the route.
	 *
	 * @return The index of the current route step
	 */
	public int getRouteStep() {
		return mCurrentStep;
	}

	/**
	 * Sets the current step to the first maneuver.
	 *
	 * @see #getRouteStep()
	 */
	public void toFirstManeuever() {
		// Step 0 is the start point (see isOnStartPoint), so the first maneuver is step 1. On a
		// route with a single step, setRouteStep logs a warning and nothing changes.
		setRouteStep(FIRST_MANEUVER_STEP_INDEX);
	}

	/**
	 * Checks if the current step is the first maneuver. This does not check that there is a valid first maneuver from
	 * the most recent maneuver evaluation. This only checks that the current step is the first step.
	 *
	 * @return true if the current step is the first maneuver, otherwise false
	 */
	public boolean isOnFirstManeuver() {
		return mCurrentStep == FIRST_MANEUVER_STEP_INDEX;
	}

	/**
	 * Checks if the current step is the last maneuver.
	 *
	 * @return true if the current step is the last maneuver, otherwise false
	 * @throws IllegalStateException when there are no routes
	 */
	public boolean isOnLastManeuver() {
		Route route = getRoute();
		if (route == null) {
			throw new IllegalStateException("There are no routes");
		}
		return mCurrentStep == route.getStepCount() - 1;
	}

	/**
	 * Checks if the current step is the first step of the route. If so, this indicates that the user is on the starting point
	 * for the route.
	 *
	 * This method does not check whether there are routes set at the time it is called. It only checks whether the current step
	 * is the first step.
	 *
	 * @return true if the current step is the first step. False otherwise.
	 * @see #getRouteStep()
	 * @see #isOnEndPoint()
	 */
	public boolean isOnStartPoint() {
		// Also returns true when there are no routes, because clearRoutes resets the step to 0.
		return mCurrentStep == 0;
	}

	/**
	 * Checks if the current step is the last step of the route. If so, this indicates that the user is on the endpoint of the
	 * route.
	 *
	 * @return true if the current step is the last step. False otherwise.
	 * @throws IllegalStateException when there are no routes
	 * @see #getRouteStep()
	 */
	public boolean isOnEndPoint() {
		Route route = getRoute();
		if (route == null) {
			throw new IllegalStateException("There are no routes");
		}
		return mCurrentStep == route.getStepCount() - 1;
	}

	/**
	 * Adds a listener to listen for events related to the routing model
	 *
	 * @param listener The listener
	 */
	public void addRouteChangeListener(RoutingModelListener listener) {
		// The new listener is replayed the current state so it catches up. Only this listener gets
		// the replay, not the others. Adding a listener that is already present does not duplicate
		// it in the set, but the replay still happens.
		mRouteChangeListeners.add(listener);
		if (mIsAttached && hasRoutes()) {
			final Route route = getRoute();
			final Route[] routes = mRoutes.toArray(new Route[mRoutes.size()]);
			listener.onRoutesChanged(routes, mCurrentRoute);
			// Step 0 is skipped because it is the starting state already implied by
			// onRoutesChanged.
			if (mCurrentStep > 0) {
				listener.onRouteStepChanged(route, route.getStep(mCurrentStep), mCurrentStep, mPreviousStep);
			}
		}
	}

	/**
	 * Removes a listener thats listening for events related to the routing model
	 *
	 * @param listener the listener to remove
	 */
	public void removeRouteChangeListener(RoutingModelListener listener) {
		mRouteChangeListeners.remove(listener);
	}

	/**
	 * Returns the number of routes in this model.
	 *
	 * @return the number of routes
	 */
	public int getRouteCount() {
		return mRoutes.size();
	}

	/**
	 * Returns the transport mode of the currently set route
	 *
	 * @return transport mode, <code>null</code> if no routes present, or no route set
	 */
	public TransportationMode getCurrentTransportationMode() {
		return hasRoutes() && mCurrentRoute != NO_ROUTE ? mRoutes.get(mCurrentRoute).getTransportationMode() : null;
	}

	/**
	 * Copies the given routing model into this one.
	 *
	 * @param rhs
	 * @return this instance
	 */
	public RoutingModel assign(RoutingModel rhs) {
		// The Route objects are shared, not cloned. This model's feedback info, listeners and
		// attached flag are left as they were.
		mCurrentRoute = rhs.mCurrentRoute;
		mCurrentStep = rhs.mCurrentStep;
		mPreviousStep = rhs.mPreviousStep;
		mRequestParams = rhs.mRequestParams;

		/* copy the route references into this model's collection */
		mRoutes.clear();
		mRoutes.addAll(rhs.mRoutes);

		return this;
	}

	/**
	 * Returns <code>true</code> if the models contains one or more routes, else <code>false</code>
	 *
	 * @return boolean
	 */
	public boolean hasRoutes() {
		return mRoutes.size() > 0;
	}

	/**
	 * Returns an collection of all routes
	 *
	 * @return populated collection or an empty collection, but never null
	 */
	public Route[] getRoutes() {
		final Route[] array = new Route[mRoutes.size()];
		return mRoutes.toArray(array);
	}

	private void populateFeedbackInfo(final Route[] routesArray) {
		// Captures mCurrentRoute and mRequestParams as they are at the time of the call.
		mFeedbackInfo = new RouteFeedbackInfo(routesArray, mCurrentRoute, mRequestParams);
	}

	@Override
	public void toJson(MapsJsonGenerator jg) throws JsonGenerationException, IOException {
		// The write order must match the order the JSON constructor reads. Feedback info and the
		// attached flag are not written.
		jg.writeNumberField("mCurrentRoute", mCurrentRoute);
		jg.writeNumberField("mCurrentStep", mCurrentStep);
		jg.writeNumberField("mPreviousStep", mPreviousStep);
		jg.writeObjectField("mRequestParams", mRequestParams);
		jg.writeTypedArrayField("mRoutes", mRoutes);
	}
}
