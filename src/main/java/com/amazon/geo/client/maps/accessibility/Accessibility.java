package com.amazon.geo.client.maps.accessibility;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.amazon.client.framework.acf.Optional;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * Utility to help perform accessibility related tasks
 */
public class Accessibility {
    /**
     * Constant for {@link #setImportantForAccessibility(View, int)}
     */
    public static final int IMPORTANT_FOR_ACCESSIBILITY_AUTO = 0x0;

    /**
     * Constant for {@link #setImportantForAccessibility(View, int)}
     */
    public static final int IMPORTANT_FOR_ACCESSIBILITY_YES = 0x1;

    /**
     * Constant for {@link #setImportantForAccessibility(View, int)}
     */
    public static final int IMPORTANT_FOR_ACCESSIBILITY_NO = 0x2;

    public static final String TTS_PAUSE = " . ";

    private static final String TAG = MapsLog.getTag(Accessibility.class);

    /**
     * Signals that a control is accessible.
     *
     * @param control View to make accessible
     */
    public static void makeAccessible(View control) {
        setImportantForAccessibility(control, IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * Signals that a control is NOT accessible. This is an
     * IMPORTANT_FOR_ACCESSIBILITY_NO.
     *
     * @param control View to make inaccessible
     */
    public static void makeInaccessible(View control) {
        setImportantForAccessibility(control, IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Applies an accessibility mode to the given view.
     *
     * @param control the view to update
     * @param mode the mode to apply. see constants
     *            {@link #setImportantForAccessibility(View, int)}
     */
    public static void setImportantForAccessibility(View control, int mode) {

        // A null control is ignored.
        if (control != null) {
            // setImportantForAccessibility exists only from API 16 (Jelly Bean), so older devices
            // use a focus-based fallback.
            if (atLeastJellyBean()) {
                setImportantForAccessibility16(control, mode);
            } else {
                setImportantForAccessibility15(control, mode);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void setImportantForAccessibility16(final View control, final int mode) {
        control.setImportantForAccessibility(mode);
    }

    private static void setImportantForAccessibility15(View control, int mode) {
        // Fallback mapping: AUTO (0) and YES (1) make the view focusable in touch mode; NO (2) and
        // any higher value make it not focusable.
        control.setFocusableInTouchMode(mode < IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Encapsulates {@link View#announceForAccessibility(CharSequence)}
     *
     * @param view a view from whose context the event will be sent
     * @param msg the accessibility message
     */
    public static void announceForAccessibility(View view, String msg) {
        // On API 16 and above, view must be non-null. Below that, the call does nothing.
        if (atLeastJellyBean()) {
            announceForAccessibility16(view, msg);
        } else {
            announceForAccessibility15(view, msg);
        }
    }

    /**
     * Convenience method to test whether accessibility is enabled
     *
     * @param context Context from which the work of this helper are performed
     * @return true if Accessibility is enabled
     */
    @SuppressWarnings("deprecation")
    public static boolean isEnabled(Context context) {

        boolean result = false;
        // A null context is logged and reported as disabled instead of throwing.
        if (context == null) {
            MapsLog.error(TAG, "Null context passed into Accessibility Utility");
        } else {
            AccessibilityManager am = getAccessibilityManager(context);
            // A missing AccessibilityManager is also reported as disabled.
            if (am != null) {
                result = am.isEnabled();
            }
        }
        return result;

    }

    /**
     * Convenience method to test whether touch exploration is enabled
     *
     * @param context Context from which the work of this helper are performed
     * @return true if touch exploration is enabled
     */
    public static boolean isTouchExplorationEnabled(Context context) {

        boolean result = false;
        if (context == null) {
            MapsLog.error(TAG, "Null context passed into Accessibility Utility");
        } else {
            // As in isEnabled, a missing AccessibilityManager is reported as disabled.
            AccessibilityManager am = getAccessibilityManager(context);
            if (am != null) {
                result = am.isTouchExplorationEnabled();
            }
        }
        return result;

    }

    private static boolean atLeastJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /*
     * Gets the accessibility manager for the given context
     */
    private static AccessibilityManager getAccessibilityManager(Context context) {
        return Optional.from(context, AccessibilityManager.class);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void announceForAccessibility16(final View view, final String msg) {
        view.announceForAccessibility(msg);
    }

    // Does nothing for API level earlier than Jellybean
    private static void announceForAccessibility15(View view, String msg) {
    }

    /**
     * Convenience method to request accessibility focus
     *
     * @param control Control to request focus on
     */
    public static void requestAccessibilityFocus(View control) {
        // Below API 16 the focus request is silently dropped.
        if (atLeastJellyBean()) {
            requestAccessibilityFocus16(control);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void requestAccessibilityFocus16(final View control) {
        // This action takes no arguments, so the bundle is null.
        control.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
    }

}
