/*
 * For the header scene builds a HeaderActionBarScenePresenterEac over the navigation header
 * layout, which getOrInflateScene inflates or reuses; every other scene gets the presenter the
 * parent controller creates.
 */
package com.amazon.geo.client.maps.actionbar;

import android.os.Bundle;

import com.amazon.geo.client.maps.common.eac.R;

public class EacActionbarViewController extends GenericActionbarViewController {

    public EacActionbarViewController(final ActionBar actionBar, final Bundle savedInstance) {
        super(actionBar, savedInstance);
    }

    @Override
    protected ActionBarScenePresenter createScenePresenter(final ActionBarScene scene) {
        if (scene == ActionBarScene.HEADER) {
            return new HeaderActionBarScenePresenterEac(getActionBar(),
                getOrInflateScene(R.id.actionbar_header_navigation, R.layout.actionbar_header_navigation));
        }
        return super.createScenePresenter(scene);
    }

}
