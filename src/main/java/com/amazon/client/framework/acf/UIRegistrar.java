package com.amazon.client.framework.acf;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * {@link Registrar} for use from the UI thread only.
 */
@ThreadRestricted("UI")
public class UIRegistrar<T> implements Registrar<T> {
    private final List<T> mListeners = new ArrayList<T>();

    @Override
    public void add(final T listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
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
        return Collections.unmodifiableList(new ArrayList<T>(mListeners)).iterator();
    }

    @Override
    public Iterator<T> rback() {
        final List<T> snapshot = new ArrayList<T>(mListeners);
        Collections.reverse(snapshot);
        return Collections.unmodifiableList(snapshot).iterator();
    }
}
