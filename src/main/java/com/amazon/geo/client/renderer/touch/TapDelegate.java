package com.amazon.geo.client.renderer.touch;

import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.model.Model;

/**
 * Receives the taps and long presses on the map, as dispatched by
 * {@link com.amazon.geo.client.renderer.interactivity.Pick}. Each method returns whether it handled
 * the event.
 */
public interface TapDelegate {

    /**
     * A model was hit by a tap at the given screen point; worldPoint is where it was hit.
     */
    boolean onModelTapped(Model model, float screenX, float screenY, Vector3d worldPoint);

    /**
     * A tap hit no model.
     */
    boolean onMapTapped(float screenX, float screenY);

    /**
     * Asked during picking whether the model may be picked at all.
     */
    boolean shouldPickModel(Model model);

    boolean onMapLongPress(float screenX, float screenY);
}
