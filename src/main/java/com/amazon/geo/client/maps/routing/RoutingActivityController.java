package com.amazon.geo.client.maps.routing;

import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentLifecycle;
import com.amazon.client.framework.acf.activity.ContextComponent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.mvcp.controller.ControllerLocal;
import com.amazon.geo.client.maps.Controllers;
import com.amazon.geo.client.maps.feedback.RouteFeedback;
import com.amazon.geo.client.maps.routing.history.PlaceHistory;
import com.amazon.geo.client.maps.search.history.SearchHistoryDataSource;
import com.amazon.geo.client.maps.search.model.Place;

import java.net.URI;

@RegisteredComponent("comp.activity.geo.RoutingController")
public interface RoutingActivityController extends ActivityComponent,
        ContextComponent, ActivityComponentLifecycle, ControllerLocal,
        RoutingController {
    /**
     * The name of the timer to use to track routing request times.
     */
    public static final String ROUTE_REQUEST_TIMER_NAME = "RouteRequest";

    /**
     * Modes are interned string constants so that isFullScreen can compare them by reference.
     */
    public static final class ViewingMode {
        /**
         * Input mode when creating new routes
         */
        public static final String INPUT = "input".intern();

        /**
         * App is waiting for routes
         */
        public static final String LOADING = "loading".intern();

        /**
         * App is in route preview mode
         */
        public static final String OVERVIEW = "overview".intern();

        /**
         * App is in turn-by-turn mode
         */
        public static final String STEPS = "steps".intern();

        /**
         * App is in route list mode
         */
        public static final String LIST = "list".intern();

        /**
         * App is in overview mode for public transit routes
         */
        public static final String PT_OVERVIEW = "pt_overview".intern();

        /**
         * App is in public transit route selection view
         */
        public static final String PT_ROUTE_SELECTION = "pt_selection".intern();

        /**
         * App is in public transit route loading
         */
        public static final String PT_LOADING = "pt_loading".intern();

        /**
         * Modes in which the routing UI covers the whole screen. OVERVIEW, STEPS and LOADING are
         * deliberately absent, so the map stays visible in them.
         */
        private static final String[] sFullScreenModes = { LIST, INPUT,
                PT_OVERVIEW, PT_ROUTE_SELECTION, PT_LOADING };

        private ViewingMode() {
            // do not instantiate
        }

        public static String defaultMode() {
            return INPUT;
        }

        /**
         * A null or empty mode gives the bare routing URI. Any other mode becomes the fragment, so
         * "steps" resolves to ROUTING_URI with fragment "#steps".
         */
        public static URI toUri(final String mode) {
            if (mode == null || mode.isEmpty()) {
                return Controllers.ROUTING_URI;
            }
            return Controllers.ROUTING_URI.resolve("#" + mode);
        }

        public static boolean isFullScreen(final String mode) {
            // Null counts as the default mode, INPUT, so isFullScreen(null) returns true. The
            // argument is interned because the loop compares with ==; a string built at runtime
            // with the same text would otherwise never match.
            final String interned = (mode == null) ? defaultMode() : mode
                    .intern();
            for (final String fullscreenMode : sFullScreenModes) {
                if (fullscreenMode == interned) {
                    return true;
                }
            }
            return false;
        }
    }

    public void cancelRouteRequest();

    public boolean isDisplayingRoute();

    public void addFindRouteListener(FindRouteListener listener);

    public void removeFindRouteListener(FindRouteListener listener);

    public RouteInputController getRouteInputController();

    public boolean isActive();

    public void stopRouteRequestTimer();

    /**
     * Shows the routing input at the default mode
     */
    public void showInput();

    /**
     * Sets the end search place and shows the routing input.
     * 
     * @param endPlace
     *            the destination place used in the route request
     */
    public void showInput(Place endPlace);

    /**
     * Sets the end search place.
     * 
     * @param endPlace
     *            the destination place used in the route request
     */
    public void setEndPlace(Place endPlace);

    public void prepareInputFields(Place place);

    /**
     * Shows the routing input
     * 
     * @param startFirst
     *            true to show the start input first, false otherwise
     */
    public void showInput(RouteInputController.InputField lastInputFieldFocused, boolean startFirst);

    public void setRouteStep(int step);

    public void showCurrentStep();

    /**
     * @return true if the view was changed
     */
    public boolean enterNavigation();

    public void requestRoute(final RouteRequestParams requestParams);

    public RoutingModel getRoutingModel();

    public SearchHistoryDataSource getSearchHistoryDataSource();

    /**
     * @return {@code true} if a pop occurred; {@code false} otherwise
     */
    public boolean popViewingMode();

    /**
     * @param mode
     *            the intended final viewing mode after popping
     * @return {@code true} if a pop occurred; {@code false} otherwise
     */
    public boolean popViewingModeTo(String mode);

    /**
     * @param mode
     *            the viewing mode to push
     * @return {@code true} if a push occurred; {@code false} otherwise
     */
    public boolean pushViewingMode(String mode);

    public RouteOverlay getRouteOverlay();

    public RouteFeedback getFeedback();

    public void enableRoutingModelPersistence(boolean enable);

    public PlaceHistory getRouteHistory();

    /**
     * Starts the request timer
     */
    public void startRouteRequestTimer();

    /**
     * Removes the request timer
     */
    public void removeRouteRequestTimer();

    public void showInput(Place place, boolean selectOrigin);

}
