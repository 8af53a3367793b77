/*
 * Sizes a screen overlay to the traffic legend image, then passes that image, its size and the
 * shadow settings to a native peer. The public constructor measures the image first and chains to
 * a private constructor that gives the measured width and height to the superclass.
 * createNativePeer later reads them back through getWidth and getHeight.
 */
package com.amazon.geo.client.maps.realtime;

import android.graphics.BitmapFactory;

import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.renderer.MapRendererQueue;
import com.amazon.geo.client.renderer.ScreenOverlay;

/**
 * Screen overlay, drawn by a native peer, that shows the traffic colour legend while traffic is
 * on. It takes the size of its legend image.
 */
@ThreadSafe
public class TrafficLegend extends ScreenOverlay {
    private static final int LEGEND_RESOURCE = R.drawable.traffic_legend;

    private final boolean mDrawShadow;
    private final float mShadowOffsetX;
    private final float mShadowOffsetY;

    public TrafficLegend(MapRendererQueue resourceQueue, MapsResources res, boolean drawShadow,
            float shadowOffsetX, float shadowOffsetY) {
        // The size must be known before super() runs, and only a static call can be evaluated
        // among a constructor's this() arguments, so the measuring sits in legendBounds.
        this(resourceQueue, legendBounds(res), drawShadow, shadowOffsetX, shadowOffsetY);
    }

    private TrafficLegend(MapRendererQueue resourceQueue, BitmapFactory.Options legendBounds,
            boolean drawShadow, float shadowOffsetX, float shadowOffsetY) {
        super(legendBounds.outWidth, legendBounds.outHeight, resourceQueue);
        mDrawShadow = drawShadow;
        mShadowOffsetX = shadowOffsetX;
        mShadowOffsetY = shadowOffsetY;
    }

    private static BitmapFactory.Options legendBounds(MapsResources res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight and
        // allocates no bitmap for the legend.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res.getResources(), LEGEND_RESOURCE, options);
        return options;
    }

    @Override
    protected long createNativePeer() {
        return createNativePeer(LEGEND_RESOURCE, getWidth(), getHeight(), mDrawShadow,
                mShadowOffsetX, mShadowOffsetY);
    }

    private native long createNativePeer(int legendResource, int width, int height,
            boolean drawShadow, float shadowOffsetX, float shadowOffsetY);
}
