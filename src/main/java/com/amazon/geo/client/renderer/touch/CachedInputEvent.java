package com.amazon.geo.client.renderer.touch;

import android.view.MotionEvent;

/**
 * A reusable copy of a {@link MotionEvent}, so a touch can be queued on the UI thread and read
 * later on the renderer thread after the platform has recycled the original.
 */
public class CachedInputEvent {

    /** Pointer ids are used as indexes into the touch table, which has this many entries. */
    private static final int MAX_POINTERS = 20;

    private int mAction;
    private long mEventTime;
    private int mPointerCount;
    private final int[] mPointerIds = new int[MAX_POINTERS];
    private final float[] mX = new float[MAX_POINTERS];
    private final float[] mY = new float[MAX_POINTERS];

    /**
     * Copies the action, time and each pointer's id and position; pointers past the table's size
     * are dropped.
     */
    public void wrap(final MotionEvent event) {
        mAction = event.getAction();
        mEventTime = event.getEventTime();
        mPointerCount = Math.min(event.getPointerCount(), MAX_POINTERS);
        for (int i = 0; i < mPointerCount; i++) {
            mPointerIds[i] = event.getPointerId(i);
            mX[i] = event.getX(i);
            mY[i] = event.getY(i);
        }
    }

    public int getAction() {
        return mAction;
    }

    /**
     * @return the action without its pointer index, as {@link MotionEvent#getActionMasked()}
     */
    public int getActionMask() {
        return mAction & MotionEvent.ACTION_MASK;
    }

    /**
     * @return the index of the pointer that went up or down, as
     *         {@link MotionEvent#getActionIndex()}
     */
    public int getPointerIdx() {
        return (mAction & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    public int getPointerCount() {
        return mPointerCount;
    }

    public int getPointerId(final int pointerIdx) {
        return mPointerIds[pointerIdx];
    }

    /**
     * @return the first pointer's x
     */
    public float getX() {
        return mX[0];
    }

    public float getY() {
        return mY[0];
    }

    public float getX(final int pointerIdx) {
        return mX[pointerIdx];
    }

    public float getY(final int pointerIdx) {
        return mY[pointerIdx];
    }

    /**
     * @return the event time, in the {@link android.os.SystemClock#uptimeMillis()} base
     */
    public long getTapTime() {
        return mEventTime;
    }
}
