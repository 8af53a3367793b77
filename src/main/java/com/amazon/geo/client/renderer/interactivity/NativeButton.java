package com.amazon.geo.client.renderer.interactivity;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.renderer.MapRendererQueue;
import com.amazon.geo.client.renderer.ScreenOverlay;
import com.amazon.geo.client.renderer.util.ImageUtils;

/**
 * A Java mirror of a C++ native button object.
 */
public class NativeButton extends ScreenOverlay {
    // button configuration
    protected final int[] mImages;
    /**
     * Pixel width of the first image resource. It is also used as the size of every other image in
     * mImages.
     */
    protected final int mImageSize;

    // peer state
    protected volatile int mState = 0;

    /**
     * Constructor for a NativeButton.
     */
    public NativeButton(MapsResources res, int[] imageResources, MapRendererQueue resourceQueue) {
        super(getNativeButtonContentSize(res), resourceQueue);

        mImages = imageResources;
        // imageResources must be non-null and non-empty, or this throws. The field keeps the
        // caller's array itself.
        mImageSize = ImageUtils.getImageWidth(res.getResources(), imageResources[0]);
    }

    /**
     * Shared with Compass so every native button overlay uses one pixel size taken from resources.
     */
    public static int getNativeButtonContentSize(MapsResources res) {
        return res.getResources().getDimensionPixelSize(R.dimen.native_button_content_size);
    }

    /**
     * Retrieving the button state is thread-safe because it's simply reading a primitive. There is
     * a possibility of it getting out of sync as soon as it's read, so no guarantees are made
     * downstream. It's possible the UI can make a decision based on an erroneous state here, but
     * that's an acceptable risk.
     * 
     * @return The button state.
     */
    @ThreadSafe
    public int getState() {
        return mState;
    }

    /**
     * Updates the button state on the associated native peer.
     * 
     * @param state The new button state.
     */
    @ThreadRestricted("UI")
    public void setState(int state) {
        // An unchanged state is skipped to avoid a redundant native call.
        if (mState != state) {
            mState = state;

            // While the peer handle is 0, only the field is updated. createNativePeer later passes
            // mState, so the state is not lost.
            if (getNativePeer() != 0) {
                setStateNative(getNativePeer(), mState);
            }
        }
    }

    @Override
    protected long createNativePeer() {
        // Builds the peer from the current mState, which setState may have changed before the peer
        // existed.
        return createNativePeer(mImages, mState, mImageSize, getWidth());
    }

    // native methods
    private native void setStateNative(long nativeButton, int state);

    protected native long createNativePeer(int[] imageResources, int state, int imageSize, int width);
}
