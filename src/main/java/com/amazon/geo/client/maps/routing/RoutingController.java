package com.amazon.geo.client.maps.routing;

import com.amazon.client.framework.acf.annotations.RegisteredComponent;

/**
 * The RoutingController serves as the entry point for routing information.
 */
@RegisteredComponent("comp.activity.geo.RoutingController")
public interface RoutingController {
    /**
     * Requests a new route to the currently selected destination using the specified mode of
     * transportation.
     *
     * @param mode The desired mode of transportation.
     */
    void requestNewRouteMode(TransportationMode mode);

    /**
     * Requests a new route to a specified destination for a given public transit requested time.
     *
     * @param time the requested time at which the route is requested for.
     */
    void requestNewRouteTime(PublicTransitTime time);

    /**
     * Selects the route at the given index.
     */
    void selectRoute(int index);

    /**
     * Selects the step at the given index on the currently selected route.
     */
    void selectRouteStep(int index);

    /**
     * Allows the listener to register for routing model changes.
     *
     * @param listener The routing model changes listener.
     */
    void addModelListener(RoutingModelListener listener);

    /**
     * Allows the listener previously registered for routing model changes to deregister.
     *
     * @param listener The routing model changes listener.
     */
    void removeModelListener(RoutingModelListener listener);

    /**
     * Allows the listener to register for routing viewing mode changes.
     *
     * @param listener The routing viewing mode listener.
     */
    void addViewListener(RoutingViewingModeListener listener);

    /**
     * Allows the listener previously registered for routing viewing mode changes to deregister.
     *
     * @param listener The routing viewing mode listener.
     */
    void removeViewListener(RoutingViewingModeListener listener);

    /**
     * Method called to determine the intended viewing mode of the user.
     *
     * @return The current viewing mode.
     */
    String getViewingMode();

    /**
     * Getter for the current routing model.
     *
     * @return the current routing model.
     */
    RoutingModel getRoutingModel();

    /**
     * Returns a flag indicating the state of the view overlay. True indicates it is
     * entered, false indicates it is exited.
     *
     * @return true if the routing view overlay is entered, false otherwise.
     */
    boolean isEntered();
}
