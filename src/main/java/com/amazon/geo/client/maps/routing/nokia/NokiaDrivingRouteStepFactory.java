package com.amazon.geo.client.maps.routing.nokia;

import com.amazon.geo.client.maps.routing.RouteStep;
import com.amazon.geo.client.maps.routing.TransportationMode;
import com.amazon.geo.client.maps.routing.nokia.response.NlpManeuver;
import com.amazon.geo.client.renderer.location.MapProjector;

/**
 * Converts driving-specific properties of Nokia route steps.
 */
public class NokiaDrivingRouteStepFactory extends NokiaRouteStepFactory {

    /**
     * Constructor.
     * @param projector A MapProjector instance.
     * @param formatter A NokiaInstructionFormatter instance.
     */
    public NokiaDrivingRouteStepFactory(MapProjector projector, NokiaInstructionFormatter formatter) {
        super(projector, formatter);
    }

    @Override
    protected void setAdditionalProperties(RouteStep step, NlpManeuver maneuver)
            throws NokiaConversionException {
        // The base properties are set first and the mode is forced to DRIVE afterwards, so any
        // mode the base left on the step is overwritten.
        super.setAdditionalProperties(step, maneuver);
        // Driving mode for this step
        step.setTransportMode(TransportationMode.DRIVE);
    }
}
