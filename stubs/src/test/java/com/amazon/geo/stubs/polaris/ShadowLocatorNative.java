// Stand-in for the native renderer library "polaris" behind LocatorNative.
package com.amazon.geo.stubs.polaris;

import com.amazon.geo.client.renderer.location.LocatorNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native renderer library "polaris" behind {@link LocatorNative}: the location
 * marker built from the pin, grey pin and disc overlays gets a handle.
 */
@Implements(LocatorNative.class)
public class ShadowLocatorNative {

    @Implementation
    protected long initPeer(long locationPin, long inaccurateLocationPin, long discOverlay) {
        return PeerHandles.next();
    }
}
