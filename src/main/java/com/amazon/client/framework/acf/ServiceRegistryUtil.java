package com.amazon.client.framework.acf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;

import com.amazon.client.framework.acf.annotations.RegisteredComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Names components by their type, so that {@link Required} and {@link Optional} find a component
 * under the same name it was registered with.
 */
public final class ServiceRegistryUtil {

    /**
     * Platform services looked up by type; they are named by the platform, not by this framework.
     */
    private static final Map<Class<?>, String> SYSTEM_SERVICE_NAMES = new HashMap<Class<?>, String>();

    static {
        SYSTEM_SERVICE_NAMES.put(AccessibilityManager.class, Context.ACCESSIBILITY_SERVICE);
        SYSTEM_SERVICE_NAMES.put(AudioManager.class, Context.AUDIO_SERVICE);
        SYSTEM_SERVICE_NAMES.put(ConnectivityManager.class, Context.CONNECTIVITY_SERVICE);
        SYSTEM_SERVICE_NAMES.put(InputMethodManager.class, Context.INPUT_METHOD_SERVICE);
        SYSTEM_SERVICE_NAMES.put(NotificationManager.class, Context.NOTIFICATION_SERVICE);
        SYSTEM_SERVICE_NAMES.put(TelephonyManager.class, Context.TELEPHONY_SERVICE);
        SYSTEM_SERVICE_NAMES.put(Vibrator.class, Context.VIBRATOR_SERVICE);
        SYSTEM_SERVICE_NAMES.put(WindowManager.class, Context.WINDOW_SERVICE);
    }

    private ServiceRegistryUtil() {}

    /**
     * Gets the name a component of the given type is registered under: the value of its
     * {@link RegisteredComponent} annotation, {@link RegisteredComponent#ACTIVITY_SERVICE} for the
     * activity, the platform's name for a system service, else the type's class name.
     */
    public static String getName(final Class<?> type) {
        final RegisteredComponent annotation = type.getAnnotation(RegisteredComponent.class);
        if (annotation != null && !annotation.value().isEmpty()) {
            return annotation.value();
        }
        if (type == Activity.class) {
            return RegisteredComponent.ACTIVITY_SERVICE;
        }
        final String systemServiceName = SYSTEM_SERVICE_NAMES.get(type);
        return systemServiceName != null ? systemServiceName : type.getName();
    }

    /**
     * Registers the component under the name of the given type. The component may also be an
     * {@link ApplicationComponentFactory} that builds the component on first lookup.
     */
    public static void register(final ServiceRegistry registry, final Class<?> type,
            final Object component) {
        registry.registerService(getName(type), component);
    }
}
