// Stand-in for the native renderer library "polaris" behind Label.
package com.amazon.geo.stubs.polaris;

import com.amazon.geo.client.renderer.labeling.Label;
import com.amazon.geo.client.renderer.math.Vector3d;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native renderer library "polaris" behind {@link Label}: the place labels the
 * renderer holds, each known by its handle, with its place id and its anchor point in world
 * coordinates.
 */
@Implements(Label.class)
public class ShadowLabel {

    private static final Map<Long, String> sPlaceIds = new ConcurrentHashMap<Long, String>();
    private static final Map<Long, double[]> sAnchors = new ConcurrentHashMap<Long, double[]>();

    /** @return the handle of a new label of the place, anchored at the point */
    static long hold(String placeId, Vector3d anchor) {
        final long peer = PeerHandles.next();
        sPlaceIds.put(peer, placeId);
        sAnchors.put(peer, new double[] { anchor.x, anchor.y, anchor.z });
        return peer;
    }

    static boolean holds(long peer) {
        return sPlaceIds.containsKey(peer);
    }

    @Implementation
    protected String getNokiaPlaceId(long peer) {
        return sPlaceIds.get(peer);
    }

    @Implementation
    protected double[] getAnchorPointInWorldCoordinates(long peer) {
        return sAnchors.get(peer).clone();
    }

    /** Forgets the labels, as a new renderer holds none. */
    public static void reset() {
        sPlaceIds.clear();
        sAnchors.clear();
    }
}
