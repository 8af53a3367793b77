// Stand-in for the native renderer library "polaris" behind ModelOverlay.
package com.amazon.geo.stubs.polaris;

import com.amazon.geo.client.renderer.interactivity.overlays.ModelOverlay;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native renderer library "polaris" behind {@link ModelOverlay}: each model gets
 * a portal handle; the model data itself is not read.
 */
@Implements(ModelOverlay.class)
public class ShadowModelOverlay extends ShadowOverlay {

    @Implementation
    protected long createNativePortalFromBuffer(String name, ByteBuffer data, int projection, int detail) {
        return PeerHandles.next();
    }

    @Implementation
    protected long createNativePortalFromArray(String name, byte[] data, int projection, int detail) {
        return PeerHandles.next();
    }
}
