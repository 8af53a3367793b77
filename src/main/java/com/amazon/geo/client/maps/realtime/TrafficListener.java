package com.amazon.geo.client.maps.realtime;

/**
 * Told on the main thread whenever the traffic service has decided again whether traffic is shown.
 */
public interface TrafficListener {
    void onStateChange(TrafficService trafficService);
}
