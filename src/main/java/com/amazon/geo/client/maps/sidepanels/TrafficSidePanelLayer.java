/*
 * Shows the traffic entry in the side panel and switches the traffic display on or off through a
 * TrafficService that may be absent. Availability and on/off state are cached in two flags, which
 * are read once in the constructor and later refreshed only by the listener. onCreate registers
 * that listener and onDestroy removes it, so the flags follow the service only between those two
 * calls.
 */
package com.amazon.geo.client.maps.sidepanels;

import com.amazon.client.framework.acf.Optional;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.realtime.TrafficListener;
import com.amazon.geo.client.maps.realtime.TrafficService;
import com.amazon.geo.client.maps.util.clickstream.A9Actions;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;

/**
 * Displays/hides the traffic layer.
 */
public class TrafficSidePanelLayer extends SidePanelLayer {
    
    /**
     * Can be null when the controller supplies no TrafficService, so every method that uses it
     * checks first.
     */
    private final TrafficService mTraffic;
    
    private TrafficListener mTrafficListener;
    
    /**
     * isAvailable and isActivated return these cached flags without asking the service.
     */
    private boolean mAvailable;
    private boolean mActive;

    public TrafficSidePanelLayer(final SidePanelController controller) {
        super(controller, R.id.menu_item_traffic, R.string.menu_traffic);

        mTraffic = Optional.from(mController, TrafficService.class);
        mAvailable = mTraffic != null && mTraffic.isUserAllowedToRequestTrafficDisplayed();
        mActive = mTraffic != null && mTraffic.isUserRequestingTrafficDisplayed();
    }

    @Override
    public boolean isAvailable() {
        return mAvailable;
    }

    @Override
    public boolean isActivated() {
        return mActive;
    }

    @Override
    public boolean toggle() {
        // A change is reported by comparing the service state before and after the toggle. The
        // result is false when there is no service or the state did not move, while the click is
        // still logged.
        boolean changed = false;
        Clickstream.logAction(A9Actions.LEFT_PANEL_TRAFFIC);
        if(mTraffic != null) {
            boolean prevState = mTraffic.isUserRequestingTrafficDisplayed();
            boolean newState = mTraffic.toggleUserRequestsTrafficDisplayed();
            if(prevState != newState) {
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public void onCreate() {
        if(mTraffic != null) {
            // The listener is kept in a field so that onDestroy removes the same instance it
            // added.
            mTrafficListener = new TrafficServiceListener();
            mTraffic.addTrafficListener(mTrafficListener);
        }
    }

    @Override
    public void onDestroy() {
        if(mTraffic != null) {
            mTraffic.removeTrafficListener(mTrafficListener);
        }
    }

    private class TrafficServiceListener implements TrafficListener {
        @Override
        public void onStateChange(TrafficService trafficService) {
            boolean available = trafficService.isUserAllowedToRequestTrafficDisplayed();
            boolean active = trafficService.isUserRequestingTrafficDisplayed();
            // The controller is notified only when a flag actually differs. For example, if
            // available stays true and active goes from false to true, both flags are stored and
            // one notification is sent.
            if(mAvailable != available || mActive != active) {
                mAvailable = available;
                mActive = active;
                mController.onNotifyDataChange();
            }
        }
        
    }
}
