package com.amazon.geo.client.renderer.location;

import android.content.Context;

/**
 * The application's location on Fire OS devices, where the same Android providers serve.
 */
public class GeoLocationFireOs extends GeoLocation {

    public GeoLocationFireOs(final Context context) {
        super(context);
    }
}
