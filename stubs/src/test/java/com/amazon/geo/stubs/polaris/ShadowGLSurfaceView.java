// Stand-in for the display's surface behind the map view.
package com.amazon.geo.stubs.polaris;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.View;

import com.amazon.geo.client.renderer.egl.EGLContextFactory;
import com.amazon.geo.client.renderer.egl.GLSurfaceView;
import com.amazon.geo.client.renderer.egl.Renderer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the display's surface behind the map view: once the view has a renderer, a surface
 * of the view's laid-out size is created while it is attached, resized with it, and destroyed when
 * it is detached, so the view's render thread gets the surface calls it would get on a device.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

    /** Views whose render thread runs, so that each test ends them. */
    private static final List<GLSurfaceView> sRendering = new ArrayList<GLSurfaceView>();

    @RealObject
    private GLSurfaceView mRealView;

    private boolean mHasSurface;
    private int mWidth;
    private int mHeight;

    private final View.OnLayoutChangeListener mLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {
            setSurfaceSize(right - left, bottom - top);
        }
    };

    private final View.OnAttachStateChangeListener mAttachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            setSurfaceSize(v.getWidth(), v.getHeight());
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (mHasSurface) {
                mHasSurface = false;
                for (SurfaceHolder.Callback callback : callbacks()) {
                    callback.surfaceDestroyed(getFakeSurfaceHolder());
                }
            }
        }
    };

    /**
     * The surface follows the view from the moment it has a renderer to draw it.
     */
    @Implementation
    protected void setRenderer(Renderer renderer, EGLContextFactory contextFactory, boolean enableStrictMode) {
        reflector(GLSurfaceViewReflector.class, mRealView).setRenderer(renderer, contextFactory, enableStrictMode);
        synchronized (sRendering) {
            sRendering.add(mRealView);
        }
        mRealView.addOnAttachStateChangeListener(mAttachListener);
        mRealView.addOnLayoutChangeListener(mLayoutListener);
        if (mRealView.isAttachedToWindow()) {
            setSurfaceSize(mRealView.getWidth(), mRealView.getHeight());
        }
    }

    private void setSurfaceSize(int width, int height) {
        if (width <= 0 || height <= 0 || (mHasSurface && width == mWidth && height == mHeight)) {
            return;
        }
        if (!mHasSurface) {
            mHasSurface = true;
            for (SurfaceHolder.Callback callback : callbacks()) {
                callback.surfaceCreated(getFakeSurfaceHolder());
            }
        }
        mWidth = width;
        mHeight = height;
        for (SurfaceHolder.Callback callback : callbacks()) {
            callback.surfaceChanged(getFakeSurfaceHolder(), PixelFormat.RGBX_8888, width, height);
        }
    }

    private ArrayList<SurfaceHolder.Callback> callbacks() {
        return new ArrayList<SurfaceHolder.Callback>(getFakeSurfaceHolder().getCallbacks());
    }

    /**
     * Ends the render threads a test started, as the views' windows would go away.
     */
    @Resetter
    public static void reset() {
        synchronized (sRendering) {
            for (GLSurfaceView view : sRendering) {
                final Object thread = ReflectionHelpers.getField(view, "mGLThread");
                ReflectionHelpers.callInstanceMethod(thread, "requestExitAndWait");
            }
            sRendering.clear();
        }
    }

    @ForType(GLSurfaceView.class)
    interface GLSurfaceViewReflector {
        @Direct
        void setRenderer(Renderer renderer, EGLContextFactory contextFactory, boolean enableStrictMode);
    }
}
