package com.amazon.client.framework.mvcp.controller;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

/**
 * The root controller's history of states, the current state first. It is parcelled into the
 * activity's saved state so the history survives recreation.
 */
public class RootControllerHistory implements Parcelable {

    public static final Creator<RootControllerHistory> CREATOR = new Creator<RootControllerHistory>() {
        @Override
        public RootControllerHistory createFromParcel(final Parcel source) {
            final LinkedList<URI> states = new LinkedList<URI>();
            final int size = source.readInt();
            for (int i = 0; i < size; i++) {
                states.add(URI.create(source.readString()));
            }
            return new RootControllerHistory(states);
        }

        @Override
        public RootControllerHistory[] newArray(final int size) {
            return new RootControllerHistory[size];
        }
    };

    private final LinkedList<URI> mStates;

    RootControllerHistory() {
        mStates = new LinkedList<URI>();
    }

    /**
     * @param states the states, the current one first.
     */
    RootControllerHistory(final Collection<URI> states) {
        mStates = new LinkedList<URI>(states);
    }

    void push(final URI state) {
        mStates.addFirst(state);
    }

    /**
     * @return the current state, or null if the history is empty.
     */
    URI peekFirst() {
        return mStates.peekFirst();
    }

    Collection<URI> asUnmodifiableCollection() {
        return Collections.unmodifiableCollection(mStates);
    }

    /**
     * @return a copy of the states, the current one first.
     */
    LinkedList<URI> toList() {
        return new LinkedList<URI>(mStates);
    }

    /**
     * Replaces every state with the given ones, the current one first.
     */
    void setStates(final Collection<URI> states) {
        mStates.clear();
        mStates.addAll(states);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(mStates.size());
        for (URI state : mStates) {
            dest.writeString(state.toString());
        }
    }
}
