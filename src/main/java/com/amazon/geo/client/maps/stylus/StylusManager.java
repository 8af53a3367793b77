package com.amazon.geo.client.maps.stylus;

import android.view.View;
import android.view.Window;

import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;

/**
 * Registered as an activity component under this name. NitroStylusManager implements it over the
 * sipflow library. The session id given to cancelSipFlow or sendSipFlowResult should be the one
 * received in StylusSipFlowHandler.onSipFlow, so that the call refers to that flow.
 */
@RegisteredComponent("comp.activity.geo.StylusManager")
public interface StylusManager extends ActivityComponent {

    /**
     * Cancels the SIP flow initiated by {@link StylusSipFlowHandler#onSipFlow}.
     * 
     * @param view
     *            The View the SIP flow was started on
     * @param externalSessionId
     *            The external session id passed into
     *            {@link StylusSipFlowHandler#onSipFlow}.
     * @return true if SIP flow was cancelled
     */
    boolean cancelSipFlow(View view, int externalSessionId);

    /**
     * Disable app level SIP
     * 
     * @param window
     *            Window to disable SIP for
     */
    void disableSip(Window window);

    /**
     * Enable app level SIP
     * 
     * @param window
     *            Window to enable SIP for
     */
    void enableSip(Window window);

    /**
     * Finishes the SIP flow initiated by {@link StylusSipFlowHandler#onSipFlow}.
     * 
     * @param view
     *            The View that receives the result.
     * @param result
     *            Result data container
     * @param externalSessionId
     *            The session id passed into
     *            {@link StylusSipFlowHandler#onSipFlow}.
     * @return true if the result was sent.
     */
    boolean sendSipFlowResult(View view, StylusSipFlowResult result, int externalSessionId);

    /**
     * Starts the SIP gesture event detection.
     * 
     * @param view
     *            The View listening for SIP stylus events.
     * @param handler
     *            This callback handles SIP events that occur in the view.
     */
    void setSippable(View view, StylusSipFlowHandler handler);

    /**
     * Starts the SIP gesture event detection.
     * 
     * @param view
     *            The View listening for SIP stylus events.
     * @param sipFlowHandler
     *            This callback handles SIP events that occur in the view.
     * @param heatZoneHandler
     *            This callback provides the heat zone for this View.
     */
    void setSippable(View view, StylusSipFlowHandler sipFlowHandler,
            StylusHeatZoneHandler heatZoneHandler);
}
