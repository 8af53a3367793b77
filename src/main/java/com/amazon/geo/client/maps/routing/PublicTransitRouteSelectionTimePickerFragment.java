/*
 * Shows a dialog for choosing a date, a time and one of three constraints: leave now, leave at, or
 * arrive by. The caller passes a starting time in milliseconds and a serialized constraint as
 * arguments, and onViewCreated uses them to set the pickers and toggles. Picker edits and toggle
 * clicks keep mConstraint and the single checked toggle in step: edits that match the current
 * minute switch to leave now, and edits away from it switch from leave now to leave at. OK builds
 * a UTC calendar from the pickers, hands its Date and the constraint to the listener set through
 * the setter, and dismisses. On dismissal the listener, if set, is told the request finished, and
 * the activity's screen orientation is restored.
 */
package com.amazon.geo.client.maps.routing;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.ActivityScreenOrientationConfiguration;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Preconditions;
import com.amazon.geo.client.maps.util.ThemeUtils;
import com.amazon.geo.client.maps.util.TimeUtils;
import com.amazon.geo.client.maps.util.widget.OrientationResponsiveLayout;

import java.util.Calendar;

/**
 * Fragment displaying a popup view for selecting the date and time constraint for a public transit
 * route.
 */
public class PublicTransitRouteSelectionTimePickerFragment extends
        DialogFragment
        implements
            TimePicker.OnTimeChangedListener,
            DatePicker.OnDateChangedListener,
            OrientationResponsiveLayout.LayoutInitializer {

    private static final String TAG = MapsLog.getTag(PublicTransitRouteSelectionTimePickerFragment.class);

    /**
     * The current time this fragment should be centered on.
     *
     * <p>
     * Type: Long
     * </p>
     */
    public static final String EXTRA_TIME_PICKER_TIME_IN_MILLIS = "extra.time";

    /**
     * The current constraint state this fragment should start in.
     *
     * <p>
     * Type: String (See {@link PublicTransitTime.Constraint#SERIALIZER})
     * </p>
     */
    public static final String EXTRA_TIME_PICKER_CONSTRAINT = "extra.constraint";

    /**
     * Must be set before OK is pressed, because the accept click throws when it is null, while
     * onDismiss only logs a warning.
     */
    private OnPublicTransitTimeUpdatedListener mListener;

    private TimePicker mTimePicker;
    private DatePicker mDatePicker;

    private ToggleButton mLeaveNowButton;
    private ToggleButton mLeaveAtButton;
    private ToggleButton mArriveByButton;

    /**
     * Stays null until onViewCreated calls setState; after that it always matches the one checked
     * toggle.
     */
    private PublicTransitTime.Constraint mConstraint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame is drawn, and onCreateView makes the window background transparent, so only the
        // layout's own visuals appear.
        setStyle(DialogFragment.STYLE_NO_FRAME, getActivity().getApplicationInfo().theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        int layoutResourceId = ThemeUtils.getOptionalResourceId(inflater.getContext(),
                R.attr.public_transit_date_time_picker, R.layout.public_transit_date_time_picker);
        View layout = inflater.inflate(layoutResourceId, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This fragment is registered as the initializer for the picker frame; its initialize
        // callback runs attachPickerViews on the current root, so the fields and listeners point
        // at the live picker views.
        OrientationResponsiveLayout.setLayoutInitializer(R.id.date_time_picker_frame, layout, false, this);

        return layout;
    }

    @Override
    public void initialize() {
        attachPickerViews(getView());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Ensure that the picker matches the current 12/24 hour formatting at all times
        int minute = mTimePicker.getCurrentMinute();
        int hour = mTimePicker.getCurrentHour();
        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        mTimePicker.setCurrentMinute(minute);
        mTimePicker.setCurrentHour(hour);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be attached first, because setState and the picker calls below use the
        // fields.
        attachPickerViews(view);

        Bundle arguments = getArguments();
        PublicTransitTime.Constraint currentConstraint =
                PublicTransitTime.Constraint.SERIALIZER.deserialize(arguments.getString(EXTRA_TIME_PICKER_CONSTRAINT));
        // Bundle.getLong returns 0 when the key is missing.
        long currentTimeMillis = arguments.getLong(EXTRA_TIME_PICKER_TIME_IN_MILLIS);

        setState(currentConstraint);

        // Fill in the picker values
        Calendar calendar = TimeUtils.getUtcCalendarInstance(currentTimeMillis);
        mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        // init sets the date and also registers this fragment as the date-change listener.
        mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
    }

    /**
     * Initialize references to all the fragment's views and setup listeners.
     *
     * @param view Root view of this dialog fragment.
     */
    public void attachPickerViews(View view) {
        mTimePicker = MissingViewException.findViewByIdOrThrow(view, R.id.time_picker, TimePicker.class);
        mDatePicker = MissingViewException.findViewByIdOrThrow(view, R.id.date_picker, DatePicker.class);

        mLeaveNowButton = MissingViewException.findViewByIdOrThrow(view, R.id.leave_now_toggle_button,
                ToggleButton.class);
        mLeaveAtButton = MissingViewException.findViewByIdOrThrow(view, R.id.leave_at_toggle_button,
                ToggleButton.class);
        mArriveByButton = MissingViewException.findViewByIdOrThrow(view, R.id.arrive_by_toggle_button,
                ToggleButton.class);

        // One listener instance serves both pickers, since it holds no state.
        PickerFocusChangeListener pickerFocusChangeHandler = new PickerFocusChangeListener();

        mTimePicker.setOnFocusChangeListener(pickerFocusChangeHandler);
        mDatePicker.setOnFocusChangeListener(pickerFocusChangeHandler);

        // Each toggle carries the constraint it selects; the click handler calls setState with it.
        mLeaveNowButton.setOnClickListener(new TimePickerToggleButtonOnClickListener(
                PublicTransitTime.Constraint.LEAVE_NOW));
        mLeaveAtButton.setOnClickListener(new TimePickerToggleButtonOnClickListener(
                PublicTransitTime.Constraint.LEAVE_AT));
        mArriveByButton.setOnClickListener(new TimePickerToggleButtonOnClickListener(
                PublicTransitTime.Constraint.ARRIVE_BY));

        // Only the time listener is set here; the date listener is set by init in onViewCreated.
        mTimePicker.setOnTimeChangedListener(this);

        Button cancelButton = MissingViewException.findViewByIdOrThrow(view, R.id.cancel_button, Button.class);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only dismisses, and onDismiss still reports to the listener that the
                // request finished.
                dismiss();
            }
        });

        Button okButton = MissingViewException.findViewByIdOrThrow(view, R.id.ok_button, Button.class);
        okButton.setOnClickListener(new TimePickerAcceptButtonOnClickListener());
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Date and time edits share one handler that keeps the constraint consistent with the
        // picked values.
        onDateTimeChanged();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        onDateTimeChanged();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A missing listener is only logged here, unlike the accept click, which throws.
        if (mListener == null) {
            MapsLog.warn(TAG, "Did not attach to an OnPublicTransitTimeUpdatedListener properly");
        } else {
            mListener.onOutboundRequestFinished();
        }

        // Force activity to reset screen orientation if needed after dismissing the fragment
        Activity activity = getActivity();
        if (activity != null) {
            // Looks up the activity's orientation configuration and applies it to the activity
            // again.
            Required.from(activity, ActivityScreenOrientationConfiguration.class).setActivityOrientation(activity);
        } else {
            MapsLog.warn(TAG, "Unable to reset orientation of activity");
        }
    }

    public void setOnPublicTransitTimeUpdatedListener(OnPublicTransitTimeUpdatedListener listener) {
        mListener = listener;
    }

    private void onDateTimeChanged() {
        // Arrive-by is kept even for the current minute. Otherwise the current minute selects
        // leave now, and moving away from it while in leave now clicks the leave-at toggle, which
        // calls setState(LEAVE_AT). Example: in leave now, moving the minute one forward switches
        // to leave at.
        if (isRightNow() && mConstraint != PublicTransitTime.Constraint.ARRIVE_BY) {
            setState(PublicTransitTime.Constraint.LEAVE_NOW);
        } else if (mConstraint == PublicTransitTime.Constraint.LEAVE_NOW) {
            mLeaveAtButton.callOnClick();
        }
    }

    /**
     * Checks to see if the picker values match the current time.
     *
     * @return true if the current time is set.
     */
    private boolean isRightNow() {
        // The comparison is in UTC at minute precision, so seconds are ignored and any time within
        // the current minute counts as now.
        Calendar calendar = TimeUtils.getUtcNowCalendar();
        return calendar.get(Calendar.YEAR) == mDatePicker.getYear()
                && calendar.get(Calendar.MONTH) == mDatePicker.getMonth()
                && calendar.get(Calendar.DAY_OF_MONTH) == mDatePicker.getDayOfMonth()
                && calendar.get(Calendar.HOUR_OF_DAY) == mTimePicker.getCurrentHour()
                && calendar.get(Calendar.MINUTE) == mTimePicker.getCurrentMinute();
    }

    /**
     * Updates the date time toggle button states to correspond to the given state.
     *
     * @param newState Constraint state to activate.
     */
    private void setState(PublicTransitTime.Constraint newState) {
        // Throws on null before any field or toggle changes, so mConstraint and the toggles never
        // disagree.
        Preconditions.checkArgument(newState != null, "newState cannot be null");

        mConstraint = newState;

        mLeaveNowButton.setChecked(newState == PublicTransitTime.Constraint.LEAVE_NOW);
        mLeaveAtButton.setChecked(newState == PublicTransitTime.Constraint.LEAVE_AT);
        mArriveByButton.setChecked(newState == PublicTransitTime.Constraint.ARRIVE_BY);
    }

    /**
     * Button click listener responsible for constructing a date and returning it.
     */
    private class TimePickerAcceptButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The calendar is in UTC, matching how onViewCreated read the starting time, so an
            // unchanged picker returns the same hour and minute.
            Calendar calendar = TimeUtils.getUtcCalendarInstance();
            calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
                    mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());

            if (mListener == null) {
                throw new IllegalStateException("Did not attach to an OnPublicTransitTimeUpdatedListener properly");
            }

            // The update is delivered before dismiss, so the listener sees it before
            // onOutboundRequestFinished from onDismiss.
            mListener.onPublicTransitTimeUpdated(calendar.getTime(), mConstraint);
            dismiss();
        }
    }

    /**
     * Button click listener responsible for updating the current constraint state.
     */
    private class TimePickerToggleButtonOnClickListener implements View.OnClickListener {

        private final PublicTransitTime.Constraint mSelfState;

        public TimePickerToggleButtonOnClickListener(PublicTransitTime.Constraint selfState) {
            mSelfState = selfState;
        }

        @Override
        public void onClick(View v) {
            setState(mSelfState);

            // Selecting leave now moves the pickers to the current UTC date and time; the
            // resulting time-change callbacks find isRightNow true and keep leave now.
            if (mSelfState == PublicTransitTime.Constraint.LEAVE_NOW) {
                Calendar calendar = TimeUtils.getUtcNowCalendar();
                mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            }
        }
    }

    /**
     * OnFocusChangeListener that blocks descendant focus of a picker ViewGroup while in touch mode.
     */
    private static class PickerFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only ViewGroups are changed. In touch mode their children cannot take focus, so the
            // inner fields do not grab it; otherwise the group takes focus before its children.
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                if (vg.isInTouchMode()) {
                    vg.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                } else {
                    vg.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                }
            }
        }
    }
}
