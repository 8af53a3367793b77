package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.routing.history.RoutingSuggestionController;
import com.amazon.geo.client.maps.search.model.Place;

/**
 * Interface to the underlying view that should be exposed to others wanting to use it.
 */
public interface RouteInputController {

    /**
     * Names the destination field first and the origin second.
     */
    public enum InputField {
        INPUT_TO,
        INPUT_FROM
    }

    /**
     * Set the controls values.
     * @param params {@link RouteRequestParams} to set the position/values to use.
     */
    void setInputValues(RouteRequestParams params);

    /**
     * Set the starting location
     * @param location CharSequence, Place, or other object that will be converted into a
     *            readable text representation.
     */
    void setStartLocation(Object location);

    /**
     * Overloads of setStartLocation(Object) for text and for a resolved Place.
     */
    void setStartLocation(CharSequence text);

    void setStartLocation(Place place);


    /**
     * Sets the current ending location
     * @param location CharSequence, Place, or other object that will be converted into a
     *            readable text representation.
     */
    void setEndLocation(Object location);

    /**
     * Overloads of setEndLocation(Object) for text and for a resolved Place.
     */
    void setEndLocation(CharSequence text);

    void setEndLocation(Place place);

    /**
     * Sets the new selection value on the desired field
     * @param inField Type of field that should be set or cleared.
     * @param selected To mark as selected or not.
     */
    void setSelected(final InputField inField, final boolean selected);

    /**
     * Requests that the input values be submitted for finding a route.
     * @param transportationMode Transport mode that is being requested.
     */
    void submitInput(final TransportationMode transportationMode);

    /**
     * Swaps the current input values around.
     */
    void swap();

    /**
     * Get the current routing suggestion controller
     * @return Suggestion controller currently associated to the input control.
     */
    RoutingSuggestionController getRoutingSuggestionController();

    /**
     * RouteInputActionBarScheme calls this when its scheme is activated and detachActionBarScheme
     * when deactivated, so at most one scheme is attached at a time.
     */
    void attachActionBarScheme(RouteInputActionBarScheme scheme);

    void detachActionBarScheme();
}
