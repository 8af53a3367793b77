// Stand-in for the native renderer library "polaris" behind Overlay.
package com.amazon.geo.stubs.polaris;

import android.os.Handler;
import android.os.Looper;

import com.amazon.geo.client.renderer.interactivity.overlays.Overlay;
import com.amazon.geo.client.renderer.interactivity.overlays.OverlayTransformCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native renderer library "polaris" behind {@link Overlay}: an overlay jumps to
 * each transform's translation, and the transform's callback is called once its duration (in
 * seconds) has passed on the main looper, at once for a duration of 0.
 */
@Implements(Overlay.class)
public class ShadowOverlay {

    private double[] mPosition = new double[3];

    @Implementation
    protected void setPeerTransforms(double[] translation, float[] scale, float rotateZ,
            float rotateX, float duration, final OverlayTransformCallback callback) {
        mPosition = translation.clone();
        if (callback == null) {
            return;
        }
        if (duration <= 0) {
            callback.onTransformComplete();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onTransformComplete();
                }
            }, (long) (duration * 1000));
        }
    }

    @Implementation
    protected double[] getCurrentPositionNative() {
        return mPosition.clone();
    }
}
