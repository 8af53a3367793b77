package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link RadioButton} that delegates state change calls to an event listener
 */
public class EventForwardingRadioButton extends RadioButton {
    /**
     * A list of listeners for events from this radio button
     */
    private final List<Listener> mListeners = new ArrayList<Listener>(3);

    /**
     * Constructs a new {@link EventForwardingRadioButton}
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attributes of the XML tag that is inflating the text view.
     */
    public EventForwardingRadioButton(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a listener for events from this radio button
     * 
     * @param listener
     *            the listener
     */
    public void addListener(final Listener listener) {
        // Duplicates are kept, so a listener added twice is notified twice.
        mListeners.add(listener);
    }

    /**
     * Removes a listener for events from this radio button
     * 
     * @param listener
     *            the listener
     */
    public void removeListener(final Listener listener) {
        // Removes only the first occurrence. Does nothing if the listener was never added.
        mListeners.remove(listener);
    }

    /**
     * super is called first, so listeners see the state already applied. Listeners run on every
     * call, even when the pressed state did not change.
     */
    @Override
    public void setPressed(final boolean pressed) {
        super.setPressed(pressed);
        // The superclass constructor can call these overrides before the field initializer has
        // run, so mListeners may still be null here.
        if (mListeners != null) {
            // A listener that adds or removes listeners from inside a callback makes this
            // ArrayList iteration throw ConcurrentModificationException.
            for (final Listener listener : mListeners) {
                listener.onPressed(pressed);
            }
        }
    }

    @Override
    public void setChecked(final boolean checked) {
        // As with setPressed, listeners are notified on every call, including a repeated value.
        super.setChecked(checked);
        if (mListeners != null) {
            for (final Listener listener : mListeners) {
                listener.onChecked(checked);
            }
        }
    }

    /**
     * Interface for clients that want to listen for events from this radio
     * button
     */
    public interface Listener {
        /**
         * Called when the pressed state changed
         * 
         * @param pressed
         *            the new pressed state
         */
        void onPressed(boolean pressed);

        /**
         * Called when the checked state changed
         * 
         * @param checked
         *            the new checked state
         */
        void onChecked(boolean checked);
    }
}
