/*
 * Button that displays one of the FlowButtonState values, with the starting state chosen from
 * boolean style attributes. setState replaces the button text with the state's string and records
 * the state, and getView hands back the button itself.
 */
package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.amazon.geo.client.maps.common.R;

/**
 * Android-specific implementation of FlowButton.
 */
public class AndroidFlowButton extends Button implements FlowButton {

    private FlowButtonState mFlowButtonState;

    public AndroidFlowButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray flowButtonState = context.obtainStyledAttributes(attrs, R.styleable.FlowButtonState);

        try {
            // When no state attribute is true, DEFAULT_STATE is used; states are checked in enum
            // declaration order, so with two attributes set the earlier-declared state wins.
            FlowButtonState newState = DEFAULT_STATE;

            // The first state whose attribute is set wins.
            for (FlowButtonState state : FlowButtonState.values()) {
                if (flowButtonState.getBoolean(state.getStyleable(), false)) {
                    newState = state;
                    break;
                }
            }

            setState(newState);
        } finally {
            flowButtonState.recycle();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public FlowButtonState getState() {
        return mFlowButtonState;
    }

    @Override
    public void setState(FlowButtonState newState) {
        // Setting the current state again does nothing; the field changes only after text is
        // found, so on a null string the old text and state remain.
        if (mFlowButtonState != newState) {
            CharSequence stateText = getContext().getText(newState.getStringResource());
            if (stateText != null) {
                setText(stateText);
                mFlowButtonState = newState;
            } else {
                throw new IllegalStateException("No string for state.");
            }
        }
    }
}
