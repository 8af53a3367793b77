// Stand-in for the stylus device's SIP library.
package com.amazon.sipflow;

import android.view.View;
import android.view.Window;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the stylus device's SIP library. Keeps which views are sippable and the flows
 * running on them; the gesture itself comes from the device's stylus input, which
 * {@link #onSipGesture} stands for.
 */
public final class SipHelper {
    private static final Map<View, SipFlowHandler> sHandlers = new WeakHashMap<View, SipFlowHandler>();
    private static final Map<View, Integer> sRunningFlows = new WeakHashMap<View, Integer>();
    private static final Map<Window, Boolean> sSipEnabled = new WeakHashMap<Window, Boolean>();
    private static int sNextSessionId = 1;

    private SipHelper() {
    }

    public static synchronized void setSippable(View view, SipFlowHandler handler) {
        sHandlers.put(view, handler);
    }

    public static synchronized void setSippable(View view, SipFlowHandler handler,
            HeatZoneHandler heatZoneHandler, boolean textZone) {
        sHandlers.put(view, handler);
    }

    public static synchronized void enableSip(Window window) {
        sSipEnabled.put(window, true);
    }

    public static synchronized void disableSip(Window window) {
        sSipEnabled.put(window, false);
    }

    /**
     * A SIP gesture at (x, y) on the view: starts a flow if the view is sippable and SIP is not
     * disabled for its window. Returns the flow's session id, or 0 when none started.
     */
    public static int onSipGesture(View view, Window window, float x, float y) {
        SipFlowHandler handler;
        int sessionId;
        synchronized (SipHelper.class) {
            handler = sHandlers.get(view);
            if (handler == null || Boolean.FALSE.equals(sSipEnabled.get(window))) {
                return 0;
            }
            sessionId = sNextSessionId++;
            sRunningFlows.put(view, sessionId);
        }
        handler.onSipFlow(view, x, y, sessionId);
        return sessionId;
    }

    public static boolean sendSipFlowResult(View view, SipFlowResult result, int externalSessionId) {
        SipFlowHandler handler;
        synchronized (SipHelper.class) {
            Integer running = sRunningFlows.get(view);
            if (running == null || running != externalSessionId) {
                return false;
            }
            sRunningFlows.remove(view);
            handler = sHandlers.get(view);
        }
        if (result.isSip && handler != null) {
            handler.onAnimationComplete(view, externalSessionId);
        }
        return true;
    }

    public static boolean cancelSipFlow(View view, int externalSessionId) {
        SipFlowHandler handler;
        synchronized (SipHelper.class) {
            Integer running = sRunningFlows.get(view);
            if (running == null || running != externalSessionId) {
                return false;
            }
            sRunningFlows.remove(view);
            handler = sHandlers.get(view);
        }
        if (handler != null) {
            handler.cancelSipFlow(view, externalSessionId);
        }
        return true;
    }
}
