package com.amazon.client.framework.acf;

import com.amazon.client.framework.acf.annotations.ThreadSafe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * {@link Registrar} that may be used from any thread.
 */
@ThreadSafe
public class ThreadSafeRegistrar<T> implements Registrar<T> {
    private final CopyOnWriteArrayList<T> mListeners = new CopyOnWriteArrayList<T>();

    @Override
    public void add(final T listener) {
        mListeners.addIfAbsent(listener);
    }

    @Override
    public boolean remove(final T listener) {
        return mListeners.remove(listener);
    }

    @Override
    public void clear() {
        mListeners.clear();
    }

    @Override
    public Iterator<T> iterator() {
        return mListeners.iterator();
    }

    @Override
    public Iterator<T> rback() {
        final List<T> snapshot = new ArrayList<T>(mListeners);
        Collections.reverse(snapshot);
        return snapshot.iterator();
    }
}
