/*
 * Defines path names and URIs for the app's states and a helper that walks a root controller's
 * state history. URIs are built by joining these names; for example, NAVIGATION_URI becomes
 * "/routing/nav#nav". visitControllers visits each distinct history path once, and only the
 * navigation path currently maps to a controller. The class holds static members only, and its
 * constructor throws.
 */
package com.amazon.geo.client.maps;

import com.amazon.client.framework.mvcp.controller.Controller;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class Controllers {

    public static final String SEARCH_NAME = "search";
    public static final URI SEARCH_URI = URI.create("/" + SEARCH_NAME);
    public static final String SEARCH_ROOT = "/" + SEARCH_NAME;

    public static final String NOTE_NAME = "note";
    public static final URI NOTE_URI = URI.create("/" + NOTE_NAME);
    public static final String NOTE_ROOT = "/" + NOTE_NAME;

    public static final String ROUTE_FEEDBACK_NAME = "feedback";
    /**
     * Built from ROUTE_FEEDBACK_NAME, giving "/search/feedback"; SEARCH_FEEDBACK_NAME has the same
     * text.
     */
    public static final URI SEARCH_FEEDBACK_URI = URI.create("/" + SEARCH_NAME + "/" + ROUTE_FEEDBACK_NAME);
    public static final String SEARCH_FEEDBACK_NAME = "feedback";

    public static final String POI_FEEDBACK_NAME = "poifeedback";
    public static final URI POI_FEEDBACK_URI = URI.create("/" + SEARCH_NAME + "/" + POI_FEEDBACK_NAME);

    public static final String ROUTING_NAME = "routing";
    public static final URI ROUTING_URI = URI.create("/" + ROUTING_NAME);
    public static final String ROUTING_ROOT = "/" + ROUTING_NAME;

    /**
     * Gives "/routing#overview"; the fragment tells apart views that share the path "/routing".
     */
    public static final URI ROUTING_OVERVIEW_URI = URI.create(ROUTING_URI + "#overview");
    public static final URI ROUTING_STEPS_URI = URI.create(ROUTING_URI + "#steps");

    public static final String NAVIGATION_NAME = "nav";
    public static final URI NAVIGATION_URI = URI.create(ROUTING_URI + "/" + NAVIGATION_NAME + "#" + NAVIGATION_NAME);
    /**
     * Equals the path part of NAVIGATION_URI and DISCLAIMER_URI, which differ only in their
     * fragments.
     */
    public static final String NAVIGATION_ROOT = ROUTING_ROOT + "/" + NAVIGATION_NAME;

    public static final URI DISCLAIMER_URI = URI.create(ROUTING_URI + "/" + NAVIGATION_NAME + "#disclaimer");
    public static final URI ROUTE_FEEDBACK_URI = URI.create(ROUTING_URI + "/" + ROUTE_FEEDBACK_NAME);

    public static final String GENERAL_FEEDBACK_NAME = "generalfeedback";
    public static final URI GENERAL_FEEDBACK_URI = URI.create("/" + GENERAL_FEEDBACK_NAME);

    public static final String CARTO_FEEDBACK_NAME = "mapfeedback";
    public static final URI CARTO_FEEDBACK_URI = URI.create("/" + CARTO_FEEDBACK_NAME);

    public static final String RYE_FEEDBACK_NAME = "ryefeedback";
    public static final URI RYE_FEEDBACK_URI = URI.create("/" + RYE_FEEDBACK_NAME);

    public static final String MENU_FEEDBACK_NAME = "menufeedback";
    public static final URI MENU_FEEDBACK_URI = URI.create("/" + MENU_FEEDBACK_NAME);

    public static final URI ABOUT_FEEDBACK_URI = URI.create("/" + MENU_FEEDBACK_NAME + "#about");

    /**
     * Throws, so even a reflective call cannot create an instance.
     */
    private Controllers() {
        throw new UnsupportedOperationException("Should not create type Controllers");
    }

    public static void visitControllers(Controller root, ControllerVisitor visitor) {
        // Records paths already seen so that a path repeated in the history is visited only once.
        List<String> visited = new ArrayList<String>();
        for (URI uri : root.getRootHistory()) {
            // The fragment is dropped, so "/routing/nav#nav" and "/routing/nav#disclaimer" both
            // give "/routing/nav" and count as one entry.
            String path = uri.getSchemeSpecificPart();
            if (visited.contains(path)) {
                continue;
            }
            visited.add(path);

            Controller controller = null;
            // Only the navigation path is looked up; every other path leaves controller null and
            // is skipped.
            if (NAVIGATION_ROOT.equals(path)) {
                controller = root.findController(NAVIGATION_NAME);
            }

            // findController may also return null, and then nothing is visited for that path.
            if (controller != null) {
                visitor.visit(controller);
            }
        }
    }

    public static interface ControllerVisitor {
        void visit(Controller controller);
    }

    public static interface ControllerHistoryParticipant {
        /**
         * The participant answers through the given result by calling remove with its decision.
         */
        void queryCanRemove(CanRemoveResult result);
    }

    public static interface CanRemoveResult {
        void remove(boolean canRemove);
    }

}
