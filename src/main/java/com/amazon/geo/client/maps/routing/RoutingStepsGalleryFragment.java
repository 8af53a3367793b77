/*
 * Shows the steps of the current route as a horizontal gallery of panels, visible only in the
 * STEPS viewing mode. onCreateView builds the gallery and its adapter; picking a panel sends the
 * step index to the controller, and step changes from the controller move the gallery back in
 * line. After each selection, show or panel height change, the selected panel's height is sent to
 * the map as a focal region offset on the edge the gallery is docked to. mIsDisplayed tracks
 * visibility: it gates those offset updates and pairs the start and stop calls of the display
 * timer. The adapter listens to the controller's model only between onResume and onPause.
 */
package com.amazon.geo.client.maps.routing;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.SessionMetricsManager;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.view.GalleryViewPanelFactory;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.widget.GalleryView;
import com.amazon.geo.client.maps.util.widget.TouchInterceptorFrameLayout;
import com.amazon.geo.client.renderer.MapControl;

/**
 * The StepsGallery fragment displays the directions view when the user enters the Steps viewing mode. It
 * displays a horizontal list view of all of the steps on a route and allows the user to switch between them.
 */
public class RoutingStepsGalleryFragment extends RouteFragmentBase implements PanelEventListener,
        GalleryView.OnAccessibleItemSelectedListener {

    /**
     * Gates the create-view log line and is passed as the enable flag to each MapsLog.debug call.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = MapsLog.getTag(RoutingStepsGalleryFragment.class);
    /**
     * Key under which this fragment adds its focal region offset to the map control and later
     * removes it.
     */
    private static final String FOCAL_REGION_OFFSET_ID = "RoutingGallery";

    /**
     * Used by the metrics manager to identify data pertaining to this fragment.
     */
    private static final String DISPLAY_TIMER_NAME = "RoutingStepsGalleryTime";

    /**
     * Set in onViewShown and onViewHidden and reloaded from mHidable in onResume; while false,
     * updateViewport does nothing.
     */
    private boolean mIsDisplayed = false;

    private GalleryViewPanelFactory mPanelFactory;
    private RoutingStepsGalleryAdapter mAdapter;
    private GalleryView mGalleryView;

    private SessionMetricsManager mSessionMetricsManager;

    /**
     * Read from resources in onAttach; picks the slide direction of the hide animation and which
     * edge of the map gets the focal offset.
     */
    private boolean mLayoutOnTop = true;

    public RoutingStepsGalleryFragment() {
        super(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MapsResources resources = Required.from(activity, MapsResources.class);

        mLayoutOnTop = resources.getBoolean(R.bool.routing_overview_layout_top);

        // The gallery leaves through the edge it is docked to: it slides up when on top and down
        // when at the bottom.
        Animation out = null;
        if (mLayoutOnTop) {
            out = AnimationUtils.loadAnimation(activity, R.anim.slide_up_out);
        } else {
            out = AnimationUtils.loadAnimation(activity, R.anim.slide_down_out);
        }
        // The duration from resources replaces whatever duration the animation resource declares.
        int outDuration = resources.getInteger(R.integer.navigation_panelhide_top_primary_out_duration);
        out.setDuration(outDuration);

        mHidable.setAnimations(null, out);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (DEBUG) {
            MapsLog.debug(TAG, DEBUG, "on create view");
        }
        // The wrapper returned here becomes the fragment's root view, and the gallery is looked up
        // inside it.
        View v = TouchInterceptorFrameLayout.wrap(R.layout.routing_gallery_view, container, inflater);
        mGalleryView = (GalleryView) v.findViewById(R.id.routing_gallery_view);
        // The factory is given this fragment, which implements PanelEventListener; its callbacks
        // below pass route-mode and route choices on to the controller and refresh the offset when
        // a panel's height changes.
        mPanelFactory = new GalleryViewPanelFactory(getActivity(), inflater, this);
        mAdapter = new RoutingStepsGalleryAdapter(mPanelFactory, getActivity());
        mGalleryView.setAdapter(mAdapter);
        mGalleryView.setOnAccessibleItemSelectedListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fetched here, not in onAttach, so until this runs the timer calls in onViewShown and
        // onViewHidden are skipped by their null checks.
        mSessionMetricsManager = Required.from(getActivity(), SessionMetricsManager.class);

        // For this adapter, position and step index are the same, so selecting position 3 selects
        // step 3. The offset is then recomputed from the newly selected panel's height.
        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int stepIdx = mAdapter.toStepIndex(position);
                RoutingStepsGalleryFragment.this.mController.selectRouteStep(stepIdx);
                updateViewport();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        mGalleryView.setOnItemSelectedListener(onItemSelectedListener);

        MapControl mapControl = Required.from(getActivity(), MapControl.class);
        // Re-sends the offset after the map surface changes, but only while the controller reports
        // that routing is entered.
        mapControl.addMapSurfaceListener(new MapControl.MapSurfaceListener() {
            @Override
            public void onMapSurfaceChanged(MapControl mapControl) {
                if (mController.isEntered()) {
                    updateViewport();
                }
            }
        });
    }

    @Override
    public void onRoutesReloaded(Route[] routes, int selectedRouteIndex, int selectedStepIndex) {
        // Puts the gallery on the controller's selected step after routes reload, using the silent
        // jump rather than jumpTo.
        int selectedPosition = mAdapter.toListPosition(selectedStepIndex);
        mGalleryView.jumpToSilent(selectedPosition);
    }

    @Override
    public void onRouteStepChanged(Route route, RouteStep step, int newStepIndex, int oldStepIndex) {
        MapsLog.debug(TAG, DEBUG, "route step changed from " + oldStepIndex + " to " + newStepIndex);
        int listPosition = mAdapter.toListPosition(newStepIndex);
        // Jumps only when the positions differ, so a change that came from the gallery's own
        // selection does not trigger a second jump.
        int currentPosition = this.mGalleryView.getSelectedItemPosition();
        if (currentPosition != listPosition) {
            this.mGalleryView.jumpTo(listPosition);
        }
    }

    /**
     * The offset slot depends on the docking edge. For example, a 180 px panel on top sends (0,
     * 180, 0, 0), and at the bottom it sends (0, 0, 0, 180). Nothing is sent while hidden or when
     * no panel is selected.
     */
    private void updateViewport() {
        if (!mIsDisplayed) {
            // Don't bother doing layout if gallery is hidden.
            return;
        }

        View view = this.mGalleryView.getSelectedView();
        if (view != null) {
            int requiredHeight = view.getHeight();
            MapControl mapControl = Required.from(getActivity(), MapControl.class);
            if (mapControl != null) {
                if (mLayoutOnTop) {
                    mapControl.addFocalRegionOffset(FOCAL_REGION_OFFSET_ID, 0, requiredHeight, 0, 0);
                } else {
                    mapControl.addFocalRegionOffset(FOCAL_REGION_OFFSET_ID, 0, 0, 0, requiredHeight);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onViewShown() {
        // The timer starts only on the change from hidden to shown, so repeated calls don't start
        // it twice. Focus and viewport updates still run on every call.
        if (!mIsDisplayed) {
            mIsDisplayed = true;

            if (mSessionMetricsManager != null) {
                mSessionMetricsManager.startTimer(DISPLAY_TIMER_NAME);
            }
        }

        View selectedView = mGalleryView.getSelectedView();
        if (selectedView != null) {
            Accessibility.requestAccessibilityFocus(selectedView);
        }
        updateViewport();
    }

    /** {@inheritDoc} */
    @Override
    protected void onViewHidden() {
        // Mirrors onViewShown: the timer stops only on the change from shown to hidden. The offset
        // is removed on every call so the map no longer keeps room for the gallery.
        if (mIsDisplayed) {
            mIsDisplayed = false;

            if (mSessionMetricsManager != null) {
                mSessionMetricsManager.stopTimer(DISPLAY_TIMER_NAME);
            }
        }

        // Uses Optional rather than Required, so a missing MapControl is allowed here and the
        // removal is simply skipped.
        MapControl mapControl = Optional.from(getActivity(), MapControl.class);
        if (mapControl != null) {
            mapControl.removeFocalRegionOffset(FOCAL_REGION_OFFSET_ID);
        }

    }

    @Override
    public void onResume() {
        // Paired with the removal in onPause, so the adapter hears model changes only while the
        // fragment is resumed.
        mController.addModelListener(mAdapter);
        super.onResume();

        // Reload displayed state when the activity this view is attached to is also resumed.
        mIsDisplayed = mHidable.isShowing();
        // Start timer.
        if (mIsDisplayed && mSessionMetricsManager != null) {
            // Starts the timer again after a pause, because onPause stops it without clearing
            // mIsDisplayed.
            mSessionMetricsManager.startTimer(DISPLAY_TIMER_NAME);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mController.removeModelListener(mAdapter);

        // If we are currently showing, stop the timer.
        if (mIsDisplayed && mSessionMetricsManager != null) {
            mSessionMetricsManager.stopTimer(DISPLAY_TIMER_NAME);
        }
    }

    @Override
    protected boolean isDisplayed(String currentMode) {
        // The gallery is displayed only when the current mode is STEPS.
        return RoutingActivityController.ViewingMode.STEPS.equals(currentMode);
    }

    @Override
    public boolean shouldAnimate(String hiddenMode, boolean isHiding) {
        // Since && binds tighter than ||, this animates when no mode is hidden, or when the hidden
        // mode is neither full-screen nor OVERVIEW. For example, null gives true and OVERVIEW
        // gives false.
        return hiddenMode == null || !RoutingActivityController.ViewingMode.isFullScreen(hiddenMode)
                && !RoutingActivityController.ViewingMode.OVERVIEW.equals(hiddenMode);
    }

    @Override
    public void onRouteModeSelected(TransportationMode newMode) {
        mController.requestNewRouteMode(newMode);
    }

    @Override
    public void onHeightChanged() {
        // A panel's new height changes the room the map must keep free, so the offset is sent
        // again.
        updateViewport();
    }

    @Override
    public void onRouteSelected(int newRouteIndex) {
        mController.selectRoute(newRouteIndex);
    }

    /** {@inheritDoc} */
    @Override
    public void onAccessibleItemSelected(View selectedView, View lastView, View nextView) {
        // Moves accessibility focus onto the newly selected panel.
        Accessibility.requestAccessibilityFocus(selectedView);
    }
}
