package com.amazon.geo.client.maps.util.widget;

/**
 * A listener for hide animations.
 */
public interface HideAnimationListener {

    /**
     * Called when the hide animation is cancelled
     */
    void onHideAnimationCancel();

    /**
     * Called when the hide animation ends
     */
    void onHideAnimationEnd();

    /**
     * Called when the hide animation is starting
     */
    void onHideAnimationStart();
}
