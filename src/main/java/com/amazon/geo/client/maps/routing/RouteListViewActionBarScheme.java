/*
 * Supplies the header action bar for the directions list: a single close item, a title that
 * combines the current route's travel time and distance, and a subtitle built from the route's
 * alerts. The message formatter is looked up once in the constructor from the controller's
 * application context. The routing model is read from the controller each time text is requested,
 * so the text follows whichever route is current. Subclasses can change the shown time and
 * distance by overriding getTravelTime and getDistance.
 */
package com.amazon.geo.client.maps.routing;

import android.content.Context;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.actionbar.ActionBarItem;
import com.amazon.geo.client.maps.actionbar.ActionBarScene;
import com.amazon.geo.client.maps.actionbar.ActionBarSchemeAdapter;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.settings.MapsSettings;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.maps.util.MetricSystem;

import java.text.MessageFormat;

/**
 * The ActionBarScheme for the directions list view.
 */
public class RouteListViewActionBarScheme extends ActionBarSchemeAdapter {

    /**
     * The same array instance is returned on every call to getActionBarItems.
     */
    private static final ActionBarItem[] ACTION_BAR_ITEMS = new ActionBarItem[]{
            ActionBarItem.CLOSE
    };

    protected MessageFormatter mFormatter;
    protected RoutingActivityController mController;

    public RouteListViewActionBarScheme(RoutingActivityController ctrlr) {
        this.mController = ctrlr;
        this.mFormatter = Required.from(ctrlr.getApplicationContext(), MessageFormatter.class);
    }

    @Override
    public ActionBarScene getScene() {
        return ActionBarScene.HEADER;
    }

    @Override
    public int getScrollViewId() {
        return R.id.fragment_route_listview;
    }

    @Override
    public ActionBarItem[] getActionBarItems() {
        return ACTION_BAR_ITEMS;
    }

    @Override
    public boolean onActionBarItemClick(ActionBar actionBar, ActionBarItem item) {
        // Any item other than CLOSE is reported as not handled (false).
        boolean handled = false;
        if (item == ActionBarItem.CLOSE) {
            // Closing pops the controller's viewing mode, returning to whatever mode was active
            // before the list.
            this.mController.popViewingMode();
            handled = true;
        }
        return handled;
    }

    @Override
    public CharSequence getPrimaryText() {
        // Returns null while there is no model or no route, so the header has no title until a
        // route exists.
        RoutingModel model = this.mController.getRoutingModel();
        if (model != null) {
            Route route = model.getRoute();
            if (route != null) {
                Context context = this.mController.getApplicationContext();
                // Distance units come from the user's settings on every call, so a settings change
                // shows up the next time the title is requested.
                MetricSystem units = MapsSettings.getDistanceUnitSystem(context);
                return this.mFormatter.formatDurationAndDistance(getTravelTime(route).intValue(),
                        false, getDistance(route), units, route.getTransportationMode(), 0);
            }
        }
        return null;
    }

    /**
     * Gets the calculated travel time for the route and allows derived versions of this class to override
     * what is presented in the UI.
     */
    protected Integer getTravelTime(Route route) {
        return route.getTravelTime();
    }

    /**
     * Gets the calculated distance for the route and allows derived version of this class to override
     * what is presented in the UI.
     */
    protected double getDistance(Route route) {
        // The distance is cut to a whole number before being widened back to double, e.g. 1234.7
        // becomes 1234.0.
        return route.getDistance().intValue();
    }

    @Override
    public CharSequence getSubtitleText() {
        int alerts = getNumberOfAlerts();
        // With one alert the subtitle is that alert's own text; with more, the multi-alert string
        // is filled with the count (3 alerts gives the count 3); with none it is null. The
        // one-alert branch reads the model and route again, which getNumberOfAlerts has just found
        // to be non-null.
        return ((alerts == 1)
                ? this.mController.getRoutingModel().getRoute().getAlerts()[0].getText()
                : ((alerts > 1)
                ? MessageFormat.format(this.mController.getResources().getString(R.string.routing_multi_alert_route), alerts)
                : null));
    }

    private int getNumberOfAlerts() {
        RoutingModel model = this.mController.getRoutingModel();
        int numberOfAlerts = 0;
        if (model != null) {
            Route route = model.getRoute();
            if (route != null) {
                // A missing model or route counts as zero alerts.
                numberOfAlerts = route.getAlerts().length;
            }
        }
        return numberOfAlerts;
    }
}
