package com.amazon.geo.client.maps.actionbar;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.amazon.client.framework.acf.activity.ActivityComponentLifecycle;
import com.amazon.geo.client.maps.OptionalUIComponent;

/**
 * Provide flexibility to In-house actionBar and Amazon HeaderActionBar.
 *
 */
interface ActionBarViewController extends OptionalUIComponent, ActivityComponentLifecycle {

    /**
     * @return {@link ActionBarScenePresenter} which currently handles view.
     */
    ActionBarScenePresenter getScenePresenter();

    /**
     * Apply the given {@link ActionBarScheme}.
     */
    void forceApplyScheme(ActionBarScheme scheme);

    /**
     * Set the view.
     *
     * @param activity The contextual activity.
     * @param contentView The view to modify.
     * @param visualState CFWK param for restoring.
     */
    void setView(Activity activity, ViewGroup contentView, Bundle visualState);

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
     * Shows the action bar.
     */
    void showActionBar();

}
