/*
 * Configures the header scene with a single close item and a title read from a string resource;
 * clicking that item finishes the activity the scheme was built with.
 */
package com.amazon.geo.client.maps.actionbar;

import android.app.Activity;

/**
 * Implementation of {@link ActionBarScheme} acts as a generic back button - a single item that 
 * finishes the current activity.
 */
public class BackActionBarScheme extends ActionBarSchemeAdapter {

    /**
     * One shared array is returned by every getActionBarItems call.
     */
    private static final ActionBarItem[] ACTION_BAR_ITEMS = { ActionBarItem.CLOSE };

    private int mTitleResId;
    
    private Activity mActivity;

    private final boolean mUpNavigation;

    public BackActionBarScheme(Activity activity, 
            int titleResId, boolean upNavigation) {
        mTitleResId = titleResId;
        mActivity = activity;
        mUpNavigation = upNavigation;
    }

    @Override
    public ActionBarScene getScene() {
        return ActionBarScene.HEADER;
    }
    
    @Override
    public ActionBarItem[] getActionBarItems() {
        return ACTION_BAR_ITEMS;
    }

    @Override
    public boolean isUpNavigationEnabled() {
        return mUpNavigation;
    }
    
    @Override
    public CharSequence getPrimaryText() {
        // Resolved on every call, so the id must name a string in the activity's resources.
        return mActivity.getResources().getString(mTitleResId);
    }

    @Override
    public boolean onActionBarItemClick(ActionBar actionBar, ActionBarItem item) {
        boolean consumed = false;
        // Only CLOSE is consumed; any other item returns false so the caller can handle it.
        if (item == ActionBarItem.CLOSE) {
            mActivity.finish();
            consumed = true;
        }
        return consumed;
    }
    
}
