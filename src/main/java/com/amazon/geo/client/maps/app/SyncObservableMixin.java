package com.amazon.geo.client.maps.app;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.acf.annotations.ThreadSafe;

import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Mixin class for implementing the Observer pattern. {@code SyncObservableMixin} dispatches
 * messages synchronously. Methods marked {@code ThreadRestricted("dispatch")} must be called from
 * the dispatch thread of this object.
 */
public class SyncObservableMixin<M extends ObserverMessage<L>, L> implements Observable<M, L> {

    private final CopyOnWriteArrayList<L> mListeners;
    /**
     * Nesting depth. Each suspendMessages needs a matching resumeMessages, and messages queue up
     * while the count is above zero.
     */
    private int mSuspendCount;
    private final LinkedList<M> mMessages;
    private final Thread mDispatchThread;

    /**
     * Creates a new {@code SyncObservableMixin}. The dispatch thread of the new {@code mixin} is
     * the thread in which {@code SyncObservableMixin()} was invoked.
     */
    public SyncObservableMixin() {
        mListeners = new CopyOnWriteArrayList<L>();
        mSuspendCount = 0;
        mMessages = new LinkedList<M>();
        // The constructing thread becomes the only thread allowed to notify, suspend or resume.
        mDispatchThread = Thread.currentThread();
    }

    /**
     * Creates a new {@code SyncObservableMixin}.
     *
     * @param dispatchThread the dispatch thread for this mixin.
     */
    public SyncObservableMixin(Thread dispatchThread) {
        mListeners = new CopyOnWriteArrayList<L>();
        mSuspendCount = 0;
        mMessages = new LinkedList<M>();

        if (dispatchThread == null) {
            throw new NullPointerException("null dispatch thread provided");
        }

        mDispatchThread = dispatchThread;
    }

    @Override
    @ThreadSafe
    public void addListener(final L listener) {
        mListeners.addIfAbsent(listener);
    }

    @Override
    @ThreadSafe
    public void removeListener(final L listener) {
        mListeners.remove(listener);
    }

    @Override
    @ThreadRestricted("dispatch")
    public void notifyObservers(final M message) {
        ensureDispatchThread();
        // The message is queued even while suspended and is delivered when the count returns to
        // zero.
        mMessages.add(message);
        dispatchMessages();
    }

    @ThreadRestricted("dispatch")
    public void suspendMessages() {
        ensureDispatchThread();
        ++mSuspendCount;
    }

    @ThreadRestricted("dispatch")
    public void resumeMessages() {
        ensureDispatchThread();

        // A resume without a matching suspend throws instead of letting the count go negative.
        if (mSuspendCount == 0) {
            throw new RuntimeException("No active suspend requests");
        }
        --mSuspendCount;
        // Example: after two suspends, only the second resume flushes the queued messages.
        dispatchMessages();
    }

    private void dispatchMessages() {
        if (mSuspendCount <= 0) {
            M message = mMessages.poll();
            // Drains the whole queue, including messages that listeners queue during dispatch.
            while (message != null) {
                for (final L listener : mListeners) {
                    message.dispatchMessage(listener);
                }
                message = mMessages.poll();
            }
        }
    }

    private void ensureDispatchThread() {
        // Enforces the dispatch-thread restriction at runtime, because mMessages and mSuspendCount
        // are not synchronized.
        if (!Thread.currentThread().equals(mDispatchThread)) {
            throw new RuntimeException(
                    "Method not called from dispath thread. Calling thread="
                            + Thread.currentThread());
        }
    }
}
