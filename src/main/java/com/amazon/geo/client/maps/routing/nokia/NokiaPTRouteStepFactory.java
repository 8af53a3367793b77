/*
 * Turns Nokia maneuvers into public-transit route steps, on top of the shared conversion done by
 * the superclass. The constructor indexes transit lines by id and turns each maneuver group into a
 * RouteStepGroup tagged with a maneuver-id range. setAdditionalProperties then copies line
 * details, stops, location, mode, start time and the matching group into each step. Maneuver ids
 * are read by dropping their first character and parsing the rest as an integer, and a maneuver
 * gets the first group whose inclusive range holds that number. A maneuver that names a line
 * counts as transit, otherwise as walking, and skipStep reports transit "leave" maneuvers.
 */
package com.amazon.geo.client.maps.routing.nokia;

import com.amazon.geo.client.maps.routing.PublicTransitLineType;
import com.amazon.geo.client.maps.routing.PublicTransitStop;
import com.amazon.geo.client.maps.routing.RouteStep;
import com.amazon.geo.client.maps.routing.RouteStepGroup;
import com.amazon.geo.client.maps.routing.TransportationMode;
import com.amazon.geo.client.maps.routing.nokia.response.NlpGeoCoordinate;
import com.amazon.geo.client.maps.routing.nokia.response.NlpManeuver;
import com.amazon.geo.client.maps.routing.nokia.response.NlpManeuverGroup;
import com.amazon.geo.client.maps.routing.nokia.response.NlpPublicTransportLine;
import com.amazon.geo.client.maps.routing.nokia.response.NlpPublicTransportStop;
import com.amazon.geo.client.renderer.location.MapProjector;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts public-transit-specific properties of Nokia route steps.
 */
public class NokiaPTRouteStepFactory extends NokiaRouteStepFactory {
    /** Public transit line information. */
    private final Map<String, NlpPublicTransportLine> mPTLines;

    /** Maneuver id ranges of the instruction groups. */
    private final List<GroupIdPair> mGroups;

    /**
     * Constructor.
     * @param projector A MapProjector instance.
     * @param formatter A NokiaInstructionFormatter instance.
     * @param ptLines Public transit line information.
     * @param groups ids, summary description and arrival descriptions of the instruction groups.
     * @throws NokiaConversionException during conversion failure.
     */
    public NokiaPTRouteStepFactory(MapProjector projector, NokiaInstructionFormatter formatter,
            List<NlpPublicTransportLine> ptLines, List<NlpManeuverGroup> groups)
                    throws NokiaConversionException {
        super(projector, formatter);
        if (ptLines == null) {
            throw new IllegalArgumentException("ptLines is null");
        }

        // Lines are keyed by their id so setAdditionalProperties can look one up per maneuver; if
        // two lines share an id, the one put last wins.
        mPTLines = new HashMap<String, NlpPublicTransportLine>(ptLines.size());
        for (NlpPublicTransportLine line : ptLines) {
            mPTLines.put(line.getId(), line);
        }

        mGroups = new ArrayList<NokiaPTRouteStepFactory.GroupIdPair>();

        // With null or empty groups, mGroups stays empty and findGroup returns null for every
        // step.
        if (groups != null && groups.size() > 0) {
            for (NlpManeuverGroup group : groups) {
                RouteStepGroup routeStepGroup = new RouteStepGroup(
                        mFormatter.formatHtml(group.getSummaryDescription()),
                        mFormatter.formatHtml(group.getArrivalDescription()));
                // Each group's range comes from its first and last maneuver ids, parsed the same
                // way as the step ids in findGroup so the comparison is numeric.
                mGroups.add(
                        new GroupIdPair(
                                getManeuverId(group.getFirstManeuver()),
                                getManeuverId(group.getLastManeuver()), 
                                routeStepGroup));
            }
        }
    }

    @Override
    protected void setAdditionalProperties(RouteStep step, NlpManeuver maneuver)
            throws NokiaConversionException {
        super.setAdditionalProperties(step, maneuver);
        // If there is line information, copy it from the corresponding
        // NlpPublicTransportLine into the step.
        if (maneuver.getLine() != null) {
            // maneuver.getLine() holds a line id, which is resolved through the map built in the
            // constructor.
            NlpPublicTransportLine line = mPTLines.get(maneuver.getLine());
            step.setPTLineType(
                    PublicTransitLineType.getLineType(line.getType()));
            step.setPTLineName(line.getLineName());
            step.setPTDestination(line.getDestination());
            step.setPTLineColor(line.getLineForeground());
            step.setPTWaitTime(maneuver.getWaitTime());
            List<NlpPublicTransportStop> nlpStops = line.getStop();
            // The step's stop list is set only when the line has at least one stop; otherwise it
            // is left as it was.
            if (nlpStops != null && nlpStops.size() > 0) {
                List<PublicTransitStop> stops
                        = new ArrayList<PublicTransitStop>(nlpStops.size());
                for (NlpPublicTransportStop nlpStop : nlpStops) {
                    stops.add(
                            new PublicTransitStop(
                                    nlpStop.getStopName(), nlpStop.getTravelTime()));
                }
                step.setPTStops(stops);
            }
        }

        NlpGeoCoordinate position = maneuver.getPosition();
        if (position != null){
            step.setLocation(NokiaUtils.convert(position));
        }
        step.setTransportMode(getTransportationMode(maneuver));
        // The wait time is multiplied by 1000 before being added to a millisecond timestamp, so it
        // is treated as seconds: a time of 1,000,000 ms with a wait of 120 gives a start of
        // 1,120,000 ms.
        step.setPTStartTime(new Date(maneuver.getTime().getTime() + maneuver.getWaitTime()*1000));
        step.setRouteStepGroup(findGroup(maneuver));
    }

    /**
     * Groups are checked in the order they were given, so if ranges overlap the earliest one wins;
     * a maneuver with no id or outside every range gets null.
     */
    private RouteStepGroup findGroup(NlpManeuver maneuver) throws NokiaConversionException {
        Integer maneuverId = getManeuverId(maneuver.getId());
        if (maneuverId != null) {
            for (GroupIdPair pair : mGroups) {
                if (maneuverId >= pair.firstId && maneuverId <= pair.lastId) {
                    return pair.group;
                }
            }
        }
        return null;
    }

    private Integer getManeuverId(String textId) throws NokiaConversionException {
        Integer id = null;
        if (textId != null && !textId.isEmpty()) {
            try {
                // The first character is dropped and the rest parsed, so an id of "x12" gives 12;
                // a one-character id leaves an empty string, which fails to parse and becomes a
                // NokiaConversionException.
                id = Integer.parseInt(textId.substring(1));
            } catch (NumberFormatException e) {
                throw new NokiaConversionException(
                        "Maneuver ID was not in the expected format.");
            }
        }
        return id;
    }

    /**
     * If it's a PT ride, then skip the 'leave' maneuver.
     */
    @Override
    protected boolean skipStep(NlpManeuver maneuver) {
        boolean skip = false;
        // Only transit maneuvers are checked, so a "leave" action on a walking maneuver is kept.
        if (getTransportationMode(maneuver) == TransportationMode.TRANSIT) {
            String action = maneuver.getAction();
            if (action != null && action.equals("leave")) {
                skip = true;
            }
        }

        return skip;
    }

    /**
     * Deduces the TransportationMode of a given maneuver.
     * @return The TransportationMode of a given maneuver.
     */
    private TransportationMode getTransportationMode(NlpManeuver maneuver) {
        return maneuver.getLine() != null
                ? TransportationMode.TRANSIT : TransportationMode.WALK;
    }

    /**
     * Holds an id pair indicating the range of maneuvers a route step group responds to.
     */
    private class GroupIdPair {
        /**
         * firstId and lastId are both inclusive bounds of the range.
         */
        public int firstId;

        public int lastId;

        public RouteStepGroup group;

        /**
         * Constructor.
         * @param firstId First maneuver id.
         * @param lastId Last maneuver id.
         * @param group Related group.
         */
        public GroupIdPair(int firstId, int lastId, RouteStepGroup group) {
            this.firstId = firstId;
            this.lastId = lastId;
            this.group = group;
        }

    }

}
