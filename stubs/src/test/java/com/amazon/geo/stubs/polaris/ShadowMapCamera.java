// Stand-in for the native renderer library "polaris" behind MapCamera.
package com.amazon.geo.stubs.polaris;

import com.amazon.geo.client.renderer.MapCamera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native renderer library "polaris" behind {@link MapCamera}: the stand-in draws
 * no models, so a single tap hits none and goes to the attached Pick as a map tap.
 */
@Implements(MapCamera.class)
public class ShadowMapCamera {

    @Implementation
    protected boolean handleTapNative(float x, float y) {
        return ShadowPick.tapMap(x, y);
    }
}
