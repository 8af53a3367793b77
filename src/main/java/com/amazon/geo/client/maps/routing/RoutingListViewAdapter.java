package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.feedback.RouteFeedback;
import com.amazon.geo.client.maps.routing.view.ListViewPanelFactory;
import com.amazon.geo.client.maps.routing.view.PanelView;

/**
 * This adapter is responsible for providing an adapted view of the current {@link Route} for use by
 * a {@code ListView}.
 * <p>
 * The adapter forms panels from the information held within the route.
 */
public class RoutingListViewAdapter extends RouteAdapter {
    /**
     * -1 isn't a valid position, so with nothing selected highlightStep reports false for every
     * position.
     */
    private static final int NO_HIGHLIGHTED_ROUTE_STEP = -1;

    /** -1 isn't a valid position, so using it means we don't have a warning */
    public final static int NO_ROUTE_WARNING_PANEL_POSITION = -1;

    /** Default start panel position to use if this is not passed in the constructor.*/
    private static final int DEFAULT_START_PANEL_POSITION = 0;
    /** Default first maneuver panel position to use if this is not passed in the constructor */
    private static final int DEFAULT_FIRST_MANEUVER_POSITION = 1;
    /**
     * Default number of additional panels used - origin, destination, problem
     * maneuvers, etc.
     * <p>
     * Used to calculate final end panel position.
     */
    private static final int DEFAULT_NON_STEP_PANEL_COUNT = 3;

    /**
     * Number of route warning panels used when route warnings are shown.
     */
    private static final int ROUTE_WARNING_PANELS = 1;

    /**
     * End place panel offset from end of list.
     */
    private static final int ENDPLACE_PANEL_OFFSET_FROM_END = DEFAULT_NON_STEP_PANEL_COUNT - 1;

    /** Problem panel offset from end of list. */
    private static final int PROBLEM_PANEL_OFFSET_FROM_END = DEFAULT_NON_STEP_PANEL_COUNT - 2;

    /** Route warning panel offset from the end of the list. */
    private static final int ROUTE_WARNING_PANEL_OFFSET_FROM_END = DEFAULT_NON_STEP_PANEL_COUNT - 3;

    /**
     * Must cover every panel type getPanelType can return. Six distinct types appear there.
     */
    private static final int VIEW_TYPE_COUNT = 7;

    /** Position of the start place panel. */
    protected final int mStartPanelPosition;

    /** Position of the first maneuver step panel. */
    protected final int mFirstManeuverPosition;

    /** How many panels are not for displaying route step information. */
    protected final int mNonStepPanelCount;

    /** The problem feedback presenter. */
    private RouteFeedback mFeedbackPresenter;
    /**
     * Holds a list position, not a step index; callers convert with toListPosition.
     */
    private int mHighlightedRouteStep = NO_HIGHLIGHTED_ROUTE_STEP;

    /**
     * Constructor that defaults where the start and end panels are located.
     *
     * @param panelFactory passing in the panel Factory
     */
    public RoutingListViewAdapter(ListViewPanelFactory panelFactory) {
        this(panelFactory, DEFAULT_START_PANEL_POSITION, DEFAULT_FIRST_MANEUVER_POSITION,
                DEFAULT_NON_STEP_PANEL_COUNT);
    }

    /**
     * Full constructor allowing all aspects of the panels shown in the list
     * view to be customized.
     *
     * @param panelFactory passing in the panel Factory
     * @param startPanelPosition the position where the origin panel is located
     *            in the list view
     * @param firstManeuverPosition the position where the first maneuver panel
     *            is located in the list view
     * @param nonStepPanelCount the total number of panels that are not used for
     *            displaying route step maneuver steps
     */
    public RoutingListViewAdapter(ListViewPanelFactory panelFactory, int startPanelPosition,
            int firstManeuverPosition, int nonStepPanelCount) {
        super(panelFactory);
        mStartPanelPosition = startPanelPosition;
        mFirstManeuverPosition = firstManeuverPosition;
        mNonStepPanelCount = nonStepPanelCount;
    }

    /**
     * Registers a problems feedback presenter for handling feedback on the
     * problems panel.
     *
     * @param feedbackPresenter The feedback presenter.
     */
    public void setFeedback(final RouteFeedback feedbackPresenter) {
        mFeedbackPresenter = feedbackPresenter;
    }

    @Override
    public int getCount() {
        Route currentRoute = getCurrentRoute();
        // With the defaults, 4 steps give 4 + 3 = 7 panels, or 8 for a walking route with its
        // warning panel.
        return currentRoute == null ? 0 : currentRoute.getStepCount() + mNonStepPanelCount
                + getRouteWarningCount();
    }

    @Override
    public Object getItem(int position) {
        Object result = null;

        Route currentRoute = getCurrentRoute();
        if (currentRoute == null) {
            result = null;
        } else if (position == getStartPlacePanelPosition()) {
            result = currentRoute.getStartPlace();
        } else if (position == getEndPlacePanelPosition()) {
            result = currentRoute.getEndPlace();
        } else if (position == getProblemPanelPosition()) {
            result = mFeedbackPresenter;
        } else if (position == getRouteWarningPanelPosition()) {
            // The warning panel is backed by the same end place as the destination panel.
            result = currentRoute.getEndPlace();
        } else {
            // Might be a step.
            int routeStepIndex = toStepIndex(position);
            result = currentRoute.getStep(routeStepIndex);
        }

        return result;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    protected PanelView.PanelType getPanelType(int position) {
        // DESTINATION is tested before DEPARTURE. With zero steps the end place sits at position
        // 1, which equals the first maneuver position, and it is still typed DESTINATION.
        return position == mStartPanelPosition ? PanelView.PanelType.ORIGIN : position == getEndPlacePanelPosition() ? PanelView.PanelType.DESTINATION
                : position == mFirstManeuverPosition ? PanelView.PanelType.DEPARTURE
                        : position == getProblemPanelPosition() ? PanelView.PanelType.PROBLEM
                                : position == getRouteWarningPanelPosition() ? PanelView.PanelType.WARNING : PanelView.PanelType.MANEUVER;
    }

    @Override
    protected boolean highlightStep(int position) {
        return position == mHighlightedRouteStep;
    }

    public void setSelectedStep(int position) {
        mHighlightedRouteStep = position;
        // Forces the list to redraw so the highlight moves.
        notifyDataSetChanged();
    }

    private void clearSelectedStep() {
        setSelectedStep(NO_HIGHLIGHTED_ROUTE_STEP);
    }

    private int getRouteWarningCount() {
        return shouldShowRouteWarnings() ? ROUTE_WARNING_PANELS : 0;
    }

    private boolean shouldShowRouteWarnings() {
        // Route warnings are currently shown for walking routes only:
        Route currentRoute = getCurrentRoute();
        // A null route shows no warnings, which keeps getCount and the positions consistent at 0.
        return currentRoute != null ? currentRoute.getTransportationMode() == TransportationMode.WALK
                : false;
    }

    public int getEndPlacePanelPosition() {
        // With the defaults and 4 steps: 7 - 2 - 0 = 5 without warnings, and 8 - 2 - 1 = 5 with
        // them. The warning panel never shifts the end panel.
        return getCount() - ENDPLACE_PANEL_OFFSET_FROM_END - getRouteWarningCount();
    }

    public int getProblemPanelPosition() {
        // With the defaults and 4 steps this is position 6, with or without the warning panel.
        return getCount() - PROBLEM_PANEL_OFFSET_FROM_END - getRouteWarningCount();
    }

    public int getRouteWarningPanelPosition() {
        // The offset is 0, so the warning panel is the last position (count - 1). For 4 walking
        // steps that is 8 - 1 = 7.
        return shouldShowRouteWarnings() ? (getCount() + ROUTE_WARNING_PANEL_OFFSET_FROM_END
                - getRouteWarningCount()) : NO_ROUTE_WARNING_PANEL_POSITION;
    }

    public int getStartPlacePanelPosition() {
        return mStartPanelPosition;
    }

    @Override
    public int toStepIndex(int position) {
        // Non-step panels throw here, so callers must rule them out first, as getItem does.
        if (position == getStartPlacePanelPosition()) {
            throw new UnsupportedOperationException("Cannot convert start position to a step index");
        } else if (position == getEndPlacePanelPosition()) {
            throw new UnsupportedOperationException("Cannot convert end position to a step index");
        } else if (position == getProblemPanelPosition()) {
            throw new UnsupportedOperationException(
                    "Cannot convert problem panel position to a step index");
        } else if (position == getRouteWarningPanelPosition()) {
            throw new UnsupportedOperationException(
                    "Cannot convert route warning panel position to a step index");
        }
        // With the first maneuver at 1, list position 3 maps to step index 2.
        return position - mFirstManeuverPosition;
    }

    @Override
    public int toListPosition(int stepIndex) {
        // Inverse of toStepIndex: step 0 maps to the first maneuver position.
        return mFirstManeuverPosition + stepIndex;
    }

    /**
     * This method forwards the information to the superclass RouteAdapter and
     * also resets the currently selected step.
     */
    @Override
    public void onRoutesChanged(Route[] routes, int currentSelection) {
        super.onRoutesChanged(routes, currentSelection);
        // A new route set clears the highlight, because no step from the previous
        // routes applies.
        clearSelectedStep();
    }

    /**
     * {@inheritDoc}
     *
     * This method forwards the information to the superclass RouteAdapter and
     * also updates the selected step position.
     */
    @Override
    public void onRoutesReloaded(Route[] routes, int currentSelection, int currentStep) {
        super.onRoutesReloaded(routes, currentSelection, currentStep);
        // The reported step index is converted to a list position before it is stored as the
        // highlight.
        setSelectedStep(toListPosition(currentStep));
    }

    /**
     * {@inheritDoc}
     *
     * This method forwards the information to the superclass RouteAdapter and
     * also updates the selected step position.
     */
    @Override
    public void onRouteStepChanged(Route route, RouteStep routeStep, int currentStep, int previousStep) {
        super.onRouteStepChanged(route, routeStep, currentStep, previousStep);
        setSelectedStep(toListPosition(currentStep));
    }
}
