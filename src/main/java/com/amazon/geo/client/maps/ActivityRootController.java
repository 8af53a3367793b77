/*
 * Extends the root controller so the action bar presentation can be supplied at runtime. A scheme
 * stored by setRootControllerActionBarScheme is returned whenever the action bar id is looked up,
 * and every other id falls through to the parent's lookup. On construction it also registers an
 * observer that only logs each root state change.
 */
package com.amazon.geo.client.maps;

import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentLifecycle;
import com.amazon.client.framework.mvcp.controller.Controller;
import com.amazon.client.framework.mvcp.controller.ControllerObserver;
import com.amazon.client.framework.mvcp.controller.RootController;
import com.amazon.client.framework.mvcp.presentation.Presentation;
import com.amazon.geo.client.maps.actionbar.ActionBarScheme;
import com.amazon.geo.client.maps.util.MapsLog;

import java.net.URI;

/**
 * RootController that allows swapping out the action bar at runtime
 */
public class ActivityRootController extends RootController implements ActivityComponent, ActivityComponentLifecycle {
    private static final String TAG = MapsLog.getTag(ActivityRootController.class);

    private ActionBarScheme mRootActionBarScheme;

    public ActivityRootController(ActivityComponent activityComponent) {
        super(activityComponent);

        // The observer logs the old and new state URIs at debug level and ignores entered-state
        // changes.
        this.startObservingController(new ControllerObserver() {
            @Override
            public void onRootStateChange(Controller enteredController, URI oldState, URI newState) {
                MapsLog.debug(TAG, "onRootStateChange: " + oldState + " -> " + newState);
            }

            @Override
            public void onEnteredStateChange(Controller changedController, boolean isEntered) {
            }
        });
    }

    /**
     * Replaces the scheme returned for the action bar id. Passing null makes that lookup return
     * null rather than fall through to the parent.
     */
    public void setRootControllerActionBarScheme(ActionBarScheme scheme) {
        mRootActionBarScheme = scheme;
    }

    @Override
    public Presentation findLocalPresentation(int presentationId) {
        if (presentationId == com.amazon.geo.client.maps.common.R.id.action_bar) {
            return mRootActionBarScheme;
        }

        return super.findLocalPresentation(presentationId);
    }
}
