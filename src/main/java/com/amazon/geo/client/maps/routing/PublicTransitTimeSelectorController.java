/*
 * Keeps the transit departure or arrival time the user has chosen, shows it on a clickable view
 * and opens a date and time picker dialog to change it. A click reaches requestNewTime only while
 * input is accepted, and the picker opens at most once until onOutboundRequestFinished clears the
 * showing flag. When the picker reports a choice, onPublicTransitTimeUpdated stores it, refreshes
 * the label and asks the RoutingController for routes at that time. When the routing model reports
 * changed or reloaded routes, the inner listener calls reloadRoutes to resync the selection from
 * the model's request parameters.
 */
package com.amazon.geo.client.maps.routing;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.maps.util.Preconditions;
import com.amazon.geo.client.maps.util.TimeUtils;

import java.util.Date;

public class PublicTransitTimeSelectorController implements OnPublicTransitTimeUpdatedListener
{
    private static final String TAG = MapsLog.getTag(PublicTransitTimeSelectorController.class);

    /**
     * The tag under which the picker is shown and later looked up in onResume.
     */
    private static final String TIME_PICKER_FRAGMENT = "DateTimePickerFragment";

    private final RoutingController mController;
    private final View mView;
    private final TextView mButtonTextView;
    private PublicTransitRouteSelectionFragment mFragment;
    private boolean mIsTimePickerShowing;
    /**
     * Stays null until reloadRoutes or a picker result sets it.
     */
    private PublicTransitTime.Constraint mTimeConstraint;
    private Date mDate;

    /**
     * Starts false, so clicks do nothing until setIsAcceptingInput(true) is called.
     */
    private boolean mIsAcceptingInput = false;

    public PublicTransitTimeSelectorController(final PublicTransitRouteSelectionFragment fragment,
                                               final RoutingController controller, final View view)
    {
        // Starts at the current time until the model or the picker supplies one.
        mDate = TimeUtils.getUtcNow();
        mController = controller;
        mView = view;
        mFragment = fragment;
        mController.addModelListener(new TimeSelectorModelListener());

        mIsTimePickerShowing = false;
        mButtonTextView = MissingViewException.findViewByIdOrThrow(mView, R.id.time_display, TextView.class);

        mView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if (mIsAcceptingInput)
                {
                    requestNewTime();
                }
            }
        });
    }

    /**
     * Gets the currently selected time constraint type.
     *
     * @return time constraint type
     */
    public PublicTransitTime.Constraint getSelectedTimeConstraint()
    {
        return mTimeConstraint;
    }

    /**
     * Gets the currently selected time and date.
     *
     * @return selected time
     */
    public Date getSelectedTime()
    {
        return mDate;
    }

    /**
     * Fetches the previously selected time from the current routing model.
     *
     */
    public void reloadRoutes()
    {
        final RoutingModel model = mController.getRoutingModel();
        // Only a model in transit mode, or one with no mode yet, updates the selection; in any
        // other mode the previous selection and label are left unchanged.
        if (model != null
                && (model.getCurrentTransportationMode() == null
                        || model.getCurrentTransportationMode() == TransportationMode.TRANSIT))
        {
            final RouteRequestParams params = model.getRouteRequestParams();
            if (params != null && params.getTime() != null)
            {
                // Both values come from the stored request, so the label matches the routes that
                // request produced.
                mDate = params.getTime().getTime();
                mTimeConstraint = params.getTime().getConstraint();
            }
            else
            {
                // Without a stored time, the selection falls back to leaving now.
                mDate = TimeUtils.getUtcNow();
                mTimeConstraint = PublicTransitTime.Constraint.LEAVE_NOW;
            }
            updateButtonText();
        }
    }

    /**
     * Shows the time picker so the user can choose a new time for the route.
     *
     */
    public void requestNewTime()
    {
        // The flag stops repeated clicks from stacking pickers; only onOutboundRequestFinished
        // clears it.
        if (!mIsTimePickerShowing)
        {
            final Bundle bundle = new Bundle();
            // The picker receives the current selection, with the time as epoch milliseconds and
            // the constraint as its serialized string.
            bundle.putLong("extra.time", mDate.getTime());
            bundle.putString("extra.constraint",
                    PublicTransitTime.Constraint.SERIALIZER.serialize(mTimeConstraint));
            final PublicTransitRouteSelectionTimePickerFragment timePickerFragment =
                new PublicTransitRouteSelectionTimePickerFragment();
            timePickerFragment.setOnPublicTransitTimeUpdatedListener(this);
            timePickerFragment.setArguments(bundle);
            timePickerFragment.show(mFragment.getFragmentManager(), TIME_PICKER_FRAGMENT);
            mIsTimePickerShowing = true;
        }
    }

    /**
     * Indicate if the user should be allowed to provide input (e.g. request a new time for the
     * route).
     *
     * @param isAcceptingInput indicates whether user input should be accepted by this controller.
     */
    public void setIsAcceptingInput(final boolean isAcceptingInput)
    {
        mIsAcceptingInput = isAcceptingInput;
    }

    public void onResume()
    {
        // A picker kept by the fragment manager still needs a listener; finding it by tag and
        // setting this controller again lets its result reach onPublicTransitTimeUpdated.
        final Fragment fragment = mFragment.getFragmentManager().findFragmentByTag(TIME_PICKER_FRAGMENT);
        if (fragment != null)
        {
            ((PublicTransitRouteSelectionTimePickerFragment)fragment).setOnPublicTransitTimeUpdatedListener(this);
        }
    }

    @Override
    public void onPublicTransitTimeUpdated(Date date, PublicTransitTime.Constraint constraint)
    {
        Preconditions.checkArgument(date != null, "date cannot be null");
        Preconditions.checkArgument(constraint != null, "constraint cannot be null");
        // Leaving now ignores the picked date and uses the moment the choice arrives.
        if (constraint == PublicTransitTime.Constraint.LEAVE_NOW)
        {
            mDate = TimeUtils.getUtcNow();
        }
        else
        {
            mDate = date;
        }
        mTimeConstraint = constraint;
        updateButtonText();
        // The route request is made after the label update, using a new PublicTransitTime built
        // from the fields just stored.
        mController.requestNewRouteTime(new PublicTransitTime(mTimeConstraint, mDate));
    }

    @Override
    public void onOutboundRequestFinished()
    {
        mIsTimePickerShowing = false;
    }

    /**
     * Builds the label. Leaving now shows only the time, while leave-at and arrive-by also show
     * the date; any constraint other than the first two falls to the arrive-by string. The result
     * is parsed as HTML, so the string resources may carry markup.
     */
    private void updateButtonText()
    {
        // Uses the fragment's activity as context, so the fragment must be attached when this
        // runs.
        final Context ctx = mFragment.getActivity();
        final MessageFormatter formatter = Required.from(ctx, MessageFormatter.class);

        final String timeF = formatter.formatTime(mDate);
        final String dateF;

        final String constraintText;
        if (mTimeConstraint == PublicTransitTime.Constraint.LEAVE_NOW)
        {
            constraintText = ctx.getString(R.string.route_start_description_leave_now, timeF);
        }
        else
        {
            dateF = formatter.format(R.string.route_time_selector_date_format,
                                     getSelectedTime());

            if (mTimeConstraint == PublicTransitTime.Constraint.LEAVE_AT)
            {
                constraintText =
                    ctx.getString(R.string.route_start_description_leave_at, timeF,
                                  dateF);
            }
            else
            {
                constraintText =
                    ctx.getString(R.string.route_start_description_arrive_by,
                                  timeF, dateF);
            }
        }
        mButtonTextView.setText(Html.fromHtml(constraintText));
    }

    /**
     * Reloads the selected time whenever the routes change or are reloaded.
     */
    private class TimeSelectorModelListener implements RoutingModelListener
    {

        /**
         * Only route changes and reloads resync the selection; selection, step and clear events
         * leave it alone.
         */
        @Override
        public void onRoutesChanged(Route[] routes, int selectedIndex)
        {
            reloadRoutes();
        }

        @Override
        public void onRouteSelected(Route[] routes, int oldSelectedIndex, int newSelectedIndex)
        {
            // no-op
        }

        @Override
        public void onRoutesReloaded(Route[] routes, int selectedIndex, int changedRouteIndex)
        {
            reloadRoutes();
        }

        @Override
        public void onRouteStepChanged(Route route, RouteStep oldStep, int oldStepIndex,
                                       int newStepIndex)
        {
            // no-op
        }

        @Override
        public void onRoutesCleared()
        {
            // no-op

        }
    }
}
