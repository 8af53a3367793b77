// Stand-in for the native renderer library "polaris" behind TrafficLegend.
package com.amazon.geo.stubs.polaris;

import com.amazon.geo.client.maps.realtime.TrafficLegend;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native renderer library "polaris" behind {@link TrafficLegend}: the legend gets
 * a handle; it is not drawn.
 */
@Implements(TrafficLegend.class)
public class ShadowTrafficLegend {

    @Implementation
    protected long createNativePeer(int legendResource, int width, int height,
            boolean drawShadow, float shadowOffsetX, float shadowOffsetY) {
        return PeerHandles.next();
    }
}
