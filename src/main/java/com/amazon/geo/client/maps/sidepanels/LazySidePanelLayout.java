package com.amazon.geo.client.maps.sidepanels;

/**
 * An interface for a SidePanelLayout implementation that allows for lazy inflate of side panels.
 */
public interface LazySidePanelLayout {

    /**
     * Inflates side panels.
     */
    void inflateSidePanels();
}
