/*
 * Returns a new SearchClickstreamAction on each call, so each one captures the ids current at that
 * moment.
 */
package com.amazon.geo.client.maps.util.clickstream;

public class SearchClickstreamActionFactory {

    public SearchClickstreamAction instance() {
        SearchClickstreamAction action = new SearchClickstreamAction();
        return action;
    }

}
