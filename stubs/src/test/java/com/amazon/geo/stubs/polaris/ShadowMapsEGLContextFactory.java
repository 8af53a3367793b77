// Stand-in for the device's EGL driver behind the bridge's context factory (see ShadowEglHelper).
package com.amazon.geo.stubs.polaris;

import com.amazon.geo.client.renderer.NativeSystemBridge;

import java.util.concurrent.locks.Lock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's EGL driver behind the bridge's context factory (see
 * {@link ShadowEglHelper}): the driver-side context cannot exist in this host, so creating one
 * only marks the bridge's context active, as a created context does on a device.
 */
@Implements(className = "com.amazon.geo.client.renderer.NativeSystemBridge$MapsEGLContextFactory")
public class ShadowMapsEGLContextFactory {

    @RealObject
    private Object mRealFactory;

    @Implementation
    protected EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        final NativeSystemBridge bridge = ReflectionHelpers.getField(mRealFactory, "this$0");
        final Lock lock = ReflectionHelpers.getField(bridge, "mActivityLock");
        lock.lock();
        try {
            ReflectionHelpers.setField(bridge, "mEGLContextActive", true);
        } finally {
            lock.unlock();
        }
        return null;
    }
}
