/*
 * Process-wide singleton that passes each newly created MapsAppActivity to registered listeners
 * held by weak references. getOrCreateInstance creates the instance lazily, and getInstance
 * returns null until that has run. Listeners sit in a copy-on-write list, so adds and removes from
 * other threads do not disturb a dispatch running on the UI thread.
 */
package com.amazon.geo.client.maps;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.acf.annotations.ThreadSafe;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton for registering to receive events from the lifecycle of this application's process.
 */
final class ProcessEventManager {
    private static ProcessEventManager mInstance;

    /**
     * Weak references let listeners be garbage collected without unregistering. Cleared entries
     * stay in the list and are skipped during dispatch.
     */
    private final List<WeakReference<ProcessEventManager.ProcessEventListener>> mListeners = new CopyOnWriteArrayList<WeakReference<ProcessEventManager.ProcessEventListener>>();

    private ProcessEventManager() {}

    @ThreadSafe
    static synchronized ProcessEventManager getOrCreateInstance() {
        if (mInstance == null) {
            mInstance = new ProcessEventManager();
        }
        return mInstance;
    }

    @ThreadSafe
    static synchronized ProcessEventManager getInstance() {
        return mInstance;
    }

    @ThreadRestricted("UI")
    void newMapsAppActivityCreated(MapsAppActivity activity) {
        // Iterates a snapshot of the list, so listeners added or removed inside a callback do not
        // change this pass.
        for (WeakReference<ProcessEventListener> listenerReference : mListeners) {
            ProcessEventListener listener = listenerReference.get();
            if (listener != null) {
                listener.onNewMapsAppActivity(activity);
            }
        }
    }

    /**
     * Adds the provided listener, held by a weak reference.
     *
     * @param listener
     */
    @ThreadSafe
    void addListener(ProcessEventListener listener) {
        // No duplicate check is made, so adding the same listener twice delivers each event to it
        // twice.
        mListeners.add(new WeakReference<ProcessEventListener>(listener));
    }

    /**
     * Removes the provided listener.
     *
     * @param listener
     */
    @ThreadSafe
    void removeListener(ProcessEventListener listener) {
        WeakReference<ProcessEventManager.ProcessEventListener> toRemove = null;
        for (WeakReference<ProcessEventManager.ProcessEventListener> listenerReference : mListeners) {
            // Compares by identity and removes only the first match, so a listener added twice
            // stays registered once.
            if (listenerReference.get() == listener) {
                toRemove = listenerReference;
                break;
            }
        }

        if (toRemove != null) {
            mListeners.remove(toRemove);
        }
    }

    interface ProcessEventListener {
        @ThreadRestricted("UI")
        void onNewMapsAppActivity(MapsAppActivity mapsActivity);
    }
}
