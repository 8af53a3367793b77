/*
 * Runs two Glide objects back to back on the same camera. start begins the first; update forwards
 * to it until it reports done, then finishes it, starts the second and fires the one-shot
 * callback. From then on update, interrupt, isInterruptible and ignoresHT go to the second glide.
 * setGlides has to come before start, since the forwarding methods dereference the glide fields
 * without null checks.
 */
package com.amazon.geo.client.renderer.motion;

import com.amazon.geo.client.renderer.MapCamera;

/**
 * Chains two Glide objects back to back.
 *
 */
public class CompoundGlide implements Glide {
    /**
     * False until start runs, so queries made before start are routed to the second glide.
     */
    private boolean mGlidingOnOne;
    private Glide mGlideOne;
    private Glide mGlideTwo;

    public void setGlides(Glide one, Glide two) {
        mGlideOne = one;
        mGlideTwo = two;
    }

    @Override
    public void start(MapCamera camera) {
        mGlidingOnOne = true;
        mGlideOne.start(camera);
    }

    @Override
    public boolean update(MapCamera camera) {
        if (mGlidingOnOne) {
            final boolean oneIsDone = mGlideOne.update(camera);
            if (oneIsDone) {
                // Now switch over to gliding on two
                mGlideOne.finish(camera);
                mGlidingOnOne = false;
                mGlideTwo.start(camera);
                if (mFirstGlideFinishCallback != null) {
                    mFirstGlideFinishCallback.onFirstGlideFinish();
                    // Cleared after firing, so each setFinishCallback yields at most one call.
                    mFirstGlideFinishCallback = null;
                }
            }
            // Returns false even on the frame the first glide completes, so the compound only
            // reports done through the second glide's update.
            return false;
        }
        return mGlideTwo.update(camera);
    }

    @Override
    public void finish(MapCamera camera) {
        // Only the second glide is finished here because update already finished the first at the
        // switch.
        mGlideTwo.finish(camera);
    }

    @Override
    public boolean isInterruptible() {
        return mGlidingOnOne ? mGlideOne.isInterruptible() : mGlideTwo.isInterruptible();
    }

    @Override
    public void interrupt(MapCamera camera) {
        if (mGlidingOnOne) {
            mGlideOne.interrupt(camera);
        } else {
            mGlideTwo.interrupt(camera);
        }
    }

    @Override
    public void usePrefetching(boolean usePrefetching) {
        mGlideOne.usePrefetching(usePrefetching);
        mGlideTwo.usePrefetching(usePrefetching);
    }

    @Override
    public boolean isPrefetching() {
        // Reports prefetching only when both glides do.
        if (mGlideOne.isPrefetching() && mGlideTwo.isPrefetching()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean ignoresHT() {
        return mGlidingOnOne ? mGlideOne.ignoresHT() : mGlideTwo.ignoresHT();
    }

    @Override
    public void translate(double offsetX, double offsetY) {
        mGlideOne.translate(offsetX, offsetY);
        mGlideTwo.translate(offsetX, offsetY);
    }

    public boolean isUsingFirstGlide() {
        return mGlidingOnOne;
    }

    private CompoundGlideCallback mFirstGlideFinishCallback;

    public static interface CompoundGlideCallback {
        void onFirstGlideFinish();
    }
    public void setFinishCallback(CompoundGlideCallback cb) {
        mFirstGlideFinishCallback = cb;
    }
}
