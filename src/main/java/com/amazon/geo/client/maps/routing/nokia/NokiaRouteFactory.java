package com.amazon.geo.client.maps.routing.nokia;

import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;

import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.PublicTransitRoute;
import com.amazon.geo.client.maps.routing.Route;
import com.amazon.geo.client.maps.routing.RouteAction;
import com.amazon.geo.client.maps.routing.RouteAlert;
import com.amazon.geo.client.maps.routing.RouteAlert.AlertCode;
import com.amazon.geo.client.maps.routing.RouteStep;
import com.amazon.geo.client.maps.routing.RoutingEndpoint;
import com.amazon.geo.client.maps.routing.TransportationMode;
import com.amazon.geo.client.maps.routing.nokia.response.NlpMode;
import com.amazon.geo.client.maps.routing.nokia.response.NlpRoute;
import com.amazon.geo.client.maps.routing.nokia.response.NlpRouteLeg;
import com.amazon.geo.client.maps.routing.nokia.response.NlpSummary;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.location.MapProjector;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Factory for creating {@link Route} instances.
 */
public class NokiaRouteFactory {

    private static final String TAG = "MAPS-NokiaRouteFactory";

    // Builds the routing maneuver steps according to the Nokia response.
    // Normally this is initialized to null and the factory determines the proper step factory
    // to use, based on the transportation mode. Otherwise the given instance is always used.
    private final NokiaRouteStepFactory mStepFactoryOverride;

    private final MapProjector mProjector;
    private final MapsResources mRes;
    private final Map<AlertCode, Spannable> mAlertTextMap;
    private final NokiaInstructionFormatter mFormatter;

    public NokiaRouteFactory(MapProjector projector, NokiaRouteStepFactory stepFactoryOverride,
            MapsResources res) {
        mProjector = projector;
        mStepFactoryOverride = stepFactoryOverride;
        // This constructor leaves the formatter null, so if a null override is passed, every step
        // factory built per mode receives a null formatter.
        mFormatter = null;
        mRes = res;
        // mRes must already be assigned here, because createAlertTextMap reads its strings from
        // it.
        mAlertTextMap = createAlertTextMap();
    }

    /**
     * Creates a {@link NokiaRouteFactory} instance.
     *
     * @param projector the instance of the {@link MapProjector}
     */
    public NokiaRouteFactory(MapProjector projector, NokiaInstructionFormatter formatter,
            MapsResources res) {
        mProjector = projector;
        // With no override, createRoute always picks the step factory from the transportation
        // mode.
        mStepFactoryOverride = null;
        mFormatter = formatter;
        mRes =res;
        // Keep this after the mRes assignment; the alert text map is built from mRes strings.
        mAlertTextMap = createAlertTextMap();
    }

    /**
     * Create the {@link Route} from the Nokia Route plan. The created Route will be returned
     * immediately.
     *
     * @param start The start endpoint of the route.
     * @param end The end endpoint of the route.
     * @param transportMode The transportation mode of the route.
     * @param nokiaRoute The Nokia Route processed from Nokia server.
     * @param sourceAttribution The identifier of the provider who generated the route response.
     *
     * @return the {@link Route} instance created.
     *
     * @throws NokiaConversionException If any error occurs during the Nokia route conversion.
     */
    public Route createRoute(Place start, Place end, TransportationMode transportMode,
            NlpRoute nokiaRoute, String sourceAttribution) throws NokiaConversionException {
        Route newRoute = null;

        if (start == null) {
            throw new IllegalArgumentException("start cannot be null");
        }
        if (end == null) {
            throw new IllegalArgumentException("end cannot be null");
        }
        if (transportMode == null) {
            throw new IllegalArgumentException("transportMode cannot be null");
        }
        if (nokiaRoute == null) {
            throw new IllegalArgumentException("nokiaRoute cannot be null");
        }

        // only the first 'leg' is processed
        NlpRouteLeg nokiaLeg = nokiaRoute.getLeg().get(0);

        List<GeoPoint> shape = nokiaLeg.getShape();
        MapsLog.debug(TAG, "Total number of GeoPoints in the shape: " + shape.size());

        NokiaRouteStepFactory stepFactory;
        if (mStepFactoryOverride == null) {
            stepFactory = createRouteStepFactory(transportMode, nokiaRoute);
        } else {
            stepFactory = mStepFactoryOverride;
        }
        // convert the NlpManeuver list into a list of maneuver steps
        List<RouteStep> maneuverSteps = stepFactory.createManeuverSteps(nokiaLeg.getManeuver(),
                shape, transportMode);
        MapsLog.debug(TAG, "number of maneuver steps = " + maneuverSteps.size());

        RoutingEndpoint startEndpoint;
        // The start takes the first shape point when at least one exists. Otherwise it keeps only
        // the Place.
        if (shape != null & shape.size() > 0) {
            startEndpoint = new RoutingEndpoint(start, shape.get(0));
        } else {
            startEndpoint = new RoutingEndpoint(start);
        }
        RoutingEndpoint endEndpoint;
        // The end needs at least two points, so a one-point shape does not give the end the same
        // coordinate as the start. For example, a shape of 1 point gives the start shape.get(0)
        // and the end no point.
        if (shape != null & shape.size() > 1) {
            endEndpoint = new RoutingEndpoint(end, shape.get(shape.size() - 1));
        } else {
            endEndpoint = new RoutingEndpoint(end);
        }
        if (transportMode == TransportationMode.TRANSIT) {
            newRoute = new PublicTransitRoute(startEndpoint, endEndpoint, transportMode,
                    maneuverSteps, isPublicTransitRouteEstimated(nokiaRoute), sourceAttribution);
        } else {
            newRoute = new Route(startEndpoint, endEndpoint, transportMode, maneuverSteps);
        }

        // get the bounding box of the whole route
        newRoute.setBounds(NokiaUtils.convert(mProjector, nokiaLeg.getBoundingBox()));

        // The summary is checked only after the steps and the Route have been built, so a bad
        // summary still costs the full step conversion before it throws.
        NlpSummary summary = nokiaRoute.getSummary();

        if (summary == null) {
            throw new IllegalStateException("NlpRoute does not have a summary");
        }

        // A zero or negative distance or travel time rejects the whole route. The base time is not
        // checked.
        if (summary.getDistance() <= 0 || summary.getTravelTime() <= 0) {
            throw new NokiaConversionException(
                    "NlpSummary is not well formed. Distance: "
                    + summary.getDistance() + ", travel time: "
                    + summary.getTravelTime());
        }

        newRoute.setTravelTime(summary.getTravelTime());
        newRoute.setBaseTime(summary.getBaseTime());
        newRoute.setDistance(summary.getDistance());

        if (transportMode == TransportationMode.TRANSIT) {
            logPublicTransitData(nokiaRoute, maneuverSteps);
        }

        // Transit routes never receive alerts, not even the ferry alert built from ferry steps.
        if (transportMode != TransportationMode.TRANSIT) {
            addAlerts(newRoute, maneuverSteps);
        }

        return newRoute;
    }

    /**
     * A route counts as estimated unless the first transport mode is the timetable mode. A missing
     * mode or an empty mode list also counts as estimated. The string must match the mode value
     * the request builder sends for timetable routing.
     */
    private boolean isPublicTransitRouteEstimated(NlpRoute nokiaRoute) {
        boolean result = true; // default to estimated
        NlpMode nlpMode = nokiaRoute.getMode();
        if (nlpMode != null) {
            List<String> transportModes = nlpMode.getTransportModes();
            if (transportModes != null && transportModes.size() > 0) {
                result = !transportModes.get(0).equals("publicTransportTimeTable");
            }
        }
        return result;
    }

    /**
     * Only alerts with severity below 2 reach the route. Known codes are rebuilt with the
     * localized text from the map, and unknown codes are added as received.
     */
    private void addAlerts(Route newRoute, Collection<? extends RouteStep> steps) {
        for (RouteStep step : steps) {
            for (RouteAlert alert : step.getAlerts()) {
                if (alert.getSeverity() < RouteAlert.SEVERITY_INFO) {
                    final AlertCode code = alert.getCode();
                    if (mAlertTextMap.containsKey(code)) {
                        Spannable spannable = mAlertTextMap.get(code);
                        newRoute.addAlert(new RouteAlert(code, spannable));
                    } else {
                        newRoute.addAlert(alert);
                    }
                }
            }
            // Special case for ferry step - convert from maneuver into alert.
            if (step.getRouteAction() == RouteAction.action_ferry) {
                // A ferry step adds a FERRY alert whatever alerts the step already carries, so one
                // ferry step can yield two FERRY alerts.
                newRoute.addAlert(new RouteAlert(AlertCode.FERRY,
                        mAlertTextMap.get(AlertCode.FERRY)));
            }
        }
    }

    /**
     * Method used to build an instance of NokiaRouteStepFactory based on a given
     * TransportationMode.
     *
     * @param transportMode The transportation mode to build factory for.
     * @param nlpRoute The source data.
     * @return The built NokiaRouteStepFactory.
     * @throws NokiaConversionException If a real route cannot be constructed from the
     *             {@code NlpRoute}.
     */
    private NokiaRouteStepFactory createRouteStepFactory(
            final TransportationMode transportMode, NlpRoute nlpRoute)
            throws NokiaConversionException {
        final NokiaRouteStepFactory result;
        switch (transportMode) {
            case DRIVE:
                result = new NokiaDrivingRouteStepFactory(mProjector, mFormatter);
                break;
            case TRANSIT:
                result = new NokiaPTRouteStepFactory(mProjector, mFormatter,
                        nlpRoute.getPublicTransportLine(), nlpRoute.getManeuverGroup());
                break;
            case WALK:
                result = new NokiaWalkingRouteStepFactory(mProjector, mFormatter);
                break;
            default:
                // Modes other than DRIVE, TRANSIT and WALK cannot be converted and fail here
                // instead of producing a route.
                throw new UnsupportedOperationException("Unsupported transportation mode: "
                        + transportMode);
        }
        return result;
    }

    private Map<AlertCode, Spannable> createAlertTextMap() {
        // create a Map for mapping the alert code to a text message
        HashMap<AlertCode, Spannable> map =
                new HashMap<RouteAlert.AlertCode, Spannable>();
        // TOLL_ROAD and TOLL_BOOTH share the same text.
        map.put(AlertCode.ENTERING_COUNTRY, new SpannableString(mRes
                .getString(R.string.routing_alert_country)));
        map.put(AlertCode.TOLL_ROAD, new SpannableString(mRes
                .getString(R.string.routing_alert_tolls)));
        map.put(AlertCode.TOLL_BOOTH, new SpannableString(mRes
                .getString(R.string.routing_alert_tolls)));
        map.put(AlertCode.FERRY, new SpannableString(mRes
                .getString(R.string.routing_alert_ferry)));
        map.put(AlertCode.GATED_ACCESS, new SpannableString(mRes
                .getString(R.string.routing_alert_gated)));
        map.put(AlertCode.PRIVATE_ROAD, new SpannableString(mRes
                .getString(R.string.routing_alert_private)));
        map.put(AlertCode.SEASONAL_CLOSURE, new SpannableString(mRes
                .getString(R.string.routing_alert_seasonal_closure)));
        map.put(AlertCode.UNPAVED_ROAD, new SpannableString(mRes
                .getString(R.string.routing_alert_unpaved)));
        map.put(AlertCode.RESTRICTED_TURN, new SpannableString(mRes
                .getString(R.string.routing_alert_restricted_turn)));
        return map;
    }

    /**
     * Everything here, including the IllegalStateException checks, runs only when debug logging is
     * enabled for TAG. With logging off, a route with no mode or transport modes passes through
     * silently.
     */
    private void logPublicTransitData(NlpRoute nokiaRoute, List<RouteStep> maneuverSteps) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            NlpMode nlpMode = nokiaRoute.getMode();
            if (nlpMode == null) {
                throw new IllegalStateException("NlpRoute does not have a mode");
            }

            List<String> transportModes = nlpMode.getTransportModes();
            if (transportModes == null || transportModes.size() == 0) {
                throw new IllegalStateException("NlpMode does not have transport modes");
            }
            // Log the transport mode of the route
            MapsLog.debug(
                    TAG,
                    "Public Transport mode = "
                            + transportModes.get(0));

            // Log the transportation modes used along the route,
            // both walking, bus, etc...
            if (maneuverSteps.size() > 0) {
                // Starting from DRIVE makes the first step with any other mode open the summary.
                TransportationMode currentMode = TransportationMode.DRIVE;
                StringBuilder summary = new StringBuilder();
                for (RouteStep step : maneuverSteps) {
                    // Only a change of mode starts a new entry, so consecutive steps of the same
                    // mode collapse into one. For example, WALK, WALK, TRANSIT on line L, WALK
                    // gives "Walk->L->Walk". Two back-to-back transit steps on different lines
                    // show only the first line.
                    if (step.getTransportMode() != currentMode) {
                        if (summary.length() > 0) {
                            summary.append("->");
                        }
                        if (step.getTransportMode() == TransportationMode.WALK) {
                            // for the walking step we print "Walk" instead of
                            // the descriptive text
                            summary.append("Walk");
                        } else {
                            // this should be the Transit
                            // append name/id (as opposed to descriptive text) of the
                            // transportation line
                            summary.append(step.getPTLineName());
                        }
                        currentMode = step.getTransportMode();
                    }
                }

                MapsLog.debug(
                        TAG,
                        "Public Transport route start time: "
                                + maneuverSteps.get(0).getPTStartTime());

                MapsLog.debug(TAG,
                        "Public Transport route summary: " + summary.toString());
            }
        }
    }
}
