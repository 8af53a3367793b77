package com.amazon.geo.client.maps.stylus;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.amazon.client.framework.acf.activity.ActivityComponentInner;
import com.amazon.sipflow.HeatZoneHandler;
import com.amazon.sipflow.SipFlowHandler;
import com.amazon.sipflow.SipFlowResult;
import com.amazon.sipflow.SipHelper;

/**
 * Adapts the app's Stylus* types to the sipflow library by wrapping handlers and converting
 * results. Callers then never touch sipflow types directly.
 */
public class NitroStylusManager extends ActivityComponentInner
        implements StylusManager {
    
    public NitroStylusManager(Context context) {
        super(context);
    }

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
    public boolean cancelSipFlow(View view, int externalSessionId) {
        return SipHelper.cancelSipFlow(view, externalSessionId);
    }

    /**
     * Disable app level SIP
     * 
     * @param window Window disabling Sip for
     */
    public void disableSip(Window window) {
        SipHelper.disableSip(window);
    }
    
    /**
     * Enable app level SIP
     * 
     * @param window Window enabling Sip for
     */
    public void enableSip(Window window) {
        SipHelper.enableSip(window);
    }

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
    public boolean sendSipFlowResult(View view, StylusSipFlowResult result, int externalSessionId) {
        // Fields are copied into a new library result, so result must be non-null. animationData
        // is passed even when left null.
        SipFlowResult nitroResult = new SipFlowResult(result.isSip, result.finalDestination, result.animationData);
        return SipHelper.sendSipFlowResult(view, nitroResult, externalSessionId);
    }

    /**
     * Starts the SIP gesture event detection.
     * 
     * @param view
     *            The View listening for SIP stylus events.
     * @param handler
     *            This callback handles SIP events that occur in the view.
     */
    public void setSippable(View view, StylusSipFlowHandler handler) {
        // Each call makes a new wrapper that forwards to the given handler. The handler must be
        // non-null, since the wrapper never checks it.
        SipHelper.setSippable(view, new NitroSipFlowHandler(handler));
    }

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
    public void setSippable(View view, StylusSipFlowHandler sipFlowHandler,
            StylusHeatZoneHandler heatZoneHandler) {
        
        // Both callbacks are wrapped so the library sees only its own interfaces.
        SipHelper.setSippable(view, 
                new NitroSipFlowHandler(sipFlowHandler), 
                new NitroHeatZoneHandler(heatZoneHandler), false);
    }
    
    /**
     * Forwards each library callback unchanged, with the same view, position and session id.
     */
    private class NitroSipFlowHandler implements SipFlowHandler {
        
        private StylusSipFlowHandler mHandler;
        
        private NitroSipFlowHandler(StylusSipFlowHandler handler) {
            mHandler = handler;
        }

        @Override
        public void cancelSipFlow(View view, int externalSessionId) {
            mHandler.cancelSipFlow(view, externalSessionId);
        }

        @Override
        public void onAnimationComplete(View draggedView, int externalSessionId) {
            mHandler.onAnimationComplete(draggedView, externalSessionId);
        }

        @Override
        public void onSipFlow(View view, float x, float y, int externalSessionId) {
            mHandler.onSipFlow(view, x, y, externalSessionId);
        }
        
    }
    
    private class NitroHeatZoneHandler implements HeatZoneHandler {
        
        private StylusHeatZoneHandler mHandler;
        
        private NitroHeatZoneHandler(StylusHeatZoneHandler handler) {
            mHandler = handler;
        }

        @Override
        public HeatZoneData onHover(View view, float posX, float posY) {
            // onHover must return non-null data, because its heatZone is read on the next line.
            StylusHeatZoneData data = mHandler.onHover(view, posX, posY);
            HeatZoneData nitroData = new HeatZoneData(data.heatZone);
            
            // isTextZone is not passed on
            
            return nitroData;
        }
        
    }
}
