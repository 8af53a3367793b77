package com.amazon.geo.client.maps.realtime;

import com.amazon.client.framework.acf.ApplicationComponent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.geo.client.maps.MapsComponentNames;

/**
 * Live traffic: whether the traffic layer is shown, the user's request for it, and the incidents
 * the renderer reports.
 */
@RegisteredComponent(MapsComponentNames.APPCOMPONENT_TRAFFIC_SERVICE)
public interface TrafficService extends ApplicationComponent {
    boolean isTrafficDisplayed();

    boolean isUserRequestingTrafficDisplayed();

    boolean isUserAllowedToRequestTrafficDisplayed();

    /**
     * @return the user's request after the toggle
     */
    boolean toggleUserRequestsTrafficDisplayed();

    void setDoesTilesetSupportTrafficDisplay(boolean doesTilesetSupportTrafficDisplay);

    void setIsAppCompatibleWithTrafficDisplay(boolean isAppCompatibleWithTrafficDisplay);

    void addTrafficListener(TrafficListener trafficListener);

    void removeTrafficListener(TrafficListener trafficListener);

    void addIncidentListener(IncidentListener incidentListener);

    void removeIncidentListener(IncidentListener incidentListener);

    void setTrafficSimulationParameters(int modeValue, int time);

    void forceTrafficUpdate();

    void setTrafficFlowDataTimeout(int trafficFlowDataTimeoutSeconds);

    void setSelectedRcl(String selectedRcl);
}
