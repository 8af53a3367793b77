package com.amazon.geo.client.maps.routing;

/**
 * An interface to handle events that originate from the panel
 */
public interface PanelEventListener {
    /**
     * The user changed the height of the panel
     */
    void onHeightChanged();

    /**
     * The user selected a route to view turn by turn directions
     * @param position Position of the selected route
     */
    void onRouteSelected(int position);

    /**
     * The user selected a new transportation mode
     * @param newMode The new transportation mode
     */
    void onRouteModeSelected(TransportationMode newMode);
}
