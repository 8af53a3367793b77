/*
 * Shows drive, transit and walk toggle buttons inflated from a layout, and checks only the button
 * for the selected mode. Each button carries its mode as its view tag. A click reads that tag,
 * applies the mode to all three buttons and then tells the registered listener. A separate
 * checked-change listener on the same buttons announces the newly checked mode for accessibility,
 * whether the change came from a click or from setTransportationMode.
 */
package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.OptionalUIComponentController;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.TransportationMode;

public class RouteModeToggleGroup extends FrameLayout {

    public static interface OnRouteModeChangedListener {
        public void onModeChanged(TransportationMode mode);
    }

    /**
     * Null until setTransportationMode runs, whether called from code or from a click.
     */
    private TransportationMode mSelectedMode;

    private final CompoundButton mButtonDrive;
    private final CompoundButton mButtonTransit;
    private final CompoundButton mButtonWalk;

    private OnRouteModeChangedListener mListener;

    protected final ClickListener mClickListener;

    public RouteModeToggleGroup(final Context context) {
        this(context, null);
    }

    public RouteModeToggleGroup(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RouteModeToggleGroup(final Context context, final AttributeSet attrs, final int defStyle) {
        this(context, attrs, defStyle, R.layout.route_mode_toggle_group);
    }

    /**
     * layoutId lets a caller supply another layout, which is expected to hold the three button ids
     * looked up below.
     */
    public RouteModeToggleGroup(final Context context, final AttributeSet attrs, final int defStyle,
            final int layoutId) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(layoutId, this);

        mButtonDrive = MissingViewException.findViewByIdOrThrow(this, R.id.routemode_b_drive, CompoundButton.class);
        mButtonTransit = MissingViewException.findViewByIdOrThrow(this, R.id.routemode_b_transit, CompoundButton.class);
        mButtonWalk = MissingViewException.findViewByIdOrThrow(this, R.id.routemode_b_walk, CompoundButton.class);

        // The tags are the only link from a button to its mode in both listeners.
        mButtonDrive.setTag(TransportationMode.DRIVE);
        mButtonTransit.setTag(TransportationMode.TRANSIT);
        mButtonWalk.setTag(TransportationMode.WALK);

        mClickListener = new ClickListener();

        mButtonDrive.setOnClickListener(mClickListener);
        mButtonTransit.setOnClickListener(mClickListener);
        mButtonWalk.setOnClickListener(mClickListener);

        final CheckedChangeListener checkedChangeListener = new CheckedChangeListener();

        mButtonDrive.setOnCheckedChangeListener(checkedChangeListener);
        mButtonTransit.setOnCheckedChangeListener(checkedChangeListener);
        mButtonWalk.setOnCheckedChangeListener(checkedChangeListener);
    }

    public TransportationMode getTransportationMode() {
        return mSelectedMode;
    }

    public void setTransportationMode(final TransportationMode mode) {
        // A null mode is rejected before any state changes.
        if (mode == null) {
            throw new IllegalArgumentException("null mode argument");
        }

        mSelectedMode = mode;

        // Each button is set from its own comparison, so at most one ends up checked, and a button
        // already in the right state fires no checked-change callback.
        mButtonDrive.setChecked(mode == TransportationMode.DRIVE);
        mButtonTransit.setChecked(mode == TransportationMode.TRANSIT);
        mButtonWalk.setChecked(mode == TransportationMode.WALK);
    }

    public void registerOptionalUiViews(final OptionalUIComponentController optionalUiController) {

    }

    public void unregisterOptionalUiViews(final OptionalUIComponentController optionalUiController) {

    }

    public void setListener(final OnRouteModeChangedListener listener) {
        mListener = listener;
    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            /*
             * the tag can be anything, so its probably best to ensure the type on the tag
             * interface variance.
             */
            if (isChecked && buttonView.getTag() instanceof TransportationMode) {
                final TransportationMode newMode = (TransportationMode) buttonView.getTag();

                // Announces the mode's content description text; the other buttons also reach this
                // listener when they are unchecked, but the check above filters them out.
                Accessibility.announceForAccessibility(
                        buttonView,
                        getResources().getString(newMode.getContentDescriptionId()));
            }
        }

    }

    private class ClickListener implements OnClickListener {

        @Override
        public void onClick(final View clickedView) {
            /*
             * the tag can be anything, so its probably best to ensure the type on the tag
             * interface variance.
             */
            if (clickedView.getTag() instanceof TransportationMode) {
                // A CompoundButton has already toggled itself by the time onClick runs, so
                // clicking the checked button unchecks it; setTransportationMode then re-checks it
                // and clears the others.
                final TransportationMode newMode = (TransportationMode) clickedView.getTag();

                setTransportationMode(newMode);

                // The mode is applied before the listener runs, so getTransportationMode already
                // returns newMode inside onModeChanged.
                if (mListener != null) {
                    mListener.onModeChanged(newMode);
                }
            }
        }
    }
}
