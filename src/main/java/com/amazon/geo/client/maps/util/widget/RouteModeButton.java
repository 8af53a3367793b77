/*
 * Image button that turns a transportation mode into a custom drawable state, so a state-list
 * drawable can show a different image for each mode. The starting mode comes from boolean
 * attributes, and setRouteMode changes it later. refreshDrawableState makes the framework call
 * onCreateDrawableState again, which merges the state for the current mode.
 */
package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.TransportationMode;

public class RouteModeButton extends ImageButton {
    /**
     * Keeps current route mode
     */
    private TransportationMode mCurrentMode;

    /**
     * Constant that is used show route mode selection
     */
    private static final int[] STATE_DRIVE = new int[] { R.attr.route_mode_drive };

    /**
     * Constant that is used show route mode selection
     */
    private static final int[] STATE_WALK = new int[] { R.attr.route_mode_walk };

    /**
     * Constant that is used show route mode selection
     */
    private static final int[] STATE_TRANSIT = new int[] { R.attr.route_mode_transit };

    public RouteModeButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RouteMode);
        boolean isDrive;
        boolean isWalk;
        boolean isTransit;

        try {
            // Indices 1 to 3 hold the drive, walk and transit flags. If several are true, drive
            // wins over walk and walk over transit; with none set, the mode is drive.
            isDrive = attributes.getBoolean(1, false);
            isWalk = attributes.getBoolean(2, false);
            isTransit = attributes.getBoolean(3, false);
        } finally {
            attributes.recycle();
        }

        if (isDrive) {
            mCurrentMode = TransportationMode.DRIVE;
        } else if (isWalk) {
            mCurrentMode = TransportationMode.WALK;
        } else if (isTransit) {
            mCurrentMode = TransportationMode.TRANSIT;
        } else {
            mCurrentMode = TransportationMode.DRIVE;
        }

    }

    public RouteModeButton(final Context context, final AttributeSet attrs, final int defStyle) {
        // defStyle is not passed on; this form only adds focusability to the two-argument setup.
        this(context, attrs);
        setFocusable(true);
    }

    @Override
    public int[] onCreateDrawableState(final int extraSpace) {
        // Room for three extra states is reserved, although only one mode state is merged at a
        // time; with a null mode, nothing is merged.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
        if (mCurrentMode != null) {
            switch (mCurrentMode) {
            case DRIVE:
                mergeDrawableStates(drawableState, STATE_DRIVE);
                break;
            case WALK:
                mergeDrawableStates(drawableState, STATE_WALK);
                break;
            case TRANSIT:
                mergeDrawableStates(drawableState, STATE_TRANSIT);
                break;
            default:
                break;
            }
        }

        return drawableState;
    }

    /**
     * Sets the route mode and refreshes the drawable state.
     */
    public void setRouteMode(final TransportationMode mode) {
        this.mCurrentMode = mode;
        refreshDrawableState();
    }

    /**
     * Returns current mode
     *
     * @return mode
     */
    public TransportationMode getRouteMode() {
        return mCurrentMode;
    }
}
