package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

/**
 * Packages a radio button as a bar-delimited segment of a list of radio buttons.
 */
public class RadioButtonDivider extends View implements EventForwardingRadioButton.Listener {

    private RadioButton mRadioButton;
    // because both the event forwarder and the agg triggers on pressed and checked events,
    // it's possible that the same button is in this state twice. To avoid having to search
    // through the list every time, this view saves the number of times it's been notified
    // that it may be set.
    private int mPressedCounter = 0;
    private int mCheckedCounter = 0;

    public RadioButtonDivider(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Until setRadioButton has been called, clicks on the divider do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // clicking the divider will click the radio button.
                if (mRadioButton != null) {
                    mRadioButton.setChecked(true);
                }
            }
        });
    }

    /**
     * Sets the radio button to which clicks and setPressed calls will be forwarded.
     */
    public void setRadioButton(final RadioButton button) {
        mRadioButton = button;
    }

    /**
     * Pressed calls go to the radio button and do not change this view's own pressed state. That
     * state changes only through onPressed, which follows the counter.
     */
    @Override
    public void setPressed(final boolean pressed) {
        // if we have a radio button we forward the setPressed method to it.
        if (mRadioButton != null) {
            mRadioButton.setPressed(pressed);
        }
    }

    @Override
    public void onPressed(final boolean pressed) {
        // The counter never drops below zero, so extra "false" calls are ignored. For example, two
        // true calls and one false leave 1, and the view stays pressed.
        if (pressed) {
            mPressedCounter++;
        } else {
            if (mPressedCounter > 0) {
                mPressedCounter--;
            }
        }
        super.setPressed(mPressedCounter > 0);
    }

    @Override
    public void onChecked(final boolean checked) {
        if (checked) {
            mCheckedCounter++;
        } else {
            if (mCheckedCounter > 0) {
                mCheckedCounter--;
            }
        }
        // The activated state shows the checked state, so a drawable can react to it.
        setActivated(mCheckedCounter > 0);
    }
}
