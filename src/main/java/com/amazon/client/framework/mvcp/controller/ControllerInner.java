/*
 * Implements a controller node that forwards its work in three directions: root-history operations
 * go to the parent chain, child and presentation lookups go to the root controller anchored at the
 * outer controller, and state entry and exit go to the outer controller. The constructor validates
 * its arguments, finds the root by walking parents and registers the outer controller under the
 * parent. Entered status is recomputed only when onStateChangeComplete runs, and observers hear
 * about it then.
 */
package com.amazon.client.framework.mvcp.controller;

import com.amazon.client.framework.acf.Registrar;
import com.amazon.client.framework.acf.UIRegistrar;
import com.amazon.client.framework.mvcp.presentation.Presentation;

import java.net.URI;
import java.util.Collection;
import java.util.LinkedList;
import java.util.regex.Pattern;

/*
 * Controller implementation that delegates root state operations to its parent, child and
 * presentation lookups to the root controller, and state handling to the outer controller.
 */
public class ControllerInner implements Controller, ControllerLocal {
    private final String mControllerName;
    private final Pattern mInStatePattern;
    private final Controller mParent;
    private final ControllerLocal mOuter;
    private final Registrar<ControllerObserver> mRegistrar;
    private final RootController mRoot;
    /**
     * False until onStateChangeComplete sees a new state whose path contains this controller's
     * segment; no other method here changes it.
     */
    private boolean mIsEntered;

    /**
     * INTERNAL: Creates a controller.
     */
    public ControllerInner(final String name, final Controller parent,
            final ControllerLocal outer) {
        if (name == null) {
            throw new IllegalArgumentException("name argument was null.");
        }

        if (parent == null) {
            throw new IllegalArgumentException("parent argument was null.");
        }

        if (outer == null) {
            throw new IllegalArgumentException("outer argument was null.");
        }

        // The empty and separator checks below apply to the normalized name, not to the raw
        // argument.
        mControllerName = ControllerStateUtilsInternal.normalizedName(name);

        if (mControllerName.isEmpty()) {
            throw new IllegalArgumentException("controller names cannot be empty.");
        }

        if (mControllerName.contains("/")) {
            throw new IllegalArgumentException("controller names cannot contained path seperator characters.");
        }

        // Matches the name as a whole path segment anywhere in the path: for name "cart",
        // "/home/cart" and "/home/cart/items" match, but "/home/cartitems" does not.
        mInStatePattern = Pattern.compile(String.format("/%s(/|$)", mControllerName));
        mParent = parent;
        mOuter = outer;
        mRegistrar = new UIRegistrar<ControllerObserver>();

        // Walk up the parent chain to the root controller
        Controller cur = parent;

        // Each step asks the current controller for its parent, so the loop ends at the first
        // RootController or at a null parent.
        while (cur != null && !(cur instanceof RootController)) {
            cur = cur.getParentController();
        }

        // Reached when the chain ends in null without passing a RootController, so a controller
        // cannot exist outside a rooted tree.
        if (!(cur instanceof RootController)) {
            throw new IllegalStateException("No RootController found at or above provided parent!");
        }

        mRoot = (RootController) cur;
        mIsEntered = false;
        // Registers the outer controller, not this object, so tree lookups and observer callbacks
        // see the outer type; this happens last, after every field is assigned.
        mRoot.addChildAt(mParent, name, outer);
    }

    @Override
    public String getControllerName() {
        return mControllerName;
    }

    @Override
    public Controller getParentController() {
        return mParent;
    }

    @Override
    public Controller getActiveController() {
        // Like the root-state methods below, this passes up through each parent until a controller
        // that answers it directly, so all inner controllers share one history.
        return mParent.getActiveController();
    }

    @Override
    public URI getRootState() {
        return mParent.getRootState();
    }

    @Override
    public boolean replaceRootState(final URI state) {
        return mParent.replaceRootState(state);
    }

    @Override
    public boolean pushRootState(final URI state) {
        return mParent.pushRootState(state);
    }

    @Override
    public boolean shiftRootState(final boolean replace) {
        return mParent.shiftRootState(replace);
    }

    @Override
    public boolean popRootState() {
        return mParent.popRootState();
    }

    @Override
    public boolean popRootStateToDocumentRootState() {
        return mParent.popRootStateToDocumentRootState();
    }

    @Override
    public boolean popDocumentAndReplace(final URI state) {
        return mParent.popDocumentAndReplace(state);
    }

    @Override
    public boolean popDocumentRootState() {
        return mParent.popDocumentRootState();
    }

    @Override
    public boolean popRootStateBackTo(final URI state) {
        return mParent.popRootStateBackTo(state);
    }

    @Override
    public boolean popRootStateBackThrough(final URI state) {
        return mParent.popRootStateBackThrough(state);
    }

    @Override
    public boolean popRootStateBackToAndReplace(final URI oldState, final URI replacement) {
        return mParent.popRootStateBackToAndReplace(oldState, replacement);
    }

    @Override
    public boolean popRootStateBackToAndAdd(final URI oldState, final URI newState) {
        return mParent.popRootStateBackToAndAdd(oldState, newState);
    }

    @Override
    public void addControllerChild(final Controller child) {
        // Uses the outer controller as the tree position, matching the registration made in the
        // constructor.
        mRoot.addChildAt(mOuter, child.getControllerName(), child);
    }

    @Override
    public void removeControllerChild(final Controller child) {
        mRoot.removeChild(child);
    }

    @Override
    public Controller findController(final String name) {
        // Searches starting at this controller's place in the root's tree rather than the whole
        // tree.
        return mRoot.findControllerAt(mOuter, name);
    }

    @Override
    public void startObservingController(final ControllerObserver listener) {
        mRegistrar.add(listener);
    }

    @Override
    public void stopObservingController(final ControllerObserver listener) {
        mRegistrar.remove(listener);
    }

    @Override
    public Presentation findPresentation(final int presentationId) {
        return mRoot.findPresentationAt(mOuter, presentationId);
    }

    @Override
    public boolean isEntered() {
        return mIsEntered;
    }

    @Override
    public boolean enterState(final URI state, final String[] matchedTokens) throws UnhandledStateException {
        return mOuter.enterState(state, matchedTokens);
    }

    @Override
    public boolean onEnteredStateChange(final URI newStateUri, final String[] matchedTokens) throws UnhandledStateException {
        return mOuter.onEnteredStateChange(newStateUri, matchedTokens);
    }

    @Override
    public boolean willHandleExitState(final URI state, final String[] matchedTokens) {
        return mOuter.willHandleExitState(state, matchedTokens);
    }

    @Override
    public boolean exitState(final URI state, final String[] matchedTokens) throws UnhandledStateException {
        return mOuter.exitState(state, matchedTokens);
    }

    @Override
    public Presentation findLocalPresentation(final int presentationId) {
        return mOuter.findLocalPresentation(presentationId);
    }

    @Override
    public void onStateChangeComplete(
            final Controller enteredController,
            final URI[] oldStates,
            final URI newState,
            final boolean dismiss) {
        // Derived from the new state's path alone, so the flag follows the state most recently
        // completed.
        final boolean entered = this.isContainedInState(newState);

        // Observers are told about entry changes only on a transition; two completions that both
        // contain this controller notify once.
        if (entered != mIsEntered) {
            mIsEntered = entered;

            for (ControllerObserver listener : mRegistrar) {
                listener.onEnteredStateChange(mOuter, mIsEntered);
            }
        }

        for (ControllerObserver listener : mRegistrar) {
            // Every completion notifies observers; only the last old state is passed, so for
            // oldStates [a, b] the callback gets b, and for an empty array it gets null.
            listener.onRootStateChange(enteredController, oldStates.length > 0 ? oldStates[oldStates.length - 1] : null, newState);
        }
    }

    @Override
    public boolean isContainedInState(final URI state) {
        // A null state contains no controller, which leaves the flag false after a completion with
        // no new state.
        if (state == null) {
            return false;
        }

        String statePath = state.getPath();

        // URI.getPath returns null for opaque URIs such as "mailto:x", and those never count as
        // containing a controller.
        if (statePath == null) {
            return false;
        } else {
            // find() rather than matches(), so the segment may appear at any depth, not only at
            // the start of the path.
            return mInStatePattern.matcher(statePath).find();
        }
    }

    @Override
    public boolean isContainedInHistory() {
        // Membership is decided by the root, since the history lives only there.
        return mRoot.isContainedInHistory(this);
    }

    @Override
    public LinkedList<URI> getRootHistory() {
        return mRoot.getRootHistory();
    }

    @Override
    public boolean replaceRootHistory(final Collection<URI> history) {
        return mRoot.replaceRootHistory(history);
    }
}
