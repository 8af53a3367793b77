package com.amazon.geo.client.maps.actionbar;

import android.view.KeyEvent;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.mvcp.presentation.Presentation;

/**
 * This represents the set of values which change what the action bar will display during the
 * presentation phase. This can be based on information from the backend data model or from state
 * within the application.
 *
 */
@ThreadRestricted("UI")
public interface ActionBarScheme extends Presentation {

    /**
     * @return The list of enabled action items for the scheme.
     */
    ActionBarItem[] getActionBarItems();

    /**
     * @return the id of the scroll view.
     */
    int getScrollViewId();

    /**
     * @return The {@link ActionBarScene} for this scheme; scenes are mutually exclusive views
     *         within the action bar.
     */
    ActionBarScene getScene();

    /**
     * @return True if this scheme should only be applied once. False if this scheme needs to be
     *         reapplied onto the action bar.
     */
    boolean isDynamic();

    /**
     * @return Whether or not the action bar supports up navigation.
     */
    boolean isUpNavigationEnabled();

    /**
     *
     * @return Whether a button click should be animated
     */
    boolean shouldAnimate();

    /**
     * A scheme can require the header to animate as the user scrolls up or down with a scroll view.
     *
     * @return true if the header should animate as the user scrolls up or down with a scroll view.
     */
    boolean shouldHeaderAnimateWithScrollView();

    /**
     * @param item the item to get the content description for.
     * @return the resource id of the content description for the item
     */
    int getItemContentDescription(ActionBarItem item);

    /**
     * @return The primary text that the Header, if enabled, should show.
     */
    CharSequence getPrimaryText();

    /**
     * Returns the subtitle text that the Header if enabled should show.
     */
    CharSequence getSubtitleText();

    /**
     * @param input the {@link ActionBarInput} whose text should be retrieved.
     * @return the text associated with the input. Could be null if no input exists or there is no
     *         text for it.
     */
    CharSequence getInputText(ActionBarInput input);

    /**
     * Called when the user presses on a component in one of the action bar layouts.
     *
     * @param actionBar the {@link ActionBar} this event is from
     * @param item the {@link ActionBarItem} this event is from
     * @return Whether or not this event should be consumed.
     */
    boolean onActionBarItemClick(ActionBar actionBar, ActionBarItem item);

    /**
     * Called when an input box has invoked Editor action.
     *
     * @param actionBar the {@link ActionBar} this event is from
     * @param input the {@link ActionBarInput} this event is from.
     * @param actionId the action id that was invoked
     * @param event the key event that triggered the action, if any
     * @return true if the input action should be consumed by ActionBar, false if ActionBar should
     *         execute default behavior.
     * @see {@link android.widget.TextView.OnEditorActionListener}
     */
    boolean onInputAction(ActionBar actionBar, ActionBarInput input, int actionId, KeyEvent event);

    /**
     * Called when text was changed in an input box
     *
     * @param actionBar the {@link ActionBar} this event is from
     * @param input the {@link ActionBarInput} this event is from.
     * @param s the input text
     * @param start location where the text was inserted
     * @param before amount of the previous text
     * @param count amount of text inserted
     * @see {@link android.text.TextWatcher}
     */
    void onInputTextChanged(ActionBar actionBar, ActionBarInput input, CharSequence s, int start,
            int before, int count);

    /**
     * Called when a change in focus occurs among the input boxes. This can be the gaining or
     * losing of focus.
     *
     * @param actionBar the {@link ActionBar} this event is from
     *
     */
    void onInputFocusChange(ActionBar actionBar);

    /**
     * Called by Action Bar when the {@link ActionBarScheme} is activated.
     *
     * @param actionBar the {@link ActionBar} this event is from
     */
    void onSchemeActivated(ActionBar actionBar);

    /**
     * Called by Action Bar when the {@link ActionBarScheme} is deactivated.
     *
     * @param actionBar the {@link ActionBar} this event is from
     */
    void onSchemeDeactivated(ActionBar actionBar);
}
