package com.amazon.geo.client.renderer.location;

import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentLifecycle;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.renderer.motion.GlideProvider;

@RegisteredComponent("comp.activity.geo.Locator")
public interface Locator extends ActivityComponent, ActivityComponentLifecycle, GlideProvider {

    /**
     * Point the view at the current lat / long, with the current zoom level.
     *
     * @param animate Whether the locator icon should animated or jump to the location.
     */
    @ThreadRestricted("UI")
    void glideToLocation(boolean animate);

    /**
     * Enables or disables the locator feature.
     *
     * @param locatorEnabled When true, the locator will be enabled, to be used in
     * combination with {@code #setButtonVisible(boolean)} in order to control button visibility.
     */
    @ThreadRestricted("UI")
    void setLocatorEnabled(boolean locatorEnabled);

    /**
     * Allows setting the visibility of the locator button icon.
     *
     * @param visible When true, the locator button should be made visible.
     */
    @ThreadRestricted("UI")
    void setButtonVisible(boolean visible);

    /**
     * Refreshes the locator icon to the current position.
     */
    @ThreadRestricted("UI")
    void refreshLocator();
}
