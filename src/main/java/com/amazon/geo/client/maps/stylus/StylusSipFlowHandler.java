package com.amazon.geo.client.maps.stylus;

import android.view.View;

/**
 * Receives stylus SIP events for views registered through StylusManager.setSippable.
 * NitroStylusManager forwards each library callback here unchanged. The session id links the calls
 * of one flow.
 */
public interface StylusSipFlowHandler {
    /**
     * This method is called when the Stylus SIP Flow is detected
     * 
     * @param view
     *            The View the SIP flow started from.
     * @param posX
     *            X position of the flow
     * @param posY
     *            Y position of the flow
     * @param externalSessionId
     *            The session id of this flow.
     */
    void onSipFlow(View view, float posX, float posY, int externalSessionId);
    
    /**
     * This method is called when the Stylus SIP animation is complete.
     * 
     * @param draggedView
     *            The View the SIP flow started from.
     * @param externalSessionId
     *            The session id of this flow.
     */
    void onAnimationComplete(View draggedView, int externalSessionId);
    
    /**
     * Cancels the SIP Flow initialized by {@link #onSipFlow}
     * 
     * @param view
     *            The View the SIP flow started from.
     * @param externalSessionId
     *            The session id of this flow.
     */
    void cancelSipFlow(View view, int externalSessionId);
}
