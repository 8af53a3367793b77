package com.amazon.geo.client.maps.routing.nokia;

import android.text.Spanned;

import com.amazon.geo.client.maps.routing.RouteAction;
import com.amazon.geo.client.maps.routing.RouteAlert;
import com.amazon.geo.client.maps.routing.RouteStep;
import com.amazon.geo.client.maps.routing.TransportationMode;
import com.amazon.geo.client.maps.routing.nokia.response.NlpManeuver;
import com.amazon.geo.client.maps.routing.nokia.response.NlpNote;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.location.MapProjector;
import com.amazon.geo.client.renderer.math.BoundingBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates RouteSteps from Nokia data.
 */
public abstract class NokiaRouteStepFactory {

    /**
     * Tag for the log line written when a note code has no alert mapping.
     */
    private static final String TAG = MapsLog.getTag(NokiaRouteStepFactory.class);

    private final MapProjector mProjector;
    protected final NokiaInstructionFormatter mFormatter;

    private final Map<String, RouteAlert.AlertCode> mAlertMap;

    /**
     * @param projector
     *            Coordinate projector
     * @param formatter
     *            Formats instruction strings
     */
    public NokiaRouteStepFactory(MapProjector projector, NokiaInstructionFormatter formatter) {
        mProjector = projector;
        mFormatter = formatter;
        // createAlertCodeLookup is overridable and runs inside this constructor, so an override
        // runs before the subclass's own fields are assigned and must not read them.
        mAlertMap = createAlertCodeLookup();
    }

    /**
     * Creates the steps of the route based on a list of maneuvers.
     * 
     * The first step covers only the start point of the route. Each following step carries the points, bounding box
     * and alerts of the previous maneuver together with the action and instruction of the current one.
     * 
     * @param maneuvers
     *            All the maneuvers
     * @param shape
     *            All the points for the route
     * @param transportMode
     *            Transportation mode (no alerts are added for transit)
     * 
     * @return The list of RouteSteps
     * 
     * @throws NokiaConversionException
     *             If the maneuvers are invalid
     */
    public List<RouteStep> createManeuverSteps(List<NlpManeuver> maneuvers, List<GeoPoint> shape,
            TransportationMode transportMode) throws NokiaConversionException {
        // At least two maneuvers are needed. The first one yields only the start-point step, and
        // later steps take their points from the maneuver before them, so a single maneuver gives
        // no route geometry.
        if (maneuvers == null || maneuvers.size() <= 1) { // at least 2 maneuvers
            throw new NokiaConversionException("Expected more maneuvers! Received "
                    + (maneuvers != null ? maneuvers.size() : 0) + " maneuvers");
        }
        if (shape == null || shape.isEmpty()) {
            throw new NokiaConversionException("Response contained no shapes");
        }
        final int maneuverCount = maneuvers.size();
        // Sized for every maneuver; skipped maneuvers leave the list shorter.
        final List<RouteStep> steps = new ArrayList<RouteStep>(maneuvers.size());

        // The first step holds only the start point of the route
        NlpManeuver prev = maneuvers.get(0);
        validateManeuver(prev);
        RouteStep prevStep = createFirstStep(prev, shape);
        steps.add(prevStep);

        // Each step draws points and alerts from prev, which moves forward only when a step is
        // kept. A skipped maneuver's own point range and notes are never used, and the next kept
        // step repeats the last kept maneuver's range. The final maneuver's own range and notes
        // are not added to any step.
        for (int i = 1; i < maneuverCount; i++) {
            NlpManeuver cur = maneuvers.get(i);
            validateManeuver(cur);
            RouteStep curStep = createStep(cur, prev, shape, transportMode);
            if (curStep != null) {
                steps.add(curStep);
                // only preserve data if there has been a valid step drawn
                prev = cur;
            }
        }

        return steps;
    }
    
    /**
     * Create the first step in the route
     * 
     * @param cur
     *            The first maneuver in the route
     * @param shape
     *            All the points for the route
     *            
     * @throws NokiaConversionException
     * 
     * @return The first step of the route
     */
    protected RouteStep createFirstStep(NlpManeuver cur, List<GeoPoint> shape) throws NokiaConversionException {
        final RouteAction routeAction = RouteAction.getAction(cur.getAction());
        // shape is non-empty here because createManeuverSteps rejects an empty shape.
        final GeoPoint startPt = shape.get(0);
        final double[] startPtWorld = mProjector.latLonTo3857World(startPt);

        // A zero-area box collapsed onto the start point.
        final BoundingBox bounds = new BoundingBox(startPtWorld[0], startPtWorld[0],
                startPtWorld[1], startPtWorld[1]);
        // The point count of 1 matches the single point appended below.
        final RouteStep step = new RouteStep(bounds, routeAction, 1);
        step.appendPoint(startPtWorld);
        setAdditionalProperties(step, cur);
        String instr = cur.getInstruction();
        step.setInstruction(mFormatter.formatHtml(instr));
        // No maneuver comes before the first step, so the previous length is null.
        step.setLength(null, cur.getLength());
        
        return step;
    }

    /**
     * Create and return a set of steps for a given maneuver.
     * @param cur The maneuver for the step being built
     * @param prev The previous maneuver
     * @param shape All the points for the route
     * @param transportMode The transportation mode used
     * @throws NokiaConversionException
     * @return The resulting create step
     */
    protected RouteStep createStep(NlpManeuver cur, NlpManeuver prev, List<GeoPoint> shape,
            TransportationMode transportMode) throws NokiaConversionException {
        final RouteStep step;
        if (skipStep(cur)) {
            step = null;
        } else {
            final RouteAction routeAction = RouteAction.getAction(cur.getAction());

            // Bounds and points come from the previous maneuver, so this step draws the leg that
            // leads up to cur's instruction.
            final BoundingBox bounds = NokiaUtils.convert(mProjector, prev.getBoundingBox());
            // The range is inclusive: firstPoint 3 and lastPoint 7 give 5 points. Both indices
            // must be below shape.size().
            final int size = prev.getLastPoint() - prev.getFirstPoint() + 1;
            step = new RouteStep(bounds, routeAction, size);
            for (int i = prev.getFirstPoint(); i <= prev.getLastPoint(); i++) {
                step.appendPoint(mProjector.latLonTo3857World(shape.get(i)));
            }

            setAdditionalProperties(step, cur);
            // Pairs the length of the drawn leg (prev) with the length of the announced maneuver
            // (cur).
            step.setLength(prev.getLength(), cur.getLength());
            String instr = cur.getInstruction();
            step.setInstruction(mFormatter.formatHtml(instr));

            // Alerts are not added for public transport
            if (transportMode != TransportationMode.TRANSIT) {
                addAlerts(prev, step);
            }
        }

        return step;
    }

    /**
     * Sets the additional properties on a created RouteStep. Special cases should override this method in derived classes.
     * 
     * @param step The RouteStep to set the properties on
     * @param maneuver The maneuver to get properties from
     * @throws NokiaConversionException
     */
    protected void setAdditionalProperties(RouteStep step, NlpManeuver maneuver) throws NokiaConversionException {
        // Add common attributes
        step.setHeading(maneuver.getStartAngle());
        step.setRoadName(maneuver.getRoadName());
        step.setNextRoadName(maneuver.getNextRoadName());
        step.setRoadNumber(maneuver.getRoadNumber());
        step.setNextRoadNumber(maneuver.getNextRoadNumber());
        step.setFreewayExit(maneuver.getFreewayExit());
        step.setSignPost(maneuver.getSignPost());
        // Wait time is taken out: 120 travel minus 30 wait gives 90.
        step.setTravelTime(maneuver.getTravelTime() - maneuver.getWaitTime());
    }
    
    /**
     * Indicates whether the step represented by this maneuver should be included in the returned steps
     * 
     * @param maneuver The maneuver to check
     * @return True if the maneuver should be skipped
     */
    protected boolean skipStep(NlpManeuver maneuver) {
        // The base class keeps every maneuver. An override that returns true also holds prev back,
        // which changes which points later steps carry.
        return false;
    }

    /**
     * Creates the note code to alert code map
     * 
     * @return The map from Nokia note codes to alert codes
     */
    protected Map<String, RouteAlert.AlertCode> createAlertCodeLookup() {
        Map<String, RouteAlert.AlertCode> map;
        map = new HashMap<String, RouteAlert.AlertCode>();

        // Keys are Nokia note codes. Codes not listed here produce no alert.
        map.put("countryChange", RouteAlert.AlertCode.ENTERING_COUNTRY);
        map.put("adminDivisionChange", RouteAlert.AlertCode.ENTERING_STATE);
        map.put("gateAccess", RouteAlert.AlertCode.GATED_ACCESS);
        map.put("passingPlace", RouteAlert.AlertCode.PASSING_PLACE);
        map.put("privateRoad", RouteAlert.AlertCode.PRIVATE_ROAD);
        map.put("restrictedTurn", RouteAlert.AlertCode.RESTRICTED_TURN);
        map.put("seasonalClosures", RouteAlert.AlertCode.SEASONAL_CLOSURE);
        map.put("sharpCurveAhead", RouteAlert.AlertCode.SHARP_CURVE);
        map.put("timeDependentRestriction", RouteAlert.AlertCode.TIME_DEPENDENCY);
        // tollBooth and tollRoad both map to TOLL_ROAD, so a maneuver with both notes gets two
        // TOLL_ROAD alerts.
        map.put("tollBooth", RouteAlert.AlertCode.TOLL_ROAD);
        map.put("tollRoad", RouteAlert.AlertCode.TOLL_ROAD);
        map.put("unpavedRoad", RouteAlert.AlertCode.UNPAVED_ROAD);

        // Traffic-related note codes.
        map.put("congestion", RouteAlert.AlertCode.CONGESTION);
        map.put("roadworks", RouteAlert.AlertCode.CONSTRUCTION);
        map.put("accident", RouteAlert.AlertCode.ACCIDENT);
        map.put("closure", RouteAlert.AlertCode.CLOSURE);
        map.put("trafficFlow", RouteAlert.AlertCode.TRAFFIC);

        return map;
    }

    /**
     * Adds an alert to the RouteStep for each known note of the maneuver.
     * 
     * @param maneuver
     * @param step
     */
    private void addAlerts(NlpManeuver maneuver, RouteStep step) {
        final List<NlpNote> notes = maneuver.getNote();

        // A null note list means no alerts. Each known note adds its own alert, and duplicates are
        // kept.
        if (notes != null) {
            for (NlpNote note : notes) {
                final RouteAlert alert = createAlert(note);
                if (alert != null) {
                    step.addAlert(alert);
                }
            }
        }
    }

    private RouteAlert createAlert(NlpNote note) {
        final RouteAlert alert;
        // Unknown or null codes are logged and dropped instead of failing the whole conversion.
        if (mAlertMap.containsKey(note.getCode())) {
            final RouteAlert.AlertCode code = mAlertMap.get(note.getCode());
            final Spanned text = mFormatter.formatHtml(note.getText());
            alert = new RouteAlert(code, text);
        } else {
            MapsLog.info(TAG, "Unknown note code (" + note.getCode() + ")");
            alert = null;
        }
        return alert;
    }

    /**
     * Make sure the maneuver is valid
     * 
     * @param maneuver
     *            The maneuver to validate
     * 
     * @throws NokiaConversionException
     *             Thrown if maneuver is null, invalid
     */
    protected void validateManeuver(NlpManeuver maneuver) throws NokiaConversionException {
        // Checks run in order and only the first failure is reported. firstPoint may be 0, but
        // lastPoint must be at least 1.
        if (maneuver == null) {
            throw new NokiaConversionException("Maneuver cannot be null");
        } else if (RouteAction.getAction(maneuver.getAction()) == RouteAction.action_unknown) {
            throw new NokiaConversionException("Received invalid maneuver action: "
                    + maneuver.getAction());
        } else if (maneuver.getInstruction() == null || maneuver.getInstruction().isEmpty()) {
            throw new NokiaConversionException("Received empty maneuver instruction");
        } else if (maneuver.getFirstPoint() < 0) {
            throw new NokiaConversionException("Received invalid maneuver firstPoint: "
                    + maneuver.getFirstPoint());
        } else if (maneuver.getLastPoint() <= 0) {
            throw new NokiaConversionException("Received invalid maneuver lastPoint: "
                    + maneuver.getLastPoint());
        } else if (maneuver.getLength() < 0) {
            throw new NokiaConversionException("Received invalid maneuver length: "
                    + maneuver.getLength());
        } else if (maneuver.getTravelTime() < 0) {
            throw new NokiaConversionException("Received invalid travel time: "
                    + maneuver.getTravelTime());
        }
    }

    /**
     * The maneuver actions
     */
    protected interface Actions {
        public static final String ENTER = "enter";
        public static final String LEAVE = "leave";
    }

}
