// Stand-in for the native renderer library "polaris" behind TrafficServiceImpl.
package com.amazon.geo.stubs.polaris;

import com.amazon.geo.client.maps.realtime.TrafficServiceImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the native renderer library "polaris" behind {@link TrafficServiceImpl}: remembers
 * the service while its traffic layer is enabled, so that a run can hand it incidents the way the
 * renderer does when traffic data arrives, and clears the service's incidents when it is disabled.
 */
@Implements(TrafficServiceImpl.class)
public class ShadowTrafficServiceImpl {

    private static volatile TrafficServiceImpl sEnabledService;

    @RealObject
    private TrafficServiceImpl mRealService;

    @Implementation
    protected void enableTrafficPeer(boolean enable) {
        if (enable) {
            sEnabledService = mRealService;
        } else {
            if (sEnabledService == mRealService) {
                sEnabledService = null;
            }
            // The renderer drops its incidents with the traffic layer.
            ReflectionHelpers.callInstanceMethod(mRealService, "clearIncidents");
        }
    }

    /**
     * Hands the enabled service incidents as the renderer sends them: records of a 4-byte
     * little-endian length followed by one IncidentStatus message.
     *
     * @return false, delivering nothing, when no service has traffic enabled
     */
    public static boolean deliverIncidents(byte[] incidentRecords) {
        final TrafficServiceImpl service = sEnabledService;
        if (service == null) {
            return false;
        }
        ReflectionHelpers.callInstanceMethod(service, "addIncidents",
                ClassParameter.from(byte[].class, incidentRecords));
        return true;
    }

    @Resetter
    public static void reset() {
        sEnabledService = null;
    }
}
