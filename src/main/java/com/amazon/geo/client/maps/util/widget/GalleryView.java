package com.amazon.geo.client.maps.util.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.amazon.client.framework.acf.Registrar;
import com.amazon.client.framework.acf.UIRegistrar;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.TimingStatistics;
import com.amazon.geo.client.maps.util.TwoStageRecyclingBin;

import java.util.HashMap;
import java.util.Map;

/**
 * Recyclable gallery view.
 */
public class GalleryView extends AdapterView<ListAdapter>
    implements GestureDetector.OnGestureListener, DrawEventSource {
  private static final String TAG = MapsLog.getTag(GalleryView.class);
  private static final boolean DEBUG = false;
  
  /**
   * Both values are passed as the child index to attachViewToParent and addViewInLayout, where -1
   * appends after the last child and 0 inserts before the first.
   */
  private static final int ADD_CHILD_ON_RIGHT = -1;
  private static final int ADD_CHILD_ON_LEFT = 0;
  private static final int NO_JUMP = -1;
  /**
   * Sentinel meaning no left edge was requested, so performJump centers the target view. A caller
   * passing exactly this value to jumpTo gets centering too.
   */
  private static final int DEFAULT_OFFSET = -99999; 
  
  private ListAdapter mAdapter;
  // Position of the last down event, used to detect the swipe direction
  private float mTouchEventX;
  private float mTouchEventY;
  private boolean mViewsResetOnLayout = false;
  
  // left view is absolute index not relative to what is managed by the gallery view
  private int mLeftIndex = 0;
  private int mSelectedIndex = -1;
  private int mLastAnnouncedIndex = -1;
  /**
   * Maps every attached child to its adapter view type. removeAndRecycle unboxes the removed
   * entry, so each child has to be put here when it is added.
   */
  private final Map<View, Integer> mActiveViews = new HashMap<View, Integer>(10);
  private final ScrollAnimator mScrollAnimator = new ScrollAnimator();
  
  // Index to jump to on next layout pass / Offset of view at jump index
  private int mJumpToIndex = NO_JUMP;
  private int mJumpLeftOffset = DEFAULT_OFFSET;
  private boolean mSilentJump = false;
  
  private TouchState mTouchState = TouchState.FREE;
  private boolean mTouching = false;
  private boolean mScrolling = false;
  private boolean mAnimating = false;
  private boolean mAccessibleItemSelected = false;
  private boolean mInLayout = false;
  private boolean mNeedLayout = false;
  private boolean mMeasureAllChildren = false;
  private boolean mShouldFocus = false;
  private Configuration mLatestConfiguration = null;
  private TimingStatistics mFrameStatistics = null;
  private final UIRegistrar<DrawListener> mDrawListeners = new UIRegistrar<DrawListener>();
  private final Registrar<OnAnimationListener> mAnimationListeners =
      new UIRegistrar<OnAnimationListener>();

  /**
   * Clearing the selection first makes jumpTo receive -1, which it clamps to 0, so new data always
   * restarts at the first item. Resetting the announced index lets the listener fire again even if
   * index 0 was already announced.
   */
  private final DataSetObserver mDataObserver = new DataSetObserver() {
    @Override
    public void onChanged() {
      // Wipe out current position
      setSelectedIndex(NO_JUMP, true);
      mLastAnnouncedIndex = NO_JUMP;
      jumpTo(mSelectedIndex);
      mScrollAnimator.stop();
    }
    
    @Override
    public void onInvalidated() {
      // Maintain old position
      jumpTo(mSelectedIndex);
      mScrollAnimator.stop();
    }
  };
  
  private final boolean mAlignFirstToEdge;
  private final int mInnerPadding;
  private final boolean mEnableFlingShortStop;
  private final boolean mDelayListener;
  private final int mFillRightUntilIndex;
  private final boolean mAlignTop;
  private final float mTappablePercentage;
  private final boolean mTapsNotifyImmediately;
  private final int mRemovalDistance;
  private int mAnimationDuration;
  private final int mBounceDistance;
  
  private final int mMinSwipeDistance;
  private final int mMinFlingVelocity;
  private int mOrientation;
  private GestureDetector mGestureDetector;
  private final TwoStageRecyclingBin<View> mRecyclingBin;
  
  private OnAccessibleItemSelectedListener mAccessibleItemSelectedListener;
  
  /**
   * State of the touch system
   */
  private enum TouchState {
    /** No touch processing (no events for this gesture received) */
    FREE,
    /** Events to either children or scrolling */
    CHILD,
    /** Event should be routed to onTouchEvent */
    GESTURE,
    /** Event should be routed to parent (no children touched) */
    PARENT,
  }
  
  /**
   * Interface for listening to animation state changes
   */
  public interface OnAnimationListener {
    /**
     * Called on a transition to animating from not animating (touching or scrolling)
     */
    void onAnimationStart();
    
    /**
     * Called on the transition to not animating
     */
    void onAnimationEnd();
    
    /**
     * Called when the listener is added while the view is animating
     */
    void onAnimating();
  }
  
  /**
   * Interface for listening to when a view becomes selected
   */
  public interface OnSelectedListener {
    void onDeselected();
    void onSelected();
  }
  
  /**
   * Interface for listening to when an accessible item is selected. Unlike onSelected(), this
   * callback will only be called once the selection is final and not fire for intermediate views
   * during fling, jump, etc. This allows users to listen for an accessibility view without being
   * flooded with selections.
   */
  public interface OnAccessibleItemSelectedListener {
    /**
     * Called when an accessible item is selected.
     * 
     * @param selected
     *          the view that is selected
     * @param previous
     *          the view before selected (or null)
     * @param next
     *          the view after selected (or null)
     */
    void onAccessibleItemSelected(View selected, View previous, View next);
  }
  
  /**
   * Creates the gallery and reads its xml attributes.
   * 
   * @param context calling context for this view
   * @param attrs xml attributes for this view.
   */
  public GalleryView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GalleryView);
    try {
      mAlignFirstToEdge = a.getBoolean(0, false);
      mInnerPadding = a.getDimensionPixelSize(1, 10);
      mEnableFlingShortStop = a.getBoolean(2, false);
      mDelayListener = a.getBoolean(3, false);
      mFillRightUntilIndex = a.getInt(4, -1);
      mAlignTop = a.getBoolean(5, false);
      mTappablePercentage = a.getFloat(6, Float.MIN_VALUE);
      mTapsNotifyImmediately = a.getBoolean(7, false);
      mRemovalDistance = a.getDimensionPixelSize(9, 300);
      mAnimationDuration = a.getInteger(8, 400);
      mBounceDistance = a.getDimensionPixelSize(10, 50);
    } finally {
      a.recycle();
    }
    
    ViewConfiguration vc = ViewConfiguration.get(context);
    // Touch slop is the movement needed before the gallery chooses between scrolling and passing
    // the gesture to children.
    mMinSwipeDistance = vc.getScaledTouchSlop();
    mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
    
    Resources resources = context.getResources();
    mOrientation = resources.getConfiguration().orientation;
    // no gesture detection in edit mode
    if (isInEditMode() == false) {
      mGestureDetector = new GestureDetector(getContext(), this);
      mGestureDetector.setIsLongpressEnabled(false);
    }
    
    mRecyclingBin = new TwoStageRecyclingBin<View>(new TwoStageRecyclingBin.Recycler<View>() {
      @Override
      public void recycle(View child) {
        // Final stage of recycling: a detached view that was not reused is dropped from this
        // parent.
        removeDetachedView(child, false);
      }
    });
  }
  
  @Override
  public ListAdapter getAdapter() {
    return mAdapter;
  }
  
  @Override
  public View getSelectedView() {
    // Children hold only a window of the adapter, so absolute index minus mLeftIndex gives the
    // child position; getChildAt returns null when that falls outside, including for the -1 "no
    // selection" value.
    return getChildCount() > 0 ? getChildAt(mSelectedIndex - mLeftIndex) : null;
  }
  
  /**
   * Calculates the offset of the selected icon (positive right, negative is left)
   */
  public int getSelectedViewOffset() {
    View selectedView = getSelectedView();
    if (selectedView == null) {
      return 0;
    } else {
      // Example: gallery 1000 px wide and child 200 px wide give a centered left of 400; a child
      // at left 450 reports +50.
      return selectedView.getLeft() - getCenteredLeftEdgeCoordinate(selectedView);
    }
  }
  
  @Override
  public void setAdapter(ListAdapter adapter) {
    setAdapter(adapter, 0);
  }
  
  /**
   * Replaces old adapter on the layout
   * 
   * @param adapter adapter containing view data
   * @param upperLeftIndex index to jump to on the next layout pass
   */
  public void setAdapter(ListAdapter adapter, int upperLeftIndex) {
    if (null != mAdapter) {
      mAdapter.unregisterDataSetObserver(mDataObserver);
    }
    
    mAdapter = adapter;
    // Forces the next onLayout to drop all children and flush the recycling bin, so no view built
    // by the old adapter is reused.
    mViewsResetOnLayout = true;
    if (null != mAdapter) {
      mAdapter.registerDataSetObserver(mDataObserver);
      jumpTo(upperLeftIndex);
    }
  }

  public void fireOnItemSelectedListener() {
    // The same index is reported once, until the index changes or a data change resets
    // mLastAnnouncedIndex.
    if (mSelectedIndex == mLastAnnouncedIndex) {
      return;
    }
    OnItemSelectedListener ois = getOnItemSelectedListener();
    if (ois != null) {
      ois.onItemSelected(
          this,
          getChildAt(mSelectedIndex - mLeftIndex),
          mSelectedIndex,
          mAdapter.getItemId(mSelectedIndex));
    }
    mLastAnnouncedIndex = mSelectedIndex;
  }
  
  private void updateAnimatingState() {
    // Listeners hear only transitions; repeated calls with an unchanged state do nothing.
    boolean animating = mTouching || mScrolling;
    if (mAnimating == animating) {
      return;
    }
    mAnimating = animating;
    if (mAnimating) {
      for (OnAnimationListener listener : mAnimationListeners) {
        listener.onAnimationStart();
      }
    } else {
      for (OnAnimationListener listener : mAnimationListeners) {
        listener.onAnimationEnd();
      }
    }
  }

  @Override
  public void setSelection(int position) {
    mSilentJump = false;
    animateTo(position);
  }
  
  @Override
  public int getSelectedItemPosition() {
    return mSelectedIndex;
  }
  
  /**
   * Determines which view is closest to the center of the gallery
   * 
   * @return index of view that is closest to center, or -1 if no views are
   *         still in gallery
   */
  private int getIndexClosestToCenter() {
    if (getChildCount() == 0) {
      return -1;
    }
    if (getChildCount() == 1) {
      return 0;
    }
    int closestIndex = -1;
    int center = getWidth() / 2;
    View leftView = null, rightView = null;
    for (int i = 0; i < getChildCount(); ++i) {
      leftView = rightView;
      rightView = getChildAt(i);
      if (rightView.getLeft() < center && rightView.getRight() > center) {
        // center falls between view bounds
        return mLeftIndex + i;
      } else if (rightView.getLeft() > center) {
        // center falls before this view
        if (leftView == null) {
          // we are staring at first shot
          return 0;
        }
        // Compares the gap on each side of the center; ties go to the left view. Example: center
        // 500, left view ends at 460, right view starts at 530: 40 vs 30, so the right view wins.
        if (rightView.getLeft() - center < center - leftView.getRight()) {
          // right shot is closer than left shot
          return mLeftIndex + i;
        } else {
          // left shot is closer than right shot
          return mLeftIndex + i - 1;
        }
      }
    }
    // Reached when every child lies left of the center.
    return closestIndex;
  }
  
  private void setSelectedIndex(int index, boolean silent) {
    // The deselect uses the old mSelectedIndex, so it must run before the assignment below. Either
    // child may be null when its index lies outside the laid-out window.
    if (index != mSelectedIndex) {
      // updates are relative to what is managed by layout
      View deselected = getChildAt(mSelectedIndex - mLeftIndex);
      if (deselected instanceof OnSelectedListener) {
        ((OnSelectedListener) deselected).onDeselected();
      }

      View selectedView = getChildAt(index - mLeftIndex);
      if (selectedView instanceof OnSelectedListener) {
        ((OnSelectedListener) selectedView).onSelected();
      }

      // updates has to be absolute to what is capable by adapter
      mSelectedIndex = index;
      
      if (!silent) {
        fireOnItemSelectedListener();
      }
      // During a scroll the accessibility callback is deferred so intermediate items are not
      // announced; ScrollAnimator fires it when the scroller finishes.
      if (mScrolling) {
        mAccessibleItemSelected = true;
      } else {
        fireAccessibleItemSelected();
      }
      // Set only by the D-pad handlers, so focus follows key-driven selection changes.
      if (mShouldFocus) {
        requestFocus();
        mShouldFocus = false;
      }
    }
  }
  
  /**
   * Call the final item selected listener if there is one and the animation has finished
   */
  private void fireAccessibleItemSelected() {
    // The pending flag is cleared first so a deferred announcement is delivered at most once.
    // Neighbours come back null at either end of the window.
    mAccessibleItemSelected = false;
    if (Accessibility.isTouchExplorationEnabled(getContext())
        && null != mAccessibleItemSelectedListener) {
      int selectedIndex = mSelectedIndex - mLeftIndex;
      if (selectedIndex >= 0 && selectedIndex < getChildCount()) {
        View previous = getChildAt(selectedIndex - 1);
        View next = getChildAt(selectedIndex + 1);
        mAccessibleItemSelectedListener.onAccessibleItemSelected(getChildAt(selectedIndex), previous,
            next);
      }
    }
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    boolean handled = super.dispatchKeyEvent(event);
    if (!handled) {
      View focusedChild = getFocusedChild();
      // Only key downs not consumed by super, and only while a child holds focus, become D-pad
      // navigation.
      if (focusedChild != null && event.getAction() == KeyEvent.ACTION_DOWN) {
        handled = onKeyDown(event.getKeyCode(), event);
      }
    }
    return handled;
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled = true;
    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
      mShouldFocus = true;
      animateTo(mSelectedIndex - 1);
    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
      mShouldFocus = true;
      animateTo(mSelectedIndex + 1);
    } else {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }
  
  /**
   * Recycles all children views
   */
  private void recycleAllViewsInLayout() {
    // Deselects silently while the children are still attached so the old selected view gets
    // onDeselected. Each removal of child 0 also advances mLeftIndex; performJump overwrites it
    // afterwards.
    setSelectedIndex(NO_JUMP, true);
    while (getChildCount() > 0) {
      removeAndRecycle(getChildAt(0));
    }
  }
  
  /**
   * Recycles the view by detaching it from the layout rather than removing it.
   * 
   * @param child view that will be recycled
   * @return type of the view that is being recycled
   */
  private int removeAndRecycle(View child) {
    int type;
    if (mAdapter != null) {
      int index = indexOfChild(child);
      type = mActiveViews.remove(child);
      // Detached rather than removed so the view can be re-attached cheaply. Removing the first
      // child shifts the window, so mLeftIndex moves with it.
      detachViewFromParent(child);
      if (index == 0) {
        ++mLeftIndex;
      }
      mRecyclingBin.stageRecyclable(child, type);
    } else {
      // Without an adapter nothing will be reused, so the view is removed outright.
      removeViewInLayout(child);
      type = mActiveViews.remove(child);
    }
    return type;
  }
  
  @SuppressLint("WrongCall")
  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    for (DrawListener drawEvent : mDrawListeners) {
      drawEvent.onDraw();
    }
    if (mFrameStatistics != null && mFrameStatistics.isActive()) {
      mFrameStatistics.step();
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // While true, requestLayout only records mNeedLayout instead of starting another layout pass.
    mInLayout = true;
    mNeedLayout = false;
    super.onLayout(changed, left, top, right, bottom);
    if (mViewsResetOnLayout) {
      mViewsResetOnLayout = false;
      removeAllViewsInLayout();
      mRecyclingBin.empty(true);
      mActiveViews.clear();
    }
    
    if (null == mAdapter || mAdapter.getCount() == 0) {
      mInLayout = false;
      return;
    }
    
    if (!performJump()) {
      adjustAllChildrenBy(0, mMeasureAllChildren, false);
    }
    mMeasureAllChildren = false;
    mInLayout = false;
  }

  @Override
  public void requestLayout() {
    // Layout requests during layout or an animation are deferred; ScrollAnimator replays one when
    // it finishes. jumpTo calls super.requestLayout directly to get past this.
    if (mInLayout || mScrolling) {
      mNeedLayout = true;
    } else {
      super.requestLayout();
    }
  }

  /**
   * Given a proposed shift, we have to decide if and how much we can shift all of the images
   * This function will recycle views
   * 
   * @param proposedShift the number of pixels the images are moving. Positive moves them to the right,
   *                      negative moves them to the left
   * @param forceMeasure force the children to be remeasured
   * @param useExtraSpace whether we should use some extra space when determining what views fit. False leaves
   *                      no view unless there is filler space. True leaves the view if the view is partially
   *                      within the 'private space' (the extra traversal distance)
   * @returns true if more views may need to be added on the next pass
   *                     
   */
  private boolean adjustAllChildrenBy(int proposedShift, boolean forceMeasure, boolean useExtraSpace) {
    if (getChildCount() == 0) {
      return false;
    }
    
    boolean addViewsNextLayout = false;
    int trueShift = adjustShift(proposedShift);
    
    // The bounce clamp can return a shift against the drag direction when the edge view is already
    // beyond its limit; that is zeroed so content never moves opposite to the drag. Example:
    // centered left 400, bounce 50, edge at 480, proposed +10: adjustShift gives -30, which
    // becomes 0.
    if ((trueShift > 0 && proposedShift < 0) || (trueShift < 0 && proposedShift > 0)) {
      trueShift = 0;
    }
    
    for (int i = 0; i < getChildCount(); ++i) {
      View child = getChildAt(i);
      
      int leftEdge = child.getLeft();
      // Children needing measurement are laid out again at the shifted position; the others are
      // only offset.
      if (forceMeasure || child.isLayoutRequested()) {
        measureChild(child);
        layoutChild(child, leftEdge + trueShift);
      } else {
        child.offsetLeftAndRight(trueShift); 
      }
    }
    
    // A positive shift moves content right and opens space on the left, so only that side is
    // filled. The bin flush runs after filling, so views staged during this pass can be reused
    // first.
    if (trueShift > 0) {
      addViewsNextLayout = fillLeft(true, useExtraSpace);
      mRecyclingBin.recycle();
    } else if (trueShift < 0) { 
      addViewsNextLayout = fillRight(true, useExtraSpace);
      mRecyclingBin.recycle();
    }
    
    invalidate();
    return addViewsNextLayout;
  }
  
  private void measureChild(View child) {
    LayoutParams childLayoutParams = child.getLayoutParams();
    if (null == childLayoutParams) {
      childLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    int heightMeasureSpec;
    int widthMeasureSpec;
    // WRAP_CONTENT gets UNSPECIFIED with the gallery size as a hint, FILL_PARENT the exact gallery
    // size, and any other value that exact pixel size.
    switch (childLayoutParams.height) {
    case LayoutParams.WRAP_CONTENT:
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.UNSPECIFIED);
      break;
    case LayoutParams.FILL_PARENT:
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
      break;
    default:
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(childLayoutParams.height, MeasureSpec.EXACTLY);
      break;
    }
    
    switch (childLayoutParams.width) {
    case LayoutParams.WRAP_CONTENT:
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.UNSPECIFIED);
      break;
    case LayoutParams.FILL_PARENT:
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
      break;
    default:
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(childLayoutParams.width, MeasureSpec.EXACTLY);
      break;
    }
    
    child.measure(widthMeasureSpec, heightMeasureSpec);
  }
  
  private void layoutChild(View child, int leftEdge) {
    // Children are bottom-aligned to the gallery's measured height unless mAlignTop is set.
    if (mAlignTop) {
      child.layout(leftEdge, 0, leftEdge + child.getMeasuredWidth(), child.getMeasuredHeight());
    } else {
      child.layout(leftEdge, getMeasuredHeight() - child.getMeasuredHeight(),
          leftEdge + child.getMeasuredWidth(), getMeasuredHeight());
    }
  }
  
  /**
   * Adjust the shift based on bounce. The edge may go up to bounce distance over the
   * center line then bounce back. Bouncing only applies at the edge of the data set (edge view)
   * 
   * @param proposedShift the shift to perform if bounce is disabled
   * @return the shift to perform with bounce taken into account
   */
  private int adjustShift(int proposedShift) {
    // Handle the beginning bounce back (leftmost view is the first view of the set and there are
    // still more pixels in the proposed shift than would be necessary to make it back to the center
    // point)
    if (mLeftIndex == 0 && proposedShift > 0) {
      View edgeView = getChildAt(0);
      int centerCoordinate = getCenteredLeftEdgeCoordinate(edgeView);
      // If proposed edge is where it will be if we don't stop it then it is stopped
      int proposedEdge = edgeView.getLeft() + proposedShift;
      // Example: centered left 400, bounce 50, edge left 420, proposed +60: the edge would reach
      // 480, so the shift is cut to 30 and any animation stops.
      if (proposedEdge > centerCoordinate + mBounceDistance) {
        mScrollAnimator.stop();
        return centerCoordinate + mBounceDistance - edgeView.getLeft();
      }
    // Handle the ending bounce back
    } else if (mLeftIndex + getChildCount() == mAdapter.getCount() && proposedShift < 0) {
      View edgeView = getChildAt(getChildCount() - 1);
      int centerCoordinate = getCenteredLeftEdgeCoordinate(edgeView);
      // If proposed edge is where it will be if we don't stop it then it is stopped
      int proposedEdge = edgeView.getLeft() + proposedShift;
      if (proposedEdge < centerCoordinate - mBounceDistance) {
        mScrollAnimator.stop();
        return centerCoordinate - mBounceDistance - edgeView.getLeft();
      }
    }
    return proposedShift;
  }
  
  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    mLatestConfiguration = newConfig;
  }
  
  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Re-centers only when the orientation actually changed and no jump is already queued. Every
    // size change remeasures all children on the next layout.
    if (mLatestConfiguration != null && mLatestConfiguration.orientation != mOrientation) {
      mOrientation = mLatestConfiguration.orientation;
      if (mJumpToIndex == NO_JUMP) {
        // re-center on the selected index after the orientation change
        jumpTo(mSelectedIndex);
      }
    }

    mMeasureAllChildren = true;
  }
  
  /**
   * @return Returns a leftEdge coordinate that would ensure the selected child is
   * horizontally centered within the GalleryView.
   */
  private int getCenteredLeftEdgeCoordinate(View selectedChild) {
    // Should put the first child against the left edge without a gap
    if (mAlignFirstToEdge && indexOfChild(selectedChild) == 0 && mLeftIndex == 0) {
      return 0;
    }
    
    return (getWidth() - selectedChild.getMeasuredWidth()) / 2;
  }

  /**
   * Recycles views far off the left edge until one of the requested type is found
   * 
   * @param typeToFetch type of view to locate
   * @returns whether the type was found for recycling 
   */
  private boolean recycleTargetTypeFromLeft(int typeToFetch) {
    boolean needToRecycle = false;
    View recyclable = getChildAt(0);
    // Keeps the selected view and the one before it. Views of other types are recycled along the
    // way; the loop stops at the first match of typeToFetch.
    while (mLeftIndex < mSelectedIndex - 1 && recyclable != null && recyclable.getRight() < -mRemovalDistance) {
      int viewType = removeAndRecycle(recyclable);
      recyclable = getChildAt(0);
      needToRecycle = (viewType == typeToFetch);
      if (needToRecycle) {
        return needToRecycle;
      }
    }
    return needToRecycle;
  }
  
  /**
   * Recycles views far off the right edge until one of the requested type is found
   * 
   * @param targetType type of view to locate
   * @returns whether the type was found for recycling
   * 
   */
  private boolean recycleTargetTypeFromRight(int targetType) {
    int rightChildIndex = getChildCount() - 1;
    int positionOfView = mLeftIndex + rightChildIndex;
    
    View recyclable = getChildAt(rightChildIndex);
    
    // Stop once the view is no longer beyond the right edge plus the extra traversal distance
    boolean needToFlush = false;
    // Keeps the selected view, the one after it, and every index up to mFillRightUntilIndex. It
    // stops early in the same way as the left side.
    while (positionOfView > mSelectedIndex + 1 && positionOfView > mFillRightUntilIndex && recyclable != null
        && recyclable.getLeft() > getWidth() + mRemovalDistance) {
      int viewType = removeAndRecycle(recyclable);
      recyclable = getChildAt(getChildCount() - 1);
      --positionOfView;
      needToFlush = (viewType == targetType);
      if (needToFlush) {
        return needToFlush;
      }
    }
    return needToFlush;
  }
  
  /**
   * @returns true if a jump was performed.
   */
  private boolean performJump() {
    if (mJumpToIndex == NO_JUMP) {
      return false;
    }
    
    boolean jumped = true;
    // The animation is stopped before children are discarded, so no scroll frame runs against the
    // emptied layout.
    mScrollAnimator.stop();
    recycleAllViewsInLayout();
    
    // Determine where we should put this view
    View firstView = addAndMeasureChild(mJumpToIndex, ADD_CHILD_ON_LEFT, false);
    // Set after recycling, which advanced mLeftIndex while removing child 0.
    mLeftIndex = mJumpToIndex;
    mJumpToIndex = NO_JUMP;
    int centerLeftCoordinate = getCenteredLeftEdgeCoordinate(firstView);
    int leftEdge;
    // If an offset request hasn't come in, line up the view with the center
    if (mJumpLeftOffset == DEFAULT_OFFSET) {
      leftEdge = centerLeftCoordinate;
    } else {
      leftEdge = mJumpLeftOffset;
      mJumpLeftOffset = DEFAULT_OFFSET;
      // If the user isn't touching trigger animation toward center
      if (!mTouching) {
        int animationDelta = centerLeftCoordinate - leftEdge;
        if (animationDelta != 0) {
          mScrollAnimator.scrollByDelta(animationDelta, mAnimationDuration);
        }
      }
    }
    layoutChild(firstView, leftEdge);
    // Selection is applied after the view is laid out. mSilentJump is consumed here, so it covers
    // only this jump.
    setSelectedIndex(mLeftIndex, mSilentJump);
    mSilentJump = false;
    
    // no recycling of active views needed since all views were just recycled
    if (getChildCount() != 0) {
      // Left is filled before right. Neither side may recycle, because the bin already holds every
      // former child.
      fillLeft(false, false);
      fillRight(false, false);
    }
    
    invalidate();
    mRecyclingBin.recycle();
    updateAnimatingState();
    return jumped;
  }
  
  /**
   * fill to the offscreen left edge
   * return true if we are not at the lower edge (needs to be immediate check due to possible leaks because of re-use)
   */
  private boolean fillLeft(boolean canRecycle, boolean addExtraSpace) {
    // Without extra space, filling stops once the leftmost edge is at or left of the inner
    // padding. With it, views are added until that edge passes -mRemovalDistance.
    int leftCutoff = addExtraSpace ? -mRemovalDistance : mInnerPadding;
    View firstView;
    View prevView = getChildAt(0);

    while (mLeftIndex > 0 && prevView.getLeft() > leftCutoff) {
      firstView = addAndMeasureChild(--mLeftIndex, ADD_CHILD_ON_LEFT, canRecycle);

      // Example: padding 10, previous left 200 and new width 150 give left 40.
      int left = prevView.getLeft() - mInnerPadding - firstView.getMeasuredWidth();
      layoutChild(firstView, left);
      prevView = firstView;
    }
    // True when items remain to the left and the edge is still inside the removal band, so the
    // next frame should add more.
    return prevView.getLeft() > -mRemovalDistance && mLeftIndex > 0;
  }

  /**
   * fill to the offscreen right edge
   * return true if we are not at the upper edge (needs to be immediate check due to possible leaks because of re-use)
   */
  private boolean fillRight(boolean canRecycle, boolean addExtraSpace) {
    int rightCutoff = addExtraSpace ? getWidth() + mRemovalDistance : getWidth() - mInnerPadding;
    View lastView;
    View prevView = getChildAt(getChildCount() - 1);
    int nextViewIndex = mLeftIndex + getChildCount();

    while (nextViewIndex < mAdapter.getCount() &&
        (prevView.getRight() < rightCutoff || nextViewIndex <= mFillRightUntilIndex)) {
      lastView = addAndMeasureChild(nextViewIndex++, ADD_CHILD_ON_RIGHT, canRecycle);

      int left = prevView.getRight() + mInnerPadding;
      layoutChild(lastView, left);
      prevView = lastView;
    }
    return prevView.getRight() < getWidth() + mRemovalDistance && nextViewIndex < mAdapter.getCount();
  }

  /**
   * Loads a View from the adapter, adds it to canvas and measures it
   * 
   * @param shotIndex index of the shot to load
   * @param positionFlag flag for whether to add the new view to left or right side
   * @param tryToRecycle true if it may recycle active views that are far off screen
   * 
   * @returns the loaded view
   */
  private View addAndMeasureChild(int shotIndex, int positionFlag, boolean tryToRecycle) {
    int viewType = mAdapter.getItemViewType(shotIndex);
    boolean isRecycledView = false;

    // Staged views are still detached from this parent and are re-attached. Views from the
    // recycled stage were already removed, so they go back in through addViewInLayout. If neither
    // stage has this type, far-off views on the opposite side are freed.
    View recyclable = mRecyclingBin.pollStaged(viewType);
    if (recyclable == null) {
      recyclable = mRecyclingBin.pollRecycled(viewType);
      if (recyclable == null && tryToRecycle) {
        // Adding on one side frees views from the opposite side
        if (positionFlag == ADD_CHILD_ON_LEFT) {
          recycleTargetTypeFromRight(viewType);
        } else {
          recycleTargetTypeFromLeft(viewType);
        }
        
        recyclable = mRecyclingBin.pollStaged(viewType);
        if (recyclable != null) {
          isRecycledView = true;
        }
      }
    } else {
      isRecycledView = true;
    }
    
    if (isRecycledView) {
      // Re-attached before getView. If the adapter returns a different view, this one is removed
      // again below.
      attachViewToParent(recyclable, positionFlag, recyclable.getLayoutParams());
    }

    View child = mAdapter.getView(shotIndex, recyclable, this);
    //we have successfully recycled our view
    boolean recycledAgain = (recyclable == child);
    LayoutParams childLayoutParams = child.getLayoutParams();
    if (null == childLayoutParams) {
      childLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    if (recycledAgain) {
      if (isRecycledView) {
        child.invalidate();
      } else {
        addViewInLayout(child, positionFlag, childLayoutParams, true);
      }
    } else {
      addViewInLayout(child, positionFlag, childLayoutParams, true);
      if (isRecycledView) {
        removeViewInLayout(recyclable);
      }
    }
    
    mActiveViews.put(child, viewType);
    // A reused view may still show a selected state, so every item other than the selected one is
    // explicitly deselected.
    if (child instanceof OnSelectedListener
        && shotIndex != mSelectedIndex) {
      ((OnSelectedListener) child).onDeselected();
    }

    measureChild(child);
    return child;
  }
  
  
  /**
   * Scrolls to the corresponding index if supported.
   */
  public boolean animateTo(int index) {
    return animateTo(index, false);
  }
  
  private boolean animateTo(int index, boolean notifyImmediately) {
    // Out-of-range targets are ignored. A target outside the laid-out window, or any pending jump,
    // becomes a jump instead of an animation.
    if (index < 0 || null == mAdapter || index >= mAdapter.getCount()) {
      return false;
    }
    int rootIndex = index - mLeftIndex;
    if (mJumpToIndex != NO_JUMP || rootIndex < 0 || rootIndex >= getChildCount()) {
      jumpTo(index);
      return true;
    }
    
    // With mDelayListener the item listener stays silent here and fires when the animation ends,
    // unless notifyImmediately is set.
    setSelectedIndex(index, mDelayListener && !notifyImmediately);
    View selected = getChildAt(rootIndex);
    int selectedLeftEdgeCentered = getCenteredLeftEdgeCoordinate(selected);
    mScrollAnimator.scrollByDelta(selectedLeftEdgeCentered - selected.getLeft(), mAnimationDuration);
    
    return true;
  }

  /**
   * Jumps to the corresponding index.
   */
  public void jumpTo(int shotIndex) {
    jumpTo(shotIndex, DEFAULT_OFFSET);
  }
  
  public void jumpTo(int shotIndex, int leftEdge) {
    // Requires an adapter. Example: with count 5, index 7 becomes 4 and negatives become 0. With
    // an empty adapter a positive index clamps to -1, which equals NO_JUMP.
    if (shotIndex < 0) {
      shotIndex = 0;
    } else if (shotIndex >= mAdapter.getCount()) {
      shotIndex = mAdapter.getCount() - 1;
    }
    mJumpToIndex = shotIndex;
    mJumpLeftOffset = leftEdge;
    // request a layout even while in layout or scrolling
    super.requestLayout();
  }
  
  public void jumpToSilent(int shotIndex) {
    // Suppresses the item-selected listener for this jump only; performJump clears the flag.
    mSilentJump = true;
    jumpTo(shotIndex);
  }
  
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean intercept = true;
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN: {
        mTouchState = TouchState.FREE;
        // Downs outside every child and gap get PARENT. Intercepting them makes onTouchEvent
        // return false, so the event goes to the parent.
        if (!doesEventTouch(ev)) {
          mTouchState = TouchState.PARENT;
          break;
        }
        
        // A down during an animation is intercepted so onDown stops the scroll and the drag
        // continues from there.
        if (mScrolling) {
          mTouchState = TouchState.GESTURE;
          mTouching = true;
          mGestureDetector.onTouchEvent(ev);
          break;
        }
        
        // pass to child if any of the children are moving (sliding door)
        if (getChildAt(0) instanceof SlidingDrawer) {
          for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            SlidingDrawer draw = (SlidingDrawer) child.getTag(R.id.drawer);
            if (draw == null) {
              draw = (SlidingDrawer) child.findViewById(R.id.drawer);
              child.setTag(R.id.drawer, draw);
            }
            if (draw.isMoving()) {
              mTouchState = TouchState.CHILD;
              return false;
            }
          }
        }
        mTouchEventX = ev.getX();
        mTouchEventY = ev.getY();
        // The detector gets the down here so it knows the start of the gesture if the move is
        // intercepted later.
        mGestureDetector.onTouchEvent(ev);
        intercept = false;
        break;
      }
        
      case MotionEvent.ACTION_MOVE: {
        if (mTouchState != TouchState.FREE) {
          intercept = false;
          break;
        }
        
        float deltaXMove = Math.abs(ev.getX() - mTouchEventX);
        float deltaYMove = Math.abs(ev.getY() - mTouchEventY);
        
        // Movements within touch slop stay with the children.
        if (deltaXMove < mMinSwipeDistance && deltaYMove < mMinSwipeDistance) {
          intercept = false;
          break;
        }
        
        // Give to gesture system to handle
        if (deltaXMove > deltaYMove) {
          mTouchState = TouchState.GESTURE;
          mTouching = true;
          mGestureDetector.onTouchEvent(ev);
          break;
        }
        
        mTouching = false;
        mTouchState = TouchState.CHILD;
        intercept = false;
        break;
      }
        
      default:
        intercept = false;
    }
    return intercept;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    boolean handled = true;
    // FREE here means no child consumed the down, so the gallery handles the gesture itself.
    if (mTouchState == TouchState.FREE) {
      // No intercept was received for this gesture, so handle it here
      mTouchState = TouchState.GESTURE;
      mTouching = true;
    }
    
    if (mTouchState == TouchState.GESTURE) {
      boolean intercepted = mGestureDetector.onTouchEvent(ev);
      if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
        // A release that was not a fling snaps to the child nearest the center.
        if (!intercepted) {
          animateTo(getIndexClosestToCenter());
        }
        mTouching = false;
      }
      // Correct position
      if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
        mTouching = false;
        jumpTo(mSelectedIndex);
      }
      // no pending jump
      if (mJumpToIndex == NO_JUMP) {
        updateAnimatingState();
      }
    } else if (mTouchState == TouchState.PARENT) {
      handled = false;
    }
    
    return handled;
  }
  
  /**
   * Checks whether the event touches a child or the gap between two adjacent children
   */
  private boolean doesEventTouch(MotionEvent event) {
    // hit test the gallery
    int eventX = (int) event.getX();
    int eventY = (int) event.getY();
    Rect hitRect = new Rect();
    Rect previousRect = new Rect();

    View previousChild = null;
    for (int i = 0; i < getChildCount(); ++i) {
      View child = getChildAt(i);
      // check the cross section of previous and current shot
      child.getHitRect(hitRect);
      if (hitRect.contains(eventX, eventY)) {
        return true;
      } else if (previousChild != null) {
        // extend the previous rect up to the current shot to cover the gap between them
        previousRect.bottom = Math.min(previousRect.bottom, hitRect.bottom);
        previousRect.top = Math.max(previousRect.top, hitRect.top);
        previousRect.right = hitRect.right;

        if (previousRect.contains(eventX, eventY)) {
          return true;
        }
      }

      previousChild = child;
      previousRect.set(hitRect);
    }

    return false;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    mScrollAnimator.stop();
    return true;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    boolean handled = false;
    // Negative velocity is a leftward swipe and selects the next item. The selection stays put at
    // either end.
    if (velocityX <= -mMinFlingVelocity) {
      if (!stopShortHorizontalFling(velocityX, getSelectedView())) {
        animateTo(mSelectedIndex == mAdapter.getCount() -1 ?
            mSelectedIndex : mSelectedIndex + 1);
        handled = true;
      }
    } else if (velocityX >= mMinFlingVelocity) {
      if (!stopShortHorizontalFling(velocityX, getSelectedView())) {
        animateTo(mSelectedIndex == 0 ? mSelectedIndex : mSelectedIndex - 1);
        handled = true;
      }
    }
    return handled;
  }
  
  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    // distanceX is the previous position minus the current one, so its negation is the content
    // shift.
    adjustAllChildrenBy((int) -distanceX, false, false);
    if (mFrameStatistics != null && !mFrameStatistics.isActive()) {
      mFrameStatistics.start();
    }
    
    return true;
  }
  
  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    // The default Float.MIN_VALUE passes this check but leaves both tap bands practically empty.
    if (mTappablePercentage <= 0) {
      return false;
    }

    View selectedView = getSelectedView();
    // Taps only navigate while the selected view rests centered.
    if (null == selectedView ||
        selectedView.getLeft() != getCenteredLeftEdgeCoordinate(selectedView)) {
      return false;
    }

    // Example: percentage 0.2 on a 1000 px gallery: x below 200 selects the previous item, above
    // 800 the next.
    float touchX = e.getX() / getWidth();
    if (touchX < mTappablePercentage) {
      return animateTo(mSelectedIndex - 1, mTapsNotifyImmediately);
    } else if (touchX > 1 - mTappablePercentage) {
      return animateTo(mSelectedIndex + 1, mTapsNotifyImmediately);
    }
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {
    // no op
  }
  
  @Override
  public void onShowPress(MotionEvent e) {
    // no op
  }
  
  /**
   * @return true if the fling should be stopped because the selected view has not yet
   *         crossed the center in the direction of the fling
   */
  private boolean stopShortHorizontalFling(float velocityX, View selectedView) {
    boolean stopFling = true;
    if (mEnableFlingShortStop && selectedView != null) {
      int centerXCoordinate = getWidth() / 2;
      int selectedViewCoordinate = selectedView.getLeft() + selectedView.getWidth() / 2;
      if (velocityX > 0) {
        // The fling is allowed once the selected view's center is at or past the gallery center in
        // the fling direction. Example: with gallery center 500, a selected center of 500 lets
        // both directions through, while 499 blocks a rightward fling.
        if (selectedViewCoordinate + 1 > centerXCoordinate) {
          stopFling = false;
        }
      } else {
        if (selectedViewCoordinate - 1 < centerXCoordinate) {
          stopFling = false;
        }
      }
    } else {
      stopFling = false;
    }
    return stopFling;
  }
  
  /**
   * Encapsulates the logic of automatic scrolling such that scrolling can be stopped easily
   * by removing its pending callbacks
   */
  private class ScrollAnimator implements Runnable {
    private static final int FRAME_DELAY_MILLIS = 16;
    private final Scroller mScroller;
    private int lastX;
    private boolean mAddViewNextFrame;
    private boolean mFinish;
    
    public ScrollAnimator() {
      mScroller = new Scroller(getContext());
    }
    
    public void scrollByDelta(int xDelta, int duration) {
      // A zero delta starts no animation, so the pending selection is announced at once.
      if (xDelta == 0) {
        fireOnItemSelectedListener();
        return;
      }
      
      // Removing callbacks first keeps a single frame chain running.
      stop(); //stop all callbacks, if any
      mScrolling = true;
      updateAnimatingState();
      mFinish = false;
      mAddViewNextFrame = false;
      lastX = 0;
      
      // The scroller runs from 0 to xDelta, and each frame applies only the change since lastX.
      // Example: positions 0, 40, 95 apply shifts of 40 and 55.
      mScroller.startScroll(0, 0, xDelta, 0, duration);
      postDelayed(this, FRAME_DELAY_MILLIS);
      if (mFrameStatistics != null && !mFrameStatistics.isActive()) {
        mFrameStatistics.start();
      }
    }

    @Override
    public void run() {
      long startAt = AnimationUtils.currentAnimationTimeMillis();
      // Finishing takes one extra frame after the scroller ends. That frame clears scrolling,
      // announces the selection and replays any layout deferred by requestLayout.
      if (mFinish) {
        mScrolling = false;
        updateAnimatingState();
        fireOnItemSelectedListener();
        //redo the pending layout manually because we ignore them while animating
        if (mNeedLayout) {
          mNeedLayout = false;
          requestLayout(); //force layout
        }
        return;
      }
      
      boolean keepRunning  = mScroller.computeScrollOffset();
      int xPos = mScroller.getCurrX();
      
      mAddViewNextFrame = adjustAllChildrenBy(xPos - lastX, false, mAddViewNextFrame);
      lastX = xPos;
      //if the scroller is finished, finish the animation
      if (!keepRunning) {
        mFinish = true;
        
        //fire the final item selected listener 
        if (mAccessibleItemSelected) {
          fireAccessibleItemSelected();
        }
        if (mFrameStatistics != null && mFrameStatistics.isActive()) {
          mFrameStatistics.stop();
        }
      }
      
      //sleep for up to 16ms (target 60fps) or queue up immediately for next iteration 
      long delay = (long) FRAME_DELAY_MILLIS - (AnimationUtils.currentAnimationTimeMillis() - startAt);
      // The next frame is posted immediately when this one overran 16 ms, when finishing, or when
      // the last shift reported more views to add.
      if (0 < delay && keepRunning && !mAddViewNextFrame) {
        //wait out the rest of the frame
        postDelayed(this, delay);
      } else {
        //We are running at less than 60fps, lets just immediately run again
        post(this);
      }
    }
    
    public void stop() {
      removeCallbacks(this);
      mScrolling = false;
      if (mFrameStatistics != null && mFrameStatistics.isActive()) {
        mFrameStatistics.stop();
      }
    }
  }
  
  /**
   * Sets the statistics used to time the draw calls
   */
  public void setFrameStatistics(TimingStatistics frameStatistics) {
    mFrameStatistics = frameStatistics;
  }
  
  /**
   * Adds a listener that is called when an accessible item is selected.
   */
  public void setOnAccessibleItemSelectedListener(OnAccessibleItemSelectedListener listener) {
    mAccessibleItemSelectedListener = listener;
  }
  
  @Override
  public void addDrawListener(DrawListener listener) {
    mDrawListeners.add(listener);
  }
  
  @Override
  public void removeDrawListener(DrawListener listener) {
    mDrawListeners.remove(listener);
  }
  
  /**
   * Sets the animation duration in milliseconds.
   */
  public void setAnimationDuration(int animationDuration) {
    mAnimationDuration = animationDuration;
  }
  
  public void addAnimationListener(OnAnimationListener listener) {
    mAnimationListeners.add(listener);
    // A listener added mid-animation is told at once, since it missed onAnimationStart.
    if (mAnimating) {
      listener.onAnimating();
    }
  }
  
  public void removeAnimationListener(OnAnimationListener listener) {
    mAnimationListeners.remove(listener);
  }
}
