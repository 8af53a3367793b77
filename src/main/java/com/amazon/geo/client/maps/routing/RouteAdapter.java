package com.amazon.geo.client.maps.routing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.amazon.geo.client.maps.routing.view.PanelView;
import com.amazon.geo.client.maps.routing.view.RoutingPanelFactory;

/**
 * Interface between the UI and controller. This is in charge of interfacing between
 * Maps Routing classes and the Adapter View implementations
 */
public abstract class RouteAdapter extends BaseAdapter implements RoutingModelListener {

    /**
     * mRoutes is null when no routes are loaded. mRouteIndex is read only while mRoutes is
     * non-null, so its -1 after a clear is never used as an index.
     */
    private Route[] mRoutes;
    private int mRouteIndex;
    private final RoutingPanelFactory mPanelFactory;

    /**
     * Default constructor
     * @param panelFactory The panel factory to use to create the views
     */
    public RouteAdapter(final RoutingPanelFactory panelFactory) {
        mPanelFactory = panelFactory;
    }

    /**
     * Get the step index from the global list position index
     * @param position the list index
     * @return the absolute index of the route step for the request position in the list
     */
    public abstract int toStepIndex(final int position);

    /**
     * Get the list position index from the step index
     * @param stepIndex the step index
     * @return the global list index that corresponds to this step in the list
     */
    public abstract int toListPosition(final int stepIndex);

    /**
     * Tells the adapter if a particular position should be highlighted
     * @param position
     * @return true if the position should be highlighted
     */
    protected boolean highlightStep(final int position) {
        return false;
    }

    /**
     * Gets the number of items to show.
     * @return 0 is routes are null, otherwise the number of steps in the route
     */
    @Override
    public int getCount() {
        // Only the selected route's steps are listed; other routes in the array add nothing to the
        // count.
        return (mRoutes == null) ? 0 : mRoutes[mRouteIndex].getStepCount();
    }

    /**
     * getItemViewType returns the id of this type, so every id must lie between 0 and
     * getViewTypeCount() - 1, as Android adapters require.
     */
    abstract PanelView.PanelType getPanelType(final int position);

    /**
     * Returns the view at position using RoutingPanelFactory
     * @param position the list index
     * @param convertView the current view that exists at position
     * @param parent the parent ViewGroup
     * @return the view at position, either a new one, or a re-used one
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View v;
        final Object item = getItem(position);
        final PanelView.PanelType panelType = getPanelType(position);
        final boolean highlight = highlightStep(position);

        // convertView is handed on so the factory can reuse a recycled panel; the position and
        // total count go along with it.
        v = mPanelFactory.createPanel(panelType, convertView, parent, highlight,
                item, position, getCount());

        return v;
    }

    @Override
    public int getItemViewType(final int position) {
        final PanelView.PanelType panelType = getPanelType(position);
        return panelType.id;
    }

    @Override
    public long getItemId(final int position) {
        // Ids are plain positions, so they stay stable only until the route or selection changes.
        return position;
    }

    /**
     * Notifies the adapter and recalculates
     * @see com.amazon.geo.client.maps.routing.RoutingModelListener#onRoutesChanged(com.amazon.geo.client.maps.routing.Route[],
     *      int)
     */
    @Override
    public void onRoutesChanged(final Route[] routes, final int routeIdx) {
        updateRoutes(routes, routeIdx);

    }

    /**
     * Implements RoutingModelListener.onRouteSelected()
     */
    @Override
    public void onRouteSelected(final Route[] routes, final int routeIdx,
            final int stepIdx) {
        updateRoutes(routes, routeIdx);
    }

    /**
     * Step changes leave the list as it is; it is rebuilt only when the route set or the selection
     * changes.
     */
    @Override
    public void onRouteStepChanged(final Route route, final RouteStep step,
            final int routeIdx, final int stepIdx) {
        // not interested in those events.
    }

    /**
     * Used to update last known position when the step list is reloaded
     */
    @Override
    public void onRoutesReloaded(final Route[] routes, final int routeIdx, final int stepIdx) {
        updateRoutes(routes, routeIdx);
    }

    @Override
    public void onRoutesCleared() {
        // After a clear, getCount() returns 0 and getCurrentRoute() returns null.
        mRoutes = null;
        mRouteIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Update the routes
     * @param routes - list of routes to display
     */
    private void updateRoutes(final Route[] routes, final int routeIdx) {
        // Both checks run before any field is assigned, so a rejected call leaves the previous
        // routes displayed.
        if (routes == null) {
            throw new IllegalArgumentException("null routes argument passed into method.");
        }

        if (routeIdx >= routes.length) {
            throw new IllegalArgumentException(
                    "current route index was greater than the number of routes.");
        }
        mRoutes = routes;
        mRouteIndex = routeIdx;

        // Notify only after both fields are set, so getCount() reads the new route.
        notifyDataSetChanged();
    }

    /**
     * Returns null while no routes are loaded.
     */
    protected final Route getCurrentRoute() {
        return (mRoutes == null) ? null : mRoutes[mRouteIndex];
    }
}
