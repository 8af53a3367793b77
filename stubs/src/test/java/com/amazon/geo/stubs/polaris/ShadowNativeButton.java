// Stand-in for the native renderer library "polaris" behind NativeButton.
package com.amazon.geo.stubs.polaris;

import com.amazon.geo.client.renderer.interactivity.NativeButton;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native renderer library "polaris" behind {@link NativeButton}: the screen
 * button gets a handle; it is not drawn.
 */
@Implements(NativeButton.class)
public class ShadowNativeButton {

    @Implementation
    protected long createNativePeer(int[] imageResources, int state, int imageSize, int width) {
        return PeerHandles.next();
    }
}
