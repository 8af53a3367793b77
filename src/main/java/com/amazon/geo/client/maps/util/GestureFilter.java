package com.amazon.geo.client.maps.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Wrapper for a {@link GestureDetector}, which intercepts and filters gestures
 * according to its configuration, preventing some gestures from reaching the 
 * views underneath. 
 */
public class GestureFilter implements GestureDetector.OnGestureListener {
    /** Gesture bit-mask indicating that all touch events should be allowed */
    public static final int GESTURE_ALL = -1;
    
    /** Gesture bit-mask indicating that single tap gestures should be allowed */
    public static final int GESTURE_TAP = 1;
    
    /** Gesture bit-mask indicating that long press gestures should be allowed */
    public static final int GESTURE_LONG_PRESS = 2;
    
    /** Gesture bit-mask indicating that horizontal scroll gestures should be allowed */
    public static final int GESTURE_HORIZONTAL_SWIPE = 4;
    
    /** Gesture bit-mask indicating that vertical scroll gestures should be allowed */
    public static final int GESTURE_VERTICAL_SWIPE = 8;
    
    /**
     * Interface for listening to whether or not scrolling is in progress
     */
    public interface ScrollListener {
        /**
         * Called when a scroll starts
         */
        public void onScrollStarted();
        
        /**
         * Called when a scroll ends
         */
        public void onScrollEnded();
    }
    
    /**
     * Interface for components whose gestures can be filtered
     */
    public interface GestureFilterable {
        /**
         * Retrieve the active {@link GestureFilter} for this component
         * 
         * @return The active GestureFilter for the component
         */
        GestureFilter getGestureFilter();
        
        /**
         * Sets whether or not the gesture filter for this view is enabled
         * 
         * @param enabled Whether or not the filter is enabled
         */
        void setGestureFilterEnabled(boolean enabled);
        
        /**
         * Checks whether or not the gesture filter for this view is enabled
         * 
         * @return Whether or not the filter is enabled
         */
        boolean isGestureFilterEnabled();
    }

    private final GestureDetector mGestureDetector;
    private final int mMinSwipeDistance;
    private final int mMinFlingVelocity;
    private int mAllowedGestures;
    /**
     * 0 until a scroll is classified after ACTION_DOWN, then GESTURE_HORIZONTAL_SWIPE or
     * GESTURE_VERTICAL_SWIPE. The axis stays locked for the rest of the gesture, until onDown
     * resets it.
     */
    private int mActiveScroll;
    /**
     * Result of the latest detector call. onTouchEvent returns it as is, so it can outlive the
     * event that produced it.
     */
    private boolean mEventHandled;
    private ScrollListener mScrollListener;

    /**
     * Constructor.
     * 
     * @param context The current context for this filter
     */
    public GestureFilter(final Context context) {
        // This filter is the detector's listener, so the callbacks below decide what the detector
        // reports as handled.
        mGestureDetector = new GestureDetector(context, this);
        final ViewConfiguration viewConfig = ViewConfiguration.get(context);
        // onScroll compares this slop against each callback's own distance, not against the total
        // travel from the down position.
        mMinSwipeDistance = viewConfig.getScaledTouchSlop();
        mMinFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();
        // GESTURE_ALL is -1 with every bit set, so isGestureAllowed is true for any mask and long
        // press stays enabled on the detector.
        mAllowedGestures = GESTURE_ALL;
    }

    /**
     * Changes the current gesture configuration of this filter. The filter will allow 
     * only specified gestures to reach the underlying map.
     * 
     * @param allowedGestures
     *            A bit-mask of gestures that will be allowed to register with the layer under
     *            the map. Any bit-mask value is allowed, but only gestures that have 
     *            a constant in {@link GestureFilter} that is part of the mask will be 
     *            allowed.
     *            Valid gesture types include:
     *            {@link GestureFilter#GESTURE_ALL},
     *            {@link GestureFilter#GESTURE_TAP},
     *            {@link GestureFilter#GESTURE_LONG_PRESS},
     *            {@link GestureFilter#GESTURE_HORIZONTAL_SWIPE},
     *            {@link GestureFilter#GESTURE_VERTICAL_SWIPE}
     */
    public void setAllowedGestures(final int allowedGestures) {
        final int oldGestures = mAllowedGestures;
        mAllowedGestures = allowedGestures;

        // Update long press detection when its allowed state changes
        if ((oldGestures & GESTURE_LONG_PRESS) != (mAllowedGestures & GESTURE_LONG_PRESS)) {
            // Toggled only when the long-press bit flips. With long press off, the detector never
            // delivers onLongPress.
            mGestureDetector.setIsLongpressEnabled(isGestureAllowed(GESTURE_LONG_PRESS));
        }

        // Reset the event handler when the layer filter is cleared
        if (mAllowedGestures == GESTURE_ALL) {
            // Once every gesture is allowed, onInterceptTouchEvent stops updating mEventHandled. A
            // leftover true would otherwise keep onTouchEvent claiming events.
            mEventHandled = false;
        }
    }

    /**
     * Sets the listener that will receive scrolling notifications
     * 
     * @param scrollListener The {@link ScrollListener} that should be used
     */
    public void setScrollListener(final ScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    /**
     * Intercepts and filters touch events. Forwards all allowed events to the map so that it may
     * handle them appropriately.
     * 
     * @param event
     *            The {@link MotionEvent} to parse for gestures
     * 
     * @return True to intercept the event directly and prevent any other map views from processing
     *         the touch, false otherwise
     */
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Bypass the logic if all gestures are enabled and just receive the events as-is
        if (mAllowedGestures != GESTURE_ALL) {
            // Delegate all touch events to the GestureDetector, and use whether an
            // event was handled to decide whether it should be intercepted.
            mEventHandled = mGestureDetector.onTouchEvent(event);

            // An unhandled ACTION_UP during an allowed scroll marks the end of that scroll
            if (!mEventHandled && (mScrollListener != null)) {
                final int eventAction = event.getAction();
                // isGestureAllowed(0) is false. So the listener hears an end only after a scroll
                // was classified on an allowed axis.
                if ((eventAction == MotionEvent.ACTION_UP)
                        && isGestureAllowed(mActiveScroll)) {
                    mScrollListener.onScrollEnded();
                }
            }

            // Intercept handled touches so the views underneath don't process them
            if (mEventHandled) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Filters touch events. Any allowed touch events will allow the map to handle them
     * and any disallowed ones will be prevented from reaching the map.
     * 
     * @param event The {@link MotionEvent} to parse for gestures
     * 
     * @return True to intercept the event directly and prevent any other map views from processing
     *         the touch, false otherwise
     */
    public boolean onTouchEvent(final MotionEvent event) {
        // Reports the latest onInterceptTouchEvent result rather than examining this event.
        return mEventHandled;
    }

    /**
     * @param gesture
     *            A gesture bit-mask that the MotionEvent may represent
     * @return true if the layer filter allows any bit of that gesture, false otherwise.
     */
    private boolean isGestureAllowed(final int gesture) {
        // A mask of 0 is never allowed, and -1 always is.
        return (mAllowedGestures & gesture) != 0;
    }

    /**
     * Returning false means ACTION_DOWN is never intercepted, so views below always see each
     * gesture start.
     */
    @Override
    public boolean onDown(final MotionEvent e) {
        // Each gesture starts with an ACTION_DOWN so we can reset the
        // active scroll state when we encounter one
        mActiveScroll = 0;

        // Return false so that the add'l events are actually passed to
        // the gesture-receiving views below
        return false;
    }

    /**
     * Returns true, consuming the fling, when its chosen axis is disallowed or when neither axis
     * reaches the minimum velocity.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean isGestureAllowed = (mAllowedGestures == GESTURE_ALL);

        if (mAllowedGestures != GESTURE_ALL) {
            final boolean hAllowed = isGestureAllowed(GESTURE_HORIZONTAL_SWIPE);
            final boolean vAllowed = isGestureAllowed(GESTURE_VERTICAL_SWIPE);

            // Determine if the flinged dimensions are allowed
            final float vX = Math.abs(velocityX);
            final float vY = Math.abs(velocityY);
            final boolean hFlung = vX >= mMinFlingVelocity;
            final boolean vFlung = vY >= mMinFlingVelocity;

            // Horizontal wins in three cases: only vX reaches the minimum; both reach it and only
            // horizontal is allowed; or both share an allowed state and vX >= vY. For example,
            // with a minimum of 50, only horizontal allowed, vX 300 and vY 2000, the fling is
            // horizontal and passes.
            if (hFlung && (!vFlung || ((hAllowed && !vAllowed)
                    || (hAllowed == vAllowed && vX >= vY)))) {
                isGestureAllowed = hAllowed;
            } else if (vFlung) {
                isGestureAllowed = vAllowed;
            }
        }

        return !isGestureAllowed;
    }

    /**
     * distanceX and distanceY are the movement since the previous scroll callback. The axis test
     * below follows the same order as onFling.
     */
    @Override
    public boolean onScroll(
            final MotionEvent e1,
            MotionEvent e2,
            final float distanceX,
            final float distanceY) {
        boolean isGestureAllowed = true;

        if (mAllowedGestures != GESTURE_ALL) {
            // Since N possible scroll events will be triggered during any scroll
            // and we need to know when one starts or stops, we need to keep track
            // of which type of scroll is currently occurring, if any
            final boolean hScrolling = (mActiveScroll == GESTURE_HORIZONTAL_SWIPE);
            final boolean vScrolling = (mActiveScroll == GESTURE_VERTICAL_SWIPE);

            // Determine if the scrolled dimensions are allowed
            final boolean hAllowed = isGestureAllowed(GESTURE_HORIZONTAL_SWIPE);
            final boolean vAllowed = isGestureAllowed(GESTURE_VERTICAL_SWIPE);

            final float dX = Math.abs(distanceX);
            final float dY = Math.abs(distanceY);
            // An active axis forces its own flag and suppresses the other. The first
            // classification therefore holds until the next ACTION_DOWN.
            final boolean hScrolled = hScrolling || (dX >= mMinSwipeDistance && !vScrolling);
            final boolean vScrolled = vScrolling || (dY >= mMinSwipeDistance && !hScrolling);

            // Determine if we classified a horizontal scroll has occurred instead of
            // a vertical scroll.
            if (hScrolled && (!vScrolled || ((hAllowed && !vAllowed)
                    || (hAllowed == vAllowed && dX >= dY)))) {
                // Both the listener and consumption act only on the callback that sets the axis.
                // Later callbacks on a disallowed axis fall through and return false.
                if (!hScrolling) {
                    mActiveScroll = GESTURE_HORIZONTAL_SWIPE;
                    if (hAllowed && (mScrollListener != null)) {
                        mScrollListener.onScrollStarted();
                    } else if (!hAllowed) {
                        // Consumes only the classifying callback of a disallowed horizontal
                        // scroll.
                        return true;
                    }
                }

                // Make sure adjacent scroll views behave as if a horizontal
                // gesture has occurred so adjacent views don't process the event
                if ((e1 != null) && (e2 != null)) {
                    // Pins the event's y to the down y, so views below see a purely horizontal
                    // drag. A down at (100,200) and a move at (180,230) go on as (180,200). If
                    // either event is null, the event is left as is.
                    e2.setLocation(e2.getX(), e1.getY());
                }
            } else if (vScrolled) {
                if (!vScrolling) {
                    mActiveScroll = GESTURE_VERTICAL_SWIPE;
                    if (vAllowed && (mScrollListener != null)) {
                        mScrollListener.onScrollStarted();
                    } else if (!vAllowed) {
                        return true;
                    }
                }

                // Make sure adjacent scroll views behave as if a vertical
                // gesture has occurred so adjacent views don't process the event
                if ((e1 != null) && (e2 != null)) {
                    // Pins x to the down x, so views below see a purely vertical drag.
                    e2.setLocation(e1.getX(), e2.getY());
                }
            } else {
                // Movement under the slop with no axis chosen yet is consumed.
                isGestureAllowed = false;
            }
        }

        return !isGestureAllowed;
    }

    @Override
    public void onShowPress(final MotionEvent e) {
        // Does nothing
    }

    @Override
    public void onLongPress(final MotionEvent e) {
        // Does nothing, we rely on the GestureDetector to generate these events at the
        // correct times - we only allow them and never actually handle them
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        // Returns true when taps are disallowed, so the ACTION_UP completing the tap is
        // intercepted.
        return !isGestureAllowed(GESTURE_TAP);
    }
}
