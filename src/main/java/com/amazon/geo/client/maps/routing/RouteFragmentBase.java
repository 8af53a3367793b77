package com.amazon.geo.client.maps.routing;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.app.ShowHideMixin;

/**
 * Base class for fragments of the routing activity.
 */
public abstract class RouteFragmentBase extends Fragment implements RoutingModelListener,
        RoutingViewingModeListener {
    private String mCurrentMode;
    /**
     * Created in the constructor, so subclasses can configure it from onAttach onward.
     */
    protected final ShowHideMixin mHidable;
    protected RoutingActivityController mController;

    // Concrete implementation for ShowHideMixinClient. Simply forwards to
    // RouteFragmentBase callbacks.
    private final ShowHideMixin.ShowHideMixinClient mHidableClient = new ShowHideMixin.ShowHideMixinClient() {
        @Override
        public void onViewShown() {
            RouteFragmentBase.this.onViewShown();
        }

        @Override
        public void onViewHidden() {
            RouteFragmentBase.this.onViewHidden();
        }

        @Override
        public View getView() {
            return RouteFragmentBase.this.getView();
        }
    };

    protected RouteFragmentBase(final int onHideVisibilty) {
        mHidable = new ShowHideMixin(mHidableClient, onHideVisibilty);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mController = Required.from(getActivity(), RoutingActivityController.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Model and view events are received only while resumed; onResume catches up by replaying
        // the current viewing mode.
        mController.removeModelListener(this);
        mController.removeViewListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mController.addModelListener(this);
        mController.addViewListener(this);
        // Syncs visibility with whatever mode was set while this fragment was paused.
        onViewingModeChanged(mController.getViewingMode());
    }

    @Override
    public void onRoutesChanged(final Route[] routes, final int routeIdx) {
        // no-op
    }

    @Override
    public void onRouteSelected(final Route[] routes, final int routeIdx, final int previousIdx) {
        // no-op
    }

    @Override
    public void onRoutesReloaded(final Route[] routes, final int routeIdx, final int stepIdx) {
        // no-op
    }

    @Override
    public void onRouteStepChanged(final Route route, final RouteStep routeStep, int routeIdx,
            int stepIdx) {
        // no-op
    }

    @Override
    public void onRoutesCleared() {
        // no-op
    }

    @Override
    public void onViewingModeChanged(final String viewMode) {
        // mCurrentMode is updated even when visibility stays the same, so the next change sees the
        // right previous mode.
        final String lastViewMode = mCurrentMode;
        mCurrentMode = viewMode;
        // The real showing state is compared, not the previous mode, so repeated or replayed modes
        // cause no work.
        final boolean wasShowing = mHidable.isShowing();
        final boolean isShowing = isDisplayed(viewMode);
        if (wasShowing == isShowing) {
            // state of this view did not change
            return;
        }
        // With no mode before or after, the view hides without animation.
        if (viewMode == null && lastViewMode == null) { // hiding nothing
            mHidable.hide();
        } else {
            // when showing, decide on animation from the previous viewMode; when hiding, from
            // the incoming viewMode.
            final String viewModeForAnimation = isShowing ? lastViewMode : viewMode;

            // When not animating, the view jumps straight to the state for the current mode.
            if (shouldAnimate(viewModeForAnimation, isShowing)) {
                mHidable.animate(isShowing);
            } else {
                // note: isDisplayed must always be called with current viewMode, not lastViewMode
                if (isDisplayed(viewMode)) {
                    mHidable.show();
                } else {
                    mHidable.hide();
                }
            }
        }
    }

    /**
     * Determine if view should animate if popping from the given mode.
     *
     * @param hiddenMode the mode from which the view became hidden - null if the view was hidden
     *            explicitly instead.
     * @param isShowing whether or not the view is showing
     * @return whether or not to animate
     */
    protected boolean shouldAnimate(final String hiddenMode, final boolean isShowing) {
        // By default a fragment never animates.
        return false;
    }

    /**
     * Returns true when the panel is ready to be displayed in the given view mode, false when not
     */
    protected abstract boolean isDisplayed(String viewMode);

    /**
     * Invoked when the view is shown.
     */
    protected void onViewShown() {
        // no-op
    }

    /**
     * Invoked when the view is hidden.
     */
    protected void onViewHidden() {
        // no-op
    }
}
