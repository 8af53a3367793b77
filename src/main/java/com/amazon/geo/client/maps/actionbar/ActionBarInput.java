package com.amazon.geo.client.maps.actionbar;

/**
 * Set of input boxes that can be found in ActionBar.
 *
 */
public enum ActionBarInput {
    /**
     * Identifies which input box a focus, text or action request refers to.
     */
    SEARCH, ROUTE_START, ROUTE_END
}
