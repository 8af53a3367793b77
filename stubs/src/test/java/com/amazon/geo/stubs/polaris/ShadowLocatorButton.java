// Stand-in for the native renderer library "polaris" behind LocatorButton.
package com.amazon.geo.stubs.polaris;

import com.amazon.geo.client.renderer.interactivity.LocatorButton;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native renderer library "polaris" behind {@link LocatorButton}: the locator
 * button gets a handle; it is not drawn.
 */
@Implements(LocatorButton.class)
public class ShadowLocatorButton extends ShadowNativeButton {

    @Implementation
    protected long createNativePeer(int[] imageResources, int state, int imageSize, int width,
            int millisPerRotation, boolean drawShadow, float shadowOffsetX, float shadowOffsetY) {
        return PeerHandles.next();
    }
}
