package com.amazon.geo.client.maps;

import com.amazon.geo.client.maps.sidepanels.SidePanelController;
import com.amazon.geo.client.renderer.interactivity.effects.DesaturationController;

import java.net.URI;

/**
 * Decides which maps features to expose for a given URI.
 * <p/>
 * Supplies the various on-off valued variables in the Maps app.
 */
public interface MapsFeatureController {
    /**
     * Returns whether or not the MapView is visible.
     */
    public boolean mapIsVisible(URI uri);

    /**
     * Returns whether or not the compass, locator and legend are visible.
     */
    public boolean displayCompassLocatorAndLegend(URI uri);

    /**
     * Returns whether the border should be visible.
     */
    public boolean borderEnabled(URI uri);

    /**
     * Indicates whether hyper cam is enabled.
     */
    public boolean hyperCameraEnabled(URI uri);

    /**
     * Returns the desaturation type for the application.
     */
    public DesaturationController.DesaturationType getDesaturationType(URI uri);

    /**
     * Returns whether or not a panel is enabled.
     */
    public boolean panelIsEnabled(URI uri, SidePanelController.SidePanelType panelType);
}
