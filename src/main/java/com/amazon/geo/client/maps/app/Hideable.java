package com.amazon.geo.client.maps.app;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;

/**
 * An object that is not always visible in the UI and can thus be hidden.
 */
@ThreadRestricted("UI")
public interface Hideable {
    /**
     * Hides this object. If the object was not showing, does nothing.
     */
    void hide();

    /**
     * Shows this object. If the object was already showing, does nothing.
     */
    void show();

    /**
     * Whether this object is currently showing. This may be false while the object's
     * implementation is still animating the hiding.
     * @return whether this object is currently showing
     */
    boolean isShowing();
}
