/*
 * Abstract action bar scheme for public transit screens that puts its scene in the header, turns
 * on up navigation, and keeps the routing controller for subclasses to use.
 */
package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.actionbar.ActionBarScene;
import com.amazon.geo.client.maps.actionbar.ActionBarSchemeAdapter;

/**
 * Action Bar Scheme for public transit
 */
public abstract class PublicTransitActionBarScheme extends ActionBarSchemeAdapter {
    /**
     * Set once in the constructor and read by subclasses; it may be null, since nothing checks it.
     */
    protected final RoutingActivityController mController;

    public PublicTransitActionBarScheme(RoutingActivityController activityController) {
        mController = activityController;
    }

    @Override
    public ActionBarScene getScene() {
        return ActionBarScene.HEADER;
    }

    @Override
    public boolean isUpNavigationEnabled() {
        return true;
    }
}
