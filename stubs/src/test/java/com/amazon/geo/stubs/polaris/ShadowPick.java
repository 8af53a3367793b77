// Stand-in for the native renderer library "polaris" behind Pick.
package com.amazon.geo.stubs.polaris;

import com.amazon.geo.client.renderer.interactivity.Pick;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.model.Model;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the native renderer library "polaris" behind {@link Pick}: keeps the Pick that
 * attached itself, so that the taps the renderer would hit-test reach the app's tap handling
 * through the Pick's native callbacks.
 */
@Implements(Pick.class)
public class ShadowPick {

    private static volatile Pick sAttached;

    @RealObject
    private Pick mRealPick;

    @Implementation
    protected void initPeer() {
        sAttached = mRealPick;
    }

    @Implementation
    protected void destroyPeer() {
        if (sAttached == mRealPick) {
            sAttached = null;
        }
    }

    /**
     * The renderer's answer to a tap that hit no model: the attached Pick's didTapMap.
     *
     * @return whether the app handled the tap; false when no Pick is attached
     */
    public static boolean tapMap(float screenX, float screenY) {
        final Pick pick = sAttached;
        return pick != null && (Boolean) ReflectionHelpers.callInstanceMethod(pick, "didTapMap",
                ClassParameter.from(float.class, screenX), ClassParameter.from(float.class, screenY));
    }

    /**
     * The renderer's answer to a tap that hit a model: the attached Pick's didTapModel.
     *
     * @return whether the app handled the tap; false when no Pick is attached
     */
    public static boolean tapModel(Model model, float screenX, float screenY, Vector3d position) {
        final Pick pick = sAttached;
        return pick != null && (Boolean) ReflectionHelpers.callInstanceMethod(pick, "didTapModel",
                ClassParameter.from(Model.class, model), ClassParameter.from(float.class, screenX),
                ClassParameter.from(float.class, screenY), ClassParameter.from(Vector3d.class, position));
    }

    @Resetter
    public static void reset() {
        sAttached = null;
    }
}
