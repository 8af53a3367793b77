package com.amazon.geo.client.maps.realtime;

import java.util.Collection;

/**
 * Told, on the background executor, of the incidents the traffic service receives from the
 * renderer.
 */
public interface IncidentListener {
    void onAddIncidents(TrafficService trafficService, Collection<Incident> incidents);

    void onRemoveIncidents(TrafficService trafficService, long[] incidentIds);

    void onClearIncidents(TrafficService trafficService);

    void onVerifyIncidents(TrafficService trafficService, long[] incidentIds);
}
