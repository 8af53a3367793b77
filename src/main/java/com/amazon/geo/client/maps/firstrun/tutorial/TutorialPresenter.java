/*
 * Binds a tutorial display to its controller and lets it be redrawn.
 */
package com.amazon.geo.client.maps.firstrun.tutorial;

public interface TutorialPresenter {
    void bindToController(TutorialController controller);

    public void invalidate();
}
