package com.amazon.geo.client.renderer;

import com.amazon.client.framework.acf.annotations.ThreadSafe;

/**
 * HUD/Screen overlay with an image as its content.
 */
@ThreadSafe
public class ImageOverlay extends ScreenOverlay {

    /**
     * Size used to render the image, which can differ from the visible content size given to the
     * superclass.
     */
    private final int mImageWidth;

    private final int mImageHeight;

    private String mResource;

    /**
     * Create a new image overlay.
     *
     * @param mapRendererQueue The render queue where new overlays are added.
     * @param resource The name of the resource
     * @param imageWidth The width which should be used internally for rendering the image
     * @param imageHeight The height which should be used internally for rendering the image
     * @param contentWidth The width of the visible image
     * @param contentHeight The height of the visible image
     */
    public ImageOverlay(
            final MapRendererQueue mapRendererQueue,
            final String resource,
            final int imageWidth,
            final int imageHeight,
            final int contentWidth,
            final int contentHeight) {
        super(contentWidth, contentHeight, mapRendererQueue);
        mResource = resource;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    @Override
    protected long createNativePeer() {
        // Hands the stored image size and the overlay's current width and height to the native
        // side. The long returned identifies the native peer.
        return createNativePeer(mResource, mImageWidth, mImageHeight, getWidth(), getHeight());
    }

    /**
     * Implemented in native code. The library providing it must be loaded before the first call,
     * or the call fails with UnsatisfiedLinkError.
     */
    protected native long createNativePeer(
            final String resource,
            final int imageWidth,
            final int imageHeight,
            final int contentWidth,
            final int contentHeight);
}
