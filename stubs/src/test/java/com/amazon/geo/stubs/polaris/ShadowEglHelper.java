// Stand-in for the device's EGL and OpenGL ES drivers behind the map's render thread.
package com.amazon.geo.stubs.polaris;

import com.amazon.geo.client.renderer.egl.EGLContextFactory;
import com.amazon.geo.client.renderer.egl.GLSurfaceView;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's EGL and OpenGL ES drivers behind the map's render thread. The
 * platform's EGL cannot be loaded in this host (initializing javax.microedition.khronos.egl.EGL10
 * or EGLContext loads the native driver), so the render thread's EGL helper gets a config and a
 * window surface that always work, asks the view's context factory for its context as on a
 * device, and hands the renderer a GL that draws nothing.
 */
@Implements(className = "com.amazon.geo.client.renderer.egl.EglHelper")
public class ShadowEglHelper {

    private static final EGLConfig CONFIG = new EGLConfig() {};

    /**
     * Draws nothing and names itself when asked. In this host GL and GL10 come from different
     * class loaders, so both are named.
     */
    private static final GL GL_STAND_IN = (GL) Proxy.newProxyInstance(ShadowEglHelper.class.getClassLoader(),
            new Class<?>[] { GL.class, GL10.class, GL11.class }, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                                : "Stand-in GL";
                    }
                    if (method.getName().equals("glGetString")) {
                        return (Integer) args[0] == GL10.GL_RENDERER ? "Stand-in renderer" : "";
                    }
                    return defaultValue(method.getReturnType());
                }
            });

    @RealObject
    private Object mRealHelper;

    @Implementation
    protected void start() {
        ReflectionHelpers.setField(mRealHelper, "mEglConfig", CONFIG);
        final WeakReference<GLSurfaceView> viewRef =
                ReflectionHelpers.getField(mRealHelper, "mGLSurfaceViewWeakRef");
        final GLSurfaceView view = viewRef.get();
        if (view != null) {
            final EGLContextFactory factory = ReflectionHelpers.getField(view, "mEGLContextFactory");
            factory.createContext(null, null, CONFIG);
        }
    }

    @Implementation
    protected boolean createSurface() {
        return true;
    }

    @Implementation
    protected GL createGL() {
        return GL_STAND_IN;
    }

    @Implementation
    protected int swap() {
        return 0x3000; // EGL_SUCCESS
    }

    @Implementation
    protected void destroySurface() {
    }

    /**
     * The stand-in context is never lost and is kept for the life of the process.
     */
    @Implementation
    protected void finish() {
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return true;
        } else if (type == int.class) {
            return 0;
        } else if (type == float.class) {
            return 0f;
        } else if (type == long.class) {
            return 0L;
        } else if (type == double.class) {
            return 0d;
        } else if (type == short.class) {
            return (short) 0;
        } else if (type == byte.class) {
            return (byte) 0;
        }
        return null;
    }
}
