package com.amazon.geo.client.maps.actionbar;

import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.geo.client.maps.OptionalUIComponent;

/**
 * Base interface for the action bar.
 *
 */
@RegisteredComponent("comp.activity.geo.ActionBar")
public interface ActionBar extends ActivityComponent, OptionalUIComponent {
    /** Whether debug behavior is enabled. */
    boolean DEBUG = true;

    /**
     * Force apply the given {@link ActionBarScheme}.
     */
    void forceApplyScheme(ActionBarScheme scheme);

    /**
     * @return The currently active {@link ActionBarScheme}. Null if no scheme is active.
     */
    ActionBarScheme getCurrentScheme();

    /**
     * @return the {@link ActionBarInput} that is currently in focus.
     */
    ActionBarInput getFocusedInput();

    /**
     * @param input the {@link ActionBarInput} whose text should be retrieved.
     * @return the text associated with the input. Could be null if no input exists or there is no
     *         text for it.
     */
    CharSequence getInputText(ActionBarInput input);

    /**
     * Hides the action bar.
     *
     * @param animate Whether or not to animate the transition
     */
    void hideActionBar(boolean animate);

    /**
     * Hides the soft keyboard.
     */
    void hideKeyboard();

    /**
     * @return whether or not the action bar is currently showing.
     */
    boolean isActionBarShowing();

    /**
     * Refreshes the action bar, forcing the input box to display the correct input box mode.
     */
    void refreshActionBarScheme();

    /**
     * Requests focus to the specified input.
     *
     * @param input the {@link ActionBarInput} to focus on.
     */
    void setInputFocus(ActionBarInput input);

    /**
     * Sets or clears the text for the given input.
     */
    void setInputText(ActionBarInput input, CharSequence text);

    /**
     * Shows the action bar.
     */
    void showActionBar();

    /**
     * Shows the soft keyboard.
     */
    void showKeyboard();

}
