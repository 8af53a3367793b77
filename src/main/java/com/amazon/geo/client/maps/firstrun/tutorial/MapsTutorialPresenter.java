package com.amazon.geo.client.maps.firstrun.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.GestureFilter;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * The presentation of the tutorial for the main MAPs activity.
 */
public class MapsTutorialPresenter extends BaseTutorialPresenter {

    private static final String TAG = MapsLog.getTag(MapsTutorialPresenter.class);

    private static final boolean DEBUG = true;

    /**
     * This is the full fade time. Hide fades are shortened in proportion to the view's current
     * alpha.
     */
    private static final int FADE_DURATION_MILLIS = 600;
    private static final int FADE_DECELERATION_FACTOR = 2;

    private final Activity mActivity;
    private final TutorialDismissListener mDismissListener = new TutorialDismissListener();

    private ViewGroup mContainer;
    private View mBackgroundView;
    private TutorialOverlayLayout mOverlay;
    private View mPresentationOverlayView;
    private AnimatorSet mHideAnimators;
    private int mBackgroundDrawableId;

    public MapsTutorialPresenter(Activity activity) {
        mActivity = activity;
        TypedArray appearance = activity.getTheme().obtainStyledAttributes(R.styleable.Tutorial);
        // The styled attributes must be recycled even if the lookup throws.
        try {
            // Index 1 of the Tutorial styleable holds the background drawable
            mBackgroundDrawableId = appearance
                    .getResourceId(1, R.drawable.tutorial_bg);
        } finally {
            appearance.recycle();
        }
    }

    @Override
    protected void onTutorialChanged(TutorialPresentation current, TutorialPresentation last) {
        // Cancel any hide animation that was in progress
        if (mHideAnimators != null) {
            // Cancelling a hide in progress makes HideAnimatorListener skip its cleanup, so the
            // existing overlay stays in place; the old presentation view is removed here.
            mHideAnimators.cancel();
            mHideAnimators = null;
            removePresentationOverlay();
            mContainer.setAlpha(1f);
            mBackgroundView.setAlpha(1f);
        }

        // Inflate the overlay if this is the first tutorial
        if (last == null) {
            // The first presentation builds the overlay. Later ones replace the previous
            // presentation's view.
            showOverlay();
        } else if (current != null) {
            // When current is null, the previous presentation view stays until the hide fade ends,
            // and ForegroundHideAnimatorListener then removes it.
            removePresentationOverlay();
        }

        // Show the new overlay (or null to clear current overlay)
        mOverlay.setPresentation(current);

        // Update gesture filters
        updateGestureFilters(last, current);

        // If there is no new tutorial, start animating the overlays away
        if (current == null) {
            removeOverlay();
        } else {
            showPresentationOverlay(current);
        }
    }

    @Override
    public void invalidate() {
        // This requires the overlay, which exists from the first presentation until the hide fade
        // completes.
        mOverlay.invalidate();
    }

    /**
     * If needed, inflates the overlay and animates it in.
     */
    private void showOverlay() {
        // If the overlay already exists, for example after a cancelled hide, no second overlay is
        // added to the container.
        if (mOverlay == null) {
            MapsLog.debug(TAG, DEBUG, "inflating TutorialOverlayLayout");

            // Find the container and overlay views
            if (mContainer == null) {
                // Looked up once and cached. This throws if the activity layout lacks the view.
                mContainer = MissingViewException.findViewByIdOrThrow(mActivity,
                        R.id.tutorial_container, ViewGroup.class);
            }
            mOverlay = new TutorialOverlayLayout(mActivity);
            mContainer.addView(mOverlay);
            mContainer.setVisibility(View.VISIBLE);
            if (mBackgroundView == null) {
                mBackgroundView = MissingViewException.findViewByIdOrThrow(mActivity,
                        R.id.tutorial_background, View.class);
            }
            mBackgroundView.setVisibility(View.VISIBLE);

            // Fade in the background and the container together
            AnimatorSet animators = new AnimatorSet();
            // Both fade in from alpha 0, whatever their current alpha.
            animators.play(createShowAnimator(mBackgroundView))
                    .with(createShowAnimator(mContainer));
            animators.start();
        }
    }

    /**
     * Animates a view in.
     */
    private Animator createShowAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setInterpolator(new DecelerateInterpolator(FADE_DECELERATION_FACTOR));
        animator.setDuration(FADE_DURATION_MILLIS);
        return animator;
    }

    /**
     * If there is an overlay for the current presentation, inflate it.
     *
     * @param current The current presentation.
     */
    private void showPresentationOverlay(TutorialPresentation current) {
        // A layout id of 0 means the presentation has no overlay of its own. The background is
        // still updated below.
        if (current.getOverlayLayoutId() != 0) {
            MapsLog.debug(TAG, DEBUG,
                    "inflating overlay for tutorial " + current.getName());
            // The view is not attached during inflation, so bindOverlay runs before it is added to
            // the overlay.
            mPresentationOverlayView = LayoutInflater.from(mActivity).inflate(
                    current.getOverlayLayoutId(), mOverlay, false);
            current.bindOverlay(mPresentationOverlayView);
            mOverlay.addView(mPresentationOverlayView);
        }
        // Resource 0 clears the background for presentations that do not use it.
        mBackgroundView
                .setBackgroundResource(current.useBackground() ? mBackgroundDrawableId : 0);
    }

    /**
     * Update the currently-enabled gesture filters.
     *
     * @param last The last tutorial presentation shown.
     * @param current The tutorial presentation now starting.
     */
    private void updateGestureFilters(TutorialPresentation last, TutorialPresentation current) {
        // If either the last or current presentation is null, we're either adding the first
        // presentation or removing the last one.
        // If both are null, the tutorial is going through final state changes before closing.
        if (last == null && current == null) {
            MapsLog.debug(TAG, DEBUG, "not updating gesture filters, no tutorials");
            return;
        }

        // If switching fragments, remove the previous filter
        int oldId = last == null ? 0 : last.getFragmentId();
        int newId = current == null ? 0 : current.getFragmentId();
        // The old fragment's filter is disabled only when the fragment changes. On the same
        // fragment, setupGestureFilter reconfigures it. Id 0 finds no fragment, so nothing is
        // disabled.
        if (oldId != newId) {
            disableGestureFilter(oldId);
        }

        // If there is a new presentation, enable its gesture filter
        if (current != null) {
            setupGestureFilter(current);
        }
    }

    /**
     * Set up the specified gesture filter for the presentation.
     *
     * @param presentation The presentation with an updated gesture filter. The filter is located
     *            via the fragment ID of the presentation.
     */
    private void setupGestureFilter(TutorialPresentation presentation) {
        // Find the filterable fragment
        GestureFilter.GestureFilterable fragment = getFilterableFragmentView(presentation.getFragmentId());

        // Configure it
        if (fragment != null) {
            // -1 allows every gesture, so the filter is switched off instead of configured.
            if (presentation.getAllowedGestures() == -1) {
                MapsLog.debug(TAG, DEBUG, "disabling gesture filter on fragment");
                fragment.setGestureFilterEnabled(false);
            } else {
                MapsLog.debug(TAG, DEBUG, "setting gesture filter on current fragment");
                fragment.setGestureFilterEnabled(true);
                GestureFilter filter = fragment.getGestureFilter();
                filter.setAllowedGestures(presentation.getAllowedGestures());
                // null detaches the overlay from scroll events left over from a previous
                // presentation.
                filter.setScrollListener(presentation.fadeOverlayOnScroll() ? mOverlay : null);
            }
        }

        // Dismiss the tutorial on touch
        mOverlay.setTouchInteraction(TutorialOverlayLayout.TouchInteraction.DISMISS, mDismissListener);
    }

    /**
     * Disables the gesture filter for the specified fragment.
     *
     * @param id The id of the fragment with a gesture filter to remove.
     */
    private void disableGestureFilter(int id) {
        GestureFilter.GestureFilterable fragment = getFilterableFragmentView(id);
        if (fragment != null) {
            MapsLog.debug(TAG, DEBUG, "removing gesture filter from fragment");
            fragment.setGestureFilterEnabled(false);
        }
    }

    /**
     * Gets a view that is filterable from the given fragment id.
     *
     * @param id The fragment.
     * @return The view of the fragment if it is a GestureFilterable, else null.
     */
    private GestureFilter.GestureFilterable getFilterableFragmentView(int id) {
        GestureFilter.GestureFilterable fragmentView = null;
        // Id 0 stands for no presentation, so no fragment lookup is made.
        if (id != 0) {
            Fragment fragment = mActivity.getFragmentManager().findFragmentById(id);
            // instanceof also rejects a null view, such as a fragment whose view is not created.
            if (fragment != null && fragment.getView() instanceof GestureFilter.GestureFilterable) {
                fragmentView = (GestureFilter.GestureFilterable) fragment.getView();
            }
        }
        return fragmentView;
    }

    /**
     * Removes the overlay for the current presentation.
     */
    private void removePresentationOverlay() {
        MapsLog.debug(TAG, DEBUG, "removing overlay for presentation");
        mOverlay.removeView(mPresentationOverlayView);
        mPresentationOverlayView = null;
    }

    /**
     * Removes the overlay from the view hierarchy.
     */
    private void removeOverlay() {
        if (mOverlay != null) {
            mOverlay.cancelAnimations();

            Animator bgAnimator = createHideAnimator(mBackgroundView);
            bgAnimator.addListener(new BackgroundHideAnimatorListener());

            Animator overlayAnimator = createHideAnimator(mContainer);
            // The presentation view is captured when the fade starts, for removal when the fade
            // completes.
            overlayAnimator.addListener(new ForegroundHideAnimatorListener(mPresentationOverlayView));

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(bgAnimator).with(overlayAnimator);
            animatorSet.start();
            // Kept so the next onTutorialChanged can cancel the fade.
            mHideAnimators = animatorSet;
        }
    }

    /**
     * Animates a view out.
     */
    private Animator createHideAnimator(View view) {
        // Fading from the current alpha avoids a jump when the view is only partly visible.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0f);
        animator.setInterpolator(new DecelerateInterpolator(FADE_DECELERATION_FACTOR));
        // The duration scales with the remaining alpha, so at alpha 0.5 the fade takes 300 ms
        // instead of 600 and keeps the same speed.
        animator.setDuration((long) (FADE_DURATION_MILLIS * view.getAlpha()));
        return animator;
    }

    /**
     * Listens for dismissals on the overlay.
     */
    private class TutorialDismissListener implements TutorialOverlayLayout.DismissListener {

        @Override
        public void onDismiss() {
            // Touching the overlay ends the active presentation.
            mController.finishActivePresentation();
        }

    }

    /** Clears and hides the background view once its final animation ends. */
    private class BackgroundHideAnimatorListener extends HideAnimatorListener {
        @Override
        protected void onAnimationEnd() {
            mBackgroundView.setBackgroundResource(0);
            mBackgroundView.setVisibility(View.GONE);
        }
    }

    /** Performs a cleanup all views once the overlay's final animation ends. */
    private class ForegroundHideAnimatorListener extends HideAnimatorListener {
        /** The overlay being removed, or null if no overlay is present. */
        private final View mPresentationView;

        public ForegroundHideAnimatorListener(View presentationView) {
            mPresentationView = presentationView;
        }

        @Override
        protected void onAnimationEnd() {
            MapsLog.debug(TAG, DEBUG, "removing TutorialOverlayLayout");
            mOverlay.removeView(mPresentationView);
            mContainer.setVisibility(View.GONE);
            mContainer.removeAllViews();
            mOverlay.cleanUp();
            // Clearing the fields makes the next first presentation build a fresh overlay.
            mOverlay = null;
            mPresentationOverlayView = null;
            mHideAnimators = null;
        }
    }

    /**
     * A base implementation of an animation listener for hiding the tutorial overlay.
     */
    private abstract class HideAnimatorListener extends AnimatorListenerAdapter {

        private boolean mCancelled = false;

        @Override
        public void onAnimationCancel(Animator animation) {
            // Cancelling an animator also calls onAnimationEnd. This flag turns that end into a
            // no-op, so a cancelled hide keeps the views.
            mCancelled = true;
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            if (!mCancelled) {
                onAnimationEnd();
            }
        }

        /**
         * Called when this animation has reached its end state.
         */
        protected abstract void onAnimationEnd();

    }
}
