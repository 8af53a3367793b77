package com.amazon.geo.client.maps.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import com.amazon.client.framework.acf.Optional;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.MapControl;

import java.util.EnumMap;

/**
 * Generic ActionBarViewController class that coordinates between the ActionBar
 * presenter and the views.  This acts as the view controller for the Activity.
 */
public class GenericActionbarViewController implements ActionBarViewController {
    /**
     * State rules: mCurrentScene and mCurrentPresenter stay null until the first non-null scheme
     * is applied. mShowingView and mHidingView are non-null only while their animation is running.
     */
    private static final String TAG = MapsLog.getTag(GenericActionbarViewController.class);
    /** The ActionBar this view controller is managing views for */
    private final ActionBar mActionBar;
    /** A map of ActionBarScene to ActionBarScenePresenter mappings */
    private final EnumMap<ActionBarScene, ActionBarScenePresenter> mPresenterMap;
    /** Listener that reacts to focal region change events */
    private final ActionBarFocalRegionController mFocalRegionController;
    /** Animation to play when a ActionBarScene becomes hidden */
    private Animation mAnimationHide;
    /** Animation to play when a ActionBarScene becomes shown */
    private Animation mAnimationShow;
    /** The parent ViewGroup of all ActionBarScene views */
    private ViewGroup mActionBarRoot;
    /** The reference to currently shown scene */
    private ActionBarScene mCurrentScene;
    /** The reference to currently apply scheme */
    private ActionBarScheme mCurrentScheme;
    /** The reference to currently apply scene presenter */
    private ActionBarScenePresenter mCurrentPresenter;
    /** The reference to the scene view that is currently being shown */
    private View mShowingView;
    /** The reference to the scene view that is currently being hidden */
    private View mHidingView;
    /**
     * Constructor
     *
     * @param actionBar the actionBar to control
     * @param savedInstanceState Bundle The Activity's bundle saved in onCreate.
     */
    public GenericActionbarViewController(ActionBar actionBar, Bundle savedInstanceState) {
        if (actionBar == null) {
            throw new IllegalArgumentException("actionBar argument was null.");
        }
        mActionBar = actionBar;
        mFocalRegionController = new ActionBarFocalRegionController();
        mPresenterMap = new EnumMap<>(ActionBarScene.class);
    }
    //
    // Activity lifecycle methods
    //
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
    }
    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
    }
    @Override
    public void onActivityStart() {
    }
    @Override
    public void onActivityPostCreate(Bundle savedInstanceState) {
    }
    @Override
    public void onActivityNewIntent(Intent newIntent) {
    }
    @Override
    public void onActivityResume() {
    }
    @Override
    public void onActivityRestart() {
    }
    @Override
    public void onActivityConfigurationChanged(Configuration newConfig) {
    }
    @Override
    public void onActivityTrimMemory(int level) {
    }
    @Override
    public void onActivityAttachedToWindow() {
    }
    @Override
    public void onActivityPause() {
    }
    @Override
    public void onActivityStop() {
    }
    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
    }
    @Override
    public void onActivityDestroy() {
        // Nulling the root turns hideKeyboard into a no-op. Detaching the listeners drops the
        // animations' references to this controller.
        mActionBarRoot = null;
        if (mAnimationHide != null) {
            mAnimationHide.setAnimationListener(null);
            mAnimationHide = null;
        }
        if (mAnimationShow != null) {
            mAnimationShow.setAnimationListener(null);
            mAnimationShow = null;
        }
    }
    @Override
    public void setView(Activity activity, ViewGroup activityRoot, Bundle savedInstanceState) {
        mActionBarRoot = activityRoot;
        // Style indices 3 and 2 give the hide and show animation resources. A result of 0 means
        // the theme sets none, so that field stays null and that direction is never animated.
        TypedArray actionBarStyle = activity.getTheme().obtainStyledAttributes(R.styleable.ActionBar);
        try {
            final int hideAnimationResId = actionBarStyle.getResourceId(3, 0);
            if (hideAnimationResId != 0) {
                mAnimationHide = AnimationUtils.loadAnimation(activity, hideAnimationResId);
                mAnimationHide.setAnimationListener(new HideAnimationListener());
            }
            final int showAnimationResId = actionBarStyle.getResourceId(2, 0);
            if (showAnimationResId != 0) {
                mAnimationShow = AnimationUtils.loadAnimation(activity, showAnimationResId);
                mAnimationShow.setAnimationListener(new ShowAnimationListener());
            }
        } finally {
            // Recycling in finally returns the TypedArray even if loading an animation throws.
            actionBarStyle.recycle();
        }
    }
    /** Request to hide keyboard (e.g. when text is submitted) */
    @Override
    public void hideKeyboard() {
        if (mActionBarRoot != null) {
            getInputMethodManager().hideSoftInputFromWindow(mActionBarRoot.getApplicationWindowToken(), 0);
        }
    }
    @Override
    public void forceApplyScheme(ActionBarScheme scheme) {
        // A null scheme is ignored. A scheme whose scene is null is rejected before any state
        // changes.
        if (scheme != null) {
            final ActionBarScene scene = scheme.getScene();
            if (scene == null) {
                throw new IllegalStateException("scene cannot be null");
            }
            // automatically perform scene transition if the scheme requests for new scene
            changeScene(scene, scheme);
            // mCurrentScheme is assigned only after changeScene, because changeScene reads the
            // previous scheme to decide whether to animate. changeScene also leaves
            // mCurrentPresenter non-null for the calls below.
            mCurrentScheme = scheme;
            // Notify change to the apply scheme to the presenter
            mCurrentPresenter.attachScheme(scheme);
            // Let subclasses react to the applied scheme
            onApplyVisibleScheme(scheme);
        }
    }
    /** @return The ActionBar's current presenter */
    @Override
    public ActionBarScenePresenter getScenePresenter() {
        // Null until the first non-null scheme is applied.
        return mCurrentPresenter;
    }
    /**
     * Changes the ActionBar scene to newScene, caching the previous
     *
     * @param newScene - the new scene to apply
     */
    protected void changeScene(ActionBarScene newScene, ActionBarScheme afterScheme) {
        // Presenters are cached per scene. Each scene's presenter and views are created at most
        // once and reused on later visits.
        ActionBarScenePresenter foundPresenter = mPresenterMap.get(newScene);
        if (foundPresenter == null) {
            // Create views and presenter with a new scene - not found in cache
            foundPresenter = createScenePresenter(newScene);
            mPresenterMap.put(newScene, foundPresenter);
            MapsLog.debug(TAG, true, "Created scene " + newScene.name() + ", presenter = " + foundPresenter.getClass().getSimpleName());
        }
        // Both the outgoing and the incoming scheme must allow animation. Example: leaving a
        // GoneFullscreenActionBarScheme (false) for a scheme returning true gives false. With no
        // previous scheme, only afterScheme decides.
        final boolean shouldAnimate = ((mCurrentScheme == null || mCurrentScheme.shouldAnimate()) && afterScheme.shouldAnimate());
        // Hide current scene
        if (mCurrentPresenter != null && mCurrentScene != newScene) {
            // Reached only on a real scene change. Re-applying the same scene keeps its presenter
            // attached and only re-shows it.
            mCurrentPresenter.detachScheme();
            hideScene(mCurrentPresenter, shouldAnimate);
        }
        // The new scene becomes current before showScene, so isActionBarShowing and the focal
        // region update read the new presenter.
        mCurrentScene = newScene;
        mCurrentPresenter = foundPresenter;
        // Show new/cached scene
        showScene(foundPresenter, shouldAnimate);
    }
    /**
     * Create and cache a new ActionBarScenePresenter according to the target
     * ActionBarScene
     *
     * @param scene ActionBarScene that requests corresponding scene presenter
     * @return corresponding presenter for provided act scene
     */
    protected ActionBarScenePresenter createScenePresenter(ActionBarScene scene) {
        // Each case finds or inflates its scene view; NONE has no view. Any scene not listed
        // throws, so a new ActionBarScene value needs a case here or in an override.
        final BaseActionBarScenePresenter newPresenter;
        switch (scene) {
            case MAIN:
                newPresenter = new MainActionBarScenePresenter(mActionBar,
                        getOrInflateScene(R.id.actionbar_main, R.layout.actionbar_main));
                break;
            case SEARCH_INPUT:
                newPresenter = new SearchInputActionBarScenePresenter(mActionBar,
                        getOrInflateScene(R.id.actionbar_search_input, R.layout.actionbar_search_input));
                break;
            case ROUTE_INPUT:
                newPresenter = new RouteInputActionBarScenePresenter(mActionBar,
                        getOrInflateScene(R.id.actionbar_route_input,
                                R.layout.actionbar_route_input));
                break;
            case HEADER:
                newPresenter = new HeaderActionBarScenePresenter(mActionBar, getOrInflateScene(R.id.actionbar_header_navigation,R.layout.actionbar_header_navigation));
                break;
            case NONE:
                newPresenter = new NoneActionBarScenePresenter(mActionBar);
                break;
            default:
                throw new UnsupportedOperationException("Unsupported ActionBarScene: " + scene.name());
        }
        return newPresenter;
    }
    /**
     * @param sceneId the resource id of the root view of the ActionBarScene,
     *            which is used to identity view that is the ActionBarScene's
     *            root
     * @param layoutId the layout file for the ActionBarScene if inflation is
     *            necessary
     * @return the ActionBarScene's root View
     */
    protected View getOrInflateScene(int sceneId, int layoutId) {
        // Requires setView to have set the root. An existing view with this id is reused before
        // anything is inflated.
        View sceneRoot = mActionBarRoot.findViewById(sceneId);
        if (sceneRoot == null) {
            final Context activityContext = getActivityContext();
            // Inflates the layout as children of the root. The check below fails when the layout
            // does not contain the scene id.
            LayoutInflater.from(activityContext).inflate(layoutId, mActionBarRoot);
            // Verify the specified scene exists after inflation
            sceneRoot = mActionBarRoot.findViewById(sceneId);
            if (sceneRoot == null) {
                throw new InflateException("Action bar scene's root view not found after inflation");
            }
        } else {
            MapsLog.debug(TAG, true, "Using existing scene view");
        }
        return sceneRoot;
    }
    /**
     * Shows the ActionBarScene according to the presenter
     *
     * @param newPresenter the ActionBarScenePresenter to show
     * @param animate true to animate the showing of this scene
     */
    protected void showScene(ActionBarScenePresenter newPresenter, boolean animate) {
        MapsLog.debug(TAG, true, "Showing scene presenter: " + newPresenter.getClass().getSimpleName() + ", animate = " + animate);
        // Tracking moves to the new scene first, so the focal offset follows it even when its view
        // is already visible.
        final View tracker = newPresenter.getFocalRegionTrackingView();
        setFocalRegionTrackingView(tracker);
        final View rootView = newPresenter.getRootView();
        // Runs only when the view is hidden or still playing its hide animation. A fully visible
        // view is left alone, so re-showing does not restart the show animation.
        if (rootView.getVisibility() != View.VISIBLE || mHidingView == rootView) {
            if (mHidingView == rootView) {
                // mHidingView is cleared before cancel, so the hide listener's end callback finds
                // null and does not set the view GONE. mHidingView is only ever set while
                // mAnimationHide is loaded.
                mHidingView = null;
                mAnimationHide.cancel();
            }
            rootView.setVisibility(View.VISIBLE);
            // Without an animation, the view just becomes visible and mShowingView stays null.
            if (animate && mAnimationShow != null) {
                mShowingView = rootView;
                rootView.startAnimation(mAnimationShow);
            }
        }
    }
    /**
     * Hides the ActionBarScene according to the presenter
     *
     * @param newPresenter the ActionBarScenePresenter to hide
     * @param animate true to animate the hiding of this scene
     */
    protected void hideScene(ActionBarScenePresenter newPresenter, boolean animate) {
        MapsLog.debug(TAG, true, "Hiding scene presenter: " + newPresenter.getClass().getSimpleName() + ", animate = " + animate);
        final View rootView = newPresenter.getRootView();
        // Views that are already GONE or already hiding are skipped, so a second hide does not
        // restart the animation.
        if (rootView.getVisibility() != View.GONE && mHidingView != rootView) {
            if (mShowingView == rootView) {
                // mShowingView is only ever set while mAnimationShow is loaded, so the cancel
                // below has an animation to act on.
                mShowingView = null;
                mAnimationShow.cancel();
            }
            // An animated hide keeps the view VISIBLE until HideAnimationListener sets it GONE.
            // Meanwhile isActionBarShowing already reports false.
            if (animate && mAnimationHide != null) {
                if (mHidingView != null) {
                    // The shared hide animation moves to this view, so the earlier hiding view is
                    // detached from it and set GONE now.
                    final View previousHidingView = mHidingView;
                    mHidingView = null;
                    previousHidingView.clearAnimation();
                    previousHidingView.setVisibility(View.GONE);
                }
                mHidingView = rootView;
                rootView.startAnimation(mAnimationHide);
            } else {
                rootView.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void showActionBar() {
        if (mCurrentPresenter != null) {
            final View rootView = mCurrentPresenter.getRootView();
            // A view still playing its hide animation counts as hidden here, so this reverses an
            // ongoing hide. Showing always animates when a show animation is loaded.
            if (rootView.getVisibility() == View.GONE || mHidingView == rootView) {
                showScene(mCurrentPresenter, true /* animate */);
                // Force update setOffset to match the correct visibility
                mFocalRegionController.updateOffset();
            }
        }
    }
    @Override
    public void hideActionBar(boolean immediately) {
        if (isActionBarShowing()) {
            // Passing immediately as true skips the hide animation and sets the view GONE at once.
            hideScene(mCurrentPresenter, !immediately);
            // Force update setOffset to match the correct visibility
            mFocalRegionController.updateOffset();
        }
    }
    @Override
    public boolean isActionBarShowing() {
        if (mCurrentPresenter != null) {
            final View rootView = mCurrentPresenter.getRootView();
            // A view playing its hide animation is still VISIBLE but is reported as not showing.
            return rootView.getVisibility() == View.VISIBLE && mHidingView != rootView;
        } else {
            return false;
        }
    }
    @Override
    public void enableOptionalUI() {
        if (mCurrentPresenter != null) {
            mCurrentPresenter.enableOptionalUI();
        }
    }
    @Override
    public void showOptionalUI() {
        if (mCurrentPresenter != null) {
            mCurrentPresenter.showOptionalUI();
        }
    }
    @Override
    public void hideOptionalUI() {
        if (mCurrentPresenter != null) {
            mCurrentPresenter.hideOptionalUI();
        }
    }
    /** @return The ActionBar the view manager is managing . */
    protected final ActionBar getActionBar() {
        return mActionBar;
    }
    /** @return The {@link ActionBarScheme} currently being displayed by the controller */
    protected final ActionBarScheme getCurrentScheme() {
        // Reads the ActionBar's scheme, not the mCurrentScheme field set by forceApplyScheme.
        return mActionBar.getCurrentScheme();
    }
    /** @return The Activity Context associated with the {@link ActionBar}. */
    public final Context getActivityContext() {
        return mActionBar.getActivityContext();
    }
    /** @return the {@link InputMethodManager} that is used for showing/hiding soft keyboard */
    protected final InputMethodManager getInputMethodManager() {
        return Optional.from(getActivityContext(), InputMethodManager.class);
    }
    /**
     * The ActionBarScene's bottom bound (typically the y positon of the
     * (hiding) bottom edge of that view) matters to focal region manager to
     * correctly offset the focal region, so it needs to listens layout events
     * coming from the scene views
     *
     * @param trackingView the current scene's visible view that is tracked for
     *            controlling the focal region offset of the map
     */
    protected void setFocalRegionTrackingView(View trackingView) {
        mFocalRegionController.setTrackingView(trackingView);
    }
    /** No-op implementation for subclass to customize */
    protected void onApplyVisibleScheme(ActionBarScheme scheme) {
        // Default implementation does nothing
    }
    //
    // Focal region offset for ActionBars - hide/show views
    //
    protected class ActionBarFocalRegionController implements View.OnLayoutChangeListener {
        private static final String FOCAL_REGION_OFFSET_ID = "GenericActionBar";
        private View mView;
        /**
         * newView must be non-null whenever it differs from the tracked view. The listener moves
         * from the old view to the new one, so only the current scene drives the offset.
         */
        public void setTrackingView(View newView) {
            if (mView != newView) {
                // Scene has been changed
                if (mView != null) {
                    mView.removeOnLayoutChangeListener(this);
                }
                mView = newView;
                mView.addOnLayoutChangeListener(this);
                // Update when scene is changed
                updateOffset();
            }
        }
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            updateOffset();
        }
        /**
         * Registers the tracked view's bottom as the map's top focal offset under one fixed id.
         * Example: a bar whose bottom is at 168 px adds (0, 168, 0, 0). A bottom of 0, or a bar
         * that is hidden or hiding, removes the offset. Does nothing until a view is tracked or
         * when the context has no MapControl.
         */
        void updateOffset() {
            if (mView != null) {
                final MapControl mapControl = Optional.from(getActivityContext(), MapControl.class);
                if (mapControl != null) {
                    // Use view's bounds to track focal region offset - may include the bottom top padding of the view
                    final int bottom = mView.getBottom();
                    if (isActionBarShowing() && bottom != 0) {
                        // Add view as focal region offset
                        mapControl.addFocalRegionOffset(FOCAL_REGION_OFFSET_ID, 0, bottom, 0, 0);
                    } else {
                        // Remove view from focal region offset
                        mapControl.removeFocalRegionOffset(FOCAL_REGION_OFFSET_ID);
                    }
                }
            }
        }
    }
    /** Animation listener for animating the ActionBar when shown */
    private class ShowAnimationListener implements Animation.AnimationListener {
        /**
         * Event triggered at the end of an animation.
         *
         * @param animation The animation instance
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            // Only clears the marker; showScene set the view VISIBLE before the animation started.
            mShowingView = null;
        }
        /** Event triggered at the start of an animation. */
        @Override
        public void onAnimationStart(Animation animation) {}
        /** Event triggered for the repetition of an animation. */
        @Override
        public void onAnimationRepeat(Animation animation) {}
    }
    /** Animation listener for animating the ActionBar when hidden */
    private class HideAnimationListener implements Animation.AnimationListener {
        /**
         * Event triggered at the end of an animation.
         *
         * @param animation The animation instance
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            // Null when showScene reversed the hide before it ended; the view then stays visible.
            if (mHidingView != null) {
                mHidingView.setVisibility(View.GONE);
                mHidingView = null;
            }
        }
        /** Event triggered at the start of an animation. */
        @Override
        public void onAnimationStart(Animation animation) {}
        /** Event triggered for the repetition of an animation. */
        @Override
        public void onAnimationRepeat(Animation animation) {}
    }
}
