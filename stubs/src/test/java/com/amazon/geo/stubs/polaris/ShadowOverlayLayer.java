// Stand-in for the native renderer library "polaris" behind OverlayLayer.
package com.amazon.geo.stubs.polaris;

import com.amazon.geo.client.renderer.interactivity.overlays.OverlayLayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native renderer library "polaris" behind {@link OverlayLayer}: the layer gets a
 * handle.
 */
@Implements(OverlayLayer.class)
public class ShadowOverlayLayer {

    @Implementation
    protected long initPeer() {
        return PeerHandles.next();
    }
}
