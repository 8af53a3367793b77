// Stand-in for the device's OpenGL ES driver behind the map's render thread.
package com.amazon.geo.stubs.polaris;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's OpenGL ES driver behind the map's render thread: the render thread's
 * EGL helper hands the renderer a GL that draws nothing. Only createGL is replaced; the rest of the
 * helper runs on the EGL stand-in (com.google.android.gles_jni.EGLImpl). Robolectric loads
 * javax.microedition.khronos.opengles.GL inside its sandbox and EGLContext outside it, so the
 * helper's own call EGLContext.getGL() cannot be linked in this host.
 */
@Implements(className = "com.amazon.geo.client.renderer.egl.EglHelper")
public class ShadowEglHelper {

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

    @Implementation
    protected GL createGL() {
        return GL_STAND_IN;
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
