// Stand-in for the native renderer library "polaris" behind Pick.
package com.amazon.geo.stubs.polaris;

import com.amazon.geo.client.renderer.interactivity.Pick;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.model.Layer;
import com.amazon.geo.client.renderer.model.Model;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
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

    /**
     * The renderer's answer to a tap that hit the label of a place, anchored at the given world
     * point: the label's model goes to the attached Pick's didTapModel if the Pick picks it, and
     * the tap to its didTapMap otherwise.
     *
     * @return whether the app handled the tap; false when no Pick is attached
     */
    public static boolean tapLabel(String placeId, float screenX, float screenY, Vector3d anchor) {
        final Model model = new Model();
        model.layerType = Layer.LABEL;
        ReflectionHelpers.setField(model, "mPeer", ShadowLabel.hold(placeId, anchor));
        final Pick pick = sAttached;
        return pick != null && (Boolean) ReflectionHelpers.callInstanceMethod(pick, "shouldPickModel",
                ClassParameter.from(Model.class, model))
                ? tapModel(model, screenX, screenY, anchor) : tapMap(screenX, screenY);
    }

    public static void reset() {
        sAttached = null;
    }
}
