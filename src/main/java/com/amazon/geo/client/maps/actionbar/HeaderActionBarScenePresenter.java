/*
 * Drives the HEADER scene. The constructor finds the up arrow, title, subtitle and two item
 * buttons in the scene root, and throws if any is missing. Each onSchemeAttached copies the
 * scheme's up-navigation flag, texts and first two items onto those views. Up taps read the scheme
 * through getCurrentScheme at tap time.
 */
package com.amazon.geo.client.maps.actionbar;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Optional;
import com.amazon.geo.client.maps.common.R;

/** Scene: HEADER - Two line header with primary and secondary text */
public class HeaderActionBarScenePresenter extends BaseActionBarScenePresenter {
    private final View mUpNavigation;
    private final TextView mPrimaryText;
    private final TextView mSubtitle;
    private final ActionBarItemButton mSecondaryButton;
    private final ActionBarItemButton mTertiaryButton;
    public HeaderActionBarScenePresenter(ActionBar actionBar, View sceneRoot) {
        super(actionBar, sceneRoot);
        mUpNavigation = MissingViewException.findViewByIdOrThrow(sceneRoot, R.id.up_navigation, View.class);
        mPrimaryText = MissingViewException.findViewByIdOrThrow(sceneRoot, R.id.primary_text, TextView.class);
        mSubtitle = MissingViewException.findViewByIdOrThrow(sceneRoot, R.id.subtitle, TextView.class);
        mSecondaryButton = MissingViewException.findViewByIdOrThrow(sceneRoot, R.id.secondary_button, ActionBarItemButton.class);
        mTertiaryButton = MissingViewException.findViewByIdOrThrow(sceneRoot, R.id.tertiary_button, ActionBarItemButton.class);
        // One listener serves both the up arrow and the primary text; onClick checks the view only
        // to ignore any other source.
        final UpNavigationClickListener mUpListener = new UpNavigationClickListener();
        mUpNavigation.setOnClickListener(mUpListener);
        // Invoked up navigation when related text is tapped
        mPrimaryText.setOnClickListener(mUpListener);
        registerButton(mSecondaryButton);
        registerButton(mTertiaryButton);
    }
    @Override
    public void onSchemeAttached(ActionBarScheme visibleScheme) {
        // INVISIBLE rather than GONE keeps the arrow's layout space reserved when up navigation is
        // off.
        mUpNavigation.setVisibility(visibleScheme.isUpNavigationEnabled() ? View.VISIBLE : View.INVISIBLE);
        mPrimaryText.setText(visibleScheme.getPrimaryText());
        // Only a null subtitle removes the line; an empty string still leaves it visible.
        mSubtitle.setVisibility(visibleScheme.getSubtitleText() == null ? View.GONE : View.VISIBLE);
        mSubtitle.setText(visibleScheme.getSubtitleText());
        // The secondary button gets the scheme item at index 0 and the tertiary the one at index
        // 1.
        bindButtonToItem(mSecondaryButton, visibleScheme, 0);
        bindButtonToItem(mTertiaryButton, visibleScheme, 1);
    }
    /** Handles the up navigation in HeaderActionBarScenePresenter */
    private class UpNavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final ActionBarScheme scheme = getCurrentScheme();
            // Up navigation must still be enabled at the moment of the tap, so a later scheme that
            // disables it stops taps even though the listeners stay set.
            if (scheme != null && (v == mUpNavigation || v == mPrimaryText) && scheme.isUpNavigationEnabled()) {
                final Activity activity = Optional.from(v.getContext(), Activity.class);
                if (activity != null) {
                    activity.onNavigateUp();
                }
            }
        }
    }
}
