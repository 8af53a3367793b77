package com.amazon.geo.client.maps.routing;

import android.content.Context;

import com.amazon.client.framework.acf.ApplicationComponentAdapter;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.mvcp.controller.ComponentisedController;
import com.amazon.client.framework.mvcp.controller.Controller;
import com.amazon.geo.client.maps.ApplicationComponentManager;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.datasource.ApplicationStorage;
import com.amazon.geo.client.maps.datasource.RouteHistoryDataSource;
import com.amazon.geo.client.maps.datasource.SingleThreadedApplicationStorage;
import com.amazon.geo.client.maps.routing.history.RouteHistory;
import com.amazon.geo.client.maps.search.SearchUIController;
import com.amazon.geo.client.maps.search.history.SearchHistoryDataSource;
import com.amazon.geo.client.maps.search.presentation.SearchController;
import com.amazon.geo.client.renderer.location.MapProjector;

import java.lang.reflect.Constructor;

/**
 * This class is the entry point of the routing module.
 */
public class RoutingGlobalControllerImpl extends ApplicationComponentAdapter.ApplicationComponentActivityAdapter
        implements RoutingControllerFactory {
    /**
     * Reference to the map resources for this application component.
     */
    private final MapsResources mMapsResources;

    /**
     * The route history to use.
     */
    private final RouteHistory mRouteHistory;

    /**
     * Application storage mechanism for activity Bundle state binders (used to tow state across
     * writing out to bundles).
     */
    private final ApplicationStorage<RoutingActivityState> mApplicationStorage;

    /**
     * Default base constructor.
     *
     * @param context The context this application component should use to build view
     *            objects.
     * @param searchController The bridging search search controller. Must not be null.
     * @param mapsResources Used to query resources for defaults across
     *            {@link #createActivityController} calls.
     * @param mapProjector The MapProjector used to convert geo to screen coords.
     */
    public RoutingGlobalControllerImpl(Context context,
                                       SearchController searchController,
                                       MapsResources mapsResources,
                                       MapProjector mapProjector) {
        // Only validated here. The search controller is not kept by this component.
        if (searchController == null) {
            throw new IllegalArgumentException("No search controller provided to the routing "
                    + "controller. This is required.");
        }
        // Single-threaded storage, which matches the UI-thread restriction on storeActivityState
        // and retrieveActivityState.
        mApplicationStorage =
                new SingleThreadedApplicationStorage<RoutingActivityState>(2);

        mMapsResources = mapsResources;
        // One route history, built from the application context, is shared by every activity
        // controller created below.
        mRouteHistory = new RouteHistoryDataSource(context);
    }

    @Override
    public RoutingActivityController createActivityController(ActivityComponent activityComponent,
            SearchUIController searchController, Controller parentController) {
        // Search history is looked up from each activity's own context rather than held by this
        // application-wide component.
        SearchHistoryDataSource searchHistoryProvider =
                Required.from(activityComponent.getActivityContext(), SearchHistoryDataSource.class);
        return createActivityController(activityComponent, searchController, searchHistoryProvider,
                mMapsResources, parentController);
    }

    @Override
    public ComponentisedController createNavigationController(ActivityComponent activityComponent,
            Controller parentController) {
        ComponentisedController navigationController = null;
        try {
            // Loaded by name through reflection, so the routing module works even when this
            // navigation class is not present.
            final String navigationControllerClassName =
                    "com.amazon.geo.client.maps.routing.tcs.NavigationController";

            Class<?> navigationControllerClass =
                    ApplicationComponentManager.class.getClassLoader()
                            .loadClass(navigationControllerClassName);

            // Requires a public constructor taking exactly (ActivityComponent, Controller).
            Constructor<?> navigationControllerConstructor =
                    navigationControllerClass.getConstructor(ActivityComponent.class,
                            Controller.class);

            navigationController =
                    (ComponentisedController) navigationControllerConstructor.newInstance(
                            activityComponent, parentController);

        } catch (Exception e) {
            // Unable to instantiate navigation controller (class not found etc.); null is
            // returned.
        }

        // Null when the class is missing or construction fails for any reason. Callers must handle
        // null, because these failures are not logged.
        return navigationController;
    }

    @Override
    public int storeActivityState(RoutingActivityState activityState) {
        // The returned ID is the key to pass to retrieveActivityState later.
        return mApplicationStorage.store(activityState);
    }

    @Override
    public ApplicationStorage.ApplicationStorageRecord<RoutingActivityState> retrieveActivityState(int id) {
        return mApplicationStorage.retrieve(id);
    }

    /**
     * Creates a new routing activity controller.
     *
     * @param activityComponent The activity component for the requesting activity.
     * @param searchController The search controller.
     * @param searchHistoryProvider The search history provider.
     * @param mapsResources The maps resources.
     * @param parentController The parent controller.
     * @return The controller.
     */
    protected RoutingActivityController createActivityController(ActivityComponent activityComponent,
            SearchUIController searchController, SearchHistoryDataSource searchHistoryProvider,
            MapsResources mapsResources, Controller parentController) {
        // Protected hook, so subclasses can supply a different controller implementation.
        return new RoutingActivityControllerImpl(activityComponent, searchController,
                searchHistoryProvider, mapsResources, mRouteHistory, parentController);
    }
}
