package com.amazon.geo.client.renderer;

import com.amazon.client.framework.acf.activity.ActivityComponent;

/**
 * A factory for creating new {@link MapControl} instances.
 */
public class MapControlFactory {

    /**
     * Returns a new instance of a MapControl (interactive).
     * 
     * @param activityComponent The activity component that will hold this
     * @return {@link MapControl} The new MapControl
     */
    public MapControl createNewInteractiveMapControl(final ActivityComponent activityComponent) {
        // The true flag makes the control interactive; every call builds a new MapControlPolaris
        // and nothing is cached.
        return new MapControlPolaris(activityComponent, true);
    }

    /**
     * Returns a new instance of a MapControl (non-interactive).
     * 
     * @param activityComponent The activity component that will hold this
     * @return {@link MapControl} The new MapControl
     */
    public MapControl createNewNonInteractiveMapControl(final ActivityComponent activityComponent) {
        // Same implementation as the interactive control, but with the flag false.
        return new MapControlPolaris(activityComponent, false);
    }
}
