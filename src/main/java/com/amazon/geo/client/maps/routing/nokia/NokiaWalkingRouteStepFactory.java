/*
 * A step factory for walking routes that works like the base factory, except that every step it
 * fills is also marked with the walking transport mode.
 */
package com.amazon.geo.client.maps.routing.nokia;

import com.amazon.geo.client.maps.routing.RouteStep;
import com.amazon.geo.client.maps.routing.TransportationMode;
import com.amazon.geo.client.maps.routing.nokia.response.NlpManeuver;
import com.amazon.geo.client.renderer.location.MapProjector;

/**
 * Creates RouteSteps from Nokia data.
 */
public class NokiaWalkingRouteStepFactory extends NokiaRouteStepFactory {
	
	/**
     * @param projector
     *            Coordinate projector
     * @param formatter
     *            Formats instruction strings
     */
	public NokiaWalkingRouteStepFactory(MapProjector projector, NokiaInstructionFormatter formatter) {
		super(projector, formatter);
	}

	@Override
	protected void setAdditionalProperties(RouteStep step, NlpManeuver maneuver) throws NokiaConversionException {
		// The base method sets heading, road names, signs and travel time first, and the mode is
		// added afterwards.
		super.setAdditionalProperties(step, maneuver);
		step.setTransportMode(TransportationMode.WALK);
	}
}
