// Stand-in for the cloud sync library's com.amazon.device.sync.Change: one entry a download added,
// updated or deleted, with its value before and after.
package com.amazon.device.sync;

public class Change<T> {
    public enum Type {
        ADDED, DELETED, UPDATED
    }

    private final Type mType;
    private final T mPrevious;
    private final T mCurrent;

    public Change(Type type, T previous, T current) {
        mType = type;
        mPrevious = previous;
        mCurrent = current;
    }

    public Type getType() {
        return mType;
    }

    public T getPrevious() {
        return mPrevious;
    }

    public T getCurrent() {
        return mCurrent;
    }
}
