/*
 * Keeps the activity's navigation history as a stack of state URIs, a tree of registered child
 * controllers, and a set of observers, and ties them together. Each root-state operation obtains a
 * transaction over the history and the transaction client, and commits a push, pop or replace
 * through it. On success it records the controller the transaction bound as active and broadcasts
 * the change breadth-first to every registered controller, then recycles the transaction in a
 * finally block. The history is written to and read back from an activity Bundle across
 * recreation, and a restored history is only swapped in after the old state is exited and the new
 * one entered. Child controllers are registered under their parent's registration by normalized
 * name, and lookups walk that tree with small visitor objects.
 */
package com.amazon.client.framework.mvcp.controller;

import android.os.Bundle;

import com.amazon.client.framework.acf.Registrar;
import com.amazon.client.framework.acf.UIRegistrar;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentInner;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.mvcp.presentation.Presentation;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * Acts as its own top-level controller: it is the root node of the registration tree under the
 * name "/", and it is the active controller until a transition binds another.
 */
@RegisteredComponent("comp.activity.mvcp.RootController")
public class RootController extends ActivityComponentInner implements ControllerLocal,
        ActivityComponent
{
    /**
     * The key which is used to store the history of the root controller in a Bundle
     */
    public static final String HISTORY_KEY = "RootControllerHistory";
    
    /**
     * 
     * This string contains the name of the controller returned by getControllerName().
     */
    public static final String ROOT_CONTROLLER_NAME = "/";
    /**
     * 
     * This URI is used to describe the top level of the controller state space.
     */
    public static final URI ROOT_CONTROLLER_URI = URI.create("/");
    
    /**
     * Stores the active history of the application state
     */
    private RootControllerHistory mHistory;
    
    /**
     * Stores the observers of root state changes
     */
    private final Registrar<ControllerObserver> mRegistrar;
    
    /**
     * The client used for performing transactions
     */
    private final RootControllerTransactionClient mTransactionClient;
    
    /**
     * Holds all the ControllerReg objects
     */
    private final Map<String, ControllerReg> mRootHierarchy;
    
    /**
     * Registration node for this controller. Every search and broadcast starts here, and it is the
     * same object stored in mRootHierarchy under "/".
     */
    private final ControllerReg mRootRegistration;
    
    /**
     * Set to the controller bound by the last committed transaction or by a successful history
     * replacement; a failed operation leaves it as it was.
     */
    private Controller mActiveController;
    
    /**
     * The constructor
     * 
     * @param component
     *            The {@link ActivityComponent} which this controller belongs to. The activity
     *            context is acquired from the {@link ActivityComponent}.
     */
    public RootController(final ActivityComponent component)
    {
        super(component.getActivityContext());
        mHistory = new RootControllerHistory();
        mRegistrar = new UIRegistrar<ControllerObserver>();
        mTransactionClient = new RootControllerTransactionClient(this);
        mRootHierarchy = new HashMap<String, RootController.ControllerReg>();
        mRootRegistration = new ControllerReg(this);
        // The hierarchy map holds only this root entry; child registrations hang off
        // mRootRegistration.children, not off this map.
        mRootHierarchy.put(ROOT_CONTROLLER_NAME, mRootRegistration);
        // History starts with "/" on top, so getRootState returns the root URI before any
        // navigation happens.
        mHistory.push(ROOT_CONTROLLER_URI);
        mActiveController = this;
    }
    
    /**
     * Stores the history object itself as a Parcelable under HISTORY_KEY; a null Bundle is
     * rejected with an exception rather than ignored.
     */
    public void saveHistory(final Bundle savedInstanceState)
    {
        if (savedInstanceState == null)
        {
            throw new IllegalArgumentException("savedInstanceState argument was null.");
        }
        savedInstanceState.putParcelable(HISTORY_KEY, mHistory);
    }
    
    /**
     * Hands the parcelled history to replaceHistory, which returns false and leaves the current
     * history in place when nothing was stored under HISTORY_KEY or the stored history has no top
     * state.
     */
    public boolean restoreHistory(final Bundle savedInstanceState)
    {
        if (savedInstanceState == null)
        {
            throw new IllegalArgumentException("savedInstanceState argument was null.");
        }
        
        final RootControllerHistory savedHistory =
                savedInstanceState.getParcelable(HISTORY_KEY);
        
        return replaceHistory(savedHistory);
    }
    
    /**
     * Unlike getRootHistory, which returns the LinkedList from toList, this hands back the
     * unmodifiable collection, so callers cannot push or pop through it.
     */
    public Collection<URI> getHistory()
    {
        return mHistory.asUnmodifiableCollection();
    }
    
    @Override
    public void onActivityCreate(final Bundle savedInstance)
    {
        // The Bundle is null on a first creation, and restoreHistory throws on null, so the
        // constructor's "/" history is kept unless the activity is being recreated.
        if (savedInstance != null)
        {
            restoreHistory(savedInstance);
        }
    }
    
    @Override
    public void onActivitySaveInstanceState(final Bundle outState)
    {
        // saveHistory throws on a null Bundle, so this depends on the framework passing a non-null
        // out state.
        saveHistory(outState);
    }
    
    @Override
    public String getControllerName()
    {
        return ROOT_CONTROLLER_NAME;
    }
    
    @Override
    public Controller getParentController()
    {
        // No parent marks the top of the tree; removeChild does nothing for a controller whose
        // parent is null.
        return null;
    }
    
    @Override
    public Controller getActiveController()
    {
        return mActiveController;
    }
    
    @Override
    public URI getRootState()
    {
        // The first element of the history is the current state, the one the last push or replace
        // put there.
        return mHistory.peekFirst();
    }
    
    @Override
    public boolean replaceRootState(final URI state)
    {
        if (state == null)
        {
            throw new IllegalArgumentException("state argument was null.");
        }
        
        // All transaction-based operations below share this shape: if commit returns false, the
        // method returns false without touching the active controller or notifying anyone, and the
        // finally block recycles the transaction on every path, including early returns and
        // exceptions.
        final ControllerStateChangeTransaction transaction =
                ControllerStateChangeTransaction.obtain(mHistory, mTransactionClient);
        try
        {
            if (!transaction.replace(state).commit())
            {
                return false;
            }
            
            // The broadcast that follows reports a replace with popped set to true, the same as
            // the pop operations; only push and a whole-history replacement report false.
            mActiveController = transaction.getBoundStateController();
            
            // Broadcast the new state transition to anyone listening.
            broadcastStateChange(mActiveController, transaction.getCurrentState(), true,
                    transaction.getOldStates());
        }
        finally
        {
            // Recycling must come after every read of the transaction's bound controller, current
            // state and old states, which is why those reads all happen inside the try block.
            transaction.recycle();
        }
        
        return true;
    }
    
    @Override
    public boolean pushRootState(final URI state)
    {
        if (state == null)
        {
            throw new IllegalArgumentException("state argument was null.");
        }
        
        final ControllerStateChangeTransaction transaction =
                ControllerStateChangeTransaction.obtain(mHistory, mTransactionClient);
        try
        {
            if (!transaction.push(state).commit())
            {
                return false;
            }
            
            // A push is the one transition broadcast with popped set to false.
            mActiveController = transaction.getBoundStateController();
            
            // Broadcast the new state transition to anyone listening.
            broadcastStateChange(mActiveController, transaction.getCurrentState(), false,
                    transaction.getOldStates());
        }
        finally
        {
            transaction.recycle();
        }
        
        return true;
    }
    
    @Override
    public boolean shiftRootState(final boolean replace)
    {
        // The new state is derived from the current top state; with replace false it is simply
        // pushed on top of the current one.
        final URI currentState = mHistory.peekFirst();
        final URI newState = ControllerStateUtilsInternal.shiftState(currentState);
        
        if (replace)
        {
            // Here we need to find any states that begin with the first part of the new state path.
            // If there are states like that, we need to clear one limb.
            final String newStatePath = newState.getPath();
            // limbRoot ends up as the oldest entry of the unbroken run of states, starting at the
            // top, whose paths begin with the new state's path.
            URI limbRoot = null;
            final URI currentStateRoot;
            // The limb is only cleared when the current state lies under the new path; otherwise
            // limbRoot stays null and only the replace below runs. The test is a plain string
            // prefix, so a path such as /a/bx also counts as under /a/b.
            if (currentState.getPath().startsWith(newStatePath))
            {
                currentStateRoot = currentState;
            }
            else
            {
                currentStateRoot = null;
            }
            
            if (currentStateRoot != null)
            {
                // The history is scanned from the top down. For example, with history /a/b/c,
                // /a/b, /a, / and a new path /a/b, the first two entries match, /a breaks the run,
                // and limbRoot is /a/b.
                for (URI state : mHistory.asUnmodifiableCollection())
                {
                    if (state.getPath().startsWith(newStatePath))
                    {
                        limbRoot = state;
                    }
                    else if (limbRoot != null)
                    {
                        break;
                    }
                }
            }
            
            // Popping back to limbRoot removes the states above it. If this fails, the method
            // returns false before any replace is tried.
            if (limbRoot != null && !popRootStateBackTo(limbRoot))
            {
                return false;
            }
            
            // If the pop already left newState on top, as in the /a/b example, no replace runs and
            // no second broadcast is sent. A failed replace here still leaves the earlier pop in
            // effect.
            if (!mHistory.peekFirst().equals(newState) && !replaceRootState(newState))
            {
                return false;
            }
            
            return true;
        }
        else
        {
            return pushRootState(newState);
        }
    }
    
    @Override
    public boolean popRootState()
    {
        final ControllerStateChangeTransaction transaction =
                ControllerStateChangeTransaction.obtain(mHistory, mTransactionClient);
        try
        {
            // On a failed commit, the active controller and observers are left untouched.
            if (!transaction.pop().commit())
            {
                return false;
            }
            
            mActiveController = transaction.getBoundStateController();
            
            // Broadcast the new state transition to anyone listening.
            broadcastStateChange(mActiveController, transaction.getCurrentState(), true,
                    transaction.getOldStates());
        }
        finally
        {
            transaction.recycle();
        }
        
        return true;
    }
    
    @Override
    public boolean popRootStateToDocumentRootState()
    {
        final ControllerStateChangeTransaction transaction =
                ControllerStateChangeTransaction.obtain(mHistory, mTransactionClient);
        try
        {
            // The pop target is the document root derived from the current top state, not from any
            // argument.
            if (!transaction
                    .popBackTo(ControllerStateUtilsInternal.toDocumentRoot(getRootState()))
                    .commit())
            {
                return false;
            }
            
            mActiveController = transaction.getBoundStateController();
            
            // Broadcast the new state transition to anyone listening.
            broadcastStateChange(mActiveController, transaction.getCurrentState(), true,
                    transaction.getOldStates());
        }
        finally
        {
            transaction.recycle();
        }
        
        return true;
    }
    
    @Override
    public boolean popDocumentAndReplace(final URI state)
    {
        // Find the first state in the history that is not part of this document
        final String root = ControllerStateUtilsInternal.toDocumentRoot(state).getPath();
        // Scans from the top for the first entry whose path does not start with the document root
        // path of the new state. For example, with root path /doc and history /doc/2, /doc/1,
        // /other, /, this returns /other.
        URI popBackTo = getFirstStateWithoutCommonPath(root);
        if (popBackTo == null)
        {
            // We are all the way back and we still have the current document. Just push.
            return pushRootState(state);
        }
        else
        {
            // The target is the first state outside the document, so popRootStateBackToAndAdd
            // places the new state directly above it. In the example above, that means popping
            // back to /doc/1 and replacing it with the new state.
            return popRootStateBackToAndAdd(popBackTo, state);
        }
    }
    
    @Override
    public boolean popDocumentRootState()
    {
        final ControllerStateChangeTransaction transaction =
                ControllerStateChangeTransaction.obtain(mHistory, mTransactionClient);
        try
        {
            final String root =
                    ControllerStateUtilsInternal.toDocumentRoot(getRootState()).getPath();
            // A null result means every entry in the history belongs to the current document, so
            // there is nothing to pop back to.
            final URI popBackTo = getFirstStateWithoutCommonPath(root);
            
            // When popBackTo is null, the short-circuit skips the transaction entirely and returns
            // false, but the finally block still recycles it.
            if (popBackTo != null && transaction.popBackTo(popBackTo).commit())
            {
                mActiveController = transaction.getBoundStateController();
                
                // Broadcast the new state transition to anyone listening.
                broadcastStateChange(mActiveController, transaction.getCurrentState(), true,
                        transaction.getOldStates());
            }
            else
            {
                return false;
            }
        }
        finally
        {
            transaction.recycle();
        }
        
        return true;
    }
    
    @Override
    public boolean popRootStateBackTo(final URI state)
    {
        final ControllerStateChangeTransaction transaction =
                ControllerStateChangeTransaction.obtain(mHistory, mTransactionClient);
        try
        {
            if (!transaction.popBackTo(state).commit())
            {
                return false;
            }
            
            mActiveController = transaction.getBoundStateController();
            
            // Broadcast the new state transition to anyone listening.
            broadcastStateChange(mActiveController, transaction.getCurrentState(), true,
                    transaction.getOldStates());
        }
        finally
        {
            transaction.recycle();
        }
        
        return true;
    }
    
    @Override
    public boolean popRootStateBackThrough(final URI state)
    {
        final ControllerStateChangeTransaction transaction =
                ControllerStateChangeTransaction.obtain(mHistory, mTransactionClient);
        try
        {
            if (!transaction.popBackThrough(state).commit())
            {
                return false;
            }
            
            mActiveController = transaction.getBoundStateController();
            
            // Broadcast the new state transition to anyone listening.
            broadcastStateChange(mActiveController, transaction.getCurrentState(), true,
                    transaction.getOldStates());
        }
        finally
        {
            transaction.recycle();
        }
        
        return true;
    }
    
    @Override
    public boolean popRootStateBackToAndReplace(final URI oldState, final URI newState)
    {
        final ControllerStateChangeTransaction transaction =
                ControllerStateChangeTransaction.obtain(mHistory, mTransactionClient);
        try
        {
            /*
             * Corner Case: If the oldState is the current root state, just replace it.
             */
            if (getRootState().equals(oldState))
            {
                // Popping back to the current top would be a no-op, so a plain replace is used
                // instead.
                transaction.replace(newState);
            }
            else
            {
                // Otherwise the entries above oldState are popped and oldState itself is replaced
                // by newState.
                transaction.popBackToAndReplace(oldState, newState);
            }
            
            if (!transaction.commit())
            {
                return false;
            }
            
            mActiveController = transaction.getBoundStateController();
            
            // Broadcast the new state transition to anyone listening.
            broadcastStateChange(mActiveController, transaction.getCurrentState(), true,
                    transaction.getOldStates());
        }
        finally
        {
            transaction.recycle();
        }
        
        return true;
    }
    
    @Override
    public boolean popRootStateBackToAndAdd(final URI oldState, final URI newState)
    {
        final ControllerStateChangeTransaction transaction =
                ControllerStateChangeTransaction.obtain(mHistory, mTransactionClient);
        try
        {
            // True once oldState is found in the history; it is needed to tell "not found" apart
            // from the scan reaching the oldest entry.
            boolean oldStateWasPopped = false;
            boolean isPush = true;
            URI previousState = null;
            // Scans top-first, so previousState ends as the entry immediately more recent than
            // oldState. For history /x, /y, /z with oldState /z, previousState is /y.
            for (URI state : mHistory.asUnmodifiableCollection())
            {
                if (state.equals(oldState))
                {
                    oldStateWasPopped = true;
                    break;
                }
                previousState = state;
            }
            
            // If oldState never matched, previousState holds the oldest entry, so it is cleared to
            // force a push instead of a replace.
            if (!oldStateWasPopped)
            {
                previousState = null;
            }
            
            // previousState is also null when oldState is the current top; in that case newState
            // is pushed above it.
            if (previousState == null)
            {
                // This is a push
                isPush = true;
                if (!transaction.push(newState).commit())
                {
                    return false;
                }
            }
            else
            {
                // This is a replace back
                isPush = false;
                // Popping back to the entry just above oldState and replacing that entry leaves
                // newState directly above oldState. In the example, /y is replaced and the history
                // becomes newState, /z.
                if (!transaction.popBackToAndReplace(previousState, newState).commit())
                {
                    return false;
                }
            }
            
            // Observers are told about a push with popped set to false, and about a replace-back
            // with popped set to true.
            mActiveController = transaction.getBoundStateController();
            
            // Broadcast the new state transition to anyone listening.
            broadcastStateChange(mActiveController, transaction.getCurrentState(), !isPush,
                    transaction.getOldStates());
            
            return true;
        }
        finally
        {
            transaction.recycle();
        }
    }
    
    @Override
    public void startObservingController(final ControllerObserver listener)
    {
        // Observers are called from this root's onStateChangeComplete, which runs first in every
        // broadcast because the root registration is where each search starts.
        mRegistrar.add(listener);
    }
    
    @Override
    public void stopObservingController(final ControllerObserver listener)
    {
        mRegistrar.remove(listener);
    }
    
    @Override
    public void addControllerChild(final Controller controller)
    {
        // Registers the child directly under the root's registration, keyed by the child's own
        // controller name.
        addChildAt(this, controller.getControllerName(), controller);
    }
    
    @Override
    public void removeControllerChild(final Controller controller)
    {
        removeChild(controller);
    }
    
    @Override
    public Controller findController(final String controllerName)
    {
        // Breadth-first search from the root, so the shallowest match wins; among siblings, the
        // one registered first wins. The result is null when no controller has the name.
        final FindControllerVisitor visitor =
                new FindControllerVisitor(ControllerStateUtilsInternal
                        .normalizedName(controllerName));
        return searchControllers(visitor, mRootRegistration);
    }
    
    @Override
    public Presentation findPresentation(final int id)
    {
        // Returns the first non-null findLocalPresentation result in breadth-first order. The root
        // itself always answers null, so the search falls through to its children.
        return searchControllers(new FindPresentationVisitor(id), mRootRegistration);
    }
    
    @Override
    public boolean isEntered()
    {
        return mActiveController != null;
    }
    
    @Override
    public boolean enterState(final URI state, final String[] entryAction)
            throws UnhandledStateException
    {
        // The root handles no state itself; entering, exiting and related checks all answer false.
        return false;
    }
    
    @Override
    public boolean onEnteredStateChange(final URI state, final String[] entryAction)
            throws UnhandledStateException
    {
        return false;
    }
    
    @Override
    public boolean willHandleExitState(final URI state, final String[] hierarchy)
    {
        return false;
    }
    
    @Override
    public boolean exitState(final URI state, final String[] hierarchy)
            throws UnhandledStateException
    {
        return false;
    }
    
    @Override
    public Presentation findLocalPresentation(final int id)
    {
        // This is a specialized Controller that should not have a default presentation.
        return null;
    }
    
    @Override
    public void onStateChangeComplete(final Controller handlingController,
            final URI[] oldStates, final URI newState, final boolean popTransition)
    {
        // Each observer receives only the last element of oldStates, or null when the array is
        // empty; the popTransition flag is not passed on.
        for (ControllerObserver observer : mRegistrar)
        {
            observer.onRootStateChange(handlingController,
                    (oldStates.length > 0) ? oldStates[oldStates.length - 1] : null, newState);
        }
    }
    
    @Override
    public boolean isContainedInState(final URI state)
    {
        // Any non-null path starting with "/" counts, so the root is contained in every absolute
        // state.
        return
                state != null && state.getPath() != null && state.getPath().startsWith(ROOT_CONTROLLER_NAME);
    }
    
    @Override
    public boolean isContainedInHistory()
    {
        return isContainedInHistory(this);
    }
    
    void addChildAt(final Controller parentController, final String nameAsChild,
            final Controller childController)
    {
        // The parent is matched by object identity through a depth-first walk of the tree, and an
        // unregistered parent is an error.
        ControllerReg theReg = findControllerRegistration(parentController, mRootRegistration);
        
        if (theReg == null)
        {
            throw new IllegalStateException(
                    "Unknown controller tried to use this root controller.");
        }
        else
        {
            Map<String, ControllerReg> childList = theReg.children;
            if (childController instanceof ControllerLocal)
            {
                // Putting a child under an existing normalized name replaces the old registration,
                // together with the whole subtree that hung under it, because the new registration
                // starts with no children.
                childList.put(ControllerStateUtilsInternal.normalizedName(nameAsChild),
                        new ControllerReg((ControllerLocal) childController));
            }
            else
            {
                throw new IllegalArgumentException("children must implement ControllerLocal");
            }
        }
    }
    
    void removeChild(final Controller controller)
    {
        // Does nothing for a null controller, one without a parent, or one whose parent is not
        // registered.
        if (controller != null)
        {
            final Controller parent = controller.getParentController();
            if (parent != null)
            {
                ControllerReg theReg = findControllerRegistration(parent, mRootRegistration);
                if (theReg != null)
                {
                    // The key comes from the Controller overload of normalizedName, while
                    // addChildAt keys children by the normalized name it was passed.
                    theReg.children.remove(ControllerStateUtilsInternal.normalizedName(controller));
                }
            }
        }
    }
    
    Controller findControllerAt(final Controller parent, final String controllerName)
    {
        // The search starts at the parent's own registration, so the parent itself is the first
        // candidate.
        final ControllerReg startAtReg = findControllerRegistration(parent, mRootRegistration);
        if (startAtReg == null)
        {
            throw new IllegalArgumentException(
                    "Non-child controller tried to use the RootController.");
        }
        
        final FindControllerVisitor visitor =
                new FindControllerVisitor(ControllerStateUtilsInternal
                        .normalizedName(controllerName));
        return searchControllers(visitor, startAtReg);
    }
    
    Presentation findPresentationAt(final Controller startAt, final int presentationId)
    {
        // The starting controller must be registered, and it is checked for the presentation
        // before any of its descendants.
        final ControllerReg startAtReg = findControllerRegistration(startAt, mRootRegistration);
        if (startAtReg == null)
        {
            throw new IllegalArgumentException(
                    "Non-child controller tried to use the RootController.");
        }
        return searchControllers(new FindPresentationVisitor(presentationId), startAtReg);
    }
    
    Map<String, ControllerReg> getControllerHierarchy()
    {
        // Returns the map itself, not a copy; the shown code only ever puts the "/" entry into it.
        return mRootHierarchy;
    }
    
    boolean isContainedInHistory(final ControllerLocal startAt)
    {
        // Iterates a list from getRootHistory, and returns false when no entry is accepted by the
        // controller's isContainedInState.
        for (final URI historyState : getRootHistory())
        {
            if (startAt.isContainedInState(historyState))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Searches the hierarchy breadth first, until the visitor asks to stop
     * 
     * @param visitor
     * @param startAt
     * @return the visitor's result
     */
    private <T> T searchControllers(final ControllerVisitor<T> visitor, final ControllerReg startAt)
    {
        // Start with the only level.
        final Queue<ControllerReg> q = new ArrayDeque<ControllerReg>();
        // Queue order gives breadth-first order: first the start node, then its children in
        // registration order, then their children.
        q.add(startAt);
        
        for (;;)
        {
            if (q.isEmpty())
            {
                break;
            }
            
            // A visitor returning true stops the search before this node's children are queued.
            final ControllerReg reg = q.remove();
            
            // Call the visitor
            if (visitor.visitController(reg))
            {
                // visitor asked to finish searching
                break;
            }
            
            // Go one level deep and continue searching
            for (ControllerReg childReg : reg.children.values())
            {
                q.add(childReg);
            }
        }
        
        // This is the visitor's own record, so it is null for the find visitors when nothing
        // matched.
        return visitor.getResult();
    }
    
    /**
     * Searches the hierarchy for a specific Controller
     * 
     * @param controllerReference
     * @param startAt
     * @return the registration of the controller, or null if not found
     */
    private ControllerReg findControllerRegistration(final Controller controllerReference,
            final ControllerReg startAt)
    {
        // The lookup is depth-first, and matches by identity rather than by name.
        return findControllerRegistrationDepthFirst(controllerReference, startAt);
    }
    
    private ControllerReg findControllerRegistrationDepthFirst(
            final Controller controllerReference, final ControllerReg level)
    {
        // Reference comparison, so only the exact registered instance matches, never an
        // equal-looking one.
        if (controllerReference == level.controller)
        {
            return level;
        }
        else
        {
            ControllerReg found = null;
            ControllerReg child = null;
            
            for (Iterator<ControllerReg> it = level.children.values().iterator(); it.hasNext();)
            {
                child = it.next();
                // Each child is checked directly, then its subtree is searched before the next
                // sibling is tried. The first match in that order is returned, or null if the
                // branch holds none.
                if (child.controller == controllerReference)
                {
                    found = child;
                    break;
                }
                found = findControllerRegistrationDepthFirst(controllerReference, child);
                if (found != null)
                {
                    break;
                }
            }
            
            return found;
        }
    }
    
    /**
     * @return a copy of the history as a list
     */
    @Override
    public LinkedList<URI> getRootHistory()
    {
        return mHistory.toList();
    }
    
    /**
     * @param history
     *            the history to set
     */
    @Override
    public boolean replaceRootHistory(final Collection<URI> history)
    {
        // A null collection is an error. A collection that gives no top state makes replaceHistory
        // return false instead.
        if (history == null)
        {
            throw new IllegalArgumentException("The history argument cannot be null");
        }
        
        final RootControllerHistory newHistory = new RootControllerHistory(history);
        
        return replaceHistory(newHistory);
    }
    
    private boolean replaceHistory(final RootControllerHistory newHistory)
    {
        // We call exit and enter on the active controllers prior to actually
        // setting the history in case any of the calls throw an exception.
        // If an exception is thrown, the old state is entered again.
        final URI oldState = mHistory.peekFirst();
        final URI newState;
        
        // Rejects a missing or empty history before any exit or enter call is made.
        if (newHistory == null || newHistory.peekFirst() == null)
        {
            return false;
        }
        
        newState = newHistory.peekFirst();
        
        boolean exitedOldState = false;
        boolean enteredNewState = false;
        
        try
        {
            // The old state is exited first, with the new state passed alongside it. If this
            // throws, exitedOldState stays false, so the old state is not re-entered and the
            // method returns false.
            if (oldState != null)
            {
                mTransactionClient.exitHierarchicalState(newState, oldState);
                
                // No exception thrown when exiting state, so mark as exited
                exitedOldState = true;
            }
            final Controller enteredController = mTransactionClient.enterHierarchicalState(newState);
            
            // A null controller from entering means failure: the history is not swapped, and the
            // finally block re-enters the old state.
            if (enteredController != null)
            {
                mActiveController = enteredController;
                
                // Swap active history for new one
                mHistory = newHistory;
                // A history replacement is reported with popped set to false, and with the single
                // previous top state as the old state array.
                broadcastStateChange(enteredController, newState, false, oldState);
                
                // No exception thrown when entering state, so mark as entered
                enteredNewState = true;
            }
        }
        catch (final UnhandledStateException ignored)
        {
        }
        finally
        {
            // If the new state could not be entered, re-enter the old state
            // if it was already exited.
            if (!enteredNewState && exitedOldState && (oldState != null))
            {
                // Any exception from re-entering is swallowed, so the caller sees only the false
                // result.
                try
                {
                    mTransactionClient.enterHierarchicalState(oldState);
                }
                catch (final UnhandledStateException ignored)
                {
                }
            }
        }
        
        // The result is true only when the new state was entered and the history swapped.
        return enteredNewState;
    }
    
    /**
     * Scans top-first for the first entry whose path does not start with the given path, and
     * returns null when every entry matches.
     */
    private URI getFirstStateWithoutCommonPath(final String path)
    {
        // Find the common depth where there are states that diverge
        for (URI state : mHistory.asUnmodifiableCollection())
        {
            if (!state.getPath().startsWith(path))
            {
                // Found our first divergent state
                return state;
            }
        }
        return null;
    }
    
    private void broadcastStateChange(final Controller enteredController,
            final URI statePathEntered, final boolean popped, final URI... oldStates)
    {
        // This visitor never stops the search, so every registered controller, the root first,
        // receives onStateChangeComplete with the same arguments.
        final ControllerVisitor<Void> visitor =
                new NotifyStateChangeCompleteVisitor(enteredController, oldStates, statePathEntered,
                        popped);
        searchControllers(visitor, mRootRegistration);
    }
    
    /**
     * Tree node pairing a controller with its children, keyed by normalized name.
     */
    static final class ControllerReg
    {
        ControllerLocal controller;
        Map<String, ControllerReg> children;
        boolean skipFlag;
        
        ControllerReg(final ControllerLocal controllerObj)
        {
            controller = controllerObj;
            // Insertion order makes both searches visit siblings in the order they were
            // registered.
            children = new LinkedHashMap<String, ControllerReg>();
        }
    }
    
    private interface ControllerVisitor<T>
    {
        /**
         * Returning true ends the search in searchControllers; hasResult is left to each visitor.
         */
        boolean visitController(final ControllerReg reg);
        
        boolean hasResult();
        
        T getResult();
        
    }
    
    private static final class FindControllerVisitor implements
            ControllerVisitor<ControllerLocal>
    {
        private final String mNormalizedName;
        
        private ControllerLocal mResult = null;
        
        FindControllerVisitor(final String normalizedName)
        {
            mNormalizedName = normalizedName;
        }
        
        @Override
        public boolean visitController(final ControllerReg reg)
        {
            final ControllerLocal controller = reg.controller;
            
            // The normalized search name is compared with getControllerName exactly as each
            // controller returns it.
            if (mNormalizedName.equals(controller.getControllerName()))
            {
                mResult = controller;
                return true;
            }
            
            return false;
        }
        
        @Override
        public boolean hasResult()
        {
            return mResult != null;
        }
        
        @Override
        public ControllerLocal getResult()
        {
            return mResult;
        }
    }
    
    private static final class FindPresentationVisitor implements
            ControllerVisitor<Presentation>
    {
        private Presentation mResult;
        
        private final int mSearchForPresentationId;
        
        FindPresentationVisitor(final int presentationId)
        {
            mSearchForPresentationId = presentationId;
        }
        
        @Override
        public boolean visitController(final ControllerReg reg)
        {
            final ControllerLocal controller = reg.controller;
            
            // Each visit overwrites the result, so the search stops at the first controller
            // returning a non-null presentation.
            mResult = controller.findLocalPresentation(mSearchForPresentationId);
            
            return hasResult();
        }
        
        @Override
        public boolean hasResult()
        {
            return mResult != null;
        }
        
        @Override
        public Presentation getResult()
        {
            return mResult;
        }
    }
    
    private static final class NotifyStateChangeCompleteVisitor implements
            ControllerVisitor<Void>
    {
        private final Controller mController;
        
        private final URI[] mOldStates;
        
        private final URI mNewState;
        
        private final boolean mPopTransition;
        
        NotifyStateChangeCompleteVisitor(final Controller controller, final URI[] oldStates,
                final URI newState, boolean popTransition)
        {
            mController = controller;
            mOldStates = oldStates;
            mNewState = newState;
            mPopTransition = popTransition;
        }
        
        @Override
        public boolean visitController(final ControllerReg reg)
        {
            final ControllerLocal controller = reg.controller;
            
            controller.onStateChangeComplete(mController, mOldStates, mNewState, mPopTransition);
            
            // Always false, so the broadcast reaches the whole tree.
            return false;
        }
        
        @Override
        public boolean hasResult()
        {
            return false;
        }
        
        @Override
        public Void getResult()
        {
            return null;
        }
        
    }
}
