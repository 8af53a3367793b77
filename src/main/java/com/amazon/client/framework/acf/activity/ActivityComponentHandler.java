package com.amazon.client.framework.acf.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.acf.annotations.ThreadSafe;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Bridges Looper based Handler usage and the ActivityComponent ecosystem.
 * <p/>
 * Essentially, this handler is a sequential delegate {@link android.os.Handler.Callback}s. This proxy is
 * required to maintain a single {@link android.os.Handler} for the {@link Looper} in question.  {@link ActivityComponent}s can
 * use this to post {@link android.os.Message}s to the activity's {@link Looper}, and optionally register
 * a {@link android.os.Handler.Callback} to receive them.
 *
 */
@RegisteredComponent("comp.activity.acf.ActivityComponentHandler")
public class ActivityComponentHandler extends Handler {

    public static final String TAG = "acf.ACHandler";

    public static ActivityComponentHandler from(Context context) {
        return Required.from(context, ActivityComponentHandler.class);
    }

    private final List<Callback> mDelegateCallbacks;
    private final AtomicInteger mMessageId;
    private final AtomicBoolean mDestroyed;
    private final String mName;

    public ActivityComponentHandler(String name, Looper looper) {
        super(looper);
        mName = name;
        mDelegateCallbacks = new CopyOnWriteArrayList<Callback>();
        // Ids start at 1 and rise by one per call from any thread, so no two callers get the same
        // id.
        mMessageId = new AtomicInteger(1);
        mDestroyed = new AtomicBoolean(false);
    }

    @ThreadSafe
    public String getName() {
        return mName;
    }

    @ThreadSafe
    public boolean isDestoryed() {
        return mDestroyed.get();
    }

    @ThreadSafe
    public void addMessageHandler(Callback messageCallback) {
        // Add first, then check the flag. If destroy() runs on another thread at the same time,
        // either its clear() removes the callback or this check sees the flag and takes it back
        // out, so no callback survives a destroy.
        mDelegateCallbacks.add(messageCallback);
        if (mDestroyed.get()) {
            mDelegateCallbacks.remove(messageCallback);
            throw new IllegalStateException("addMessageHandler called on destroyed Handler!");
        }
    }

    /**
     * @param messageCallback The callback to stop delegating messages to
     */
    @ThreadSafe
    public void removeMessageHandler(Callback messageCallback) {
        mDelegateCallbacks.remove(messageCallback);
    }

    /**
     * Execution is only guaranteed to prevent future message delivery if this is call from the same
     * looper thread that the handler is bound to
     */
    @ThreadRestricted("Same thread as the Looper thread")
    public void destroy() {
        // To destory the handler we must:
        // 1. Make sure the mDestroyed flag is set, so that any message still delivered is dropped
        // 2. Remove anything else that was posted using handler.post(r) or handler.postDelayed(r, dealy)
        // 3. Drop all registered delegate callbacks
        mDestroyed.set(true);
        // A null token removes every pending message and posted Runnable of this handler, not one
        // token's worth.
        removeCallbacksAndMessages(null);
        mDelegateCallbacks.clear();
    }

    @ThreadSafe
    public int getNextMessageId() {
        return mMessageId.getAndIncrement();
    }

    /**
     * We overide dispatchMessage internally since there is a time difference between when the {@link Looper}
     * delivers the message a message and its intent to deliver it.
     *
     * @param msg The message
     */
    @Override
    public void dispatchMessage(Message msg) {
        // Checked at delivery because a message already taken from the queue can still arrive
        // after destroy(). This also drops posted Runnables, which super.dispatchMessage would
        // otherwise run.
        if (!mDestroyed.get()) {
            super.dispatchMessage(msg);
        } else if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, String.format("dispatchMessage is dropping message because handler has been destroyed: %s", msg.toString()));
        }
    }

    /**
     * Handle the message returned from the {@link Looper}
     *
     * @param msg The Message that was posted previously
     */
    @Override
    public void handleMessage(Message msg) {

        if (!mDestroyed.get()) {
            // Delegates are tried in registration order and the first to return true ends the
            // chain. The copy-on-write list lets a delegate add or remove handlers while this loop
            // runs.
            for (Callback delegate : mDelegateCallbacks) {
                if (delegate.handleMessage(msg)) {
                    return;
                }
            }
        } else if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, String.format("handleMessage is dropping message because handler has been destroyed: %s", msg.toString()));
        }
    }
}
