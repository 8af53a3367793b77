/*
 * Delivers observer messages on the thread of a given Handler, in the order they were posted,
 * while notifyObservers may be called from any thread. notifyObservers appends to a queue under
 * mLock and posts the worker only when none is pending. Each worker run removes one message, hands
 * it to every listener, and posts itself again while messages remain.
 */
package com.amazon.geo.client.maps.app;

import android.os.Handler;

import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Mixin class for implementing the Observer pattern. {@code AsyncObservableMixin} dispatches
 * messages asynchronously. All methods may be called from any thread.
 */
public class AsyncObservableMixin<M extends ObserverMessage<L>, L> implements Observable<M, L> {
    /**
     * Iteration works on a snapshot, so listeners added or removed during a dispatch do not change
     * that dispatch; addIfAbsent keeps each listener registered once.
     */
    private final CopyOnWriteArrayList<L> mListeners;
    private final Object mLock;
    private final LinkedList<M> mMessages;
    private final Handler mMessageDispatchHandler;
    /**
     * Set when the worker is posted and cleared only when a run empties the queue, both under
     * mLock, so at most one worker is pending. Example: three notifications before the handler
     * runs cause one post, and the worker then runs three times.
     */
    private boolean mIsDispatchScheduled;

    /**
     * Creates a new {@code AsyncObservableMixin}.
     * @param handler determines the thread that will be used for dispatching messages.
     */
    public AsyncObservableMixin(final Handler handler) {
        super();
        mListeners = new CopyOnWriteArrayList<L>();
        mLock = new Object();
        mMessages = new LinkedList<M>();
        mIsDispatchScheduled = false;
        if (handler == null) {
            throw new NullPointerException("null handler given");
        }
        mMessageDispatchHandler = handler;
    }

    @Override
    public void addListener(final L listener) {
        mListeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(final L listener) {
        mListeners.remove(listener);
    }

    @Override
    public void notifyObservers(final M message) {
        if (message == null) {
            throw new NullPointerException("null message given");
        }

        final boolean doSchedule;
        synchronized (mLock) {
            mMessages.add(message);
            if (!mIsDispatchScheduled) {
                doSchedule = true;
                mIsDispatchScheduled = true;
            } else {
                doSchedule = false;
            }
        }
        if (doSchedule) {
            mMessageDispatchHandler.post(mMessageDispatchWorker);
        }
    }

    private void dispatchMessage() {
        final M message;
        final boolean reschedule;
        synchronized (mLock) {
            // Clearing the flag under the same lock as notifyObservers means a message added right
            // after this point triggers a new post instead of waiting in the queue.
            message = mMessages.poll();
            if (mMessages.isEmpty()) {
                reschedule = false;
                mIsDispatchScheduled = false;
            } else {
                reschedule = true;
            }
        }
        assert message != null;
        // Listeners run outside the lock, so threads calling notifyObservers are not blocked by
        // listener code.
        for (final L listener : mListeners) {
            message.dispatchMessage(listener);
        }
        if (reschedule) {
            mMessageDispatchHandler.post(mMessageDispatchWorker);
        }
    }

    private final Runnable mMessageDispatchWorker = new Runnable() {
        @Override
        public void run() {
            dispatchMessage();
        }
    };
}
