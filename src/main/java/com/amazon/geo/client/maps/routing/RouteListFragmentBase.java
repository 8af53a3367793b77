package com.amazon.geo.client.maps.routing;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.geo.client.maps.app.ShowHideMixin;

/**
 * Base class containing shared routing results fragment behaviour.
 */
public abstract class RouteListFragmentBase extends ListFragment implements RoutingModelListener,
        RoutingViewingModeListener {

    /**
     * Assigned in onAttach by casting the host activity, so the host must implement
     * ActivityComponent or the cast throws ClassCastException.
     */
    protected ActivityComponent mActivity;

    /**
     * The routing controller, if available.
     */
    protected RoutingActivityController mController;
    /**
     * Forwards the mixin's show and hide callbacks to this fragment's overridable hooks, and gives
     * the mixin this fragment's current view.
     */
    private final ShowHideMixin.ShowHideMixinClient mHidableClient = new ShowHideMixin.ShowHideMixinClient() {

        @Override
        public void onViewShown() {
            RouteListFragmentBase.this.onViewShown();
        }

        @Override
        public void onViewHidden() {
            RouteListFragmentBase.this.onViewHidden();
        }

        @Override
        public View getView() {
            return RouteListFragmentBase.this.getView();
        }
    };
    /**
     * Declared after mHidableClient because field initializers run in textual order; declared
     * earlier, the client would still be null here.
     */
    private final ShowHideMixin mHidable = new ShowHideMixin(this.mHidableClient, View.GONE);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = (ActivityComponent) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Optional lookup, so the controller can be null; every use in this class checks for null
        // first.
        this.mController = Optional.from(getActivity(), RoutingActivityController.class);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.mController != null) {
            // Listeners are registered only while resumed and removed again in onPause.
            this.mController.addModelListener(this);
            this.mController.addViewListener(this);
            // Mode changes made while paused were not delivered, so the current mode is applied
            // now to show or hide the view.
            onViewingModeChanged(this.mController.getViewingMode());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mController != null) {
            this.mController.removeModelListener(this);
            this.mController.removeViewListener(this);
        }
    }

    /**
     * Only show our view when it is requested.
     */
    @Override
    public void onViewingModeChanged(String viewingMode) {
        // The subclass decides through isDisplayed which viewing modes show this fragment.
        if (isDisplayed(viewingMode)) {
            this.mHidable.show();
        } else {
            this.mHidable.hide();
        }
    }

    /**
     * Do not have to override this
     */
    @Override
    public void onRoutesChanged(Route[] routes, int selectedRoute) {
        //ignored by default
    }

    /**
     * Do not have to override this
     */
    @Override
    public void onRouteSelected(Route[] routes, int selectedRoute, int changeType) {
        //ignored by default
    }

    /**
     * Do not have to override this
     */
    @Override
    public void onRoutesReloaded(Route[] routes, int selectedRoute, int selectedStep) {
        //ignored by default
    }

    /**
     * Do not have to override this
     */
    @Override
    public void onRouteStepChanged(Route route, RouteStep step, int newStepIndex, int oldStepIndex) {
    }

    /**
     * Do not have to override this
     */
    @Override
    public void onRoutesCleared() {
        //ignored by default
    }

    /**
     * Called when the view becomes visible.
     */
    protected void onViewShown() {
        //Ignored by default
    }

    /**
     * Called when the view is hidden.
     */
    protected void onViewHidden() {
        //Ignored by default
    }

    /**
     * Check whether this fragment should currently be displayed.
     *
     * @param viewingMode The current viewing mode of the Routing Activity Component.
     * @return Whether this fragment should display a view.
     */
    protected abstract boolean isDisplayed(String viewingMode);
}
