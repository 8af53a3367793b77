/*
 * Supplies the rows of the transit route list from the latest route array that the routing model
 * reports. The model callbacks for changed, reloaded and cleared routes all go through update,
 * which keeps the array only when its first route is a transit route and then tells the list to
 * redraw. getView turns one route into a card showing start and end times, total duration and a
 * summary of its steps. Rows are recycled through a ViewHolder attached to each row view.
 */
package com.amazon.geo.client.maps.routing;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.maps.util.widget.FormattableTextView;
import com.amazon.geo.client.maps.util.widget.ViewHelper;

public class PublicTransitRouteSelectionListAdapter extends BaseAdapter implements RoutingModelListener {

    /**
     * One builder is shared by all rows; it fills each row's step container on every bind.
     */
    private final PublicTransitRouteSummaryBuilder mSummary;

    /**
     * Null means there are no rows; otherwise it is indexed by list position, and that position is
     * also the route index given to the controller.
     */
    private Route[] mRoutes;
    private Context mContext;

    public PublicTransitRouteSelectionListAdapter(Context context) {
        super();
        mContext = context;
        mSummary = new PublicTransitRouteSummaryBuilder(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is nothing to recycle; a recycled row reuses the
        // holder stored on it, which skips the child lookups.
        if (convertView == null) {
            TypedValue outValue = new TypedValue();
            mContext.getTheme().resolveAttribute(R.attr.public_transit_route_list_item_layout, outValue, true);
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because the list attaches the row itself; the parent is passed
            // only to supply layout parameters.
            convertView = inflater.inflate(outValue.resourceId, parent, false);
            viewHolder = new ViewHolder(convertView);
            ViewHelper.setViewHolder(convertView, viewHolder);
        } else {
            viewHolder = ViewHelper.getViewHolder(convertView, ViewHolder.class);
        }

        Route route = mRoutes[position];
        // update checks only the first route's mode, so a later non-transit route in the same
        // array is rejected here, when its row is drawn.
        if (!(route instanceof PublicTransitRoute)) {
            throw new IllegalStateException(
                    "PublicTransitRouteSelectionListAdapter can only create views for routes of type PublicTransitRoute");
        }
        PublicTransitRoute ptRoute = (PublicTransitRoute) route;

        int timeInSeconds = route.getTravelTime();
        // The travel time in seconds is split into hour and minute fields, cast to int for the
        // details format.
        MessageFormatter.DurationFields durationFields = new MessageFormatter.DurationFields(timeInSeconds);
        int hours = (int) durationFields.getHours();
        int minutes = (int) durationFields.getMinutes();
        viewHolder.summary.format(ptRoute.getStartTime(), ptRoute.getEndTime());
        viewHolder.details.format(hours, minutes);

        // Set accessibility
        CharSequence contentDesc = viewHolder.summary.getTextView().getText() + " . "
                + viewHolder.details.getTextView().getText();
        // The description joins the two formatted texts with " . " so a screen reader pauses
        // between them, and it must come after the format calls because it reads their text. The
        // panel is then read as one unit, and its child texts are hidden so they are not read
        // twice.
        viewHolder.leftPanel.setContentDescription(contentDesc);
        Accessibility.makeAccessible(viewHolder.leftPanel);
        Accessibility.makeInaccessible(viewHolder.summary.getTextView());
        Accessibility.makeInaccessible(viewHolder.details.getTextView());

        // The step summary is rebuilt into the row's container on every bind, so a recycled row
        // shows the new route's steps.
        mSummary.buildRouteSummary(ptRoute, viewHolder.stepSummaryList);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1; // All route cards are of the same type
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is type 0, matching the single view type above.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it stays stable only until the route array is replaced.
        return position;
    }

    @Override
    public int getCount() {
        return mRoutes == null ? 0 : mRoutes.length;
    }

    @Override
    public Object getItem(int position) {
        // When there are no routes getCount is 0, so the list has no position to ask about; the
        // null result covers a direct call.
        return (mRoutes != null ? mRoutes[position] : null);
    }

    private void update(Route[] routes) {
        // Only keep the route list if it contains public transit routes.
        if (null != routes && routes.length > 0 && routes[0].getTransportationMode() == TransportationMode.TRANSIT) {
            mRoutes = routes;
        } else {
            mRoutes = null;
        }
        // notifyDataSetChanged runs in every case, so clearing also empties the visible list.
        notifyDataSetChanged();
    }

    @Override
    public void onRouteSelected(Route[] routes, int current, int previous) {
        // Do nothing
    }

    @Override
    public void onRoutesChanged(Route[] routes, int current) {
        update(routes);
    }

    @Override
    public void onRoutesReloaded(Route[] routes, int current, int stepIdx) {
        update(routes);
    }

    @Override
    public void onRouteStepChanged(Route route, RouteStep step, int stepIdx, int previousStepIdx) {
        // Do nothing
    }

    @Override
    public void onRoutesCleared() {
        update(null);
    }

    /**
     * Caches the four child views of a row; the constructor throws MissingViewException if the
     * inflated layout lacks any of them.
     */
    private static class ViewHolder {

        public LinearLayout leftPanel;
        public FormattableTextView summary;
        public FormattableTextView details;
        public ViewGroup stepSummaryList;

        public ViewHolder(View view) {
            leftPanel = MissingViewException.findViewByIdOrThrow(view, R.id.selection_item_left_panel,
                    LinearLayout.class);
            summary = MissingViewException.findViewByIdOrThrow(view, R.id.summary, FormattableTextView.class);
            details = MissingViewException.findViewByIdOrThrow(view, R.id.details, FormattableTextView.class);
            stepSummaryList = MissingViewException.findViewByIdOrThrow(view, R.id.step_summary, ViewGroup.class);
        }
    }
}
