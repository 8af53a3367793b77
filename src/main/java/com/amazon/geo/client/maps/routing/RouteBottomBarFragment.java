/*
 * Drives the route view's bar showing the destination text with exit and list buttons; it is
 * displayed only in the OVERVIEW and STEPS viewing modes. While shown, it reserves its own height
 * as a map focal-region offset under FOCAL_ID, on the bottom or top edge depending on a boolean
 * resource, and removes that offset when hidden. onAttach chooses slide animations for that same
 * edge and hands them to the inherited show/hide helper, and onActivityCreated fetches the
 * MapControl the offset calls need. Route change and reload events refresh the destination text
 * and record whether the route is transit, which decides where the list button navigates.
 */
package com.amazon.geo.client.maps.routing;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.Controllers;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.maps.util.ThemeUtils;
import com.amazon.geo.client.maps.util.widget.TouchInterceptorFrameLayout;
import com.amazon.geo.client.renderer.MapControl;

/**
 * {@code Fragment} for the bottom bar of the route view, showing the destination and route actions.
 */
public class RouteBottomBarFragment extends RouteFragmentBase {
    /** Id of this fragment's focal region offset. */
    private static final String FOCAL_ID = "RouteBottomBar";

    /**
     * Should layout on bottom portion of view.
     */
    private boolean mLayoutOnBottom = true;

    private TextView mDestination;
    private View mExitButton;
    private View mListButton;

    /**
     * Set only by setUiForRoute, so until the first route event it stays false and the list button
     * pushes LIST mode.
     */
    private boolean mPublicTransit;

    /**
     * Assigned in onActivityCreated; every focal-offset call depends on it, so those calls must
     * not run before that point.
     */
    private MapControl mMapControl;

    /**
     * A single listener is shared by the three views and picks its action from the clicked view's
     * id.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final int id = v.getId();
            if (id == R.id.route_destination) {
                mController.popRootStateBackTo(Controllers.ROUTING_URI);
            } else if (id == R.id.route_exit_button) {
                mController.popDocumentRootState();
            } else if (id == R.id.route_list_button) {
                // Transit routes pop back to the existing PT_OVERVIEW state, while other routes
                // push LIST mode on top, so going back returns to this view.
                if (mPublicTransit) {
                    mController
                    .popRootStateBackTo(RoutingActivityController.ViewingMode
                            .toUri(RoutingActivityController.ViewingMode.PT_OVERVIEW));
                } else {
                    mController.pushRootState(RoutingActivityController.ViewingMode
                            .toUri(RoutingActivityController.ViewingMode.LIST));
                }
            }
        }
    };

    public RouteBottomBarFragment() {
        // Passes GONE as the visibility that the base's ShowHideMixin uses when hiding, so a
        // hidden bar takes no layout space.
        super(View.GONE);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        final MapsResources res = Required.from(activity, MapsResources.class);

        Animation animationShow;
        Animation animationHide;

        // Get the configuration to set the correct layout and animations
        mLayoutOnBottom = (res.getBoolean(R.bool.routing_overview_layout_top)) ? true : false;

        // mLayoutOnBottom takes the value of the routing_overview_layout_top resource exactly as
        // it is; when the flag is true the bar slides up to show and down to hide, otherwise the
        // reverse.
        if (mLayoutOnBottom) {
            animationShow = AnimationUtils.loadAnimation(activity, R.anim.slide_up_in);
            animationHide = AnimationUtils.loadAnimation(activity, R.anim.slide_down_out);
        } else {
            animationShow = AnimationUtils.loadAnimation(activity, R.anim.slide_down_in);
            animationHide = AnimationUtils.loadAnimation(activity, R.anim.slide_up_out);
        }
        // Durations come from integer resources and replace whatever the loaded animation files
        // declare.
        animationShow.setDuration(res
                .getInteger(R.integer.navigation_panelhide_bottom_primary_in_duration));
        animationHide.setDuration(res
                .getInteger(R.integer.navigation_panelhide_bottom_primary_out_duration));

        // mHidable is built in the base constructor, so the animations can be set here before the
        // view exists.
        mHidable.setAnimations(animationShow, animationHide);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The super call runs first because it sets mController, which the click listener uses.
        mMapControl = Required.from(getActivity(), MapControl.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // A theme attribute can swap in a different layout, with route_bottom_bar as the default.
        final int layoutId = ThemeUtils.getOptionalResourceId(getActivity(),
                R.attr.routing_bottom_bar_layout_override, R.layout.route_bottom_bar);

        return TouchInterceptorFrameLayout.wrap(layoutId, container, inflater);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each relayout while visible re-adds the offset under the same FOCAL_ID with the new
        // height; for example, top 0 and bottom 160 reports 160.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right,
                    final int bottom, final int oldLeft, final int oldTop, final int oldRight,
                    final int oldBottom) {
                if (v.getVisibility() == View.VISIBLE) {
                    addFocalRegionOffset(bottom - top);
                }
            }
        });

        // Any layout, including a theme override, must provide all three ids, or setup fails here.
        mDestination = MissingViewException.findViewByIdOrThrow(view, R.id.route_destination,
                TextView.class);
        mExitButton = MissingViewException.findViewByIdOrThrow(view, R.id.route_exit_button,
                View.class);
        mListButton = MissingViewException.findViewByIdOrThrow(view, R.id.route_list_button,
                View.class);

        mDestination.setOnClickListener(mListener);
        mExitButton.setOnClickListener(mListener);
        mListButton.setOnClickListener(mListener);
    }

    @Override
    protected boolean isDisplayed(final String mode) {
        return (RoutingActivityController.ViewingMode.OVERVIEW.equals(mode) || RoutingActivityController.ViewingMode.STEPS
                .equals(mode));
    }

    /**
     * A null hiddenMode also animates, so only full-screen modes make the bar switch instantly.
     */
    @Override
    protected boolean shouldAnimate(final String hiddenMode, final boolean showing) {
        // do not animate when the mode involved is full screen
        return hiddenMode == null
                || !RoutingActivityController.ViewingMode.isFullScreen(hiddenMode);
    }

    @Override
    protected void onViewShown() {
        super.onViewShown();
        // If the view has not been laid out yet its height is 0, and the layout listener above
        // then supplies the real height.
        addFocalRegionOffset(getView().getHeight());
    }

    @Override
    protected void onViewHidden() {
        super.onViewHidden();
        // Removing the offset lets the map use the space the bar covered.
        mMapControl.removeFocalRegionOffset(FOCAL_ID);
    }

    @Override
    public void onRoutesChanged(final Route[] list, final int position) {
        super.onRoutesChanged(list, position);
        // The bar shows whichever route the event marks as current.
        setUiForRoute(list[position]);
    }

    @Override
    public void onRoutesReloaded(final Route[] routes, final int routeIndex, final int stepIndex) {
        super.onRoutesReloaded(routes, routeIndex, stepIndex);
        setUiForRoute(routes[routeIndex]);
    }

    /**
     * For a height of 120, a bottom layout passes (0, 0, 0, 120) and a top layout passes (0, 120,
     * 0, 0).
     */
    private void addFocalRegionOffset(final int value) {
        if (mLayoutOnBottom) {
            mMapControl.addFocalRegionOffset(FOCAL_ID, 0, 0, 0, value);
        } else {
            mMapControl.addFocalRegionOffset(FOCAL_ID, 0, value, 0, 0);
        }
    }

    private void setUiForRoute(final Route route) {
        // Recorded so the list button's click can choose between PT_OVERVIEW and LIST.
        mPublicTransit = route.getTransportationMode() == TransportationMode.TRANSIT;

        final String format = getString(R.string.route_to_full);
        final String displayName = PlaceUtils.getDisplayName(getActivity(), route.getEndPlace());
        // Fills the route_to_full format string with the end place's display name from PlaceUtils.
        mDestination.setText(String.format(format, displayName));
        mDestination.setContentDescription(getString(R.string.cd_edit_route_button));
    }
}
