package com.amazon.geo.client.renderer;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.client.framework.acf.activity.ActivityComponentHandler;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.annotations.GuardedBy;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.HashMap;

/**
 * This class is responsible for laying out its single child inside the focal region. Offsets are
 * registered per id through FocalRegionController; the largest offset given for each edge is
 * subtracted from the bounds of this layout, and the resulting rect is stored in the focal region.
 * For eg, if the view bounds are [0,0,1500,1500] and an offset of 200px is specified on left and
 * right, then the focal region is [200,0,1300,1500] and the child is measured and laid out within it.
 */
public class FocalRegionLayout extends FrameLayout implements FocalRegionController {

    private static final String TAG = MapsLog.getTag(FocalRegionLayout.class);

    /**
     * Insets for one id, or, in mFocalRegionOffset, the per-edge maximum over all ids.
     */
    private class FocalRegionOffset {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public FocalRegionOffset(final int left, final int top, final int right, final int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public FocalRegionOffset() {
            this.left = 0;
            this.right = 0;
            this.top = 0;
            this.bottom = 0;
        }

        public void reset() {
            left = 0;
            right = 0;
            top = 0;
            bottom = 0;
        }

        /**
         * Per-edge maximum, so overlapping bars do not add up. Left offsets of 200 and 150 merge
         * to 200.
         */
        public void merge(final FocalRegionOffset focalRegionOffset) {
            left = Math.max(left, focalRegionOffset.left);
            top = Math.max(top, focalRegionOffset.top);
            right = Math.max(right, focalRegionOffset.right);
            bottom = Math.max(bottom, focalRegionOffset.bottom);
        }
    }

    interface FocalRegionChangeListener {
        @ThreadRestricted("UI")
        void onFocalRegionChanged(final Rect focalRegion);
    }

    // Reusable lock object
    private final Object mLock = new Object();

    // Reusable offset object used when computing mFocalRegion. To minimize GC,
    // this is allocated once and reused every time mFocalRegion is recomputed.
    // Reusable mFocalRegion object used to minimize GC. Allocated once, but
    // reused to update the value every time mFocalRegion is recomputed.
    @GuardedBy("mLock")
    private final FocalRegionOffset mFocalRegionOffset = new FocalRegionOffset();

    /**
     * Written only inside updateFocalRegion while mLock is held.
     */
    @GuardedBy("mLock")
    private final Rect mFocalRegion = new Rect();

    // Ratio of the map height to the focal region height
    private double mFocalRegionRatio;

    // Offsets remembered by id (the final offset is the maximum of these for
    // each edge). The Offset set {Top, Bottom, Left, Right } are defined
    // by the overlays in the Map Underlay region like folders, gallery, top/bottom
    // bars etc
    @GuardedBy("mLock")
    private final HashMap<String, FocalRegionOffset> mFocalRegionOffsetMap =
            new HashMap<String, FocalRegionOffset>();

    // Set to true when mFocalRegionOffsetMap is updated. It is to indicate that mFocalRegion needs to
    // be updated
    @GuardedBy("mLock")
    private boolean mFocalRegionDirty = true;

    // Dimensions of map current viewport. Useful when viewport changes size via rotation
    private int mMapWidth;

    private int mMapHeight;

    // Component handler instance to schedule updates on
    private ActivityComponentHandler mHandler;

    // Listener to notify if focal region changes
    private FocalRegionChangeListener mListener;

    // Used to schedule a focal region update on the handler thread instead of waiting for the
    // next layout pass
    private int mUpdateMessageId;

    //True if an update needs to be pushed out, set false once the update is complete
    @GuardedBy("mLock")
    private boolean mUpdateScheduled;

    public FocalRegionLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /* @see com.amazon.geo.client.renderer.FocalRegionController#getFocalRegion(android.graphics.Rect) */
    @Override
    public void getFocalRegion(final Rect outFocalRegion) {
        synchronized (mLock) {
            outFocalRegion.set(mFocalRegion);
        }
    }

    /* @see com.amazon.geo.client.renderer.FocalRegionController#getLatestFocalRegion(android.graphics.Rect) */
    @Override
    public void getLatestFocalRegion(final Rect outFocalRegion) {
        // Recomputes on the calling thread, so the child measure, the child layout and the
        // listener callback may all run inside this call.
        updateFocalRegion(getWidth(), getHeight());
        outFocalRegion.set(mFocalRegion);
    }

    /* @see com.amazon.geo.client.renderer.FocalRegionController#getFocalRegionRatio() */
    @Override
    public double getFocalRegionRatio() {
        synchronized (mLock) {
            return mFocalRegionRatio;
        }
    }

    /* @see com.amazon.geo.client.renderer.FocalRegionController#addFocalRegionOffset(java.lang.String, int, int, int, int) */
    @Override
    public void addFocalRegionOffset(
            final String id, final int left, final int top, final int right, final int bottom) {

        synchronized (mLock) {

            // Adding again with the same id overwrites that id's previous offset in place.
            FocalRegionOffset focalRegionOffset = mFocalRegionOffsetMap.get(id);
            if (focalRegionOffset == null) {
                focalRegionOffset = new FocalRegionOffset(left, top, right, bottom);
                mFocalRegionOffsetMap.put(id, focalRegionOffset);
            } else {
                focalRegionOffset.left = left;
                focalRegionOffset.top = top;
                focalRegionOffset.right = right;
                focalRegionOffset.bottom = bottom;
            }

            // Provisional ratio from this id's own top and bottom against the current height. It
            // is skipped when the result is not positive, e.g. while the height is still 0.
            // updateFocalRegion replaces it with the ratio from the merged offsets whenever the
            // region changes.
            final short actualHeight = (short) (getHeight() - bottom - top);
            if (actualHeight > 0) {
                mFocalRegionRatio = (double) getHeight() / actualHeight;
            }

            mFocalRegionDirty = true;
            // Called while holding mLock, which guards mUpdateScheduled.
            scheduleUpdate();
        }
    }

    /* @see com.amazon.geo.client.renderer.FocalRegionController#removeFocalRegionOffset(java.lang.String) */
    @Override
    public void removeFocalRegionOffset(final String id) {
        synchronized (mLock) {
            // An unknown id changes nothing and schedules no update.
            if (mFocalRegionOffsetMap.remove(id) != null) {
                mFocalRegionDirty = true;
                scheduleUpdate();
            }
        }
    }

    /**
     * Set handler to schedule focal region updates on. This is required to be able to properly handle
     * the case where the focal region offsets are applied while measures/layouts are occurring.
     *
     * @param handler component handler instance to schedule updates on
     */
    @SuppressWarnings("synthetic-access")
    void setHandler(final ActivityComponentHandler handler) {
        // Offsets added before a handler exists only set mUpdateScheduled. The pending update is
        // sent here, once the message id is known.
        synchronized (mLock) {
            mHandler = handler;
            handler.addMessageHandler(new UpdateCallback());
            mUpdateMessageId = handler.getNextMessageId();
            if (mUpdateScheduled == true) {
                handler.sendEmptyMessage(mUpdateMessageId);
            }
        }
    }

    /**
     * Set an optional listener which will be notified of focal region changes
     *
     * @param listener focal region change listener
     */
    void setListener(final FocalRegionChangeListener listener) {
        mListener = listener;
    }

    @ThreadSafe
    void forceResetFocalRegion() {
        synchronized (mLock) {
            // With no offsets left, the next update makes the focal region the full view bounds.
            mFocalRegionOffsetMap.clear();
            mFocalRegionDirty = true;
            scheduleUpdate();
        }
    }

    /* @see android.view.View#onMeasure(int, int) */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        // The measured size is always the spec size. The region is recomputed and the child
        // measured only when both modes are specified and both sizes are nonzero; otherwise the
        // child keeps its previous measurement.
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);

        // This is the current viewport dimensions for the RootView
        setMeasuredDimension(w, h);

        // If dimensions are not appropriately specified then we can bail early.
        if ((widthMode != MeasureSpec.UNSPECIFIED)
                && (heightMode != MeasureSpec.UNSPECIFIED)
                && (w != 0) && (h != 0)) {
            // Update focal region based on current view w,h
            updateFocalRegion(w, h);
            // Measure the children
            measureChild();
        }
    }

    /* @see android.view.ViewGroup#onLayout(boolean, int, int, int, int) */
    @Override
    protected void onLayout(
            final boolean changed,
            final int left,
            final int top,
            final int right,
            final int bottom) {
        // Places the child from the last computed focal region, not from the bounds passed in.
        layoutChild();
    }

    /**
     * Handle for FocalRegionUpdate message sent to scheduleUpdate()
     */
    private class UpdateCallback implements Handler.Callback {
        @Override
        @SuppressWarnings("synthetic-access")
        public boolean handleMessage(final Message msg) {
            // Reacts only to this layout's own message id.
            if (msg.what == mUpdateMessageId) {
                updateFocalRegion(getWidth(), getHeight());
            }
            return false;
        }
    }

    /**
     * Schedules an update of the focal region. This sends a message to the component handler
     * associated with this layout scheduling a recomputation of the focal region.
     */
    private void scheduleUpdate() {
        // Coalesces requests so that at most one message is pending until updateFocalRegion clears
        // the flag.
        if (mUpdateScheduled == false) {
            mUpdateScheduled = true;
            if (mHandler != null) {
                mHandler.sendEmptyMessage(mUpdateMessageId);
            }
        }
    }

    /**
     * Recomputes the current focalRegion. This method is called as a result of a scheduled update or
     * when determining the latest focal region.
     *
     * @param w the width of the current view
     * @param h the height of the current view
     */
    private void updateFocalRegion(final int w, final int h) {
        boolean hasFocalRegionChanged = false;

        // We could split this function to do rebuild of relevant data only if mFocalRegionDirty
        synchronized (mLock) {
            // Drops the pending message, because this call already does its work.
            if (mUpdateScheduled) {
                if (mHandler != null) {
                    mHandler.removeMessages(mUpdateMessageId);
                }
                mUpdateScheduled = false;
            }

            // Recomputes when the offsets changed or the size changed, e.g. after rotation.
            if (mFocalRegionDirty
                    || (w != mMapWidth)
                    || (h != mMapHeight)) {

                mFocalRegionDirty = false;
                mMapWidth = w;
                mMapHeight = h;

                mFocalRegionOffset.reset();
                for (final FocalRegionOffset focalRegionOffset : mFocalRegionOffsetMap.values()) {
                    mFocalRegionOffset.merge(focalRegionOffset);
                }

                // For a 1500x1500 view with left and right offsets of 200, the region is
                // [200,0,1300,1500] and the ratio is 1500/1500 = 1.0.
                final int sl = mFocalRegionOffset.left;
                final int st = mFocalRegionOffset.top;
                final int sr = w - mFocalRegionOffset.right;
                final int sb = h - mFocalRegionOffset.bottom;

                hasFocalRegionChanged |= mFocalRegion.left != sl;
                hasFocalRegionChanged |= mFocalRegion.top != st;
                hasFocalRegionChanged |= mFocalRegion.right != sr;
                hasFocalRegionChanged |= mFocalRegion.bottom != sb;

                if (hasFocalRegionChanged == true) {
                    // Update the focal region
                    mFocalRegion.left = sl;
                    mFocalRegion.top = st;
                    mFocalRegion.right = sr;
                    mFocalRegion.bottom = sb;
                    final int frh = mFocalRegion.height();
                    // A zero-height region would divide by zero, so the ratio falls back to 1.0.
                    if (frh != 0) {
                        mFocalRegionRatio = (double) h / (double) frh;
                    } else {
                        mFocalRegionRatio = 1.0;
                    }
                }
            }
        }

        // Done outside the lock, so getFocalRegion callers on other threads are not blocked during
        // measure and layout. The listener receives mFocalRegion itself, not a copy.
        if (hasFocalRegionChanged) {
            measureChild();
            layoutChild();
            MapsLog.debug(TAG, true, "Focal region changed", "focalRegion", mFocalRegion);
            if (mListener != null) {
                mListener.onFocalRegionChanged(mFocalRegion);
            }
        }
    }

    /**
     * Measure the child of this layout
     */
    private void measureChild() {
        // Exactly one child is required, otherwise this throws a RuntimeException.
        if (getChildCount() != 1) {
            throw new RuntimeException(
                    "FocalRegionLayout only supports having exactly one child");
        }
        final View child = getChildAt(0);

        // The child's layout params must be MarginLayoutParams, otherwise the cast throws.
        final MarginLayoutParams lp =
                (MarginLayoutParams) child.getLayoutParams();
        // A region 1100 wide with 50px left and right margins measures the child at exactly 1000.
        final int width =
                MeasureSpec
                .makeMeasureSpec(
                        mFocalRegion.width() - lp.leftMargin - lp.rightMargin,
                        MeasureSpec.EXACTLY);
        final int height =
                MeasureSpec
                .makeMeasureSpec(
                        mFocalRegion.height() - lp.topMargin - lp.bottomMargin,
                        MeasureSpec.EXACTLY);
        child.measure(width, height);
    }

    /**
     * Layout the child of the layout
     */
    private void layoutChild() {
        if (getChildCount() != 1) {
            throw new RuntimeException(
                    "FocalRegionLayout only supports having exactly one child");
        }
        final View child = getChildAt(0);
        final MarginLayoutParams lp =
                (MarginLayoutParams) child.getLayoutParams();
        child.layout(mFocalRegion.left + lp.leftMargin, mFocalRegion.top
                + lp.topMargin, mFocalRegion.right - lp.rightMargin,
                mFocalRegion.bottom - lp.bottomMargin);
    }
}
