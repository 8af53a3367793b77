package com.amazon.client.framework.mvcp.controller;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One change of the root controller's history. The steps (push, replace, pops) are applied to a
 * copy; {@link #commit()} then sets the history, exits the old state and enters the new one, and
 * puts everything back if the new state cannot be entered.
 */
final class ControllerStateChangeTransaction {
    private RootControllerHistory mHistory;
    private RootControllerTransactionClient mClient;
    private LinkedList<URI> mStates;
    private final List<URI> mOldStates = new ArrayList<URI>();
    private boolean mValid;
    private Controller mBoundController;
    private URI mCurrentState;

    private ControllerStateChangeTransaction() {}

    static ControllerStateChangeTransaction obtain(final RootControllerHistory history,
            final RootControllerTransactionClient client) {
        final ControllerStateChangeTransaction transaction = new ControllerStateChangeTransaction();
        transaction.mHistory = history;
        transaction.mClient = client;
        transaction.mStates = history.toList();
        transaction.mValid = true;
        return transaction;
    }

    /**
     * Adds the state on top; the state on top so far is left.
     */
    ControllerStateChangeTransaction push(final URI state) {
        if (!mStates.isEmpty()) {
            mOldStates.add(mStates.getFirst());
        }
        mStates.addFirst(state);
        return this;
    }

    /**
     * Replaces the state on top.
     */
    ControllerStateChangeTransaction replace(final URI state) {
        if (!mStates.isEmpty()) {
            mOldStates.add(mStates.removeFirst());
        }
        mStates.addFirst(state);
        return this;
    }

    /**
     * Removes the state on top; the last state cannot be removed.
     */
    ControllerStateChangeTransaction pop() {
        if (mStates.size() < 2) {
            mValid = false;
        } else {
            mOldStates.add(mStates.removeFirst());
        }
        return this;
    }

    /**
     * Removes the states above the given one, which must be in the history.
     */
    ControllerStateChangeTransaction popBackTo(final URI state) {
        if (!mStates.contains(state)) {
            mValid = false;
        } else {
            while (!mStates.getFirst().equals(state)) {
                mOldStates.add(mStates.removeFirst());
            }
        }
        return this;
    }

    /**
     * Removes the given state and those above it; a state must remain below it.
     */
    ControllerStateChangeTransaction popBackThrough(final URI state) {
        final int index = mStates.indexOf(state);
        if (index < 0 || index == mStates.size() - 1) {
            mValid = false;
        } else {
            for (int i = 0; i <= index; i++) {
                mOldStates.add(mStates.removeFirst());
            }
        }
        return this;
    }

    ControllerStateChangeTransaction popBackToAndReplace(final URI oldState, final URI newState) {
        popBackTo(oldState);
        return mValid ? replace(newState) : this;
    }

    /**
     * @return true if the new history is set and its state entered; false if the steps were
     *         invalid or the state could not be entered, leaving history and states as they were.
     */
    boolean commit() {
        if (!mValid || mStates.isEmpty()) {
            return false;
        }
        final LinkedList<URI> previousStates = mHistory.toList();
        final URI oldState = mHistory.peekFirst();
        final URI newState = mStates.getFirst();

        // The history is set first, so controllers that exit see whether they are still in it.
        mHistory.setStates(mStates);
        boolean exited = false;
        Controller bound = null;
        try {
            if (oldState != null) {
                mClient.exitHierarchicalState(newState, oldState);
            }
            exited = true;
            bound = mClient.enterHierarchicalState(newState);
        } catch (final UnhandledStateException ignored) {
        }

        if (bound == null) {
            mHistory.setStates(previousStates);
            if (exited && oldState != null) {
                try {
                    mClient.enterHierarchicalState(oldState);
                } catch (final UnhandledStateException ignored) {
                }
            }
            return false;
        }
        mBoundController = bound;
        mCurrentState = newState;
        return true;
    }

    /**
     * @return the controller the committed state is bound to.
     */
    Controller getBoundStateController() {
        return mBoundController;
    }

    URI getCurrentState() {
        return mCurrentState;
    }

    /**
     * @return the states left by this change, in the order they were left.
     */
    URI[] getOldStates() {
        return mOldStates.toArray(new URI[mOldStates.size()]);
    }

    void recycle() {
        mHistory = null;
        mClient = null;
        mStates = null;
        mOldStates.clear();
        mBoundController = null;
        mCurrentState = null;
        mValid = false;
    }
}
