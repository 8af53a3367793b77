package com.amazon.geo.client.renderer.interactivity;

import android.graphics.Bitmap;

import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.renderer.math.BoundingBox;
import com.amazon.geo.client.renderer.math.Vector3d;

/**
 * An object with a position that can be rendered as a pin marker.
 */
public interface Pinnable {

    Vector3d getPosition();

    BoundingBox getBoundingBox();

    SearchType getSearchType();

    /**
     * May return null. Such a pin gets no flag label.
     */
    Bitmap getFlagBanner();

    /**
     * Pins call this when their flag content changes, so the view can rebuild that pin's flag.
     */
    interface PinListener {
        void notifyFlagUpdated(Pinnable pin);
    }

    void setPinListener(PinListener pinListener);

}
