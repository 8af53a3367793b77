package com.amazon.geo.client.renderer.touch;

import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.model.Model;

/**
 * A {@link TapDelegate} that handles nothing and lets every model be picked, for subclasses to
 * override the events they want.
 */
public abstract class TapDelegateBase implements TapDelegate {

    @Override
    public boolean onModelTapped(final Model model, final float screenX, final float screenY, final Vector3d worldPoint) {
        return false;
    }

    @Override
    public boolean onMapTapped(final float screenX, final float screenY) {
        return false;
    }

    @Override
    public boolean shouldPickModel(final Model model) {
        return true;
    }

    @Override
    public boolean onMapLongPress(final float screenX, final float screenY) {
        return false;
    }
}
