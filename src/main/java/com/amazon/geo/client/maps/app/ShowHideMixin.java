package com.amazon.geo.client.maps.app;

import android.view.View;
import android.view.animation.Animation;

import com.amazon.geo.client.maps.util.widget.HideAnimationListener;

/**
 * A reusable mixin for implementing {@link Hideable}: show and hide views. This class
 * supports {@link Animation}s for show and hide.
 */
public class ShowHideMixin implements Hideable {
    private final ShowHideMixinClient mClient;
    private final int mOnHideVisibility;
    private Animation mAnimationShow;
    private Animation mAnimationHide;
    /**
     * True only while a hide animation started by animateHide is running. isShowing reports false
     * during that time even though the view is still VISIBLE.
     */
    private boolean mIsHiding;

    private final Animation.AnimationListener mAnimationHideListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(final Animation animation) {
            // empty
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {
            // empty
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
            // clearAllAnimations resets mIsHiding before clearing the view animation, so a
            // cancelled hide does not hide the view when its end callback fires.
            if (mIsHiding) {
                mIsHiding = false;
                setViewVisible(false);
                final View v = mClient.getView();
                if (v instanceof HideAnimationListener) {
                    ((HideAnimationListener) v).onHideAnimationEnd();
                }
            }
        }
    };

    /**
     * A client interface to satisfy {@code ShowHideMixin} dependencies and notify the client of
     * various events during the view lifecycle.
     *
 */
    public static interface ShowHideMixinClient {
        /**
         * Called when the view is hidden (either with or without animation).
         */
        void onViewHidden();

        /**
         * Called when the view is shown immediately on request
         * (either with or without animation).
         */
        void onViewShown();

        /**
         * Returns the view whose visibility this class controls.
         *
         * @return the view
         */
        View getView();
    }

    /**
     * Creates a new {@code ShowHideMixin} to control visibility of a view provided via the
     * {@link ShowHideMixinClient}.
     *
     * @param client must not be null.
     * @param onHideVisibility visibility to set on the view when it is hidden. Valid values
     * are {@link View#INVISIBLE} and {@link View#GONE}.
     */
    public ShowHideMixin(final ShowHideMixinClient client, final int onHideVisibility) {
        if (client == null) {
            throw new NullPointerException("client is null");
        }
        // Any other visibility value, including VISIBLE, is rejected.
        if (View.GONE != onHideVisibility && View.INVISIBLE != onHideVisibility) {
            throw new IllegalArgumentException(
                    "onHideVisibility argument must be either View.GONE or View.INVISIBLE");
        }
        mClient = client;
        mOnHideVisibility = onHideVisibility;
    }

    /**
     * Either animation may be null; animate then falls back to the immediate show or hide.
     */
    public void setAnimations(final Animation show, final Animation hide) {
        mAnimationShow = show;
        mAnimationHide = hide;
    }

    /**
     * Shows this object. This method does not apply a show animation even if one has been
     * configured.
     */
    @Override
    public void show() {
        // Visibility changes first. clearAllAnimations then reports onHideAnimationCancel if a
        // hide animation was running.
        setViewVisible(true);
        clearAllAnimations();
    }

    /**
     * Hides this object. This method does not apply a hide animation even if one has been
     * configured.
     */
    @Override
    public void hide() {
        setViewVisible(false);
        clearAllAnimations();
    }

    /**
     * Switches the object to the given {@code visible} state with an animation if one is set.
     * @param visible if true, shows, otherwise hides
     */
    public void animate(final boolean visible) {
        if (visible) {
            animateShow();
        } else {
            animateHide();
        }
    }

    private void animateShow() {
        if (mAnimationShow == null) {
            show();
        } else {
            // Cancels a running hide first, so mIsHiding is false and isShowing depends only on
            // the view's visibility.
            clearAllAnimations();
            if (!isShowing()) {
                final View v = mClient.getView();
                if (v != null) {
                    // The view is made visible before the animation starts so that the show
                    // animation is drawn.
                    setViewVisible(true);
                    v.startAnimation(mAnimationShow);
                }
            }
        }
    }

    private void animateHide() {
        if (mAnimationHide == null) {
            hide();
        } else {
            // The view stays VISIBLE until onAnimationEnd; only mIsHiding marks it as not showing
            // in the meantime.
            clearAllAnimations();
            if (isShowing()) {
                final View v = mClient.getView();
                if (v != null) {
                    // Set before the animation starts so onAnimationEnd sees it. The listener is
                    // reattached on every call because clearAllAnimations detaches it.
                    mIsHiding = true;
                    mAnimationHide.setAnimationListener(mAnimationHideListener);
                    v.startAnimation(mAnimationHide);
                    if (v instanceof HideAnimationListener) {
                        ((HideAnimationListener) v).onHideAnimationStart();
                    }
                }
            }
        }
    }

    private void clearAllAnimations() {
        final View v = mClient.getView();
        // Only a hide still in progress reports a cancel to the view.
        if (mIsHiding) {
            if (v instanceof HideAnimationListener) {
                ((HideAnimationListener) v).onHideAnimationCancel();
            }
            mIsHiding = false;
        }
        if (mAnimationHide != null) {
            mAnimationHide.setAnimationListener(null);
        }
        if (mAnimationShow != null) {
            mAnimationShow.setAnimationListener(null);
        }
        if (v != null) {
            v.clearAnimation();
        }
    }

    /**
     * Whether this object is currently showing. This may be false during the animation transition.
     * @return whether this object is currently showing
     */
    @Override
    public boolean isShowing() {
        final View v = mClient.getView();
        // A null view, or a view in the middle of a hide animation, counts as not showing.
        return v != null && v.getVisibility() == View.VISIBLE && !mIsHiding;
    }

    private void setViewVisible(final boolean visible) {
        final View v = mClient.getView();
        if (v != null) {
            final int visibility = v.getVisibility();
            // onViewShown and onViewHidden fire only on a change between VISIBLE and not visible.
            // A change between INVISIBLE and GONE fires neither.
            if (visible != (visibility == View.VISIBLE)) {
                if (visible) {
                    v.setVisibility(View.VISIBLE);
                    mClient.onViewShown();
                } else {
                    v.setVisibility(mOnHideVisibility);
                    mClient.onViewHidden();
                }
            } else {
                // Visibility isn't actually changing, but if the current
                // visibility isn't what we'd like to be when hidden,
                // update the view to bring it in line with this object.
                if (!visible && mOnHideVisibility != visibility) {
                    // Example: onHideVisibility is GONE and the view is INVISIBLE. The view is set
                    // to GONE without calling onViewHidden.
                    v.setVisibility(mOnHideVisibility);
                }
            }
        }
    }
}
