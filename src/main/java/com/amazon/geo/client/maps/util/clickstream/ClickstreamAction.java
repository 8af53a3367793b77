package com.amazon.geo.client.maps.util.clickstream;

/**
 * An action that can be clickstreamed.
 */
public interface ClickstreamAction {

    /**
     * @return clickstream data associated with the action.
     */
    ClickstreamData getClickstreamData();
}
