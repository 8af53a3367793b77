package com.amazon.geo.client.maps.firstrun.tutorial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.GestureFilter;
import com.amazon.geo.client.maps.util.MapsLog;

import java.lang.ref.WeakReference;

/**
 * Dims everything except a highlighted region taken from the current presentation, and places each
 * child relative to that region according to the tracking flags in its LayoutParams. A tracking
 * value combines a mode bit (once or always) with one side rule. For example, TRACK_ALWAYS |
 * TRACK_RIGHT_OF is 0x002 | 0x200 = 0x202.
 */
public class TutorialOverlayLayout extends ViewGroup implements GestureFilter.ScrollListener {
    private static final boolean DEBUG = true;

    private static final String TAG = MapsLog.getTag(TutorialOverlayLayout.class);

    /**
     * The margin for the left of this view should be updated if needed to align
     * the left side of this view with the left side of the highlighted region.
     */
    public static final int TRACK_ALIGN_LEFT = 0x01 << 6;

    /**
     * The margin for the top of this view should be updated if needed to align
     * the top side of this view with the top side of the highlighted region.
     */
    public static final int TRACK_ALIGN_TOP = 0x01 << 2;

    /**
     * The margin for the right of this view should be updated if needed to
     * align the right side of this view with the right side of the highlighted
     * region.
     */
    public static final int TRACK_ALIGN_RIGHT = 0x01 << 7;

    /**
     * The margin for the bottom of this view should be updated if needed to
     * align the bottom side of this view with the bottom side of the
     * highlighted region.
     */
    public static final int TRACK_ALIGN_BOTTOM = 0x01 << 3;

    /**
     * The margin for the left of this view should be updated if needed to align
     * the right side of this view with the left side of the highlighted region.
     */
    public static final int TRACK_LEFT_OF = 0x01 << 8;

    /**
     * The margin for the top of this view should be updated if needed to align
     * the bottom side of this view with the top side of the highlighted region.
     */
    public static final int TRACK_ABOVE = 0x01 << 4;

    /**
     * The margin for the right of this view should be updated if needed to
     * align the left side of this view with the right side of the highlighted
     * region.
     */
    public static final int TRACK_RIGHT_OF = 0x01 << 9;

    /**
     * The margin for the bottom of this view should be updated if needed to
     * align the top side of this view with the bottom side of the highlighted
     * region.
     */
    public static final int TRACK_BELOW = 0x01 << 5;

    /**
     * Without a mode bit no rule applies, so the child stays at the padded top-left corner plus
     * its margins.
     */
    public static final int TRACK_NEVER = 0;

    /**
     * The tracking of this edge should be done once based on the layout
     * position, but once this view leaves the highlighted area this edge should
     * revert to it's original layout.
     */
    public static final int TRACK_ONCE = 0x01;

    /**
     * Changes to the dimensions of the layout region will be tracked over time.
     */
    public static final int TRACK_ALWAYS = 0x01 << 1;

    /**
     * Either kind of tracking (once or always).
     */
    private static final int TRACK_ANY = TRACK_ONCE | TRACK_ALWAYS;

    /**
     * Vertical rule bits 2 to 5 (0x03C). They never overlap the mode bits 0x003.
     */
    private static final int TRACK_VERTICAL = TRACK_ALIGN_TOP | TRACK_ALIGN_BOTTOM | TRACK_BELOW
            | TRACK_ABOVE;

    /**
     * Horizontal rule bits 6 to 9 (0x3C0).
     */
    private static final int TRACK_HORIZONTAL = TRACK_ALIGN_LEFT | TRACK_ALIGN_RIGHT
            | TRACK_LEFT_OF | TRACK_RIGHT_OF;

    private final Paint mOverlayPaint;

    private final Rect mHighlightedRegion = new Rect();

    /**
     * Reused buffer for getLocationInWindow, so drawing does not allocate.
     */
    private final int[] mLocationInWindow = new int[2];

    /**
     * Window location of the content view, cached until cleanUp so that it is recomputed after the
     * view is reattached.
     */
    private Point mWindowOffset;

    /**
     * Region from the previous call, used to notice when the highlight has moved.
     */
    private final Rect mPreviousHighlightedRegion = new Rect();

    private TutorialPresentation mPresentation;

    private View mCurrentHighlightedView;

    private View.OnLayoutChangeListener mLayoutListener;

    private Animation mFadeIn;

    private Animation mFadeOut;

    private boolean mFadingOut;

    private DismissListener mDismissListener;

    private TouchInteraction mTouchInteraction = TouchInteraction.NONE;

    private boolean mDrawHighlight = true;

    private final AdjustChildrenRunnable mAdjustChildren;

    public TutorialOverlayLayout(Context context) {
        super(context);
        // If the theme does not set the attribute, the color is 0, which is fully transparent, so
        // nothing visible is dimmed.
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(R.styleable.Tutorial);
        final int overlayColor;
        try {
            overlayColor = a.getColor(0, 0);
        } finally {
            a.recycle();
        }
        mOverlayPaint = new Paint();
        mOverlayPaint.setColor(overlayColor);

        setClickable(true);

        // Render this view in a hardware layer
        setLayerType(LAYER_TYPE_HARDWARE, null);

        setDrawingCacheEnabled(false);

        // The runnable holds only a weak reference, so a pending post does not keep this view
        // alive.
        mAdjustChildren = new AdjustChildrenRunnable(this);
    }

    /**
     * A null presentation turns the cut-out off. Child alignment is posted rather than run here,
     * so it uses the width and height the view has once the current call returns.
     */
    public void setPresentation(TutorialPresentation presentation) {
        if (mPresentation != presentation) {
            mPresentation = presentation;
            // Don't draw the cut-out rect if the presentation specified
            // it's own background
            mDrawHighlight = presentation != null && !mPresentation.useBackground();

            // Align the child with the new highlighted area
            post(mAdjustChildren);
        }
    }

    public void setTouchInteraction(TouchInteraction interaction) {
        setTouchInteraction(interaction, null);
    }

    /**
     * The interaction must not be null. The listener may be null, in which case DISMISS falls back
     * to the normal click handling.
     */
    public void setTouchInteraction(TouchInteraction interaction, DismissListener dismissListener) {
        if (interaction == null) {
            throw new IllegalArgumentException("interaction cannot be null");
        }
        mTouchInteraction = interaction;
        mDismissListener = dismissListener;

        // Only clickable when touches outside the highlight dismiss the tutorial
        setClickable(mTouchInteraction == TouchInteraction.DISMISS);
    }

    /**
     * Returns the shared internal Rect, which the next call overwrites. A highlighted view takes
     * precedence over a plain region. The result is null when there is no presentation or it
     * supplies neither. As a side effect, children are realigned whenever the region differs from
     * the last call.
     */
    public Rect getHighlightedRegion() {
        Rect region = null;
        if (mPresentation != null) {
            updateHighlightedView();
            if (mCurrentHighlightedView != null) {
                updateHighlightedRegionFromView();
            } else {
                Rect presentationRegion = mPresentation.getHighlightedRegion();
                if (presentationRegion == null) {
                    return null;
                }
                mHighlightedRegion.set(presentationRegion);
            }
            if (!mHighlightedRegion.equals(mPreviousHighlightedRegion)) {
                onHighlightedRegionChanged();
            }
            // Stored after the change handling, so the next call compares against this result.
            mPreviousHighlightedRegion.set(mHighlightedRegion);
            region = mHighlightedRegion;
        }
        return region;
    }

    /**
     * Moves the layout listener from the old view to the new one, so only the current view's
     * layout changes trigger redraws. One listener instance is created and reused.
     */
    private void updateHighlightedView() {
        final View newView = mPresentation.getHighlightedView();
        if (newView != mCurrentHighlightedView) {
            if (mCurrentHighlightedView != null) {
                mCurrentHighlightedView.removeOnLayoutChangeListener(mLayoutListener);
            }
            mCurrentHighlightedView = newView;
            if (mCurrentHighlightedView != null) {
                if (mLayoutListener == null) {
                    mLayoutListener = new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // The layout has changed for this view, we should
                            // invalidate all caches
                            if (DEBUG) {
                                MapsLog.debug(TAG, DEBUG, "invalidating after layout change");
                            }
                            // Redrawing calls dispatchDraw, which recomputes the region from the
                            // view's new position.
                            invalidate();
                        }
                    };
                }
                mCurrentHighlightedView.addOnLayoutChangeListener(mLayoutListener);
            }
        }
    }

    /**
     * Converts the view's window location into this overlay's coordinates and cuts out only its
     * content area. For example, a view at window (40, 300) with the content view at (0, 75), a
     * size of 100x50 and padding of 10 on each side gives (50, 235, 130, 265).
     */
    private void updateHighlightedRegionFromView() {
        if (mWindowOffset == null) {
            // Find the content view to calculate the offset of this window in
            // the window that contains mCurrentHighlightedView
            final View contentView = MissingViewException.findViewByIdOrThrow(getRootView(),
                    android.R.id.content, View.class);
            contentView.getLocationInWindow(mLocationInWindow);
            mWindowOffset = new Point(mLocationInWindow[0], mLocationInWindow[1]);
        }
        final View view = mCurrentHighlightedView;
        view.getLocationInWindow(mLocationInWindow);
        mHighlightedRegion.left = mLocationInWindow[0] - mWindowOffset.x;
        mHighlightedRegion.top = mLocationInWindow[1] - mWindowOffset.y;
        mHighlightedRegion.right = mHighlightedRegion.left + view.getWidth();
        mHighlightedRegion.bottom = mHighlightedRegion.top + view.getHeight();
        mHighlightedRegion.left += view.getPaddingLeft();
        mHighlightedRegion.top += view.getPaddingTop();
        mHighlightedRegion.right -= view.getPaddingRight();
        mHighlightedRegion.bottom -= view.getPaddingBottom();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener first stops the highlighted view from holding a reference to this
        // overlay through the anonymous listener.
        cleanUp();
        super.onDetachedFromWindow();
    }

    /**
     * Calling this again only clears the cached offset once more.
     */
    public void cleanUp() {
        if (mCurrentHighlightedView != null) {
            mCurrentHighlightedView.removeOnLayoutChangeListener(mLayoutListener);
            mCurrentHighlightedView = null;
        }
        mWindowOffset = null;
    }

    /**
     * Fade in waits 500 ms and then runs for 600 ms. Fade out runs only when the view is visible,
     * and leaves it INVISIBLE unless it is cancelled first.
     */
    public void animateVisible(boolean visible) {
        if (visible) {
            setVisibility(VISIBLE);
            if (mFadeIn == null) {
                // Create fade in animation
                mFadeIn = new AlphaAnimation(0f, 1f);
                mFadeIn.setStartOffset(500);
                mFadeIn.setDuration(600);
                mFadeIn.setInterpolator(new DecelerateInterpolator(2f));
            }
            startAnimation(mFadeIn);
        } else if (getVisibility() == VISIBLE) {
            if (mFadeOut == null) {
                // Create fade out animation
                mFadeOut = new AlphaAnimation(1f, 0f);
                mFadeOut.setDuration(600);
                mFadeOut.setInterpolator(new DecelerateInterpolator(2f));
                mFadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Do nothing
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // Do nothing
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hides the view only if no cancel cleared the flag in between.
                        if (mFadingOut) {
                            setVisibility(INVISIBLE);
                            mFadingOut = false;
                        }
                    }
                });
            }
            // Set before starting, so the end callback knows this fade-out is still wanted.
            mFadingOut = true;
            startAnimation(mFadeOut);
        }
    }

    public void cancelAnimations() {
        if (mFadeIn != null) {
            mFadeIn.cancel();
            mFadeIn.reset();
        }
        if (mFadeOut != null) {
            // Cleared before cancel, because cancelling can fire onAnimationEnd and that callback
            // must then leave the view visible.
            mFadingOut = false;
            mFadeOut.cancel();
            mFadeOut.reset();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Calling this during drawing may realign the children.
        final Rect region = getHighlightedRegion();
        // An empty or missing region draws no dimming at all, not a full-screen overlay.
        if (mDrawHighlight && region != null && !region.isEmpty()) {
            final float width = getMeasuredWidth();
            final float height = getMeasuredHeight();
            // Draw the overlay except in the highlighted region
            canvas.drawRect(0f, 0f, width, region.top, mOverlayPaint);
            canvas.drawRect(0f, region.top, region.left, region.bottom, mOverlayPaint);
            canvas.drawRect(region.right, region.top, width, region.bottom, mOverlayPaint);
            canvas.drawRect(0f, region.bottom, width, height, mOverlayPaint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches inside the region, or with no region, are not consumed, so they reach the views
        // below. Touches outside are consumed: INTERCEPT swallows them, and DISMISS runs normal
        // click handling, which leads to performClick.
        boolean handled = false;
        if (mTouchInteraction != TouchInteraction.NONE) {
            final Rect region = getHighlightedRegion();
            if (region != null && !region.contains((int) event.getX(), (int) event.getY())) {
                // If the touch event is not in the highlighted region
                handled = true;
                if (mTouchInteraction == TouchInteraction.DISMISS) {
                    handled = super.onTouchEvent(event);
                }
            }
        }
        return handled;
    }

    @Override
    public boolean performClick() {
        boolean handled = false;
        // With a listener set, DISMISS calls it instead of any OnClickListener.
        if (mTouchInteraction == TouchInteraction.DISMISS && mDismissListener != null) {
            mDismissListener.onDismiss();
            handled = true;
        } else {
            handled = super.performClick();
        }
        return handled;
    }

    @Override
    public void onScrollStarted() {
        // The overlay hides while scrolling and fades back in with the delayed fade-in once
        // scrolling ends.
        animateVisible(false);
    }

    @Override
    public void onScrollEnded() {
        animateVisible(true);
    }

    private void onHighlightedRegionChanged() {
        // Realigns only if some child still depends on the region: any axis tracking always, or
        // tracking once and not placed yet.
        boolean relayout = false;
        for (int i = 0; i < getChildCount(); i++) {
            final LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            if ((lp.horizontalTracking & TRACK_ALWAYS) != 0
                    || (lp.horizontalTracking & TRACK_ONCE) != 0 && !lp.tracked) {
                relayout = true;
                break;
            } else if ((lp.verticalTracking & TRACK_ALWAYS) != 0
                    || (lp.verticalTracking & TRACK_ONCE) != 0 && !lp.tracked) {
                relayout = true;
                break;
            }
        }
        if (relayout) {
            // Align the child with the new highlighted area
            adjustChildren();
        }
    }

    /**
     * Measures children at the current exact size and calls onLayout directly with changed set to
     * true. This moves the children without waiting for a requestLayout pass.
     */
    private void adjustChildren() {
        final int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        final int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthSpec, 0, heightSpec, 0);
            }
        }

        onLayout(true, getLeft(), getTop(), getRight(), getBottom());
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Fills the parent, with tracking 0 (TRACK_NEVER).
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
    }

    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateLayoutParams(
            android.view.ViewGroup.LayoutParams p) {
        // Only the base parameters are taken. The tracking flags stay 0.
        return new LayoutParams(p);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }

        // The overlay's own size comes from the measure specs, not from its children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() != GONE) {

                final LayoutParams lp = (LayoutParams) child.getLayoutParams();

                // On a child's first placement both axes are computed. Afterwards only the axes
                // tracking always are recomputed, so an axis tracking once keeps its position.
                if (!lp.tracked) {
                    lp.tracked = true;
                    // Read the default layout keep this if this widget doesn't
                    // align to the highlighted region at any point
                    layoutHorizontal(left, right, lp, child);
                    layoutVertical(top, bottom, lp, child);
                } else {
                    if ((lp.horizontalTracking & TRACK_ALWAYS) != 0) {
                        layoutHorizontal(left, right, lp, child);
                    }
                    if ((lp.verticalTracking & TRACK_ALWAYS) != 0) {
                        layoutVertical(top, bottom, lp, child);
                    }
                }

                // Bounds come from the values stored in the child's LayoutParams, so an axis that
                // was not recomputed keeps its previous position.
                child.layout(lp.left, lp.top, lp.right, lp.bottom);
            }
        }

        if (changed) {
            invalidate();
        }
    }

    /**
     * The left and right arguments are unused. Positions come from the highlighted region, which
     * is in overlay coordinates. When several rule bits are set, ALIGN_LEFT wins, then
     * ALIGN_RIGHT, LEFT_OF and RIGHT_OF. For example, ALIGN_LEFT with region.left 50, leftMargin 8
     * and width 120 gives left 58 and right 178.
     */
    private void layoutHorizontal(int left, int right, final LayoutParams lp, final View child) {
        if ((lp.horizontalTracking & TRACK_ANY) != 0
                && (lp.horizontalTracking & TRACK_HORIZONTAL) != 0 && !mHighlightedRegion.isEmpty()) {
            if ((lp.horizontalTracking & TRACK_ALIGN_LEFT) != 0) {
                lp.left = mHighlightedRegion.left + lp.leftMargin;
                lp.right = lp.left + child.getMeasuredWidth();
            } else if ((lp.horizontalTracking & TRACK_ALIGN_RIGHT) != 0) {
                lp.right = mHighlightedRegion.right - lp.rightMargin;
                lp.left = lp.right - child.getMeasuredWidth();
            } else if ((lp.horizontalTracking & TRACK_LEFT_OF) != 0) {
                lp.right = mHighlightedRegion.left - lp.rightMargin;
                lp.left = lp.right - child.getMeasuredWidth();
            } else if ((lp.horizontalTracking & TRACK_RIGHT_OF) != 0) {
                lp.left = mHighlightedRegion.right + lp.leftMargin;
                lp.right = lp.left + child.getMeasuredWidth();
            } else {
                // Mark the case where the horizontal tracking is enabled
                // without any layout tracking rules
                MapsLog.wtf(TAG, "Bad horizontal layout params for tutorial overlay view");
                // Clearing tracked makes the next layout pass place this child again.
                lp.tracked = false;
            }
        } else {
            // Align the child to the padded left of parent before it's aligned
            // or if it's tracking is disabled
            lp.left = getPaddingLeft() + lp.leftMargin;
            lp.right = lp.left + child.getMeasuredWidth();
            // Left untracked, so a region that appears later is applied on the next layout pass.
            lp.tracked = false;
        }
    }

    /**
     * Same scheme as the horizontal case, with the priority ALIGN_TOP, ALIGN_BOTTOM, ABOVE, BELOW.
     * For example, ABOVE with region.top 235, bottomMargin 12 and height 40 gives bottom 223 and
     * top 183.
     */
    private void layoutVertical(int top, int bottom, final LayoutParams lp, final View child) {
        if ((lp.verticalTracking & TRACK_ANY) != 0
                && (lp.verticalTracking & TRACK_VERTICAL) != 0 && !mHighlightedRegion.isEmpty()) {
            if ((lp.verticalTracking & TRACK_ALIGN_TOP) != 0) {
                lp.top = mHighlightedRegion.top + lp.topMargin;
                lp.bottom = lp.top + child.getMeasuredHeight();
            } else if ((lp.verticalTracking & TRACK_ALIGN_BOTTOM) != 0) {
                lp.bottom = mHighlightedRegion.bottom - lp.bottomMargin;
                lp.top = lp.bottom - child.getMeasuredHeight();
            } else if ((lp.verticalTracking & TRACK_ABOVE) != 0) {
                lp.bottom = mHighlightedRegion.top - lp.bottomMargin;
                lp.top = lp.bottom - child.getMeasuredHeight();
            } else if ((lp.verticalTracking & TRACK_BELOW) != 0) {
                lp.top = mHighlightedRegion.bottom + lp.topMargin;
                lp.bottom = lp.top + child.getMeasuredHeight();
            } else {
                // Mark the case where the vertical tracking is enabled without
                // any layout tracking rules
                MapsLog.wtf(TAG, "Bad horizontal layout params for tutorial overlay view");
                lp.tracked = false;
            }
        } else {
            // Align the child to the padded top of parent before it's aligned
            // or if it's tracking is disabled
            lp.top = getPaddingTop() + lp.topMargin;
            lp.bottom = lp.top + child.getMeasuredHeight();
            lp.tracked = false;
        }
    }

    /**
     * Holds the tracking flags plus the last computed bounds in overlay coordinates. The tracked
     * flag is shared by both axes.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int horizontalTracking;

        public int verticalTracking;

        private int top;

        private int left;

        private int bottom;

        private int right;

        private boolean tracked = false;

        public LayoutParams(int width, int height, int horizontalTracking, int verticalTracking) {
            super(width, height);
            this.horizontalTracking = horizontalTracking;
            this.verticalTracking = verticalTracking;
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            final TypedArray a = c.obtainStyledAttributes(attrs,
                    R.styleable.TutorialOverlayLayout);

            try {
                // A missing attribute reads as 0, so that axis never tracks.
                horizontalTracking = a.getInt(0, 0);
                verticalTracking = a.getInt(1, 0);
            } finally {
                a.recycle();
            }
        }

        public LayoutParams(android.view.ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * If the overlay has been collected before the post runs, nothing happens.
     */
    private static class AdjustChildrenRunnable implements Runnable {
        private final WeakReference<TutorialOverlayLayout> mOverlay;

        public AdjustChildrenRunnable(TutorialOverlayLayout overlay) {
            mOverlay = new WeakReference<TutorialOverlayLayout>(overlay);
        }

        @Override
        public void run() {
            TutorialOverlayLayout overlay = mOverlay.get();
            if (overlay != null) {
                overlay.adjustChildren();
            }
        }
    }

    public interface DismissListener {
        void onDismiss();
    }

    public static enum TouchInteraction {
        /**
         * Do not handle any touch events, treat the TutorialOverlayLayout as
         * non-clickable, and as a transparent overlay.
         */
        NONE,
        /**
         * Do not handle click events on the overlay, but intercept any touch
         * events.
         */
        INTERCEPT,
        /**
         * Dismiss the current active tutorial if enabled and intercept click
         * events.
         */
        DISMISS;
    }
}
