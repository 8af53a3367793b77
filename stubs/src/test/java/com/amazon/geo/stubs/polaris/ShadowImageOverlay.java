// Stand-in for the native renderer library "polaris" behind ImageOverlay.
package com.amazon.geo.stubs.polaris;

import com.amazon.geo.client.renderer.ImageOverlay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native renderer library "polaris" behind {@link ImageOverlay}: the screen
 * image gets a handle; it is not drawn.
 */
@Implements(ImageOverlay.class)
public class ShadowImageOverlay {

    @Implementation
    protected long createNativePeer(String resource, int imageWidth, int imageHeight,
            int contentWidth, int contentHeight) {
        return PeerHandles.next();
    }
}
