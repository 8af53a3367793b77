/*
 * Shows a loading panel while a route is calculated, visible only in LOADING mode. When the
 * fragment attaches, a boolean resource decides whether the panel sits at the top or bottom, which
 * sets both the slide-in animation and the map edge that is offset. When the activity is created,
 * the fragment gets the controller, the map control and the panel's minimum height. When shown,
 * the panel is announced for accessibility and reserves a map focal region offset of that height,
 * which is removed when it hides. The cancel button asks the controller to cancel the route
 * request, and the panel takes all other touches so the map behind it gets no gestures.
 */
package com.amazon.geo.client.maps.routing;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.ThemeUtils;
import com.amazon.geo.client.renderer.MapControl;

/**
 * A fragment to display when a route is being calculated, i.e. the UI is in the
 * "Loading" state in ViewingMode.LOADING.
 */
public class RouteLoadingFragment extends RouteFragmentBase {

    private static final String TAG = MapsLog.getTag(RouteLoadingFragment.class);
    private static final String FOCAL_REGION_OFFSET_ID = "RoutingLoadingFragment";

    private MapControl mMapControl;
    private RoutingActivityController mRoutingActivityComponent;
    private short mLabelOffsetLoad;
    private boolean mLayoutOnTop = true;

    public RouteLoadingFragment() {
        super(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        MapsResources res = Required.from(activity, MapsResources.class);
        // True means the panel sits at the top: it slides down into view and offsets the map at
        // the top.
        this.mLayoutOnTop = res.getBoolean(R.bool.routing_overview_layout_top);

        Animation mAnimationShow;
        if (this.mLayoutOnTop) {
            mAnimationShow = AnimationUtils.loadAnimation(activity, R.anim.slide_down_in);
        } else {
            mAnimationShow = AnimationUtils.loadAnimation(activity, R.anim.slide_up_in);
        }
        // The animation's own duration is replaced by the shared slider duration resource.
        int duration = res.getInteger(R.integer.galleryview_slidershow_animation_duration);
        mAnimationShow.setDuration(duration);

        // Only a show animation is given; the second argument is null.
        this.mHidable.setAnimations(mAnimationShow, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setup dependencies
        this.mRoutingActivityComponent = Required.from(getActivity(), RoutingActivityController.class);
        this.mMapControl = Required.from(getActivity(), MapControl.class);

        // The pixel dimension is cut to a short, e.g. 120.6 becomes 120, and is used as the focal
        // region offset.
        this.mLabelOffsetLoad = (short) getActivity().getResources().getDimension(R.dimen.routingPanel_minHeight);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Resolves the themed loading layout, with R.layout.routing_loading passed as the default.
        int viewRoutingLoadingResId = ThemeUtils.getOptionalResourceId(inflater.getContext(),
                R.attr.routing_loading_layout, R.layout.routing_loading);
        View view = inflater.inflate(viewRoutingLoadingResId, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button cancelRouteRequest = MissingViewException.findViewByIdOrThrow(view, R.id.route_loading_close, Button.class);
        cancelRouteRequest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fragment changes no view here; it only forwards the cancel to the
                // controller.
                RouteLoadingFragment.this.mRoutingActivityComponent.cancelRouteRequest();

            }
        });

        /** The purpose of this is to not allow any touch gesture behind the panel. */
        view.setOnTouchListener(new View.OnTouchListener() {

            // Child views get touch events before the parent's listener, so the cancel button
            // still gets its clicks. Every event that reaches this listener is consumed.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                /* consume all touch events */
                return true;
            }
        });

    }

    @Override
    protected void onViewShown() {

        super.onViewShown();

        // The route_loading string is announced so screen reader users know a route is being
        // calculated.
        String cdString = getView().getContext().getString(R.string.route_loading);

        //notify TalkBack that this view has been selected.
        Accessibility.announceForAccessibility(getView(), cdString);

        // Reserves map space for the panel each time it is shown.
        updateViewFocalRegion();

    }

    @Override
    protected void onViewHidden() {
        // Uses the same FOCAL_REGION_OFFSET_ID as updateViewFocalRegion to remove the offset that
        // was added.
        removeFocalRegion();
    }

    @Override
    public void onViewingModeChanged(String viewingMode) {
        /* notice that we use the animate method instead of simple show/hide as in the parent class */
        if (this.isDisplayed(viewingMode)) {
            // Showing uses the slide animation set in onAttach; hiding goes through hide() without
            // animate.
            this.mHidable.animate(true);
        } else {
            this.mHidable.hide();
        }
    }

    /**
     * Update the focal region offsets based on the height of this fragment.
     */
    private void updateViewFocalRegion() {
        if (this.mMapControl != null) {
            if (this.mLayoutOnTop) {
                // For a top layout the height goes in the third argument; for a bottom layout it
                // goes in the last.
                this.mMapControl.addFocalRegionOffset(FOCAL_REGION_OFFSET_ID, 0, this.mLabelOffsetLoad, 0, 0);
            } else {
                this.mMapControl.addFocalRegionOffset(FOCAL_REGION_OFFSET_ID, 0, 0, 0, this.mLabelOffsetLoad);
            }
        }
    }

    /**
     * Removes the focal region offset imposed by this fragment.
     */
    private void removeFocalRegion() {
        if (this.mMapControl != null) {
            this.mMapControl.removeFocalRegionOffset(FOCAL_REGION_OFFSET_ID);
        }
    }

    @Override
    protected boolean isDisplayed(String viewingMode) {
        // Shown only in LOADING mode.
        return RoutingActivityController.ViewingMode.LOADING.equals(viewingMode);
    }
}
