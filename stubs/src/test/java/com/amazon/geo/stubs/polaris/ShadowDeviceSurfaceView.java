// Stand-in for the display's surfaces behind Android's SurfaceView, such as the map view's.
package com.amazon.geo.stubs.polaris;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the display's surfaces behind Android's {@link SurfaceView}, such as the map view's:
 * a view's surface is created once it is attached and laid out at a size, changed when its size
 * changes, and destroyed when it is detached, and the holder's callbacks are told as on a device.
 */
@Implements(SurfaceView.class)
public class ShadowDeviceSurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView mRealView;

    /** The surface's size; 0 while the view has no surface. */
    private int mWidth;
    private int mHeight;

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        updateSurface();
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        final boolean changed =
                reflector(SurfaceViewReflector.class, mRealView).setFrame(left, top, right, bottom);
        updateSurface();
        return changed;
    }

    @Implementation
    protected void onDetachedFromWindow() {
        if (mWidth > 0) {
            mWidth = 0;
            mHeight = 0;
            for (SurfaceHolder.Callback callback : callbacks()) {
                callback.surfaceDestroyed(getFakeSurfaceHolder());
            }
        }
        reflector(SurfaceViewReflector.class, mRealView).onDetachedFromWindow();
    }

    private void updateSurface() {
        final int width = mRealView.getWidth();
        final int height = mRealView.getHeight();
        if (!mRealView.isAttachedToWindow() || width <= 0 || height <= 0
                || (width == mWidth && height == mHeight)) {
            return;
        }
        if (mWidth == 0) {
            for (SurfaceHolder.Callback callback : callbacks()) {
                callback.surfaceCreated(getFakeSurfaceHolder());
            }
        }
        mWidth = width;
        mHeight = height;
        getFakeSurfaceHolder().emitSurfaceChanged(
                getFakeSurfaceHolder().getRequestedFormat(), width, height);
    }

    private ArrayList<SurfaceHolder.Callback> callbacks() {
        return new ArrayList<SurfaceHolder.Callback>(getFakeSurfaceHolder().getCallbacks());
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);

        @Direct
        void onDetachedFromWindow();
    }
}
