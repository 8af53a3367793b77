/*
 * Extends NativeButton with a rotation period and shadow settings. It creates its native peer
 * through a wider native signature that adds these four values to the inherited image list, state,
 * image size and width.
 */
package com.amazon.geo.client.renderer.interactivity;

import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.MapRendererQueue;

public class LocatorButton extends NativeButton {
    private static final String TAG = MapsLog.getTag(LocatorButton.class);

    private final int mMillisPerRotation;
    private final boolean mDrawShadow;
    private final float mShadowOffsetX;
    private final float mShadowOffsetY;

    public LocatorButton(MapsResources res, int[] imageResources, int millisPerRotation, boolean drawShadow,
            float shadowOffsetX, float shadowOffsetY, MapRendererQueue resourceQueue) {
        super(res, imageResources, resourceQueue);

        mMillisPerRotation = millisPerRotation;
        mDrawShadow = drawShadow;
        mShadowOffsetX = shadowOffsetX;
        mShadowOffsetY = shadowOffsetY;
    }

    @Override
    protected long createNativePeer() {
        // mState is read here, so a state set through setState while no peer existed is carried
        // into the new peer.
        return createNativePeer(mImages, mState, mImageSize, getWidth(), mMillisPerRotation, mDrawShadow, mShadowOffsetX, mShadowOffsetY);
    }

    protected native long createNativePeer(int[] imageResources, int state, int imageSize, int width, int millisPerRotation, boolean drawShadow, float shadowOffsetX, float shadowOffsetY);
}
