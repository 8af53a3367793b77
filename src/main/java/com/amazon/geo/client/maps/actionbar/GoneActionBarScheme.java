package com.amazon.geo.client.maps.actionbar;

/**
 * Fully hides the ActionBar (like full screen mode).  This scheme is useful
 * for pages that don't need the ActionBar's advanced functionality.
 */
public class GoneActionBarScheme extends ActionBarSchemeAdapter {

    /**
     * NONE has no view, so applying this scheme hides the current scene's view and shows nothing.
     */
    @Override
    public ActionBarScene getScene() {
        return ActionBarScene.NONE;
    }

    @Override
    public ActionBarItem[] getActionBarItems() {
        return ActionBarSchemeAdapter.NO_ITEMS;
    }
    @Override
    public boolean shouldAnimate() {
        return true;
    }
}
