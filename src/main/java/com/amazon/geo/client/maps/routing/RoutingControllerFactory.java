package com.amazon.geo.client.maps.routing;

import com.amazon.client.framework.acf.ApplicationComponent;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.mvcp.controller.ComponentisedController;
import com.amazon.client.framework.mvcp.controller.Controller;
import com.amazon.geo.client.maps.datasource.ApplicationStorage;
import com.amazon.geo.client.maps.search.SearchUIController;

/**
 * Interface to expose Factory methods of this application component to other components.
 */
@RegisteredComponent("comp.app.geo.routing")
public interface RoutingControllerFactory extends ApplicationComponent {
    /**
     * Factory method to allocate a new RoutingActivityController implementation for the
     * activity context provided.
     *
     * @param activity The activity component this activity controller is to be allocated
     *            for (with respect to lifecycle).
     * @param searchUIController The search UI controller.
     * @param mainController The main map controller.
     * @return A new RoutingActivityController implementation.
     */
    RoutingActivityController createActivityController(ActivityComponent activity,
            SearchUIController searchUIController, Controller mainController);

    /**
     * Factory method to allocate a new ComponentisedController implementation for the activity
     * context provided.
     *
     * @param activityComponent The activity component this activity controller is to be allocated
     *            for (with respect to lifecycle).
     * @param mainController The main map controller.
     * @return A new ComponentisedController implementation, or null if none is available.
     */
    ComponentisedController createNavigationController(
            ActivityComponent activityComponent, Controller mainController);

    /**
     * Stores a storable RoutingActivityState instance into the internal application storage
     * provider.
     *
     * @param storable The {@link RoutingActivityState} instance to store.
     * @return The {@link com.amazon.geo.client.maps.datasource.ApplicationStorage.ApplicationStorageRecord
     *         } ID number.
     */
    @ThreadRestricted("UI")
    int storeActivityState(RoutingActivityState storable);

    /**
     * Retrieves a stored {@link RoutingActivityState} instance with the specified
     * ID value (as returned from the {@link #storeActivityState(RoutingActivityState)} method
     * call).
     *
     * @param id The record ID of the {@link com.amazon.geo.client.maps.datasource.ApplicationStorage.ApplicationStorageRecord
     *         } that contains the specified storable instance.
     * @return The storage record holding the {@link RoutingActivityState} instance previously
     *         stored.
     */
    @ThreadRestricted("UI")
    ApplicationStorage.ApplicationStorageRecord<RoutingActivityState> retrieveActivityState(int id);
}
