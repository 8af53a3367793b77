package com.amazon.geo.client.maps.routing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.renderer.labeling.LabelLayer;
import com.amazon.geo.client.renderer.math.Vector3d;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates public transit labels from Route data and shows or clears them on the map.
 */
public class PublicTransitLabelManager {
    /**
     * Context used to inflate the shared label content view.
     */
    private final Context mContext;
    private final MapsResources mResources;
    private Bitmap mCap;
    private Bitmap mStem;
    /**
     * Bit mask with one bit per visible level; while it is zero, createLabels stores no labels and
     * show adds none.
     */
    private int mVisibleDepths = 0;
    private List<List<PublicTransitLabel>> mLabelMap;
    /**
     * Index of the route whose labels are on the map; -1 means none, so any index passed to show()
     * is treated as new.
     */
    private int mCurrentRouteIndex = -1;
    /**
     * Ids returned by LabelLayer.addWindsockLabel for the labels now on the map, kept so they can
     * be removed later.
     */
    private final List<Long> mLabelsIds = new ArrayList<Long>();
    /**
     * One view, created lazily, is reused to render every label bitmap; mTitle and mIcon point
     * into it.
     */
    private View mContentView;
    private TextView mTitle;
    private ImageView mIcon;

    /**
     * Constructor.
     * 
     * @param context to be used.
     * @param resources to be used in constructing view.
     */
    public PublicTransitLabelManager(Context context, MapsResources resources) {
        mContext = context;
        mResources = resources;
        // Read the number of visible levels from the integer resource and set one bit per level,
        // e.g. converts integer 6 to the binary value 111111.
        final int visibleLevels = mResources.getInteger(R.integer.pt_label_visible_levels);
        // A count of zero or less leaves the mask at 0, which turns labels off entirely.
        for (int level = 0; level < visibleLevels; level++) {
            mVisibleDepths = mVisibleDepths | (1 << level);
        }
    }

    /**
     * Create labels from routes. This method must be called before show();
     * 
     * @param routes set that labels should be created from.
     */
    @ThreadRestricted("UI")
    public void createLabels(Route[] routes) {
        // Only the first route's mode is checked; any later non-transit route gets a null entry
        // from createLabels(Route).
        if (routes == null || routes.length == 0
                || routes[0].getTransportationMode() != TransportationMode.TRANSIT
                || mVisibleDepths == 0) {
            // A null map makes show() remove the current labels and add nothing.
            mLabelMap = null;
            return;
        }
        List<List<PublicTransitLabel>> labelsforRoutes =
                new ArrayList<List<PublicTransitLabelManager.PublicTransitLabel>>(routes.length);
        for (int i = 0; i < routes.length; i++) {
            labelsforRoutes.add(createLabels(routes[i]));
        }
        mLabelMap = labelsforRoutes;
    }

    /**
     * Show labels of the corresponding route index on the map.
     * 
     * @param routeIndex for the route the labels will be added.
     */
    @ThreadRestricted("UI")
    public void show(int routeIndex) {
        // Return if already being shown on map.
        if (mCurrentRouteIndex == routeIndex || mVisibleDepths <= 0) {
            // Repeating the current index keeps the existing labels. createLabels does not reset
            // this index, so call clear() before showing new routes at the same index.
            return;
        }
        for (Long labelId : mLabelsIds) {
            LabelLayer.removeLabel(labelId, false);
        }
        mLabelsIds.clear();
        // Recorded even when there are no labels, so a repeat call returns early.
        mCurrentRouteIndex = routeIndex;

        // routeIndex must not be negative; a negative index passes this check and makes get()
        // throw.
        if (mLabelMap == null || mLabelMap.size() <= routeIndex) {
            // No labels are needed.
            return;
        }
        // Walking labels get 24999, one below the 25000 used for every other mode.
        final int labelPriorityTransit = LabelLayer.MAX_DYNAMIC_LABEL_PRIORITY;
        final int labelPrioritySubway = 24999;
        final float padding = -11.0f;

        List<PublicTransitLabel> labels = mLabelMap.get(routeIndex);
        if (labels != null) {
            for (PublicTransitLabel label : labels) {
                // The cap is given the banner's height rather than its own, so it matches each
                // banner.
                mLabelsIds.add(LabelLayer.addWindsockLabel(label.getPosition(), mStem,
                        mStem.getWidth(), mStem.getHeight(), label.getBanner(),
                        label.getBanner().getWidth(), label.getBanner().getHeight(), mCap,
                        mCap.getWidth(), label.getBanner().getHeight(), false, padding, padding,
                        label.getMode() == TransportationMode.WALK ? labelPrioritySubway
                                : labelPriorityTransit, 0, 0, mVisibleDepths,
                        mResources.getInteger(R.integer.public_transit_label_render_order)));
            }
        }
    }

    /**
     * Clear labels from the map.
     * 
     * @param clearBitmapCache indicating whether to also drop the created labels.
     */
    @ThreadRestricted("UI")
    public void clear(boolean clearBitmapCache) {
        // Unlike show(), removal here passes true.
        for (Long labelId : mLabelsIds) {
            LabelLayer.removeLabel(labelId, true);
        }
        mLabelsIds.clear();
        // Passing false keeps the built bitmaps so show() can re-add them without rendering again.
        if (clearBitmapCache) {
            mLabelMap = null;
        }
        // Reset so the next show() adds labels even for the index that was just shown.
        mCurrentRouteIndex = -1;
    }

    /**
     * Create label set for one route.
     * 
     * @param route set that labels should be created from.
     * @return label list for the route, or null if it is not a transit route.
     */
    private List<PublicTransitLabel> createLabels(Route route) {
        List<PublicTransitLabel> labels = null;
        // A null list is stored for this route, and show() skips it.
        if (route.getTransportationMode() != TransportationMode.TRANSIT) {
            return labels;
        }
        // lazy bitmap creation
        if (mCap == null) {
            mCap =
                    BitmapFactory.decodeResource(mResources.getResources(),
                            R.drawable.route_flag_mid);
        }
        if (mStem == null) {
            mStem =
                    BitmapFactory.decodeResource(mResources.getResources(),
                            R.drawable.route_flag_stem);
        }
        // createLabelBitmap relies on mContentView, mTitle and mIcon being set here.
        if (mContentView == null) {
            mContentView =
                    LayoutInflater.from(mContext).inflate(R.layout.route_flag_content, null);
            mTitle =
                    MissingViewException.findViewByIdOrThrow(mContentView, R.id.flag_label,
                            TextView.class);
            mIcon =
                    MissingViewException.findViewByIdOrThrow(mContentView, R.id.flag_icon,
                            ImageView.class);
        }

        // A TRANSIT route must be a PublicTransitRoute, or this cast throws ClassCastException.
        final PublicTransitRoute ptRoute = (PublicTransitRoute) route;
        final List<PublicTransitRouteSection> sections = ptRoute.getPublicTransitRouteSections();

        final int minWalkingDistance = mResources.getInteger(R.integer.pt_label_min_walk_distance);

        labels = new ArrayList<PublicTransitLabelManager.PublicTransitLabel>();
        for (PublicTransitRouteSection section : sections) {
            // Sections no longer than pt_label_min_walk_distance get no label, whatever their
            // mode; a section exactly at the limit is skipped.
            if (section.getDistance() > minWalkingDistance) {
                final RouteStep firstStep = section.getFirstStep();
                final double[] endPoint = firstStep.getEndPoint();
                // A section whose first step has no end point gets no label.
                if (endPoint != null) {
                    Vector3d mercatorPos = new Vector3d(endPoint[0], endPoint[1]);
                    PublicTransitLineType lineType = null;
                    // Non-transit steps pass a null line type to the icon lookup.
                    if (firstStep.getTransportMode() == TransportationMode.TRANSIT) {
                        lineType = firstStep.getPTLineType();
                    }
                    final Bitmap mid = createLabelBitmap(lineType, firstStep.getPTLineName());
                    labels.add(new PublicTransitLabel(mercatorPos, mid, firstStep
                            .getTransportMode()));
                }
            }
        }
        return labels;
    }

    /**
     * Renders the shared content view into a new ARGB_8888 bitmap sized to its natural measure.
     * The view is changed on each call, so calls must not overlap.
     */
    private Bitmap createLabelBitmap(PublicTransitLineType lineType, String lineName) {
        final boolean hasName = ((lineName != null) && !lineName.isEmpty());
        // GONE rather than INVISIBLE, so an unnamed label takes no space for the title.
        if (!hasName) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(lineName);
        }
        mIcon.setImageResource(RouteUtil.getPTMediumTransitModeIcon(lineType));
        // UNSPECIFIED specs let the view pick its own size; layout must follow before draw. A zero
        // measured size makes Bitmap.createBitmap throw.
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mContentView.layout(0, 0, mContentView.getMeasuredWidth(), mContentView.getMeasuredHeight());
        Bitmap bit =
                Bitmap.createBitmap(mContentView.getMeasuredWidth(),
                        mContentView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bit);
        mContentView.draw(canvas);
        return bit;
    }

    /**
     * Public Transit Label data structure.
     */
    public class PublicTransitLabel {
        private Vector3d mPosition;
        private Bitmap mBanner;
        private TransportationMode mMode;

        /**
         * Constructor.
         * 
         * @param position of the label.
         * @param banner of the label.
         * @param mode of the label.
         */
        public PublicTransitLabel(Vector3d position, Bitmap banner, TransportationMode mode) {
            mPosition = position;
            mBanner = banner;
            mMode = mode;
        }

        /**
         * Get position.
         * 
         * @return position.
         */
        public Vector3d getPosition() {
            return mPosition;
        }

        /**
         * Get label banner.
         * 
         * @return banner.
         */
        public Bitmap getBanner() {
            return mBanner;
        }

        /**
         * show() picks the label priority from this mode.
         */
        public TransportationMode getMode() {
            return mMode;
        }

    }
}
