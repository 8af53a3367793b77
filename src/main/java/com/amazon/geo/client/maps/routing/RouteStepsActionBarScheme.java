/*
 * Supplies the action bar for the route steps view. It always shows the same three items (edit,
 * list, close) in the main scene and passes each click on to the routing activity controller. The
 * primary text is the name of the route's end place, and activating the scheme sets the activity
 * title.
 */
package com.amazon.geo.client.maps.routing;

import android.app.Activity;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.actionbar.ActionBarItem;
import com.amazon.geo.client.maps.actionbar.ActionBarScene;
import com.amazon.geo.client.maps.actionbar.ActionBarSchemeAdapter;
import com.amazon.geo.client.maps.common.R;

/**
 * The action bar scheme for the route steps view.
 */
public class RouteStepsActionBarScheme extends ActionBarSchemeAdapter {
    /** The action bar items */
    private static final ActionBarItem[] ACTION_BAR_ITEMS = {
        ActionBarItem.EDIT, ActionBarItem.LIST, ActionBarItem.CLOSE
    };

    /** Routing activity controller */
    protected RoutingActivityControllerImpl mController;

    /** Constructor */
    public RouteStepsActionBarScheme(final RoutingActivityControllerImpl controller) {
        mController = controller;
    }

    @Override
    public ActionBarScene getScene() {
        return ActionBarScene.MAIN;
    }

    @Override
    public ActionBarItem[] getActionBarItems() {
        // The same static array is returned on every call, so a caller that changes it changes it
        // for all instances.
        return ACTION_BAR_ITEMS;
    }

    @Override
    public boolean onActionBarItemClick(final ActionBar actionBar, final ActionBarItem option) {
        // This stays true for the three handled items; any other item goes to the default branch,
        // and false reports the click as not handled.
        boolean success = true;

        switch (option) {
            case EDIT: {
                mController.showInput(RouteInputController.InputField.INPUT_TO, false);
                break;
            }

            case CLOSE: {
                mController.popDocumentRootState();
                break;
            }

            case LIST: {
                final TransportationMode transportMode =
                    mController.getRoutingModel().getCurrentTransportationMode();
                // Transit routes go back to the public transit overview instead of the list. The
                // result of that pop is ignored, so nothing is pushed if the pop fails.
                if (transportMode == TransportationMode.TRANSIT) {
                    mController.popViewingModeTo(RoutingActivityController.ViewingMode.PT_OVERVIEW);
                } else if (!mController.popViewingModeTo(RoutingActivityController.ViewingMode.LIST)) {
                    mController.pushViewingMode(RoutingActivityController.ViewingMode.LIST);
                }
                break;
            }

            default: {
                success = false;
                break;
            }
        }

        return success;
    }

    @Override
    public CharSequence getPrimaryText() {
        // If any call in this chain returns null, this throws a NullPointerException.
        return mController.getRoutingModel().getRoute().getEndPlace().getName();
    }

    @Override
    public int getItemContentDescription(final ActionBarItem item) {
        // -1 is returned for every item except close.
        return (item == ActionBarItem.CLOSE) ? R.string.cd_actionbar_clear_route : -1;
    }

    @Override
    public void onSchemeActivated(final ActionBar actionBar) {
        final Activity activity = Required.from(actionBar.getActivityContext(), Activity.class);
        activity.setTitle(R.string.cd_route_title);
    }

}
