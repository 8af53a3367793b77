package com.amazon.geo.client.maps.actionbar;

import android.view.View;

import com.amazon.client.framework.mvcp.view.Presenter;
import com.amazon.geo.client.maps.OptionalUIComponent;

/**
 * The {@link Presenter} in the MVCP framework that is responsible for updating the view every time
 * there is a request from the {@link ActionBar} to update the view.
 */
public interface ActionBarScenePresenter extends Presenter, OptionalUIComponent {
    /**
     * Displays the elements included in the provided {@link ActionBarScheme}.
     */
    void attachScheme(ActionBarScheme scheme);

    /**
     * Clears the elements that the previous attached {@link ActionBarScheme} may have set.
     */
    void detachScheme();

    /**
     * Returns the {@link ActionBarScheme} that this presenter is presenting.
     */
    ActionBarScheme getCurrentScheme();

    /**
     * @return The {@link View} that can be used to track the currently focused {@link View} if one
     *     is applied by the presenter.
     */
    View getFocalRegionTrackingView();

    /**
     * @return the {@link ActionBarInput} associated with the {@link ActionBarInputBox} that
     *     is currently in focus or null if no input box is focused
     */
    ActionBarInput getFocusedInput();

    /**
     * @param input the {@link ActionBarInput} whose text should be retrieved.
     * @return the text associated with the input. Could be null if no input exists or there is no
     *         text for it.
     */
    CharSequence getInputText(ActionBarInput input);

    /**
     * @return the root view associated with this presenter
     */
    View getRootView();

    /**
     * Requests focus to the specified input.
     *
     * @param input the {@link ActionBarInput} to focus on.
     */
    void setInputFocus(ActionBarInput input);

    /**
     * Sets the text in the input and also notifies the {@link ActionBarScheme} of the change.
     *
     * @param input The {@link ActionBarInput} to set the text for.
     * @param text The text to set for the input.
     */
    void setInputText(ActionBarInput input, CharSequence text);

    /**
     * Shows the soft keyboard.
     * This call may fail if there are no input boxes provided by the attached scheme.
     */
    void showKeyboard();
}
