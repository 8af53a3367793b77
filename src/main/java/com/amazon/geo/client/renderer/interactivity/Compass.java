/*
 * Draws a compass as a screen overlay whose native peer renders an arrow image over a backing
 * image. The constructor reads fade-in, fade-out and fade-out-delay timings from integer
 * resources, keeps the shadow settings, and measures the backing image width. createNativePeer
 * then passes all of these, plus the overlay width, to native code.
 */
package com.amazon.geo.client.renderer.interactivity;

import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.renderer.MapRendererQueue;
import com.amazon.geo.client.renderer.ScreenOverlay;
import com.amazon.geo.client.renderer.util.ImageUtils;

@ThreadSafe
public class Compass extends ScreenOverlay {
    private static final int ARROW_RESOURCE = R.drawable.compass_arrow;
    private static final int BACKING_RESOURCE = R.drawable.compass_backing;

    private final int mFadeInMillis;
    private final int mFadeOutMillis;
    private final int mFadeOutDelayMillis;
    private final boolean mDrawShadow;
    private final float mShadowOffsetX;
    private final float mShadowOffsetY;
    private final int mImageSize;

    /**
     * Constructor for a Compass.
     */
    public Compass(MapRendererQueue resourceQueue, MapsResources res, int density, boolean drawShadow, float shadowOffsetX,
            float shadowOffsetY) {
        // The overlay is sized with the same content-size dimension that NativeButton uses, so the
        // compass is as wide as the native buttons.
        super(NativeButton.getNativeButtonContentSize(res), resourceQueue);

        mFadeInMillis = res.getInteger(R.integer.compass_fade_in_millis);
        mFadeOutMillis = res.getInteger(R.integer.compass_fade_out_millis);
        mFadeOutDelayMillis = res.getInteger(R.integer.compass_fade_out_delay_millis);

        mDrawShadow = drawShadow;
        mShadowOffsetX = shadowOffsetX;
        mShadowOffsetY = shadowOffsetY;

        // The backing image's pixel width is sent to native code as the image size, separately
        // from the overlay width returned by getWidth(), so the peer receives both values.
        mImageSize = ImageUtils.getImageWidth(res.getResources(), BACKING_RESOURCE);
    }

    @Override
    protected long createNativePeer() {
        // Every argument except getWidth() comes from a final field set in the constructor, so
        // repeated peer creation passes the same configuration.
        return createNativePeer(ARROW_RESOURCE, BACKING_RESOURCE, mFadeInMillis, mFadeOutMillis, mFadeOutDelayMillis,
                mImageSize, getWidth(), mDrawShadow, mShadowOffsetX, mShadowOffsetY);
    }

    private native long createNativePeer(int compassArrowResource, int compassBackingResource, int fadeInMillis,
            int fadeOutMillis, int fadeOutDelayMillis, int imageSize, int compassWidth, boolean drawShadow,
            float shadowOffsetX, float shadowOffsetY);
}
