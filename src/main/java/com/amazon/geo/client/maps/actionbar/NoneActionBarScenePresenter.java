package com.amazon.geo.client.maps.actionbar;

import android.view.View;

/**
 * This scene presenter is used to present no UI.
 */
public class NoneActionBarScenePresenter extends BaseActionBarScenePresenter {

	public NoneActionBarScenePresenter(final ActionBar actionBar) {
		// A new empty View gives the base class a scene root without inflating any layout.
		super(actionBar, new View(actionBar.getActivityContext()));
	}

	@Override
	public void onSchemeAttached(final ActionBarScheme newScheme) {
	}
}
