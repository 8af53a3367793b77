package com.amazon.geo.client.maps.routing;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.framework.acf.activity.ActivityComponentHandler;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.SessionMetricsManager;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.log.KPILogger;
import com.amazon.geo.client.maps.util.Comparisons;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.MathUtils;
import com.amazon.geo.client.maps.util.ThemeUtils;
import com.amazon.geo.client.maps.util.Timer;
import com.amazon.geo.client.maps.util.clickstream.A9Actions;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.interactivity.overlays.LineOverlay;
import com.amazon.geo.client.renderer.interactivity.overlays.LoadModelTask;
import com.amazon.geo.client.renderer.interactivity.overlays.ModelOverlay;
import com.amazon.geo.client.renderer.interactivity.overlays.Overlay;
import com.amazon.geo.client.renderer.interactivity.overlays.PathRenderPass;
import com.amazon.geo.client.renderer.labeling.Label;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.location.MapProjector;
import com.amazon.geo.client.renderer.math.Vector2f;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.model.Model;
import com.amazon.geo.client.renderer.touch.TapDelegate;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;

/**
 * Manager for the overlays used to visually represent one or more routes on the map.
 */
public class RouteOverlay implements RoutingModelListener, ComponentCallbacks2,
                                     RoutingViewingModeListener,
                                     LoadModelTask.LoadModelTaskCallbacks {

    private static final String TAG = MapsLog.getTag(RouteOverlay.class);

    private static final boolean DEBUG = false;

    private static final String ROUTE_OVERLAY_TIMER_NAME = "ApplyRouteOverlay";

    private static final String CREATE_PATH_TIMER_NAME = "CreatePathOverlay";

    private static final String OVERLAY_TAG_PREFIX = "RouteOverlay_";

    private final MapControl mMapControl;
    private final RoutingModel mRoutingModel;
    private final MapProjector mProjector;
    private final Context mContext;
    private final Executor mExecutor;
    private final float[] mPinScale;

    private final PublicTransitLabelManager mPTLabelManager;

    private final CopyOnWriteArraySet<RouteOverlayListener> mListeners =
        new CopyOnWriteArraySet<RouteOverlayListener>();

    /**
     * Loaded together with the arrow. It is null when the models are not loaded or have been
     * unloaded.
     */
    @ThreadRestricted("UI")
    private ModelOverlay mEndPin;

    @ThreadRestricted("UI")
    private List<RouteOverlaySegment> mRoutePaths;

    @ThreadRestricted("UI")
    private List<RouteLabel> mRouteLabels;

    @ThreadRestricted("UI")
    private LoadModelTask mModelsTask;
    @ThreadRestricted("UI")
    private LoadingState mModelsState;

    @ThreadRestricted("UI")
    private CreatePathOverlaysTask mPathTask;
    @ThreadRestricted("UI")
    private LoadingState mPathState;

    /**
     * When set, onTrimMemory and unloadModels keep the loaded models.
     */
    @ThreadRestricted("UI")
    private boolean mOverlaysRequired;
    /**
     * True while the viewing mode shows route overlays.
     */
    private boolean mVisible;
    /**
     * True only for overview of a non-transit route, where alternates and labels are shown and the
     * step arrow is hidden.
     */
    private boolean mInOverview;

    /**
     * Index of the route drawn as selected. setSelectedRoute compares against it to skip repeat
     * selections.
     */
    private int mSelectedIndex;

    private boolean mIsPublicTransitRoute; // assume it is not public transit route until we know it is
    private boolean mEnableColoredTransitRoutePaths;

    private final RoutePathOverlayManager mOverlayManager;

    private final MapsResources mMapsResources;

    private final RouteStepOverlay mRouteStepOverlay;
    private final int mArrowRenderOrder;
    private final int mEndpointRenderOrder;

    private final TextView mTextView; // Windsock content
    private final int mNormalRenderOrder; // normal render order of routes
    private final int mAltRenderOrder; // alt render order of routes
    private final int mHighPriorityRenderOrder; // High render order for walking route overrides
    private final String mLabelFormat;
    private final double mLabelsPerSegment;
    private final List<String> mViewingModes = new ArrayList<String>();
    private final List<String> mOverviewModes = new ArrayList<String>();
    private final float mWorldScaleFactor;

    private final int mPublicTransitWalkingRouteOverrideColor;
    private final int mPublicTransitWalkingRouteOverrideOutlineColor;
    private final int mPublicTransitDefaultColor;

    private final Object mWindsockLock = new Object();
    private Bitmap mStaff; // Staff bitmap of windsocks
    private Bitmap mEndcap; // End cap bitmap of windsocks

    private final RoutingActivityController mController;

    private int mRenderPassCount;

    private SessionMetricsManager mSessionMetricsManager;

    private RoutePathColorList mRoutePathColorList = null;

    public enum PathType {
        NORMAL,
        ALTERNATE;
    }
    /**
     * The number of path types sets the second dimension of every render pass table and of the
     * shader arrays.
     */
    public static final int numPathTypes = PathType.values().length;

    private enum LoadingState {
        UNLOADED,
        LOADING,
        LOADED
    }

    /**
     * Listener for clicks on the routes and route labels. Switches to the clicked route.
     */
    private class RouteOverlayTapDelegate implements TapDelegate {

        @Override
        public boolean shouldPickModel(Model model) {
            if (model.tag != null
                    && model.tag.startsWith(OVERLAY_TAG_PREFIX)) {
                int indexMask =
                    Integer.parseInt(model.tag
                        .substring(OVERLAY_TAG_PREFIX.length()));
                // A segment shared by the selected route and others has a mask with more than one
                // bit set, so it is still picked. Only a segment that belongs to the selected
                // route alone falls through to the label check.
                if (indexMask != (1 << mRoutingModel.getRouteIndex())) {
                    // Pick route overlays not currently selected
                    // (to allow underlying models still to be picked)
                    return true;
                }
            }

            return getRouteIndexOfLabel(model) != -1;
        }

        @Override
        public boolean onModelTapped(Model model, float mapX, float mapY, Vector3d mapHitPoint) {
            int index = -1;

            if (model.tag != null
                    && model.tag.startsWith(OVERLAY_TAG_PREFIX)) {
                int indexMask =
                    Integer.parseInt(model.tag
                        .substring(OVERLAY_TAG_PREFIX.length()));
                int currentRouteIndex = mRoutingModel.getRouteIndex();
                int numberOfRoutes = mRoutingModel.getRouteCount();
                if (currentRouteIndex == -1 || numberOfRoutes == 0) {
                    return false;
                }

                // Select the first route in order (with wraparound)
                // that matches the clicked overlay, starting after the current route.
                // If no others match, don't switch routes.
                for (int i = 1; i < numberOfRoutes; i++) {
                    int indexToCheck = (i + currentRouteIndex) % numberOfRoutes;
                    if ((indexMask & (1 << indexToCheck)) != 0) {
                        index = indexToCheck;
                        break;
                    }
                }
                if (index != -1) {
                    MapsLog.debug(TAG, "Route overlay tapped, switching to route " + index);
                }
            } else {
                index = getRouteIndexOfLabel(model);
                if (index != -1) {
                    MapsLog.debug(TAG, "Route label tapped, switching to route " + index);
                }
            }

            boolean handled = false;
            if (index != -1) {
                final int finalIndex = index;
                // Selection is posted rather than done inline. The runnable checks the route count
                // and the overview state again because either can change before it runs.
                ActivityComponentHandler.from(mMapControl.getActivityContext()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRoutingModel.getRouteCount() > finalIndex
                                && mInOverview) {
                            mRoutingModel.selectRoute(finalIndex);
                        }
                    }
                });

                handled = true;
            }

            return handled;
        }

        @Override
        public boolean onMapTapped(float mapX, float mapY) {
            // Not implemented
            return false;
        }

        @Override
        public boolean onMapLongPress(float mapX, float mapY) {
            // Not implemented
            return false;
        }

        /**
         * Returns the index of the route whose label portal matches the one associated with the given
         * label. Returns -1 if the model's label does not match a route portal, or it does not
         * reference a valid portal.
         * @param model the model which the label is attached to.
         * @return the index of the route that the model is a label for (-1 if none exists).
         */
        private int getRouteIndexOfLabel(Model model) {
            // The field is read once, so the loop works on one list even if mRouteLabels is
            // replaced meanwhile.
            List<RouteLabel> labels = mRouteLabels;
            if (labels == null) {
                return -1;
            }
            Label label = model.getLabel();
            // Only process existing labels with valid portals.
            if (label != null) {
                long portal = label.getLabelPortalId();
                // A portal id of 0 is treated as having no portal and matches no route.
                if (portal != 0) {
                    for (int i = 0; i < labels.size(); i++) {
                        if (labels.get(i).containsPortal(portal)) {
                            return i;
                        }
                    }
                }
            }
            return -1;
        }
    }

    /**
     * CreatePathOverlaysResult stores labels/ segments and the selected route index.
     */
    private static class CreatePathOverlaysResult {
        private final List<RouteOverlaySegment> overlays;
        private final List<RouteLabel> labels;
        private final int selectedIndex;
        private final boolean isPublicTransit;

        /**
         * CreatePathOverlaysResult constructor
         * @param overlays list of route overlay segments to be stored
         * @param labels list of labels
         * @param selectedIndex the selected route
         * @param isPublicTransit whether or not this is a public transit route
         */
        private CreatePathOverlaysResult(List<RouteOverlaySegment> overlays,
                List<RouteLabel> labels, int selectedIndex, boolean isPublicTransit) {
            this.overlays = overlays;
            this.labels = labels;
            this.selectedIndex = selectedIndex;
            this.isPublicTransit = isPublicTransit;
        }
    }

    /**
     * CreatePathOverlaysTask creates path overlays from route data in the background.
     */
    private static class CreatePathOverlaysTask
        extends AsyncTask<Route, Void, CreatePathOverlaysResult> {

        private final RouteOverlay mRouteOverlay;
        private final float[] mPathWidths;
        private final float[] mPTWalkingPathWidths;
        private final float[] mAltPathWidths;
        private final float mBorderThicknessPercentageOfPath;
        private final float mMinimumBorderThicknessPixels;
        private final int mNumRenderPasses;
        private final int mNormalRenderOrder;
        private final int mAltRenderOrder;
        private final int mHighPriorityRenderOrder;
        private final int mCurrentRoute;
        private final ApplicationMetricEvent mMetricEvent;
        private final int mPublicTransitWalkingRouteOverrideColor;
        private final int mPublicTransitDefaultColor;
        private final boolean mIsPublicTransit;
        private final double mLabelsPerSegment;
        private final String mLabelFormat;

        /**
         * CreatePathOverlaysTask constructor
         * @param routeOverlay object to generate route overlays for
         * @param pathWidths path widths to be used for PT and driving routes
         * @param ptWalkingPathWidths path widths to be used for PT walking routes
         * @param altPathWidths path widths to be used for alternate routes
         * @param borderThicknessPercentageOfPath percentage of a path's width dedicated for border
         * @param minimumBorderThicknessPixels minimum border width for normal paths
         * @param numRenderPasses number of render passes
         * @param normalRenderOrder order in which normal routes will be rendered
         * @param altRenderOrder order in which alternate routes will be rendered
         * @param highPriorityRenderOrder order in which walking route overrides will be rendered, if any
         * @param labelsPerSegment the number of route labels placed along each segment
         * @param labelFormat the format for label strings
         * @param current current selected route
         * @param metric metric context
         * @param publicTransitWalkingRouteOverrideColor color for PT walking routes
         * @param publicTransitDefaultColor default color for PT routes
         * @param isPublicTransit whether or not this is a public transit route
         */
        CreatePathOverlaysTask(RouteOverlay routeOverlay,
                               float pathWidths[],
                               float ptWalkingPathWidths[],
                               float[] altPathWidths,
                               float borderThicknessPercentageOfPath,
                               float minimumBorderThicknessPixels,
                               int numRenderPasses,
                               int normalRenderOrder,
                               int altRenderOrder,
                               int highPriorityRenderOrder,
                               double labelsPerSegment,
                               String labelFormat,
                               int current,
                               ApplicationMetricEvent metric,
                               int publicTransitWalkingRouteOverrideColor,
                               int publicTransitDefaultColor,
                               boolean isPublicTransit) {

            mRouteOverlay = routeOverlay;
            mPathWidths = pathWidths;
            mPTWalkingPathWidths = ptWalkingPathWidths;
            mAltPathWidths = altPathWidths;
            mBorderThicknessPercentageOfPath = borderThicknessPercentageOfPath;
            mMinimumBorderThicknessPixels = minimumBorderThicknessPixels;
            mNumRenderPasses = numRenderPasses;
            mNormalRenderOrder = normalRenderOrder;
            mAltRenderOrder = altRenderOrder;
            mHighPriorityRenderOrder = highPriorityRenderOrder;
            mCurrentRoute = current;
            mMetricEvent = metric;
            mPublicTransitWalkingRouteOverrideColor = publicTransitWalkingRouteOverrideColor;
            mPublicTransitDefaultColor = publicTransitDefaultColor;
            mIsPublicTransit = isPublicTransit;
            mLabelsPerSegment = labelsPerSegment;
            mLabelFormat = labelFormat;
        }

        /**
         * on DoInBackground of the CreatePathOverlaysTask
         * @param params array of routes to create overlays for
         * @return a CreatePathOverlaysResult containing the overlays
         */
        @Override
        protected CreatePathOverlaysResult doInBackground(Route... params) {
            MetricEvent metric = null;
            if (mMetricEvent != null) {
                metric = mMetricEvent.unwrapAs(MetricEvent.class);
                if (metric != null) {
                    metric.startTimer(CREATE_PATH_TIMER_NAME);
                }
            }
            try {
                Timer timer = new Timer(TAG, 0);
                List<RouteSegmenter.RouteSegment> segments;
                if (mIsPublicTransit) {
                    segments = RouteSegmenter.wrapAndReturn(params);
                } else {
                    segments = RouteSegmenter.createSegments(params);
                }

                List<RouteOverlaySegment> overlaySegments = new ArrayList<RouteOverlaySegment>(segments.size());
                List<RouteOverlayColor> colorsAllRoutePaths = new ArrayList<RouteOverlayColor>();
                // Entry 0 is always the default route color with a null color value.
                // initPathColorAndRenderPasses relies on this, and colorIndex 0 in the segments
                // refers to it.
                colorsAllRoutePaths.add(new RouteOverlayColor(null, RouteOverlayColor.Type.DEFAULT));
                MapsLog.debug(TAG, "Number of routes: " + params.length + ", number of segments: "
                              + segments.size());
                for (RouteSegmenter.RouteSegment segment : segments) {
                    // Every PT segment is drawn as NORMAL regardless of which route is current.
                    boolean currentSelection = segment.includesRoute(mCurrentRoute) || mIsPublicTransit;

                    // Create bitmask indicating routes on this segment
                    int indexMask = 0;
                    for (int i=0; i< params.length; i++) {
                        if (segment.includesRoute(i)) {
                            indexMask |= (1 << i);
                        }
                    }

                    // When the task is cancelled, this adds a null. A cancelled AsyncTask calls
                    // onCancelled instead of onPostExecute, so that list is not applied.
                    overlaySegments.add(createPathOverlays(segment, currentSelection, indexMask, colorsAllRoutePaths, mIsPublicTransit));
                }
                // This runs on the executor thread after every segment is built, because the color
                // list only holds every step's color at this point. initPathColorAndRenderPasses
                // must run first, since the next call reads the mRoutePathColorList that it sets.
                mRouteOverlay.initPathColorAndRenderPasses(mRouteOverlay.mMapsResources, colorsAllRoutePaths);
                mRouteOverlay.prepareRenderPassInfo_for_materialReplaceShader(mRouteOverlay.mRoutePathColorList);
                timer.step("create route path overlays");

                List<RouteLabel> labels;
                // Windsock labels are only made to tell several non-transit routes apart. PT and
                // single-route results carry an empty list.
                if (mIsPublicTransit || params.length == 1) {
                    labels = new ArrayList<RouteLabel>(0);
                } else {
                    labels = createLabels(params.length, segments);
                }
                return new CreatePathOverlaysResult(overlaySegments, labels, mCurrentRoute, mIsPublicTransit);
            } finally {
                if (metric != null) {
                    metric.stopTimer(CREATE_PATH_TIMER_NAME);
                }
            }
        }

        /**
         * Builds the LineOverlays for one segment. PT segments get one list per step, each styled
         * from the step before it. Driving segments join all steps into one line with a single
         * list.
         */
        private RouteOverlaySegment createPathOverlays(RouteSegmenter.RouteSegment segment,
                boolean currentSelection,
                int indexMask,
                List<RouteOverlayColor> colorsAllRoutePaths,
                boolean isPublicTransit) {
            final int numSteps = segment.getStepCount();
            List<List<LineOverlay>> overlays = new ArrayList<List<LineOverlay>>();

            final PathType pathType = currentSelection ? PathType.NORMAL : PathType.ALTERNATE;
            int defaultOrder = currentSelection ? mNormalRenderOrder : mAltRenderOrder;

            if (mIsPublicTransit) {
                RouteStep prevStep = null;
                // create one PathOverlay per step
                for (int indexStep = 0; indexStep < numSteps; indexStep += 1) {
                    if (isCancelled()) {
                        return null;
                    }

                    float[] pathWidths = (pathType == PathType.ALTERNATE) ? mAltPathWidths : mPathWidths;
                    int order = defaultOrder;
                    RouteOverlayColor color = null;

                    // The color, widths and order of each step are taken from the previous step
                    if (prevStep != null) {
                        // A previous step with no PT line type counts as walking. It gets the
                        // walking widths, the override color and the high-priority render order,
                        // so it draws above the others.
                        if (isPTWalkingSegment(isPublicTransit, prevStep)) {
                            pathWidths = mPTWalkingPathWidths;
                            color = new RouteOverlayColor(mPublicTransitWalkingRouteOverrideColor,
                                                          RouteOverlayColor.Type.PT_WALKING);
                            order = mHighPriorityRenderOrder;
                        } else if (prevStep.isLineColorSet()) {
                            color = new RouteOverlayColor(prevStep.getPTLineColor(),
                                                          RouteOverlayColor.Type.PT_SPECIAL);
                        } else {
                            color = new RouteOverlayColor(mPublicTransitDefaultColor,
                                                          RouteOverlayColor.Type.PT_DEFAULT);
                        }
                    }

                    // With the feature flag off, every step uses the default color entry, and
                    // colorsAllRoutePaths keeps only entry 0.
                    int colorIndex = 0; // index of the default route color
                    // only do the addition of unique colors if the feature
                    // is enabled in the value resources
                    if (mRouteOverlay.mEnableColoredTransitRoutePaths) {
                        // No color is added for the first step
                        if (prevStep != null && isPublicTransit) {
                            // One entry is appended for every step after the first, even when its
                            // color matches an earlier one. The new entry's position is that
                            // step's color index.
                            colorsAllRoutePaths.add(color);
                            colorIndex =
                                colorsAllRoutePaths.size() - 1;
                        }
                    }

                    RouteStep step = segment.getStep(indexStep);

                    // Copy points from the original shape into a new shape,
                    // skipping any that are exactly the same as their predecessor.
                    List<double[]> shapeCreation = new ArrayList<double[]>();
                    double[][] shapeOriginal = step.getCenterLine();
                    double[] prevPoint = null;
                    for (double[] currPoint : shapeOriginal) {
                        if (!Arrays.equals(currPoint, prevPoint)) {
                            shapeCreation.add(currPoint);
                        }
                        prevPoint = currPoint;
                    }
                    double[][] shapeFinal = shapeCreation.toArray(new double[shapeCreation.size()][]);
                    if (shapeFinal.length > 1) {
                        // build a line overlay out of the mercator coordinates
                        List<LineOverlay> overlayList = new ArrayList<LineOverlay>();
                        LineOverlay.buildLines(OVERLAY_TAG_PREFIX + indexMask,
                            shapeFinal, pathWidths, mBorderThicknessPercentageOfPath,
                            mMinimumBorderThicknessPixels,
                            mNumRenderPasses,
                            colorIndex,
                            pathType,
                            order,
                            overlayList
                        );
                        overlays.add(overlayList);
                    }

                    prevStep = step;
                }
            } else { // driving route
                // Driving segments are checked for cancellation once, not per step, because all
                // steps form a single line.
                if (isCancelled()) {
                    return null;
                }

                List<double[]> shapeCreation = new ArrayList<double[]>();
                // prevPoint carries across steps, so a point that ends one step and starts the
                // next is kept once in the joined line.
                double[] prevPoint = null;
                for (int indexStep = 0; indexStep < numSteps; indexStep += 1) {
                    double[][] shapeOriginal = segment.getStep(indexStep).getCenterLine();
                    for (double[] currPoint : shapeOriginal) {
                        if (!Arrays.equals(currPoint, prevPoint)) {
                            shapeCreation.add(currPoint);
                        }
                        prevPoint = currPoint;
                    }
                }

                double[][] shapeFinal = shapeCreation.toArray(new double[shapeCreation.size()][]);
                if (shapeFinal.length > 1) {
                    List<LineOverlay> overlayList = new ArrayList<LineOverlay>();
                    LineOverlay.buildLines(OVERLAY_TAG_PREFIX + indexMask, shapeFinal,
                        (pathType == PathType.ALTERNATE) ? mAltPathWidths : mPathWidths,
                        mBorderThicknessPercentageOfPath,
                        mMinimumBorderThicknessPixels,
                        mNumRenderPasses,
                        0, // color index
                        pathType,
                        defaultOrder,
                        overlayList);
                    overlays.add(overlayList);
                }
            }

            // Every RouteOverlaySegment holds at least one (possibly empty) list, even when no
            // shape had two distinct points.
            if (overlays.size() == 0) {
                overlays.add(new ArrayList<LineOverlay>()); // add at least one vector
            }

            return new RouteOverlaySegment(indexMask, overlays);
        }

        private boolean isPTWalkingSegment(boolean isPublicTransit, RouteStep prevStep) {
            return isPublicTransit && prevStep != null && prevStep.getPTLineType() == null;
        }

        // Create one RouteLabel for each route.
        //
        private List<RouteLabel> createLabels(int numberOfRoutes, List<RouteSegmenter.RouteSegment> segments) {
            // Lazy creation of windsock content
            mRouteOverlay.loadWindsockVariables();

            List<RouteLabel> labels = new ArrayList<RouteLabel>(numberOfRoutes);
            List<double[]> points = new ArrayList<double[]>();
            List<RouteSegmenter.RouteSegment> uniqueSegments = new ArrayList<RouteSegmenter.RouteSegment>();
            List<double[]> locations = new ArrayList<double[]>();

            // The uniqueSegments, points and locations lists are reused for each route and cleared
            // at the end of every pass.
            for (int i = 0; i < numberOfRoutes; i++) {

                // Get segments where the label point should be placed.
                // Prefer segments that belong to exactly one shape.
                for (RouteSegmenter.RouteSegment segment : segments) {
                    if (segment.isUniqueToRoute(i)) {
                        uniqueSegments.add(segment);
                    }
                }

                // Fallback: take the segment of this route shared by the fewest routes. If no
                // segment includes the route, segments.get(0) is used, which requires a non-empty
                // segment list.
                if (uniqueSegments.isEmpty()) {
                    // If no unique segments, choose the part of the path with the least overlap.
                    int fewestRoutes = Integer.MAX_VALUE;
                    RouteSegmenter.RouteSegment chosenSegment = segments.get(0);
                    for (RouteSegmenter.RouteSegment segment : segments) {
                        if (segment.includesRoute(i) && segment.numberOfRoutes() < fewestRoutes) {
                            chosenSegment = segment;
                            fewestRoutes = segment.numberOfRoutes();
                        }
                    }
                    uniqueSegments.add(chosenSegment);
                }

                // Store label points at evenly spaced intervals along the calculated segments
                for (RouteSegmenter.RouteSegment segment : uniqueSegments) {

                    // Collect all points that this route uses.  We don't care about distinct vectors here.
                    double distance = 0;
                    // Distance adds up gaps inside each step only, while every step's points,
                    // including its last one, go into points. Each centerLine must have at least
                    // one point.
                    for (int j = 0; j < segment.getStepCount(); j++) {
                        double[][] centerLine = segment.getStep(j).getCenterLine();
                        for (int k = 0; k < centerLine.length - 1; k++) {
                            points.add(centerLine[k]);
                            distance += MathUtils.roughDistance2d(centerLine[k], centerLine[k + 1]);
                        }
                        points.add(centerLine[centerLine.length - 1]);
                    }

                    // Lay these n points as evenly as possible in the segment.
                    double partSize = distance / mLabelsPerSegment;
                    RouteOverlay.getEvenlySpacedPoints(points, partSize, locations);
                    points.clear();
                }

                // Labels are numbered from 1, so route index 0 is formatted with 1. The locations
                // list passed here is cleared right afterwards for the next route.
                labels.add(new RouteLabel(String.format(mLabelFormat, i+1), mRouteOverlay.mTextView, mRouteOverlay.mStaff,
                        mRouteOverlay.mEndcap,
                        i,
                        mRouteOverlay.mMapsResources.getInteger(R.integer.route_label_render_order),
                        locations));
                uniqueSegments.clear();
                locations.clear();
            }
            return labels;
        }

        /**
         * on PostExecute of the CreatePathOverlaysTask
         * @param result result of the task
         */
        @Override
        protected void onPostExecute(CreatePathOverlaysResult result) {
            if (mRouteOverlay != null) {
                mRouteOverlay.onCreatePathOverlaysTaskComplete(this, result);
            }
        }

        /**
         * on cancelation of the CreatePathOverlaysTask
         * @param result result of the task (ignored)
         */
        @Override
        protected void onCancelled(CreatePathOverlaysResult result) {
            if (mRouteOverlay != null) {
                mRouteOverlay.onCreatePathOverlaysTaskCancelled(this);
            }
        }
    }

    /**
     * RouteOverlay constructor.
     *
     * @param mapControl
     *            The MapControl used to render the overlays.
     * @param mapsResources
     *            The MapsResources to use for string/resource loading.
     * @param routingModel
     *            The applications routing model.
     * @param executor
     *            The Executor used for background processing.
     * @param projector
     *            The MapProjector used for projection transformations.
     * @param  metricsManager object for tracking application metrics
     * @param context
     *            The context used to inflate views and read theme attributes.
     * @param controller
     *            The routing activity controller.
     */
    public RouteOverlay(MapControl mapControl,
                        MapsResources mapsResources,
                        RoutingModel routingModel,
                        Executor executor,
                        MapProjector projector,
                        SessionMetricsManager metricsManager,
                        Context context, RoutingActivityController controller) {
        mMapControl = mapControl;
        mMapControl.addTapDelegate(new RouteOverlayTapDelegate(), MapControl.TapDelegateLayer.MAP);
        mMapsResources = mapsResources;
        mProjector = projector;
        mSessionMetricsManager = metricsManager;
        mContext = context;

        mRoutingModel = routingModel;
        mExecutor = executor;

        mPTLabelManager = new PublicTransitLabelManager(mMapControl.getActivityContext(),
                                                        mMapsResources);

        final float pinScale = mMapsResources.getFloat(R.string.routing_endpoints_scale_factor);
        // The same factor is used on all three axes so the pin keeps its shape.
        mPinScale = new float[]{pinScale, pinScale, pinScale};

        mModelsState = LoadingState.UNLOADED;
        mPathState = LoadingState.UNLOADED;

        mRenderPassCount = mMapsResources.getInteger(R.integer.route_path_renderPasses);
        assert( (mRenderPassCount > 0) && (mRenderPassCount <= 3) );

        mNormalRenderOrder = mMapsResources.getInteger(R.integer.routing_normal_render_order);
        mAltRenderOrder = mMapsResources.getInteger(R.integer.routing_alt_render_order);
        mHighPriorityRenderOrder = mMapsResources.getInteger(R.integer.routing_high_priority_render_order);

        //read feature flag from resources for showing/hiding colored transit route paths
        mEnableColoredTransitRoutePaths = mMapsResources.getBoolean(R.string.pt_enable_colored_routes);

        // Register for commands changing the viewing mode of the route
        mViewingModes.add(RoutingActivityController.ViewingMode.LIST);
        mViewingModes.add(RoutingActivityController.ViewingMode.STEPS);
        mViewingModes.add(RoutingActivityController.ViewingMode.PT_ROUTE_SELECTION);
        mViewingModes.add(RoutingActivityController.ViewingMode.PT_OVERVIEW);

        mOverviewModes.add(RoutingActivityController.ViewingMode.OVERVIEW);

        mOverlayManager = new RoutePathOverlayManager(mMapControl);

        mTextView = (TextView)LayoutInflater.from(mContext).inflate(R.layout.routing_windsock, null);
        mTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mPublicTransitWalkingRouteOverrideColor = ThemeUtils.getRequiredThemeInt(
                R.attr.publicTransitWalkingRouteOverride_color, mContext);

        mPublicTransitWalkingRouteOverrideOutlineColor = ThemeUtils.getRequiredThemeInt(
                R.attr.publicTransitWalkingRouteOverride_outlineColor, mContext);

        mPublicTransitDefaultColor = ThemeUtils.getRequiredThemeInt(
                R.attr.publicTransit_defaultLineColor, mContext);

        mArrowRenderOrder = mMapsResources.getInteger(R.integer.routing_arrow_render_order);
        mEndpointRenderOrder = mMapsResources.getInteger(R.integer.routing_endpoints_render_order);
        mLabelFormat = mMapsResources.getString(R.string.route_label_format);
        // Stored as a double so that dividing the segment distance gives a fractional spacing.
        mLabelsPerSegment = mMapsResources.getInteger(R.integer.routing_label_num_per_segment);
        mWorldScaleFactor = mMapsResources.getFloat(R.string.world_headers_scale_factor);
        mRouteStepOverlay = new RouteStepOverlay(mMapsResources, mMapControl, mOverlayManager);
        mController = controller;
    }

    // Loads the staff and end cap bitmaps for windsocks and text view that draws text on top of
    // windsocks. These are used by the windsock renderer.
    private void loadWindsockVariables() {
        // This is called from the background label task. The check is repeated inside the lock so
        // only one thread decodes the bitmaps.
        if (mStaff == null) {
            synchronized (mWindsockLock) {
                if (mStaff == null) {
                    Resources resources = mMapsResources.getResources();

                    // Load the staff and end cap resources. These are the same for all routes and
                    // a defined size.
                    Bitmap b = BitmapFactory.decodeResource(resources,
                            R.drawable.routing_windsock_staff);
                    mStaff = b;
                    // The end cap is a single transparent pixel.
                    b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    b.eraseColor(resources.getColor(R.color.transparent));
                    mEndcap = b;
                }
            }
        }
    }

    /**
     * Indicate if the route models are loaded.
     *
     * @return true if models are loaded
     */
    public boolean areModelsLoaded() {
        return mModelsState == LoadingState.LOADED;
    }

    /**
     * Indicate that the path is complete.
     *
     * @return true if the path is complete
     */
    public boolean isPathCreated() {
        return mPathState == LoadingState.LOADED;
    }

    /**
     * Get the overlays used for the route step.
     *
     * @return The overlays used for the route step.
     */
    @ThreadRestricted("UI")
    public List<RouteOverlaySegment> getPathOverlays() {
        return mRoutePaths;
    }

    /**
     * Add a RouteOverlayListener.
     *
     * @param listener
     *            The listener to add.
     */
    public void addListener(RouteOverlayListener listener) {
        mListeners.add(listener);
    }

    /**
     * Remove a RouteOverlayListener.
     *
     * @param listener
     *            The listener to remove.
     */
    public void removeListener(RouteOverlayListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Attach to begin listening for events and perform initialization.
     */
    public void attach() {
        mRoutingModel.addRouteChangeListener(this);
    }

    /**
     * Detach to stop listening for events. This also cleans up any loaded data to make sure nothing
     * gets rendered.
     */
    @ThreadRestricted("UI")
    public void detach() {
        mRoutingModel.removeRouteChangeListener(this);
        removeOverlays();
        releaseModels();
    }

    /**
     * Load the models used for the overlays asynchronously.
     *
     * @param overlaysRequired
     *            true when the overlays must stay loaded, so that they are not unloaded
     *            when memory is trimmed.
     */
    @ThreadRestricted("UI")
    public void loadModelsInBackground(boolean overlaysRequired) {
        // This only ever sets the flag. It is cleared only by releaseModels.
        if (overlaysRequired) {
            mOverlaysRequired = true;
        }

        // The spec order matters, because taskCompleted reads index 0 as the arrow and index 1 as
        // the end pin.
        if (mModelsState == LoadingState.UNLOADED) {
            mModelsTask = new LoadModelTask(this, mContext);
            mModelsTask.executeOnExecutor(mExecutor, new LoadModelTask.LoadModelSpec[] {
                new LoadModelTask.LoadModelSpec("lozenge_arrow", mArrowRenderOrder,
                        Overlay.OverlayProjection.ORTHOGRAPHIC),
                new LoadModelTask.LoadModelSpec("pin_orange", mEndpointRenderOrder,
                        Overlay.OverlayProjection.PIN)
            });
            mModelsState = LoadingState.LOADING;
        }
    }

    /**
     * Load models task cancelled. Clean up.
     *
     * @param task
     *            The load models task that was cancelled.
     * @see LoadModelTask.LoadModelTaskCallbacks#taskCancelled(LoadModelTask)
     */
    @ThreadRestricted("UI")
    @Override
    public void taskCancelled(LoadModelTask task) {
        if (mModelsState == LoadingState.LOADING && mModelsTask == task) {
            MapsLog.debug(TAG, "Cancelled route overlay model loading");
            mModelsTask = null;
            mModelsState = LoadingState.UNLOADED;
        }
    }

    /**
     * Models loaded. Hand the overlays to the components that use them.
     *
     * @param task
     *            The load models task that completed.
     * @param models
     *            The loaded models.
     * @see LoadModelTask.LoadModelTaskCallbacks#taskCompleted(LoadModelTask, List)
     */
    @ThreadRestricted("UI")
    @Override
    public void taskCompleted(LoadModelTask task, List<ModelOverlay> models) {
        // Listeners are told the load finished even when the result is ignored because loading was
        // cancelled or released meanwhile.
        if (mModelsState == LoadingState.LOADING) {
            ModelOverlay arrow = models.get(0);
            mEndPin = models.get(1);

            mModelsState = LoadingState.LOADED;

            MapsLog.debug(TAG, "overlay models loaded");

            mRouteStepOverlay.setOverlays(arrow);

        } else {
            MapsLog.debug(TAG, "overlay models not loaded");
            // Possible for overlays to be not OK if initial load was canceled
        }
        mModelsTask = null;

        for (RouteOverlayListener listener : mListeners) {
            listener.onModelsLoaded();
        }
    }

    /**
     * Release the models or stop loading them.
     */
    @ThreadRestricted("UI")
    public void releaseModels() {
        // Unlike unloadModels, this always clears the required flag, and it leaves models that are
        // already loaded in place.
        mOverlaysRequired = false;

        if (mModelsState == LoadingState.LOADING) {
            mModelsTask.cancel(true);
            mModelsTask = null;
            mModelsState = LoadingState.UNLOADED;
        }
        MapsLog.debug(TAG, "overlay models released");
    }

    /**
     * Unload the overlay models.
     *
     * @return true if the overlay models were unloaded
     */
    @ThreadRestricted("UI")
    public boolean unloadModels() {
        // Models marked as required are kept. Returns false so the caller knows nothing was freed.
        if (!mOverlaysRequired) {
            // Stop loading if currently loading
            if (mModelsState == LoadingState.LOADING) {
                mModelsTask.cancel(true);
                mModelsTask = null;
            } else if (mModelsState == LoadingState.LOADED) {
                // Only case where loaded models have to be cleared
                MapsLog.debug(TAG, "Unloading route overlay models");
                mRouteStepOverlay.releaseOverlays();
                mEndPin = null;
            }
            mModelsState = LoadingState.UNLOADED;
            return true;
        }
        return false;
    }

    /**
     * Create a path for the specified routes in the background.
     *
     * @param routes
     *            The list of routes to create a path for.
     * @param current
     *            The currently selected route.
     */
    @ThreadRestricted("UI")
    public void createPathInBackground(Route[] routes, int current) {
        // Only one path build can run from the UNLOADED state. A second call is logged and dropped
        // until removeOverlays resets the state. routes must not be empty, because routes[0]
        // decides the transit mode for the whole set.
        if (mPathState == LoadingState.UNLOADED) {
            boolean isPublicTransit = routes[0].getTransportationMode() == TransportationMode.TRANSIT;
            mPathTask = new CreatePathOverlaysTask(this,
                                                   getPathWidths(),
                                                   getPTWalkingPathWidths(),
                                                   getAlternatePathWidths(),
                                                   getBorderThicknessPercentageOfPath(isPublicTransit),
                                                   getMinimumBorderThicknessPixels(),
                                                   mRenderPassCount,
                                                   mNormalRenderOrder,
                                                   mAltRenderOrder,
                                                   mHighPriorityRenderOrder,
                                                   mLabelsPerSegment,
                                                   mLabelFormat,
                                                   current,
                                                   mSessionMetricsManager.getMetricEvent(),
                                                   mPublicTransitWalkingRouteOverrideColor,
                                                   mPublicTransitDefaultColor,
                                                   isPublicTransit);
            mPathTask.executeOnExecutor(mExecutor, routes);
            mPathState = LoadingState.LOADING;
        } else {
            MapsLog.error(TAG, "Attempted to create route path overlays from an invalid state");
        }
    }

    /**
     * Adds points spaced partSize apart along the given path to the list of label points.
     * If no point is added, the first point of the path is added.
     *
     * @param path points that delineate the label intervals
     * @param partSize the size of the interval in between the placement of each label
     * @param labelPoints the list of label points to be created
     */
    protected static void getEvenlySpacedPoints(List<double[]> path, double partSize, List<double[]> labelPoints) {

        double modulus = 0.0;
        for (int i = 0; i < path.size() - 1; i++) {
            double[] frameStart = path.get(i);
            double[] frameEnd = path.get(i + 1);
            double dist = MathUtils.distance2d(frameStart, frameEnd);

            if (modulus + dist < partSize) {
                modulus += dist;
            } else {
                double dx = frameEnd[0] - frameStart[0];
                double dy = frameEnd[1] - frameStart[1];
                dx /= dist;
                dy /= dist;
                double[] location = frameStart;

                // Carry-over example: path (0,0)→(10,0) with partSize 4 and modulus 0 adds (4,0)
                // and (8,0) and leaves 2, so the next piece of the path only needs 2 more units
                // before its first point. Each new point starts from the previous one, not from
                // frameStart.
                while (modulus + dist >= partSize) {
                    double distToPoint = partSize - modulus;
                    location = new double[]{location[0] + dx*distToPoint, location[1] + dy*distToPoint};
                    modulus = 0;
                    dist -= distToPoint;
                    labelPoints.add(location);
                }

                // Whatever is left of this piece after the last point carries into the next piece,
                // so spacing continues across path vertices.
                modulus = dist;
            }
        }

        // Paths shorter than one partSize, or with a single point, get one label at their first
        // point. This needs path to be non-empty.
        if (labelPoints.size() <= 0) {
            labelPoints.add(path.get(0));
        }
    }

    /**
     * Handle cancellation of path overlay creation. Clean up if necessary.
     *
     * @param task
     *            The CreatePathOverlaysTask that was cancelled.
     */
    @ThreadRestricted("UI")
    private void onCreatePathOverlaysTaskCancelled(CreatePathOverlaysTask task) {
        if (mPathState == LoadingState.LOADING && mPathTask == task) {
            MapsLog.debug(TAG, "Cancelled route path overlays creation");
            mPathTask = null;
            mPathState = LoadingState.UNLOADED;
        }
    }

    /**
     * Path overlays created. If the overlays are visible, apply them to the map.
     *
     * @param task
     *            The CreatePathOverlaysTask that completed.
     * @param result
     *            The resulting path overlays.
     */
    @ThreadRestricted("UI")
    private void onCreatePathOverlaysTaskComplete(CreatePathOverlaysTask task,
            CreatePathOverlaysResult result) {
        // The task reference is cleared on any completion. The result is only taken when the state
        // is still LOADING, so a result arriving after removeOverlays is dropped.
        mPathTask = null;
        if (mPathState == LoadingState.LOADING) {
            MapsLog.debug(TAG, "path overlays created");
            mRoutePaths = result.overlays;
            mRouteLabels = result.labels;
            mSelectedIndex = result.selectedIndex;
            mIsPublicTransitRoute = result.isPublicTransit;
            mPTLabelManager.createLabels(mRoutingModel.getRoutes());

            mPathState = LoadingState.LOADED;
            for (RouteOverlayListener listener : mListeners) {
                listener.onPathCreated();
            }
            final Route route = mRoutingModel.getRoute();

            // The path is always stored, but it is drawn only if a route exists and the current
            // viewing mode shows overlays. Otherwise a later mode change calls show().
            if (route != null && mVisible) {
                if (mSessionMetricsManager != null) {
                    mSessionMetricsManager.startTimer(ROUTE_OVERLAY_TIMER_NAME);
                    try {
                        show();
                    } finally {
                        mSessionMetricsManager.stopTimer(ROUTE_OVERLAY_TIMER_NAME);
                    }
                } else {
                    show();
                }
                MapsLog.debug(TAG, "Route overlays applied");
                KPILogger.logEvent("ROUTE_DISPLAYED_OVERLAYS");
                if (mController != null) {
                    mController.stopRouteRequestTimer();
                }
                for (final RouteOverlayListener listener : mListeners) {
                    listener.onOverlaysApplied(route);
                }
                Clickstream.logAction(A9Actions.ROUTE_RENDERED);
            }
        } else {
            // Possible for overlays to be not OK if initial creation was canceled, but we still got a complete result.
            MapsLog.debug(TAG, "Path creation result ignored; not in LOADING state");
        }
    }

    /**
     * Enable a set of existing routes (specified by index) to be visible.
     *
     * IMPORTANT: The specified routes must be a subset of those previously loaded onto the map.
     *
     * @param selectedIndex
     *            The index of the route to highlight (as selected by the user).
     * @param showAlternates
     *            true if alternate paths should be shown, otherwise false.
     */
    @ThreadRestricted("UI")
    private void showRoutes(int selectedIndex, boolean showAlternates) {
        for (RouteOverlaySegment segment : mRoutePaths) {
            // Segments of other routes are taken off the map unless alternates are wanted.
            // Segments of the selected route are always added.
            if (!showAlternates && !segment.isPartOfRoute(selectedIndex)) {
                mOverlayManager.removeAll(segment.getOverlays());
            } else {
                mOverlayManager.addAll(segment.getOverlays());
            }
        }
        setSelectedRoute(selectedIndex);
    }

    /**
     * Hide all of the currently shown (and offscreen) overlays.
     */
    private void hideRoutes() {
        for (RouteOverlaySegment segment : mRoutePaths) {
            mOverlayManager.removeAll(segment.getOverlays());
        }
    }

    /**
     * Request that all of the alternate routes be shown.
     */
    private void showAlternates() {
        for (RouteOverlaySegment segment : mRoutePaths) {
            if (!segment.isPartOfRoute(mSelectedIndex)) {
                mOverlayManager.addAll(segment.getOverlays());
            }
        }
    }

    /**
     * Request that all of the alternate routes be hidden.
     */
    private void hideAlternates() {
        for (RouteOverlaySegment segment : mRoutePaths) {
            if (!segment.isPartOfRoute(mSelectedIndex)) {
                mOverlayManager.removeAll(segment.getOverlays());
            }
        }
    }

    /**
     * Select 1 route
     *
     * @param selectedIndex
     *            The index of the route to select.
     */
    private void setSelectedRoute(final int selectedIndex) {
        if (selectedIndex == mSelectedIndex) {
            return;
        }

        // The PT branch sets mSelectedIndex before calling showRoutes, which calls back into
        // setSelectedRoute. The equality check at the top ends that re-entry.
        if (mIsPublicTransitRoute) {
            mSelectedIndex = selectedIndex;

            // show the routes and labels
            showRoutes(mSelectedIndex, false);
            mPTLabelManager.show(mSelectedIndex);

        } else {
            // The old index and the current segment list are captured now. The queued renderer
            // task then works on this selection even if the fields change before it runs.
            final int oldIndex = mSelectedIndex;
            final List<RouteOverlaySegment> segments = mRoutePaths;
            mSelectedIndex = selectedIndex;
            mMapControl.queueTask(new Runnable() {
                @Override
                public void run() {
                    for (RouteOverlaySegment segment : segments) {
                        if (segment.isPartOfRoute(selectedIndex)) {
                            setOverlayRenderType(segment.getOverlays(), /* selected */true);
                        } else if (segment.isPartOfRoute(oldIndex)) {
                            setOverlayRenderType(segment.getOverlays(), /* selected */false);
                        }
                    }
                    // The shader is refreshed after all render types change, so the new render
                    // passes take effect together.
                    refreshMaterialReplaceShader();
                }
            });
        }
    }

    /**
     * Change a set of overlays to selected or deselected form.
     *
     * @param overlays
     *            The overlays to modify.
     * @param selected
     *            true to set the overlays as selected, otherwise false.
     */
    @ThreadRestricted("Renderer")
    private void setOverlayRenderType(List<List<LineOverlay>> overlays, boolean selected) {
        final int renderOrder = selected ? mNormalRenderOrder : mAltRenderOrder;
        final PathType pathType = selected ? PathType.NORMAL : PathType.ALTERNATE;

        for (List<LineOverlay> stepOverlays : overlays) {
            for (LineOverlay overlay : stepOverlays) {
                // Each overlay keeps its own color index. Only the normal/alternate pass set and
                // the render order change.
                overlay.setRenderPass(overlay.getIndexUniqueColor(), pathType);
                overlay.setRenderOrder(renderOrder);
            }
        }
    }

    /**
     * Show the overlay labels displaying route information.
     */
    private void showRouteLabels() {
        for (RouteLabel label : mRouteLabels) {
            label.show();
        }
    }

    /**
     * Hide route overlay labels.
     *
     * @param immediately
     *            true if all overlay labels should be removed immediately, otherwise removal will
     *            be animated.
     */
    private void hideRouteLabels(boolean immediately) {
        for (RouteLabel label : mRouteLabels) {
            label.hide(immediately);
        }
    }

    /**
     * Make the route overlays visible to the user.
     */
    private void show() {
        int routeIndex = mRoutingModel.getRouteIndex();
        showRoutes(routeIndex, mInOverview);
        mPTLabelManager.show(routeIndex);
        applyPin();
        updateArrow();
        if (mInOverview) {
            showRouteLabels();
        }

    }

    /**
     * Make the route overlays not visible to the user.
     */
    private void hide(boolean permanently) {
        // Nothing is on the map before the path is loaded, so there is nothing to clear.
        if (mPathState != LoadingState.LOADED) {
            MapsLog.debug(TAG, "route overlays not hidden (not loaded)");
        } else {
            // Clean up path overlays.
            mRouteStepOverlay.removeOcclusionBoxes();
            mPTLabelManager.clear(permanently);
            mOverlayManager.clear();
            // Labels are removed at once here, while leaving overview hides them with an
            // animation.
            hideRouteLabels(true);
        }
    }

    /**
     * Remove existing overlays from the map.
     */
    @ThreadRestricted("UI")
    private void removeOverlays() {
        if (mVisible) {
            if (isPathCreated()) {
                hide(true);
            }
        }
        // The old state is saved before the reset. This way a task that gets cancelled below finds
        // the state no longer LOADING, and its cancel callback does nothing.
        final LoadingState oldState = mPathState;
        mPathState = LoadingState.UNLOADED;
        mRoutePaths = null;
        mRouteLabels = null;

        // The shader is shut down while loading as well, because the background task may already
        // have initialized it before being cancelled.
        if (oldState == LoadingState.LOADING) {
            mPathTask.cancel(true);
            mPathTask = null;
            shutdownMaterialReplaceShader();
        } else if (oldState == LoadingState.LOADED) {
            shutdownMaterialReplaceShader();
        }
    }

    /** Add the end pin overlay to the map. */
    @ThreadRestricted("UI")
    private void applyPin() {
        // The end pin needs a current route once the pin is loaded and the overlays are visible.
        if (mEndPin != null && mVisible) {
            GeoPoint point = mRoutingModel.getRoute().getEndPlacePoint();
            double[] translate = mProjector.latLonTo3857World(point.getLatitude(), point.getLongitude());

            mEndPin.setTransforms(translate, mPinScale, 0);
            mOverlayManager.add(mEndPin);
        }
    }

    @ThreadRestricted("UI")
    private void updateArrow() {
        if (mRouteStepOverlay != null) {
            // The step arrow is removed in overview or when hidden, and it is never added for PT
            // routes.
            if (!mVisible || mInOverview) {
                mRouteStepOverlay.removeOverlays();
            } else if (!mIsPublicTransitRoute) {
                int stepNum = mRoutingModel.getRouteStep();
                RouteStep step = mRoutingModel.getRoute().getStep(stepNum);
                RouteStep next = mRoutingModel.getRoute().getStep(stepNum+1);
                mRouteStepOverlay.setStep(step, next);
                mRouteStepOverlay.addOverlays();
            }
        }
    }

    /** RoutingViewingModeListener Interface Methods */

    /**
     * Called when the viewing mode changes. Shows or hides the route overlays and switches
     * between overview and normal display as needed.
     *
     * @param mode
     *            The viewing mode to change to.
     */
    @Override
    public void onViewingModeChanged(String mode) {
        Route route = mRoutingModel.getRoute();
        if (route == null) {
            return;
        }

        // check if it is one of mappings the overview or normal view
        boolean isOverview = mOverviewModes.contains(mode);

        boolean isShown = isOverview || mViewingModes.contains(mode);

        // Overview for a transit route still shows the overlays, but it is not treated as
        // overview, so alternates, labels and the arrow behave as in normal view.
        boolean navigationOverview = isOverview && route.getTransportationMode() != TransportationMode.TRANSIT;

        // check if the routeOverlay mode is changing
        if (isShown != mVisible) {
            // Example: going from OVERVIEW to STEPS while shown keeps mVisible true but turns
            // overview off, so the else branch hides the alternates and labels.
            mVisible = isShown;
            mInOverview = navigationOverview;

            if (isPathCreated()) {
                // enable the pathoverlays visible, the references to the information
                // in the routing model stays the same
                if (mVisible) {
                    show();
                } else {
                    hide(false);
                }
            }
            // For all other mode changes, check to see if it is a mode change
            // between overview and others.
        } else if (navigationOverview != mInOverview) {
            mInOverview = navigationOverview;
            if (isPathCreated() && mVisible) {
                if (mInOverview) {
                    showAlternates();
                    showRouteLabels();
                } else {
                    hideAlternates();
                    hideRouteLabels(false);
                }
                updateArrow();
            }
        }
    }

    /**
     * Add a new viewing mode for the routing overlays.
     *
     * @param mode
     *            The viewing mode to add.
     */
    public void addViewingMode(String mode) {
        if (!mViewingModes.contains(mode)) {
            mViewingModes.add(mode);
        }
    }

    /**
     * Removes a viewing mode from routing overlays.
     *
     * @param mode
     *            the viewing mode to remove.
     */
    public void removeViewingMode(String mode) {
        mViewingModes.remove(mode);
    }

    /**
     * onRoutesChanged is called by the routing model when a route becomes available. Path
     * creation for the routes is started.
     *
     * @param routes
     *            The routes that are to be displayed.
     * @param current
     *            The currently selected route.
     * @see RoutingModelListener#onRoutesChanged(Route[], int)
     */
    @Override
    public void onRoutesChanged(Route[] routes, int current) {
        // Routes that have arrived need their models, so memory trimming will not unload them.
        mOverlaysRequired = true;

        createPathInBackground(routes, current);
    }

    /**
     * onRouteSelected is called when a new route is selected. If the path has been created,
     * the newly selected route is highlighted.
     *
     * @param routes
     *            The routes that have been requested (ignored).
     * @param current
     *            The newly selected route.
     * @param previous
     *            The previously selected route (ignored).
     * @see RoutingModelListener#onRouteSelected(Route[], int, int)
     */
    @Override
    public void onRouteSelected(Route[] routes, int current, int previous) {
        if (isPathCreated()) {
            setSelectedRoute(current);
        }
    }

    /**
     * onRoutesReloaded is called when the routes have been reloaded. The models are loaded and
     * path creation is started again.
     *
     * @param routes The routes that have been requested.
     * @param current The newly selected route.
     * @param step The newly selected step index.
     *
     * @see RoutingModelListener#onRoutesReloaded(Route[], int, int)
     */
    @Override
    public void onRoutesReloaded(Route[] routes, int current, int step) {
        loadModelsInBackground(true);
        createPathInBackground(routes, current);
    }

    /**
     * onRoutesCleared is called by the routing model when the routes are
     * cleared.
     */
    @Override
    public void onRoutesCleared() {
        removeOverlays();
        releaseModels();
    }

    /**
     * Called when the current step in the active route has changed.
     *
     * @param route
     *            The route that has changed.
     * @param step
     *            The newly selected step.
     * @param stepIndex
     *            The newly selected step index.
     * @param previousStep
     *            The previously selected step index.
     *
     * @see RoutingModelListener#onRouteStepChanged(Route, RouteStep, int, int)
     */
    @Override
    public void onRouteStepChanged(Route route, RouteStep step, int stepIndex, int previousStep) {
        // A repeat of the same step index does not redraw the arrow.
        if (isPathCreated() && stepIndex != previousStep) {
            updateArrow();
        }
    }

    /** Routing path width get functions. */

    /**
     * Getter for pathWidths
     * @return array of path widths
     */
    private float[] getPathWidths() {
        return mMapsResources.getFloatArray(R.string.rp_width_screenPixels);
    }

    /**
     * Getter for pathWidths
     * @return array of path widths for PT walking routes
     */
    private float[] getPTWalkingPathWidths() {
        return mMapsResources.getFloatArray(R.string.rp_width_screenPixels_PT_walking);
    }

    /**
     * Getter for pathWidths
     * @return array of path widths for alternative routes
     */
    private float[] getAlternatePathWidths() {
        return mMapsResources.getFloatArray(R.string.rp_alt_width_screenPixels);
    }

    private float getBorderThicknessPercentageOfPath(boolean isPublicTransit) {
        return isPublicTransit ?
            mMapsResources.getFloat(R.string.rp_width_borderThickness_percentageOfPath_pt) :
            mMapsResources.getFloat(R.string.rp_width_borderThickness_percentageOfPath);
    }

    private float getMinimumBorderThicknessPixels() {
        return mMapsResources.getFloat(R.string.rp_width_minimumBorderThickness_pixels);
    }

    //------------------------------------

    private void initPathColorAndRenderPasses(MapsResources res,
            List<RouteOverlayColor> uniqueColors) {
        final int numUniqueColors = uniqueColors.size();

        mRoutePathColorList = new RoutePathColorList(numUniqueColors, numPathTypes, mRenderPassCount);

        // Get data for specifying the individual render passes of the materials
        // used by the path renderer.
        final int renderOrder_shadow_norm
            = res.getInteger(R.string.rp_rp3n_renderOrder);
        final int renderOrder_border_norm
            = res.getInteger(R.string.rp_rp2n_renderOrder);
        final int renderOrder_path_norm
            = res.getInteger(R.string.rp_rp1n_renderOrder);
        final int renderOrder_shadow_alt
            = res.getInteger(R.string.rp_rp3a_renderOrder);
        final int renderOrder_border_alt
            = res.getInteger(R.string.rp_rp2a_renderOrder);
        final int renderOrder_path_alt
            = res.getInteger(R.string.rp_rp1a_renderOrder);

        final Vector2f offset_shadow_norm
            = new Vector2f(res.getFloatArray(R.string.rp_rp3n_offset));
        final Vector2f offset_border_norm
            = new Vector2f(res.getFloatArray(R.string.rp_rp2n_offset));
        final Vector2f offset_path_norm
            = new Vector2f(res.getFloatArray(R.string.rp_rp1n_offset));
        final Vector2f offset_shadow_alt
            = new Vector2f(res.getFloatArray(R.string.rp_rp3a_offset));
        final Vector2f offset_border_alt
            = new Vector2f(res.getFloatArray(R.string.rp_rp2a_offset));
        final Vector2f offset_path_alt
            = new Vector2f(res.getFloatArray(R.string.rp_rp1a_offset));

        for (int indexUniqueColor = 0; indexUniqueColor < numUniqueColors; indexUniqueColor += 1) {

            final SingleRoutePathColor pathColor = mRoutePathColorList.get(indexUniqueColor);

            int[] color_shadow_norm;
            int[] color_border_norm;
            int[] color_path_norm;
            int[] color_shadow_alt;
            int[] color_border_alt;
            int[] color_path_alt;

            // Entry 0 must be the default color with no color value, which doInBackground always
            // puts there first.
            if (indexUniqueColor == 0) {
                // Special case for generic route color
                assert(uniqueColors.get(indexUniqueColor).getColor() == null);
                color_shadow_norm =
                    res.getIntArray(R.string.rp_rp3n_argb);
                color_border_norm =
                    res.getIntArray(R.string.rp_rp2n_argb);
                color_path_norm =
                    res.getIntArray(R.string.rp_rp1n_argb);
                color_shadow_alt =
                    res.getIntArray(R.string.rp_rp3a_argb);
                color_border_alt =
                    res.getIntArray(R.string.rp_rp2a_argb);
                color_path_alt =
                    res.getIntArray(R.string.rp_rp1a_argb);
            } else { // route has its own color
                final Integer c = uniqueColors.get(indexUniqueColor).getColor();
                final RouteOverlayColor.Type type = uniqueColors.get(indexUniqueColor).getType();

                assert (c != null);

                final int r = Color.red(c);
                final int g = Color.green(c);
                final int b = Color.blue(c);

                // Approximate luminance of the route color
                final int lum = (int) (r * 0.3 + g * 0.59 + b * 0.11);
                final int lumDiv2 = lum / 2;
                final int lumDiv4 = lum / 4;

                // The darkened color, 62% of each channel, is used for the shadow and border of
                // non-PT colored routes.
                final int rSB = (int)(r * 0.62f); // bring down in "light" value a little
                final int gSB = (int)(g * 0.62f);
                final int bSB = (int)(b * 0.62f);

                if (isPublicTransitRouteColorType(type)) {
                    color_shadow_norm =
                        res.getIntArray(R.string.rp_rp3n_pt_argb);

                    // A border for near-white line colors comes from the inverse resource, which
                    // keeps the line visible.
                    if (Comparisons.isCloseToWhite(r, g, b)) {
                        // small area around white will bring down to gray
                        color_border_norm =
                            res.getIntArray(R.string.rp_rp2n_pt_inverse_argb);
                    } else {
                        color_border_norm =
                            res.getIntArray(R.string.rp_rp2n_pt_argb);
                    }
                } else if (type == RouteOverlayColor.Type.PT_WALKING) {
                    color_shadow_norm = res.getIntArray(R.string.rp_rp3n_pt_argb);
                    color_border_norm = new int [] {
                        Color.alpha(mPublicTransitWalkingRouteOverrideOutlineColor),
                        Color.red(mPublicTransitWalkingRouteOverrideOutlineColor),
                        Color.green(mPublicTransitWalkingRouteOverrideOutlineColor),
                        Color.blue(mPublicTransitWalkingRouteOverrideOutlineColor)
                    };
                } else {
                    color_shadow_norm = new int[] {255, rSB, gSB, bSB};
                    color_border_norm = new int[] {255, rSB, gSB, bSB};
                }

                // The color arrays are in ARGB order with alpha first, matching what
                // prepareRenderPassInfo_for_materialReplaceShader copies out.
                color_path_norm = new int[] {255, r, g, b};

                // Alternate routes with their own color have a fully transparent shadow pass.
                color_shadow_alt = new int[] {0, 0, 0, 0};

                if (isPublicTransitRouteColorType(type)) {
                    color_border_alt =
                        res.getIntArray(R.string.rp_rp2a_argb_pt);
                } else {
                    // Border is gray
                    color_border_alt = new int[] {255, lumDiv4, lumDiv4, lumDiv4};
                }

                // Alternate paths are shown as gray at half the luminance. With the example above
                // this is (255,62,62,62).
                color_path_alt = new int[] {255, lumDiv2, lumDiv2, lumDiv2};
            }

            // Pass 0 is the path, pass 1 the border and pass 2 the shadow. Each pass is stored
            // only if mRenderPassCount covers it, which keeps the index inside the row that
            // SingleRoutePathColor sized from that count.
            int indexRenderPass = 0;
            pathColor.addRenderPass(PathType.NORMAL, indexRenderPass,
                    new PathRenderPass(renderOrder_path_norm,
                                       offset_path_norm,
                                       color_path_norm));
            pathColor.addRenderPass(PathType.ALTERNATE, indexRenderPass,
                    new PathRenderPass(renderOrder_path_alt,
                                       offset_path_alt,
                                       color_path_alt));

            indexRenderPass = 1;
            if (mRenderPassCount > 1) {
                pathColor.addRenderPass(PathType.NORMAL, indexRenderPass,
                        new PathRenderPass(renderOrder_border_norm,
                                           offset_border_norm,
                                           color_border_norm));
                pathColor.addRenderPass(PathType.ALTERNATE, indexRenderPass,
                        new PathRenderPass(renderOrder_border_alt,
                                           offset_border_alt,
                                           color_border_alt));
            }

            indexRenderPass = 2;
            if (mRenderPassCount > 2) {
                pathColor.addRenderPass(PathType.NORMAL, indexRenderPass,
                        new PathRenderPass(renderOrder_shadow_norm,
                                           offset_shadow_norm,
                                           color_shadow_norm));
                pathColor.addRenderPass(PathType.ALTERNATE, indexRenderPass,
                        new PathRenderPass(renderOrder_shadow_alt,
                                           offset_shadow_alt,
                                           color_shadow_alt));
            }

            assert (mRenderPassCount == 3);
        } // end loop over uniqueColors
    } // end function initPathColorAndRenderPasses

    private static boolean isPublicTransitRouteColorType(RouteOverlayColor.Type type) {
        return type == RouteOverlayColor.Type.PT_DEFAULT
            || type == RouteOverlayColor.Type.PT_SPECIAL;
    }

    /**
     * Flattens the color list into parallel arrays for the native material replace shader. It must
     * follow initPathColorAndRenderPasses, which fills the list.
     */
    public void prepareRenderPassInfo_for_materialReplaceShader(RoutePathColorList routePathColorList) {
        final int numUniqueColors = routePathColorList.getNumUniqueColors();
        final int numRenderPasses = routePathColorList.getNumRenderPasses();
        assert (routePathColorList.getNumRenderPasses() == 3);
        assert (numPathTypes == routePathColorList.getNumPathTypes());

        // The flat arrays are ordered by color, then path type, then pass. Example: 2 colors × 2
        // types × 3 passes = 12 entries, which is 48 color floats, 24 offset floats and 12 orders.
        // Entry (u,t,p) starts at value index (u*2+t)*3+p.
        final int numValues = numUniqueColors * numPathTypes * numRenderPasses;
        final float[] colors  = new float[numValues * 4];
        final float[] offsets = new float[numValues * 2];
        final int[] materialOrders = new int[numValues * 1];

        int indexClr = 0;
        int indexOffset = 0;
        int indexMaterialOrder = 0;
        for (int indexUniqueColor = 0; indexUniqueColor < numUniqueColors; indexUniqueColor += 1) {

            final SingleRoutePathColor pathColor = routePathColorList.get(indexUniqueColor);

            for (int pathTypeNum = 0; pathTypeNum < numPathTypes; pathTypeNum += 1) {
                final PathRenderPass renderPasses[] = pathColor.getRenderPasses(pathTypeNum);

                for (int passNum = 0; passNum < numRenderPasses; passNum += 1) {
                    colors[indexClr++] = renderPasses[passNum].getArgb()[0];
                    colors[indexClr++] = renderPasses[passNum].getArgb()[1];
                    colors[indexClr++] = renderPasses[passNum].getArgb()[2];
                    colors[indexClr++] = renderPasses[passNum].getArgb()[3];

                    offsets[indexOffset++] = renderPasses[passNum].getOffset().toArray()[0];
                    offsets[indexOffset++] = renderPasses[passNum].getOffset().toArray()[1];

                    materialOrders[indexMaterialOrder++] = renderPasses[passNum].getMaterialRenderOrder();
                } // end loop passNum
            } // end loop pathTypeNum
        } // end loop indexUniqueColor

        assert (indexClr == numValues * 4);
        assert (indexOffset == numValues * 2);
        assert (indexMaterialOrder == numValues * 1);

        initMaterialReplaceShader(numUniqueColors, numPathTypes, numRenderPasses, colors, offsets, materialOrders);
    } // end function prepareRenderPassInfo_for_materialReplaceShader

    // --- Implementation of ComponentCallbacks2 interface.
    @Override public void onConfigurationChanged(Configuration newConfig) { }
    @Override public void onLowMemory() { }
    @Override
    public void onTrimMemory(int level) {
        // Levels at or above TRIM_MEMORY_RUNNING_LOW also include the UI-hidden and background
        // levels, which are numerically higher.
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            // Free the models when memory is running low
            unloadModels();
        }
    }
    // --- End implementation of ComponentCallbacks2 interface.

    public void addArrowScaler(MapCamera cam) {
        mRouteStepOverlay.addScaler(cam);
    }

    public void removeArrowScaler(MapCamera cam) {
        mRouteStepOverlay.removeScaler(cam);
    }

    //------------------------------------

    private static native void initMaterialReplaceShader(int numUniqueColors,
                                                         int numPathTypes,
                                                         int numRenderPasses,
                                                         float[] colors,
                                                         float[] offsets,
                                                         int[] materialOrders);

    private static native void shutdownMaterialReplaceShader();

    private static native void refreshMaterialReplaceShader();

    //------------------------------------

    private static class RoutePathColorList {
        private int mNumUniqueColors;
        private int mNumPathTypes;
        private int mNumRenderPasses;
        private SingleRoutePathColor mRoutePathColors[];

        public RoutePathColorList(int numUniqueColors, int numPathTypes, int numRenderPasses) {
            mNumUniqueColors = numUniqueColors;
            mNumPathTypes = numPathTypes;
            mNumRenderPasses = numRenderPasses;
            mRoutePathColors = new SingleRoutePathColor[mNumUniqueColors];
            for (int i = 0; i < mNumUniqueColors; i += 1) {
                mRoutePathColors[i] = new SingleRoutePathColor(mNumPathTypes, mNumRenderPasses);
            }
        }

        public int getNumUniqueColors() {
            return mNumUniqueColors;
        }

        public int getNumPathTypes() {
            return mNumPathTypes;
        }

        public int getNumRenderPasses() {
            return mNumRenderPasses;
        }

        public SingleRoutePathColor get(int i) {
            assert (i >= 0);
            assert (i < mNumUniqueColors);
            return mRoutePathColors[i];
        }
    } // end class RoutePathColorList

    private static class SingleRoutePathColor {
        private PathRenderPass[][] mRenderPasses;

        public SingleRoutePathColor(int numPathTypes, int numRenderPasses) {
            final int sizes[] = new int[] { numPathTypes, numRenderPasses };

            // This creates a [numPathTypes][numRenderPasses] table with every slot null until
            // addRenderPass fills it.
            mRenderPasses = (PathRenderPass[][])Array.newInstance(PathRenderPass.class, sizes);
        }

        public void addRenderPass(PathType pathType, int indexRenderPass, PathRenderPass newRenderPass) {
            // The enum ordinal is the row index. The order of the PathType constants therefore
            // fixes the layout handed to the native shader.
            final int indexPathType = pathType.ordinal();
            assert (indexPathType >= 0);
            assert (indexPathType < numPathTypes);
            assert (indexRenderPass >= 0);

            mRenderPasses[indexPathType][indexRenderPass] = newRenderPass;
        }

        public PathRenderPass[] getRenderPasses(int indexPathType) {
            assert (indexPathType >= 0);
            assert (indexPathType < numPathTypes);

            return mRenderPasses[indexPathType];
        }
    } // end class SingleRoutePathColor

    //------------------------------------
    static class RouteOverlaySegment {
        private final int mIndexMask;
        private final List<List<LineOverlay>> mOverlays;

        public RouteOverlaySegment(int indexMask, List<List<LineOverlay>> overlays) {
            mIndexMask = indexMask;
            mOverlays = overlays;
        }

        public boolean isPartOfRoute(int index) {
            // Example: mask 6 makes this true for routes 1 and 2 only.
            return (mIndexMask & (1 << index)) != 0;
        }

        public List<List<LineOverlay>> getOverlays() {
            return mOverlays;
        }
    };

}
