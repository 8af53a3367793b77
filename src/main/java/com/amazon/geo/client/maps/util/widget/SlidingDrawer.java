package com.amazon.geo.client.maps.util.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.amazon.client.framework.acf.Optional;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.EnumSerializer;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A custom view designed to provide sliding drawer functionality centered around a handle view.
 */
public class SlidingDrawer extends ViewGroup
    implements DrawEventSource, GalleryView.OnSelectedListener {

    /*
     * User Supplied Layout Attributes: These attributes are explicitly set by the user. Unless
     * otherwise stated, these attributes are all final.
     */
    /** The number of extra pixels below the screen the hidden drawer is to be moved. */
    private int mBottomOffset;
    /** The distance to move the drawer to bring it to full expansion. */
    private int mTopOffset;
    /** The percentage of full expansion that defines a 'notch'. */
    private float mPartwayOpenPercent;
    /** The distance to shift the notch to provide a buffer region for feeling the notch. */
    private int mNotchRadius;
    /** Whether a single tap on the drawer handle toggles the drawer. */
    private boolean mAllowSingleTap;
    /** Whether tapping on the handle should trigger a full animation of the drawer. */
    private boolean mAnimateOnClick;
    /** Whether the drawer locks once the user clicks away from it. */
    private final boolean mLockWhenDeselected;
    /** The resource identifier used to reference the handle view. */
    private final int mHandleId;
    /** The resource identifier used to reference the content view. */
    private final int mContentId;

    /*
     * Maximum Tunable Velocites: When computing various animations and velocity-based effects,
     * these values are used to ensure a reasonable ceiling is maintained for user enjoyment.
     */
    private final int mMaxHorizontalVelocity;
    private final int mMinFlingVelocity;
    private final float mHardFlickVelocity;
    private final int mMaxAcceleration;
    private final int mVelocityUnits;
    private final float mInitialAnimatedVelocity;
    private final float mMaxAnimatedVelocity;

    private final int mTapTimeout;
    private final int mScaledTouchSlop;

    /*
     * View Management: The following member variables contain references to views within the
     * viewgroup, or objects relating to those views.
     */
    /** A reference to the visible handle view that appears in every drawer state. */
    private View mHandle;
    /** A reference to the content view that is visible only in certain drawer states. */
    private View mContent;
    /** A reference to the handoff event used to transfer user-generated input events. */
    private MotionEvent mHandoffEvent;
    /** A temporary rectangle which is used for re-use throughout the class. */
    private final Rect mFrame = new Rect();
    /** The rectangular region to be redrawn after the drawer state changes. */
    private final Rect mInvalidate = new Rect();
    /** The rectangular region used to determine handle touch location. */
    private final Rect mHandleFrame = new Rect();

    /** The current state of the drawer. Defaults to {@code DrawerState#CLOSED} */
    private DrawerState mDrawerState = DrawerState.CLOSED;
    /** The listener notified of drawer state changes. */
    private DrawerStateChangeListener mDrawerStateChangeListener;
    /** The listeners notified when the drawer starts and stops scrolling. */
    private final ArrayList<OnDrawerScrollListener> mOnDrawerScrollListeners =
            new ArrayList<OnDrawerScrollListener>();

    /** Whether the drawer is checked to persist it's current state across config changes. */
    private final boolean mPersistent;

    /*
     * Drawer State: The following variables maintain the state of the drawer. Many of them change
     * during animation as the drawer is being moved.
     */
    /** Whether the touch has originated in the content portion of the view. */
    private boolean mTouchInContent;
    /** Whether touch events are left to the content instead of moving the drawer. */
    private boolean mIgnoreTouch;
    /** Whether the drawer is animating independent of user input. */
    private boolean mAnimating;
    /** The time when the current animation step needs to be executed. */
    private long mCurrentAnimationTime;
    /** The current 'y' position of the handle during an animation. */
    private float mAnimationPosition;
    /** The time when animations last happened. */
    private long mAnimationLastTime;
    /** The velocity of the drawer when animating. Calculated using physics model. */
    private float mAnimatedVelocity;
    /** The acceleration of the drawer when animating. Calculated using physics model. */
    private float mAnimatedAcceleration;
    /** The distance in pixels from the top of the handle to the user's touch. */
    private int mTouchDelta;
    /** The exact 'x' position at which the user first initiated a user gesture. */
    private int mTouchDownRawX;
    /** The exact 'y' position at which the user first initiated a user gesture. */
    private int mTouchDownRawY;
    /** The exact time that the user first initiated a user gesture. */
    private long mTouchDownAtMillis;
    /** Whether a user drag of the drawer is being tracked. */
    private boolean mTracking;
    /** Tracks the velocity of the current user gesture while tracking. */
    private VelocityTracker mVelocityTracker;

    /** The vibrator used for notch feedback, or null if haptic feedback is disabled. */
    private final Vibrator mVibrator;
    /** Whether drawer has a notch and is currently 'in the notch' */
    private boolean mInNotch;

    /** Whether user interaction with the drawer is disabled. */
    private boolean mLocked;

    /** Whether the content is drawn from its drawing cache on a hardware layer while moving. */
    private final boolean mUseDrawingCache;

    /** The time between animation frames in milliseconds. */
    private static final int ANIMATION_FRAME_DURATION = 16;
    /** The velocity related threshold at which 'snap-like' behavior appears. */
    private static final float HARD_FLICK_VELOCITY_THRESHOLD = 10000.0f;
    /** The maximum velocity of an animated drawer. */
    private static final float MAX_ANIMATED_VELOCITY = 3000.0f;
    /** The acceleration applied to an animated drawer. */
    private static final float MAX_ACCELERATION = 2000.0f;
    /** The initial velocity of drawer animations that are not started by a fling. */
    private static final float INITIAL_ANIMATED_VELOCITY = 1000.0f;
    /** The cap on the horizontal velocity component of a gesture. */
    private static final float MAX_HORIZONTAL_VELOCITY = 150.0f;
    /** The minimum velocity required for the drawer to 'feel' a fling motion. */
    private static final float MIN_FLING_VELOCITY = 400.0f;

    /** A msg identifier indicating an animation step should be taken. */
    private static final int MSG_ANIMATE = 1000;
    /** The standard velocity units of measurement used; displacement/second. */
    private static final int VELOCITY_UNITS = 1000;

    /** A light vibration that will accompany the slide into or out of a 'notch'. */
    private static final int LIGHT_HAPTIC = 15;

    /** The index of the persistence styleable attribute in our handled attributes */
    private static final int STYLEABLE_PERSISTENT = 0;
    /** The index of the hapticEnabled styleable attribute in our handled attributes */
    private static final int STYLEABLE_HAPTIC_FEEDBACK_ENABLED = 1;
    /** The android attributes we handle the same way as those provided by the platform */
    private static final int[] HANDLED_STANDARD_ANDROID_ATTRIBUTES = {
        android.R.attr.persistent,
        android.R.attr.hapticFeedbackEnabled
    };

    /** A handle to the {@code ScrollView} that may be a child representing the drawer content. */
    private android.widget.ScrollView mInnerScrollView;

    /**
     * These markers must never equal a real handle top, because moveHandle treats them as requests
     * to jump to a state rather than as pixel positions.
     */
    private static final int EXPANDED_FULL_OPEN = -10001;
    private static final int COLLAPSED_FULL_CLOSED = -10002;
    private static final int EXPANDED_PARTIAL_OPEN = -10003;
    /** The raw 'y' position of the previous intercepted touch event. */
    private float mLastY;

    /**
     * Indicates the current state of the content. Currently there are three different available
     * states OPEN_FULL, OPEN_PARTIAL and CLOSED.
     */
    public static enum DrawerState {
        /**
         * Each state pairs its moveHandle marker with the content visibility that
         * setDrawerStateInternal applies. Only CLOSED hides the content.
         */
        CLOSED(COLLAPSED_FULL_CLOSED, View.GONE),
        OPEN_PARTIAL(EXPANDED_PARTIAL_OPEN, View.VISIBLE),
        OPEN_FULL(EXPANDED_FULL_OPEN, View.VISIBLE);

        public final static EnumSerializer<DrawerState> SERIALIZER =
                EnumSerializer.of(DrawerState.class);

        private final int mPosition;
        private final int mContentVisibility;

        /**
         * Associate a position marker and a content visibility with each state.
         */
        private DrawerState(int position, int contentVisibility) {
            mPosition = position;
            mContentVisibility = contentVisibility;
        }

        /**
         * Get the position marker of the drawer state.
         */
        public int getPosition() {
            return mPosition;
        }

        /**
         * Get the content visibility.
         */
        public int getContentVisibility() {
            return mContentVisibility;
        }
    }

    /**
     * A class to represent the object which will be stored during serialization and sent back to
     * the view later to restore the drawer. If the drawer is not set as persistent, no object will
     * be used.
     */
    public static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        /** The state of the view we will be restoring. */
        DrawerState mState;

        /**
         * Constructor called from
         * {@link SlidingDrawer#onSaveInstanceState()}
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // The state is written as a string after the super state; the parcel constructor reads
            // it back in the same order.
            out.writeString(DrawerState.SERIALIZER.serialize(mState));
        }

        /**
         * Internal constructor used to create from a parcel.
         */
        private SavedState(Parcel in) {
            super(in);
            mState = DrawerState.SERIALIZER.deserialize(in.readString());
        }
    }

    /**
     * A listener that will receive notifications when the drawer scrolling starts and stops.
     */
    public static interface OnDrawerScrollListener {
        void onScrollEnded();

        void onScrollStarted();
    }

    /**
     * Callback mechanism for any drawer state changes.
     */
    public interface DrawerStateChangeListener {
        void onDrawerStateChanged(DrawerState state, SlidingDrawer drawer);
    }

    /**
     * A {@link Handler} implementation that helps unload some of the view logic from the
     * {@link SlidingDrawer} class.
     */
    private static class SlidingHandler extends Handler {

        /** A path to the drawer which is used to invoke certain animation */
        private final SlidingDrawer mDrawer;

        /**
         * Create a new sliding handler used to perform animation frames.
         * @param drawer A path to the drawer on which an animation is to be performed.
         */
        SlidingHandler(SlidingDrawer drawer) {
            mDrawer = drawer;
        }

        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case MSG_ANIMATE:
                    mDrawer.doAnimation();
                    break;
                default:
            }
        }
    }

    /**
     * A listener that toggles our sliding drawer when the handle is clicked on.
     */
    private class DrawerToggler implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (!mLocked) {
                if (mAnimateOnClick) {
                    animateToggle();
                } else {
                    toggle();
                }
            }
        }
    }

    /**
     * Create a new {@link SlidingDrawer} with the specified context, set of attributes, and style.
     * 
     * @param context The application's environment.
     * @param attrs A collection of styleable XML attributes.
     * @param defStyle A style resource ID which supplies default values, or 0.
     */
    public SlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // initialize common use values for later use
        ViewConfiguration vc = ViewConfiguration.get(context);
        mScaledTouchSlop = vc.getScaledTouchSlop();
        mTapTimeout = ViewConfiguration.getTapTimeout();

        /*
         * Read all of the attributes from the XML.
         */
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.SlidingDrawer, defStyle, 0);

        try {
            // The indices refer to positions in R.styleable.SlidingDrawer and must follow its
            // attribute order. The notch radius defaults to the touch slop.
            mBottomOffset = (int) a.getDimension(1, 0);
            mTopOffset = (int) a.getDimension(2, 0);
            mPartwayOpenPercent = a.getFloat(4, 0.5f);
            mNotchRadius = (int) a.getDimension(3, mScaledTouchSlop);
            mAllowSingleTap = a.getBoolean(5, true);
            mAnimateOnClick = a.getBoolean(6, true);
            mLockWhenDeselected = a.getBoolean(7, true);

            // A resource id of 0 marks a missing attribute.
            int handleId = a.getResourceId(8, 0);
            if (handleId == 0) {
                throw new IllegalArgumentException(
                        "The handle attribute is required and must refer "
                        + "to a valid child.");
            } 

            int contentId = a.getResourceId(9, 0);
            if (contentId == 0) {
                throw new IllegalArgumentException(
                        "The content attribute is required and must refer "
                        + "to a valid child.");
            } 

            if (handleId == contentId) {
                throw new IllegalArgumentException("The content and handle attributes must refer "
                        + "to different children.");
            }

            mHandleId = handleId;
            mContentId = contentId;

            // Convert density independent values to pixels
            final float density = getResources().getDisplayMetrics().density;
            // Density conversion rounds to nearest with +0.5. For example, 150 at density 2.0
            // gives (int) 300.5 = 300.
            mMaxHorizontalVelocity = (int) (MAX_HORIZONTAL_VELOCITY * density + 0.5f);
            mMinFlingVelocity = (int) (MIN_FLING_VELOCITY * density + 0.5f);
            mHardFlickVelocity = (HARD_FLICK_VELOCITY_THRESHOLD * density + 0.5f);
            mMaxAcceleration = (int) (MAX_ACCELERATION * density + 0.5f);
            // At density 2.0 this is 2000, so computeCurrentVelocity reports pixels per 2 seconds,
            // twice the pixels-per-second value.
            mVelocityUnits = (int) (VELOCITY_UNITS * density + 0.5f);
            mInitialAnimatedVelocity = (INITIAL_ANIMATED_VELOCITY * density + 0.5f);
            mMaxAnimatedVelocity = (MAX_ANIMATED_VELOCITY * density + 0.5f);
        } finally {
            a.recycle();
        }

        /*
         * Read in supported Android attributes
         */
        a = context.obtainStyledAttributes(attrs, HANDLED_STANDARD_ANDROID_ATTRIBUTES);
        try {
            mPersistent = a.getBoolean(STYLEABLE_PERSISTENT, true);

            // setup the vibrator only if haptic feedback is enabled for the view and the system
            Vibrator vibrator = null;
            // The vibrator is obtained only when both the view attribute and the system setting
            // enable haptic feedback. Otherwise it stays null, which moveHandle checks.
            if (a.getBoolean(STYLEABLE_HAPTIC_FEEDBACK_ENABLED, true)) {
                if (Settings.System.getInt(context.getContentResolver(),
                        Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0) {
                    vibrator = Optional.from(context, Vibrator.class);
                }
            }
            mVibrator = vibrator;
        } finally {
            a.recycle();
        }

        setAlwaysDrawnWithCacheEnabled(false);
        // use the drawing cache before API 16
        mUseDrawingCache = Build.VERSION.SDK_INT < 16;
    }

    /**
     * Create a new {@link SlidingDrawer} with the specified context and set of attributes.
     * 
     * @param context The application's environment.
     * @param attrs A collection of styleable XML attributes.
     */
    public SlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        mHandle = findViewById(mHandleId);
        if (mHandle == null) {
            throw new IllegalArgumentException(
                    "The handle attribute must refer to an existing child.");
        }
        mHandle.setOnClickListener(new DrawerToggler());

        mContent = findViewById(mContentId);
        if (mContent == null) {
            throw new IllegalArgumentException(
                    "The content attribute must refer to an existing child.");
        }
        // The content starts hidden to match the default CLOSED state.
        mContent.setVisibility(View.GONE);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable state = null;
        // Only persistent drawers write a SavedState. onRestoreInstanceState passes any other
        // state straight to super.
        if (mPersistent) {
            SavedState ss = new SavedState(super.onSaveInstanceState());
            ss.mState = mDrawerState;
            state = ss;
        } else {
            state = super.onSaveInstanceState();
        }
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            // A SavedState is applied only while this drawer is persistent.
            if (mPersistent) {
                setDrawerState(ss.mState);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Every drawer position derives from the exact height, so an unbounded size cannot be
        // used.
        if ((widthSpecMode == MeasureSpec.UNSPECIFIED) ||
                (heightSpecMode == MeasureSpec.UNSPECIFIED)) {
            throw new RuntimeException("SlidingDrawer cannot have UNSPECIFIED dimensions");
        }

        // layout the handle to determine it's dimension
        final View handle = mHandle;
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        int handleHeight = handle.getMeasuredHeight();

        // aggregate y-sizes for various positions of the drawer
        int topNotched = heightSpecSize - handleHeight;
        int bottom = topNotched + mBottomOffset;

        // determine the height of the notch
        mNotchY = Math.round(topNotched * (1f - mPartwayOpenPercent));
        mClosedY = bottom;

        // compute the vertical space the drawer has below the fully opened handle
        int drawerHeight = heightSpecSize - (mTopOffset + handleHeight);

        mContent.measure(MeasureSpec.makeMeasureSpec(widthSpecSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(drawerHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    /**
     * Draws the handle and, while the drawer is moving, the content below the handle (from the
     * drawing cache if it is used), otherwise the content whenever the drawer is not closed.
     */
    @SuppressLint("WrongCall")
    @Override
    protected void dispatchDraw(Canvas canvas) {
        final long drawingTime = getDrawingTime();
        final View handle = mHandle;

        // only re-layout the handle if needed, it should not change at runtime
        if (mHandle.isLayoutRequested()) {
            // The handle is re-measured to the full width and to the height recorded by the last
            // onLayout.
            measureChild(mHandle, MeasureSpec.makeMeasureSpec(getRight() - getLeft(),
                    MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mHandleHeight,
                    MeasureSpec.EXACTLY));
        }
        drawChild(canvas, handle, drawingTime);

        // re-measure the content if it requested a layout
        if (mContent.isLayoutRequested()) {
            measureContent();
        }

        // While the drawer moves, the content follows the handle instead of its laid-out position.
        if (mTracking || mAnimating) {
            final Bitmap cache = mContent.getDrawingCache();
            if (mUseDrawingCache && cache != null) {
                // A cached bitmap starts at 0, so it is drawn directly at the handle bottom.
                canvas.drawBitmap(cache, 0, handle.getBottom(), null);
            } else {
                canvas.save();
                // The content is laid out at mContentTop, so translating by the handle bottom
                // minus mContentTop makes it follow the handle. For example, with mContentTop 150
                // and handle bottom 550, the shift is 400.
                canvas.translate(0, handle.getBottom() - mContentTop);
                drawChild(canvas, mContent, drawingTime);
                canvas.restore();
            }
        } else if (mDrawerState != DrawerState.CLOSED) {
            drawChild(canvas, mContent, drawingTime);
        }

        // inform any interested parties about render-time characteristics
        for (DrawListener drawListener : mDrawListeners) {
            drawListener.onDraw();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#getHitRect(android.graphics.Rect)
     */
    @Override
    public void getHitRect(Rect outRect) {
        // The rect spans the handle's horizontal extent, moved into the parent's coordinates, and
        // reaches down to this view's bottom.
        mHandle.getHitRect(outRect);
        outRect.top += getTop();
        outRect.bottom = getBottom();
        outRect.left += getLeft();
        outRect.right += getLeft();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Layout passes during a drag are skipped so they do not snap the handle back to the state
        // position under the finger.
        if (mTracking) {
            return;
        }

        // Find width of view
        int width = r - l;

        // Layout the handle if change
        View handle = mHandle;
        int handleWidth = handle.getMeasuredWidth();
        int handleHeight = handle.getMeasuredHeight();
        int handleLeft = (width - handleWidth) / 2; // handle appears centered
        int handleTop;

        // If restoring to a full open case
        View content = mContent;
        if (mDrawerState == DrawerState.OPEN_FULL) {
            handleTop = mTopOffset;
            mContentTop = handleTop + handleHeight;
            // If restoring to a partially open case
        } else if (mDrawerState == DrawerState.OPEN_PARTIAL) {
            handleTop = mNotchY;
            mContentTop = handleTop + handleHeight;
            // If restoring to a closed or default case
        } else {
            handleTop = mClosedY;
            mContentTop = mTopOffset + handleHeight;
        }

        // Set our location
        content.layout(0, mContentTop, content.getMeasuredWidth(), mContentTop +
                content.getMeasuredHeight());
        handle.layout(handleLeft, handleTop, handleLeft + handleWidth, handleTop + handleHeight);
        // mHandleHeight is read by dispatchDraw, measureContent and the touch handoff. It stays 0
        // until the first layout.
        mHandleHeight = handle.getHeight();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A locked drawer intercepts all touch events
        if (mLocked) {
            // onTouchEvent also consumes everything while locked, so children receive no touches.
            return true;
        }

        // dY is measured from the previous intercepted event. It is positive when the finger moves
        // down and is used only by ACTION_MOVE.
        float dY = event.getRawY() - mLastY;
        mLastY = event.getRawY();
        switch (event.getActionMasked()) {
            /*
             * If we are going perform an action on the content view, we must guarentee that the
             * content view receives the entire gesture.
             */
            case MotionEvent.ACTION_DOWN: {
                recordGestureOrigin(event);

                // Figure out if this is a child content touch event or not
                mTouchInContent = !isEventWithinHandle(event);

                // If the target event might go into full scroll view handoff
                if (mDrawerState == DrawerState.OPEN_FULL && mTouchInContent) {
                    mIgnoreTouch = true;
                    return false;
                } else {
                    // If we need to scroll don't ignore the touch event
                    mIgnoreTouch = false;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                return false;
            case MotionEvent.ACTION_MOVE:

                /*
                 * While the drawer is fully open, touches are left to the inner scroll view until
                 * it is scrolled to the top and the gesture moves down; a gesture moving up hands
                 * the touches back to the inner scroll view.
                 */
                if (mInnerScrollView != null) {
                    // If we're able to scroll yet ignoring the touch
                    if (mIgnoreTouch && mDrawerState == DrawerState.OPEN_FULL && dY > 0) {
                        int innerScroll = mInnerScrollView.getScrollY();

                        // If we are now all the way to the top, then it's safe to scroll drawer
                        if (innerScroll <= 0) {
                            recordGestureOrigin(event);
                            mIgnoreTouch = false;
                        }

                        // If the gesture moves up leave the touches to the inner scroll view
                    } else if (!mIgnoreTouch && mDrawerState == DrawerState.OPEN_FULL && dY < 0) {
                        mIgnoreTouch = true;
                    }
                }

                if (!mIgnoreTouch) {
                    // Check if we moved enough to need to intercept
                    float dy = Math.abs((float) mTouchDownRawY - event.getRawY());
                    if (dy >= mScaledTouchSlop) {
                        startTracking();
                        return true;
                    }
                }
            // ACTION_MOVE falls through to here when it has not crossed the slop. A drawer that is
            // already moving still intercepts.
            default:
        }

        // Intercept and handle in this view.
        if (isMoving()) {
            startTracking();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Without a call to super, children can never stop this drawer from intercepting. Only the
        // ancestors receive the request.
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Capture DPAD and sliding drawer toggle key events here.
        boolean handled;

        final int action = event.getAction();
        final int keyCode = event.getKeyCode();

        // do not handle any up events
        if (action != KeyEvent.ACTION_UP && mDrawerState != DrawerState.OPEN_FULL) {
            // center and enter expand the drawer
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                animate(DrawerState.OPEN_FULL);
                handled = true;
                // send rest of the cases up the stack for normal handling
            } else {
                handled = super.dispatchKeyEvent(event);
            }
            // send ALL up events up the stack for normal handling
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * Determine whether the motion event lies within the handle.
     * 
     * @param event The motion event to be dispatched.
     * @return True if the event is within the handle.
     */
    private boolean isEventWithinHandle(MotionEvent event) {
        final Rect frame = mHandleFrame;
        frame.left = frame.top = frame.right = frame.bottom = 0;
        mHandle.getHitRect(frame);
        // The handle's hit rect and the event's getX/getY are both in this view's coordinates.
        return frame.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * Track the origin of the users gesture.
     * @param event
     */
    private void recordGestureOrigin(MotionEvent event) {
        int top = mHandle.getTop();
        // The finger keeps the same offset from the handle top during a drag. For example, a touch
        // at y 470 with the top at 450 gives a delta of 20; moving to 600 then puts the top at
        // 580.
        mTouchDelta = (int) event.getY() - top;
        mTouchDownRawX = (int) event.getRawX();
        mTouchDownRawY = (int) event.getRawY();
        mTouchDownAtMillis = SystemClock.elapsedRealtime();
    }

    /**
     * Moves the drawer while a gesture is tracked and, when the gesture ends, taps, snaps or
     * flings the drawer to a resting state.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        /*
         * A locked drawer consumes all touch events.
         */
        if (mLocked) {
            return true;
        }

        /*
         * While tracking, the drawer follows the gesture that was intercepted by
         * onInterceptTouchEvent.
         */
        if (mTracking) {

            // track the user gesture
            mVelocityTracker.addMovement(event);

            switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:

                int y = (int) event.getY();

                // moveHandle clamps the top to the travel range and snaps it into the notch.
                DrawerState position = moveHandle(y - mTouchDelta, true);
                // Move ownership of events to the content view if at end of travel
                if (position == DrawerState.OPEN_FULL && mTouchInContent && mInnerScrollView !=
                        null) {
                    handoffTouchToContent(event);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // fetch the velocity and coerce our horizontal component to remediate tracker lag
                final VelocityTracker velocityTracker = mVelocityTracker;
                velocityTracker.computeCurrentVelocity(mVelocityUnits);
                final float yVelocity = velocityTracker.getYVelocity();
                final float xVelocityRaw = velocityTracker.getXVelocity();
                final boolean negativeDirection = yVelocity < 0;
                float xVelocity = xVelocityRaw < 0 ? -xVelocityRaw : xVelocityRaw;
                if (xVelocity > mMaxHorizontalVelocity) {
                    xVelocity = mMaxHorizontalVelocity;
                }
                float velocity = (float) Math.hypot(xVelocity, yVelocity);
                velocity = negativeDirection ? -velocity : velocity;

                // A tap toggles the drawer
                if (mAllowSingleTap && isTap(event)) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    if (mDrawerState != DrawerState.CLOSED) {
                        this.animateClose();
                    } else {
                        this.animateOpen();
                    }

                    // Otherwise if we are being slowly flinged; gravitate the drawer
                } else if (Math.abs(velocity) < mMinFlingVelocity) {
                    performSnap(velocity);

                    // The fling velocity crossed the threshold to enough to go to different state
                } else {
                    performFling(velocity);
                }
                break;
            }
        }

        // Returning true while moving keeps the rest of the gesture coming to this view.
        return mTracking || mAnimating || super.onTouchEvent(event);
    }

    /**
     * Disambiguates which components should get the touch events from an incoming motion event.
     * This method will do nothing if this is the first touch event to the content view.
     * 
     * @param event The motion event to be dispatched.
     */
    private void handoffTouchToContent(MotionEvent event) {
        // No handoff happens during animation, and any pending handoff start is discarded.
        if (mAnimating) { // If you're animating we can't do the drawer/content view handoff
            if (mHandoffEvent != null) {
                mHandoffEvent.recycle();
            }
            mHandoffEvent = null;

        } else if (mHandoffEvent == null) {

            // Record incoming touch events
            mHandoffEvent = MotionEvent.obtain(event);
            mHandoffEvent.setAction(MotionEvent.ACTION_DOWN);

        } else {

            // Once the gesture moves up past the touch slop, hand the events off to the content
            // view since the user is scrolling the content.
            float dY = event.getRawY() - mHandoffEvent.getRawY();
            // Only an upward move beyond the touch slop from the stored event hands the gesture
            // over.
            if (dY < -mScaledTouchSlop) {
                // Tracking stops before the saved events are re-dispatched, so they do not
                // re-enter the tracking branch of onTouchEvent. With the state then OPEN_FULL,
                // onInterceptTouchEvent sees a DOWN at full open. If that DOWN lies in the
                // content, it returns false, so the content receives the gesture.
                stopTracking();

                setDrawerStateInternal(DrawerState.OPEN_FULL);

                // Place content they were looking at when this started
                mContentTop = mTopOffset + mHandleHeight;
                mContent.layout(0, mContentTop, mContent.getMeasuredWidth(), mContentTop +
                        mContent.getMeasuredHeight());

                // Give the drawer and then the content view the same events that should have gone
                // to the content view the first time
                dispatchTouchEvent(mHandoffEvent);
                dispatchTouchEvent(event);
                mHandoffEvent.recycle();
                mHandoffEvent = null;
            }
        }
    }

    /**
     * @param event The motion event to evaluate as part of the tap recognition system.
     * @return True if the event is a result of the users tapping on the drawer handle.
     */
    private final boolean isTap(MotionEvent event) {
        boolean retval = false;

        long millis = SystemClock.elapsedRealtime();
        long diff = millis - mTouchDownAtMillis;

        // A tap must end within the tap timeout and closer than the touch slop to the down point,
        // using raw coordinates. For example, with slop 16, a move of (10, 10), which is about
        // 14.1, still counts as a tap.
        if (diff < mTapTimeout) {
            // this touch goes up the same place it went down
            if (Math.hypot(event.getRawX() - mTouchDownRawX, event.getRawY() - mTouchDownRawY)
                    < mScaledTouchSlop) {
                retval = true;
            }
        }

        return retval;
    }

    /**
     * Fling the drawer from it's current location to the desired state and speed.
     * @param yVelocity The velocity with which to fling the drawer.
     */
    private void performFling(float yVelocity) {
        int top = mHandle.getTop();

        mAnimationPosition = top;
        mAnimatedVelocity = yVelocity;

        // determine what state you currently way you are in
        DrawerState currentState;
        // The current state comes from position, with a band of ±mNotchRadius around the notch.
        // For example, with notch 450 and radius 16: below 434 is full open, above 466 is closed,
        // otherwise partial.
        if (top < mNotchY - mNotchRadius) {
            currentState = DrawerState.OPEN_FULL;
        } else if (top > mNotchY + mNotchRadius) {
            currentState = DrawerState.CLOSED;
        } else {
            currentState = DrawerState.OPEN_PARTIAL;
        }

        // Based on the velocity chose a resulting state
        DrawerState nextState;
        // From full open, an upward fling stays full; a hard downward flick closes; a softer
        // downward fling stops at the notch.
        if (currentState == DrawerState.OPEN_FULL) {
            if (yVelocity < 0) {
                nextState = DrawerState.OPEN_FULL;
            } else if (yVelocity >= mHardFlickVelocity) {
                nextState = DrawerState.CLOSED;
            } else {
                nextState = DrawerState.OPEN_PARTIAL;
            }
        } else if (currentState == DrawerState.OPEN_PARTIAL) {
            // From partial, any downward fling closes and any other fling opens fully.
            if (yVelocity > 0) {
                nextState = DrawerState.CLOSED;
            } else {
                nextState = DrawerState.OPEN_FULL;
            }
        } else {
            // From closed, a downward fling stays closed; a hard upward flick opens fully; a
            // softer upward fling stops at the notch.
            if (yVelocity > 0) {
                nextState = DrawerState.CLOSED;
            } else if (yVelocity <= -mHardFlickVelocity) {
                nextState = DrawerState.OPEN_FULL;
            } else {
                nextState = DrawerState.OPEN_PARTIAL;
            }
        }

        // Perform state transition and send accessibility event
        startAnimation(yVelocity, nextState);
        // mDrawerState still holds the state before the animation, so this is sent only when the
        // fling returns to the current state.
        if (nextState == mDrawerState) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        }
    }

    /**
     * Requests a drawer movement of zero velocity which triggers the animation system.
     */
    private void performSnap(float yVelocity) {
        // The velocity is ignored. Zero makes startAnimation accelerate toward the nearest target.
        startAnimation(0, getSnapTarget(mHandle.getTop()));
    }

    /**
     * Calculates where the drawer would appear to be the closest under the
     * current touch location.
     * 
     * @param top The position of the top of the drawer in pixels.
     * @return A drawer state indicating the closest resting position for the
     *         drawer.
     */
    private DrawerState getSnapTarget(int top) {
        DrawerState target;

        // The available range for the drawer sets the threshold to the closest state that exists
        if (mDrawerState == DrawerState.OPEN_FULL) {
            // From full open, the drawer stays unless moved more than the touch slop below
            // mTopOffset. Beyond that it goes to whichever of notch or closed is nearer.
            if (top < mTopOffset + mScaledTouchSlop) {
                target = DrawerState.OPEN_FULL;
            } else if (Math.abs(top - mNotchY) < Math.abs(top - mClosedY)) {
                target = DrawerState.OPEN_PARTIAL;
            } else {
                target = DrawerState.CLOSED;
            }
        } else if (mDrawerState == DrawerState.OPEN_PARTIAL) {
            // From partial, the touch slop around the notch keeps the drawer in the notch; outside
            // it, the direction decides.
            if (top < mNotchY - mScaledTouchSlop) {
                target = DrawerState.OPEN_FULL;
            } else if (top > mNotchY + mScaledTouchSlop) {
                target = DrawerState.CLOSED;
            } else {
                target = DrawerState.OPEN_PARTIAL;
            }
        } else { // DrawerState.CLOSED
            // From closed, the drawer stays unless raised more than the touch slop. Beyond that it
            // goes to whichever of notch or top is nearer.
            if (top > mClosedY - (mScaledTouchSlop)) {
                target = DrawerState.CLOSED;
            } else if (Math.abs(top - mNotchY) < Math.abs(top - mTopOffset)) {
                target = DrawerState.OPEN_PARTIAL;
            } else {
                target = DrawerState.OPEN_FULL;
            }
        }
        return target;
    }

    /**
     * Starts an animation that gets the drawer to a target state.
     * @param yVelocity The initial velocity to set the animation with.
     * @param targetState The desired state of the drawer (closed, open, or partially open).
     */
    private void startAnimation(float yVelocity, DrawerState targetState) {
        mAnimationPosition = mHandle.getTop();
        // The starting velocity is clamped like every later frame.
        mAnimatedVelocity = clampVelocity(yVelocity);
        mAnimationTargetState = targetState;
        mAnimationTargetPosition = getPositionForState(targetState);

        float delta;
        /*
         * If we are moving to that state by snapping, accelerate towards the target position.
         */
        if (yVelocity == 0) {
            delta = mAnimationTargetPosition - mAnimationPosition;
            mAnimatedAcceleration = mMaxAcceleration * Math.signum(delta);

            /*
             * Otherwise, accelerate in the direction of the initial velocity.
             */
        } else {
            // For a fling the acceleration keeps the direction of the initial velocity. The drawer
            // speeds up until the clamp in clampVelocity limits it.
            mAnimatedAcceleration = mMaxAcceleration * Math.signum(yVelocity);
        }

        // calculate the animation step time
        long millis = SystemClock.uptimeMillis();
        mAnimationLastTime = millis;
        // The first frame is due 16 ms from now.
        mCurrentAnimationTime = millis + (long) ANIMATION_FRAME_DURATION;

        // handle our animation flag states
        mAnimating = true;

        // remove old animation messages and schedule the next frame
        mHandler.removeMessages(MSG_ANIMATE);
        mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE), mCurrentAnimationTime);

        // we are animating
        stopTracking();
    }

    /**
     * Prepares this viewgroup for tracking.
     */
    private void prepareTracking() {
        mTracking = true;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = VelocityTracker.obtain();
        // Touching during an animation stops it where the last frame left the handle.
        if (mAnimating) {
            mAnimating = false;
            mHandler.removeMessages(MSG_ANIMATE);
        }
        int top = mHandle.getTop();
        // Starting inside the notch counts as already in it, so grabbing the drawer there does not
        // vibrate.
        mInNotch = isInNotch(top);
        // Moving to the current top snaps the handle into the notch when it starts within the
        // notch radius.
        moveHandle(top, true);
    }

    /**
     * Determines if the position is inhabiting the notch area.
     * @param top The position of the drawer in the y direction (in pixels)
     * @return True iff the position is within the notch
     */
    private boolean isInNotch(int top) {
        // The comparison is strict, so a notch radius of 0 leaves no notch region.
        return Math.abs(top - mNotchY) < mNotchRadius;
    }

    /**
     * Moves the handle to the given position and invalidates the affected region.
     * @param top The location in pixels of the top edge of the handle, or a state position marker.
     * @param isTracking True iff the top position is a result of touch tracking.
     * @return A drawer state indicating the the position of the drawer once the top edge of the
     *         handle is positioned as that value.
     */
    private DrawerState moveHandle(int top, boolean isTracking) {
        DrawerState result = null;
        View handle = mHandle;
        // Markers from DrawerState.getPosition jump the handle straight to a state position. Any
        // other value is a pixel top, which is clamped and may snap into the notch.
        switch (top) {
            case EXPANDED_FULL_OPEN:
                handle.offsetTopAndBottom(mTopOffset - handle.getTop());
                invalidate();
                result = DrawerState.OPEN_FULL;
                break;
            case COLLAPSED_FULL_CLOSED:
                handle.offsetTopAndBottom(mClosedY - handle.getTop());
                invalidate();
                result = DrawerState.CLOSED;
                break;
            case EXPANDED_PARTIAL_OPEN:
                handle.offsetTopAndBottom(mNotchY - handle.getTop());
                invalidate();
                result = DrawerState.OPEN_PARTIAL;
                break;
            default:

                // Snap the handle into the notch while tracking
                if (isTracking && isInNotch(top)) {
                    top = mNotchY;
                    // Only notify on first instance of touching the notch
                    if (!mInNotch) {
                        mInNotch = true;
                        // Vibrate drawer (if supported)
                        if (mVibrator != null) {
                            mVibrator.vibrate(LIGHT_HAPTIC);
                        }
                    }
                    result = DrawerState.OPEN_PARTIAL;
                } else {
                    mInNotch = false;
                    // If animations pull it too far up, lock it off
                    if (top <= mTopOffset) {
                        top = mTopOffset;
                        result = DrawerState.OPEN_FULL;
                        // Animations pull it down too far close
                    } else if (top >= mClosedY) {
                        top = mClosedY;
                        result = DrawerState.CLOSED;
                    }
                }

                final int deltaY = top - handle.getTop();
                handle.offsetTopAndBottom(deltaY);
                final Rect frame = mFrame;
                final Rect region = mInvalidate;

                handle.getHitRect(frame);
                region.set(frame);

                // The invalidated area is the new handle rect, the old handle rect (shifted back
                // by deltaY), and a full-width strip of content height below the old handle
                // bottom.
                region.union(frame.left, frame.top - deltaY, frame.right, frame.bottom - deltaY);
                region.union(0, frame.bottom - deltaY, getWidth(), frame.bottom - deltaY +
                        mContent.getHeight());

                invalidate(region);
        }
        return result;
    }

    /*
     * Prepares the content for moving: scrolls the inner scroll view to the top, lays out the
     * content and prepares the drawing cache and layer type if they are used.
     */
    private void prepareContent() {
        // An animating drawer already has its content prepared.
        if (mAnimating) {
            return;
        }

        // hide the scroll bar and scroll the inner scroll view to the top
        final android.widget.ScrollView innerScrollView = mInnerScrollView;
        if (innerScrollView != null) {
            innerScrollView.setVerticalScrollBarEnabled(false);
            int scroll = innerScrollView.getScrollY();
            if (scroll != 0) {
                // Scrolling to the top makes the content show from its start while the drawer
                // moves.
                innerScrollView.smoothScrollTo(0, 0);
            }
        }

        // In the partial state the content sits just below the notched handle. It is moved to the
        // fully open position because dispatchDraw offsets it by the handle bottom minus
        // mContentTop while moving.
        if (mDrawerState == DrawerState.OPEN_PARTIAL) {
            mContentTop = mTopOffset + mHandle.getMeasuredHeight();
            mContent.layout(0, mContentTop, mContent.getMeasuredWidth(), mContentTop +
                    mContent.getMeasuredHeight());
        }

        if (mUseDrawingCache) {
            View content = mContent;
            if (content.isLayoutRequested()) {
                measureContent();
            }
            // Only build the cache when the content is not hardware accelerated
            if (!content.isHardwareAccelerated()) {
                content.buildDrawingCache();
            }
            // the content is drawn by dispatchDraw while moving
            content.setVisibility(View.GONE);
        } else {
            mContent.setVisibility(View.VISIBLE);
        }

        turnOnHWAcceleration();
    }

    /**
     * Switches to a hardware layer if the drawing cache is used, saving the current layer type.
     */
    private void turnOnHWAcceleration() {
        if (mUseDrawingCache) {
            // Saving the layer type allows us to restore value later without much effort.
            if (mLayerType == null) {
                mLayerType = getLayerType();
            }
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    /**
     * Restores the saved layer type if the drawing cache is used.
     */
    private void turnOffHWAcceleration() {
        if (mUseDrawingCache && mLayerType != null) {
            setLayerType(mLayerType, null);
        }
    }

    /**
     * Measures the content to fill the space below the fully opened handle and lays it out at the
     * current content top.
     */
    private void measureContent() {
        int h = getHeight();
        View content = mContent;
        int handleHeight = mHandleHeight;
        int topOffset = mTopOffset;
        int contentTop = mContentTop;
        content.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h - handleHeight - topOffset, MeasureSpec.EXACTLY));
        content.layout(0, contentTop, content.getMeasuredWidth(), contentTop +
                content.getMeasuredHeight());
    }

    /**
     * Invokes callbacks for those who are listening to when the drawer starts scrolling.
     */
    private void fireOnScrollStarted() {
        // Iterating a copy lets listeners add or remove themselves from within a callback.
        @SuppressWarnings("unchecked")
        ArrayList<OnDrawerScrollListener> listeners = (ArrayList<OnDrawerScrollListener>)
                mOnDrawerScrollListeners.clone();
        for (OnDrawerScrollListener listener : listeners) {
            listener.onScrollStarted();
        }
    }

    /**
     * Invoke callbacks for those who are listening to when the drawer stops scrolling.
     */
    private void fireOnScrollEnded() {
        @SuppressWarnings("unchecked")
        ArrayList<OnDrawerScrollListener> listeners = (ArrayList<OnDrawerScrollListener>)
                mOnDrawerScrollListeners.clone();
        for (OnDrawerScrollListener listener : listeners) {
            listener.onScrollEnded();
        }
    }

    /**
     * Invokes scroll listeners on scrolling and tracking start.
     */
    private void startTracking() {
        // prepareContent must run before prepareTracking. It returns early while mAnimating is
        // set, and prepareTracking clears that flag. When a drag catches the drawer mid-animation,
        // the content is therefore not re-prepared.
        prepareContent();
        fireOnScrollStarted();
        prepareTracking();
    }

    /**
     * Clear all tracking members variables and invoke the scroll end listeners.
     */
    private void stopTracking() {
        // Scroll-ended listeners are notified even if no drag was being tracked.
        mHandle.setPressed(false);
        mTracking = false;
        fireOnScrollEnded();

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Perform one frame of an animation.
     */
    private void doAnimation() {
        if (mAnimating) {
            incrementAnimation();
            // A frame continues only while more than 1 pixel remains and the velocity still points
            // at the target. Overshooting flips the sign of the remaining distance, which ends the
            // animation. For example, with target 450, a position of 449.5 moving downward
            // finishes. finishAnimation then places the handle exactly on the state position.
            float remaining = mAnimationTargetPosition - mAnimationPosition;
            if (Math.abs(remaining) > 1.f && Math.signum(remaining) == Math.signum(mAnimatedVelocity)) {
                moveHandle((int) mAnimationPosition, false);
                // Frame times advance from the scheduled time, not from now, so late frames do not
                // push later frames back. incrementAnimation uses the real elapsed time for the
                // physics.
                mCurrentAnimationTime += ANIMATION_FRAME_DURATION;
                mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE),
                        mCurrentAnimationTime);
            } else {
                finishAnimation();
            }
        }
    }

    /**
     * Stops the animation and sets the drawer to the animation's target state.
     */
    private void finishAnimation() {
        mAnimating = false;
        // The target state's marker moves the handle exactly to that state's position.
        setDrawerStateInternal(mAnimationTargetState);
    }

    /**
     * Update the parameters used to track the drawer animation.
     */
    private void incrementAnimation() {
        long now = SystemClock.uptimeMillis();
        // t is the measured gap between frames, not the nominal 16 ms. With t = 0.016 s, v = 1000
        // and a = 2000, the step is 16 + 0.256 = 16.256 pixels.
        float t = (now - mAnimationLastTime) / 1000.0f; // ms -> s
        final float position = mAnimationPosition;
        final float v = mAnimatedVelocity;
        final float a = mAnimatedAcceleration;
        mAnimationPosition = position + (v * t) + (0.5f * a * t * t); // Newton's laws
        // The velocity is clamped after each step so that the fling and the accelerations stay
        // within the maximum.
        mAnimatedVelocity = clampVelocity(v + (a * t));
        mAnimationLastTime = now; // update last time
    }

    /**
     * Helper to clamp the current animated velocity for the drawer to a maximum value.
     * @param velocity The velocity as calculated by the physics model.
     * @return A clamped velocity used in the animation system.
     */
    private float clampVelocity(float velocity) {
        float clampedVelocity = velocity;
        if (clampedVelocity > mMaxAnimatedVelocity) {
            clampedVelocity = mMaxAnimatedVelocity;
            // negative velocity
        } else if (clampedVelocity < -mMaxAnimatedVelocity) {
            clampedVelocity = -mMaxAnimatedVelocity;
        }
        return clampedVelocity;
    }

    private int getPositionForState(DrawerState state) {
        int position;
        switch (state) {
            case OPEN_FULL:
                position = mTopOffset;
                break;
            case OPEN_PARTIAL:
                position = mNotchY;
                break;
            // CLOSED and any other state map to the closed position.
            default:
                position = mClosedY;
        }
        return position;
    }

    /**
     * Toggles the drawer open and close. Takes effect immediately.
     */
    public void toggle() {
        // Any open state closes, and CLOSED opens to the notch, without animation.
        setDrawerStateInternal(mDrawerState == DrawerState.CLOSED ? DrawerState.OPEN_PARTIAL
                : DrawerState.CLOSED);
        invalidate();
    }

    /**
     * Toggles the drawer open and close with an animation.
     */
    public void animateToggle() {
        if (DrawerState.CLOSED == mDrawerState) {
            animateOpen();
        } else {
            animateClose();
        }
    }

    /**
     * Sets the drawer state immediately.
     */
    public void setDrawerState(DrawerState drawerState) {
        setDrawerStateInternal(drawerState);
        invalidate();
    }

    /**
     * Closes the drawer with an animation.
     */
    public void animateClose() {
        prepareContent();
        fireOnScrollStarted();
        prepareTracking();
        // A positive velocity moves the handle down, since y grows downward.
        startAnimation(mInitialAnimatedVelocity, DrawerState.CLOSED);
        fireOnScrollEnded();
    }

    /**
     * Opens the drawer with an animation.
     */
    public void animateOpen() {
        prepareContent();
        fireOnScrollStarted();
        prepareTracking();
        // From closed the drawer opens to the notch; from partial it opens fully.
        startAnimation(-mInitialAnimatedVelocity,
                mDrawerState == DrawerState.CLOSED ? DrawerState.OPEN_PARTIAL
                        : DrawerState.OPEN_FULL);
        fireOnScrollEnded();

    }

    /**
     * Animates the drawer to reach a target drawer state.
     * 
     * @param state The state the drawer should take steps to reach.
     */
    public void animate(DrawerState state) {
        prepareContent();
        fireOnScrollStarted();
        prepareTracking();
        // The direction is toward the target. If the handle is already there, signum gives 0, so
        // startAnimation takes the snap branch with zero acceleration. The first frame then
        // finishes, because at most 1 pixel remains.
        float direction = Math.signum(getPositionForState(state) - mHandle.getTop());
        float startVelocity = direction * mInitialAnimatedVelocity;
        startAnimation(startVelocity, state);
        fireOnScrollEnded();
    }

    @Override
    public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(SlidingDrawer.class.getName());
        // Stop if you don't have a matching event
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            return;
        }

        // Provide context information on the state of this drawer
        if (mDrawerState == DrawerState.CLOSED) {
            event.setContentDescription(getContext().getString(R.string.cd_sliding_drawer_open));
        } else {
            event.setContentDescription(getContext().getString(R.string.cd_sliding_drawer_closed));
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(SlidingDrawer.class.getName());
    }

    /**
     * Sets the state of the open views contained within. Turns on or off scroll bars as necessary.
     *
     * @param state DrawerState for the drawer
     */
    private void setDrawerStateInternal(final DrawerState state) {

        // Move the handle to the position of the state
        moveHandle(state.getPosition(), false);

        if (state == DrawerState.OPEN_FULL && mInnerScrollView != null) {
            mInnerScrollView.setVerticalScrollBarEnabled(true);
        }
        mContent.setVisibility(state.getContentVisibility());

        // The saved layer type is put back once the drawer comes to rest.
        turnOffHWAcceleration();
        // The state is assigned before the listener runs, so getDrawerState matches the callback.
        mDrawerState = state;

        if (mDrawerStateChangeListener != null) {
            mDrawerStateChangeListener.onDrawerStateChanged(state, this);
        }
        // A new layout lets onLayout position the content for the new state.
        requestLayout();
    }

    /**
     * Registers a listener to receive a callback with the state of the drawer when it changes.
     * @param listener The listener to subscribe the notifications.
     */
    public void setDrawerStateChangeListener(DrawerStateChangeListener listener) {
        mDrawerStateChangeListener = listener;
    }

    /**
     * Adds a listener that will be called when the drawer is scrolled.
     * 
     * @param onDrawerScrollListener The listener to be notified on scroll.
     */
    public void addOnDrawerScrollListener(OnDrawerScrollListener onDrawerScrollListener) {
        mOnDrawerScrollListeners.add(onDrawerScrollListener);
    }

    /**
     * Removes a listener that was being called when the drawer is scrolled.
     * 
     * @param onDrawerScrollListener The listener to be removed from notifications.
     */
    public void removeOnDrawerScrollListener(OnDrawerScrollListener onDrawerScrollListener) {
        mOnDrawerScrollListeners.remove(onDrawerScrollListener);
    }

    /**
     * Sets the inner scroll view that holds the drawer content.
     * 
     * @param drawerView The scrolling view which is the content of this element.
     */
    public void setInnerScrollView(final android.widget.ScrollView drawerView) {
        mInnerScrollView = drawerView;
    }

    /**
     * @return The view which is the drawers tag for opening and closing the drawer.
     */
    public View getHandle() {
        return mHandle;
    }

    /**
     * @return The actual content of the drawer which appears below the handle.
     */
    public View getContent() {
        return mContent;
    }

    /**
     * Determines the height of a state relative to the bottom of this view.
     * @param drawerState The state whose height is to be determined.
     * @return The distance from the handle top in that state to the bottom of this view. (pixels)
     */
    public int getHeightForState(DrawerState drawerState) {
        // For example, with height 1000 and the notch at 450, the partial height is 550.
        return getHeight() - getPositionForState(drawerState);
    }

    /**
     * Unlock the drawer to allow free usage by the user.
     */
    public void unlock() {
        mLocked = false;
    }

    /**
     * Lock the drawer to prevent free usage by the user.
     */
    public void lock() {
        mLocked = true;
    }

    /**
     * Retrieves the current drawer state.
     * @return The state of the drawer.
     */
    public DrawerState getDrawerState() {
        return mDrawerState;
    }

    /**
     * Checks whether the drawer is being tracked or animated.
     * @return True iff the drawer is moved by the user or by an animation.
     */
    public boolean isMoving() {
        return mTracking || mAnimating;
    }

    /**
     * The last attach state change listener that was added.
     */
    private OnAttachStateChangeListener mLastListener = null;

    @Override
    public void addOnAttachStateChangeListener(OnAttachStateChangeListener listener) {
        super.addOnAttachStateChangeListener(listener);
        // Only the latest listener is remembered; earlier ones stay registered.
        mLastListener = listener;
    }

    /**
     * Removes the attach state change listener that was added last.
     */
    public void removeLastOnAttachStateChangeListener() {
        if (mLastListener != null) {
            removeOnAttachStateChangeListener(mLastListener);
            // Clearing the field makes a second call do nothing.
            mLastListener = null;
        }
    }

    /**
     * This is null until turnOnHWAcceleration first saves the layer type.
     */
    private Integer mLayerType;
    /** A set of DrawListeners that will be notified of every draw event. */
    private final Set<DrawListener> mDrawListeners = new CopyOnWriteArraySet<DrawListener>();

    // DrawEventSource methods
    @Override
    public void addDrawListener(DrawListener listener) {
        mDrawListeners.add(listener);
    }

    @Override
    public void removeDrawListener(DrawListener listener) {
        mDrawListeners.remove(listener);
    }

    // OnSelectedListener methods
    @Override
    public void onSelected() {
        // Locking follows selection only when the attribute asks for it, but focusability always
        // follows.
        if (mLockWhenDeselected) {
            unlock();
        }
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    @Override
    public void onDeselected() {
        if (mLockWhenDeselected) {
            lock();
        }
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /** A handler that schedules the animation frames of the drawer. */
    private final Handler mHandler = new SlidingHandler(this);
    /** The exact state that the drawer should be at after an animation. */
    private DrawerState mAnimationTargetState;
    /** The 'y' position that the drawer should move to at the termination of an animation. */
    private float mAnimationTargetPosition;
    /** The top-most position of the content of the drawer when not in a handed off mode. */
    private int mContentTop;
    /** The vertical position when the drawer is exactly in {@code DrawerState#CLOSED} mode. */
    private int mClosedY;
    /** The vertical position when the drawer is exactly in {@code DrawerState#OPEN_PARTIAL} mode*/
    private int mNotchY;
    /** The height of the handle window. */
    private int mHandleHeight;
}
