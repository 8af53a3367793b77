package com.amazon.geo.client.maps.actionbar;

/**
 * Contains the set of mutually exclusive scenes that the action bar can show.
 */
public enum ActionBarScene {
    NONE, MAIN, SEARCH_INPUT, ROUTE_INPUT, HEADER
}
