// Stand-in for the native renderer library "polaris" behind DebugUtils.
package com.amazon.geo.stubs.polaris;

import com.amazon.geo.client.maps.DebugUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native renderer library "polaris" behind {@link DebugUtils}: the library is
 * built the same way as the app, debug or release.
 */
@Implements(DebugUtils.class)
public class ShadowDebugUtils {

    @Implementation
    protected static boolean isNativeDebug() {
        return DebugUtils.isDebug();
    }
}
