package com.amazon.geo.client.maps.routing;

import java.util.List;

/*
 * A PublicTransitRouteSection is just a set of contiguous RouteSteps that should be viewed as a
 * unit, for instance a series of RouteSteps that all travel on the same PublicTransit vehicle,
 * or a series of RouteSteps for walking directions.  
 */
public class PublicTransitRouteSection {
    
    private final List<RouteStep> mSteps;
    private final int mTravelTime;
    private final int mDistance;

    /**
     * Covers steps from startIndex inclusive to endIndex exclusive.
     */
    public PublicTransitRouteSection(List<RouteStep> steps, int startIndex, int endIndex) {
        // Empty sections are rejected, so getFirstStep and getPTStops always find a step.
        if (startIndex >= endIndex) {
            throw new IllegalArgumentException("End index must be greater than start index");
        }
        // subList is a view backed by the route's list; changing that list's size afterwards
        // invalidates it.
        mSteps = steps.subList(startIndex, endIndex);
        
        // Null lengths count as zero: 120, null, 80 gives 200.
        int distance = 0;
        for (RouteStep step : mSteps) {
            if (step.getLengthToFollow() != null) {
                distance += step.getLengthToFollow();
            }
        }
        mDistance = distance;
        
        // Null travel times count as zero, as for distance.
        int travelTime = 0;
        for (RouteStep step : mSteps) {
            if (step.getTravelTime() != null) {
                travelTime += step.getTravelTime();
            }
        }
        mTravelTime = travelTime;
    }

    /**
     * Get the TransportationMode (walking or public transit mode) for this section.
     *
     * @return the TransportationMode for this section
     */
    public TransportationMode getTransportationMode() {
        return getFirstStep().getTransportMode();
    }

    /**
     * Get the Line name for this section of the route
     *
     * @return the Line name for this section of the route
     */
	public String getLineName() {
		return getFirstStep().getPTLineName();
	}

    /**
     * Get the number of RouteSteps for this section
     *
     * @return the number of RouteSteps for this section
     */
    public int getStepCount() {
        return mSteps.size();
    }

    /**
     * Get the RouteStep at a specific index for this section
     *
     * @param index the index of the RouteStep to be retrieved
     * @return the RouteStep at the given index
     */
    public RouteStep getStep(int index) {
        return mSteps.get(index);
    }

    /**
     * Get List of PublicTransitStops for this section. This list comes from the ending step for
     * this section.
     * 
     * @return List of PublicTransitStops for this section
     */
    public List<PublicTransitStop> getPTStops() {
        // Stops come only from the section's last step.
        RouteStep lastStep = mSteps.get(mSteps.size() - 1);
        return lastStep.getPTStops();
    }

    /**
     * Get the first RouteStep for this section
     * 
     * @return the first RouteStep for this section
     */
    public RouteStep getFirstStep() {
        return mSteps.get(0);
    }

    /**
     * Get the name of the last stop for this section. Returns null if the stops are not known, or
     * if the last stop does not have a known name.
     * 
     * @return the name of the last stop for this section, or null if not known
     */
    public String getLastStopName() {
        List<PublicTransitStop> stops = getPTStops();
        // Null or empty stop lists give null.
        return (stops != null && stops.size() != 0 ? stops.get(stops.size() - 1).getStopName()
                : null);
    }

    /**
     * Get the total distance for the section.
     *
     * @return the total distance for the section
     */
    public int getDistance() {
        return mDistance;
    }

    /**
     * Get the total travel time for the section.
     *
     * @return the total travel time for the section
     */
    public int getTravelTime() {
        return mTravelTime;
    }
}
