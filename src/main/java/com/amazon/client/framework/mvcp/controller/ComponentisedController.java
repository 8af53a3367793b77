/*
 * Makes an activity component that is also a controller, built on the activity context of an outer
 * component. Each controller query, root-state change, observer and child operation is forwarded
 * to a ControllerInner that receives this instance as its local controller, so navigation state
 * lives in that inner object. The four state hooks (enterState, onEnteredStateChange,
 * willHandleExitState, exitState) return false here and are the points subclasses override;
 * onStateChangeComplete and the containment checks go to the inner object.
 */
package com.amazon.client.framework.mvcp.controller;

import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentInner;
import com.amazon.client.framework.mvcp.presentation.Presentation;

import java.net.URI;
import java.util.Collection;
import java.util.LinkedList;

/**
 *   A Controller that is also an activity component, built on the activity
 * context of the given outer component.
 * 
 *   If you don't want to be a component but still want to be a Controller you 
 * can alternatively subclass ControllerAdapter instead of this class.
 */
public abstract class ComponentisedController extends ActivityComponentInner
        implements ControllerLocal {

    /**
     * Created once in the constructor and never replaced, so every forwarding method below reaches
     * the same inner controller and shares its state.
     */
    private final ControllerInner mInnerController;

    /**
     * Constructor
     * 
     * @param outer Component providing the activity context
     * @param controllerName
     * @param controller parent controller
     */
    public ComponentisedController(ActivityComponent outer,
            String controllerName, Controller controller) {
        // The superclass constructor must run first, so mInnerController is still null during it;
        // anything it invokes on this object must not reach the forwarding methods.
        super(outer.getActivityContext());
        // Passing this hands the inner controller a reference to the instance whose state hooks
        // are defined below, together with the name and parent given here.
        mInnerController = new ControllerInner(controllerName, controller, this);
    }

    @Override
    public String getControllerName() {
        return mInnerController.getControllerName();
    }
    
    @Override
    public Controller getParentController() {
        return mInnerController.getParentController();
    }

    @Override
    public Controller getActiveController() {
        return mInnerController.getActiveController();
    }

    @Override
    public URI getRootState() {
        return mInnerController.getRootState();
    }

    @Override
    public boolean replaceRootState(URI state) {
        return mInnerController.replaceRootState(state);
    }

    @Override
    public boolean pushRootState(URI state) {
        return mInnerController.pushRootState(state);
    }

    /**
     * The flag is passed through unchanged, whatever the caller means by it.
     */
    @Override
    public boolean shiftRootState(boolean push) {
        return mInnerController.shiftRootState(push);
    }

    @Override
    public boolean popRootState() {
        return mInnerController.popRootState();
    }
    
    @Override
    public boolean popRootStateToDocumentRootState() {
        return mInnerController.popRootStateToDocumentRootState();
    }

    @Override
    public boolean popDocumentAndReplace(URI newRoot) {
        return mInnerController.popDocumentAndReplace(newRoot);
    }

    @Override
    public boolean popDocumentRootState() {
        return mInnerController.popDocumentRootState();
    }

    @Override
    public boolean popRootStateBackTo(URI newRoot) {
        return mInnerController.popRootStateBackTo(newRoot);
    }

    @Override
    public boolean popRootStateBackThrough(URI newRoot) {
        return mInnerController.popRootStateBackThrough(newRoot);
    }

    /**
     * Both URIs go straight to the inner controller; no check is made here that oldRoot is
     * actually in the history.
     */
    @Override
    public boolean popRootStateBackToAndReplace(URI oldRoot, URI newRoot) {
        return mInnerController.popRootStateBackToAndReplace(oldRoot, newRoot);
    }

    @Override
    public boolean popRootStateBackToAndAdd(URI oldRoot, URI newRoot) {
        return mInnerController.popRootStateBackToAndAdd(oldRoot, newRoot);
    }

    /**
     * Observers are registered on the inner controller, so they are tied to this instance only
     * through it.
     */
    @Override
    public void startObservingController(ControllerObserver observer) {
        mInnerController.startObservingController(observer);
    }

    @Override
    public void stopObservingController(ControllerObserver observer) {
        mInnerController.stopObservingController(observer);
    }

    /**
     * Children are recorded by the inner controller; this class keeps no list of its own.
     */
    @Override
    public void addControllerChild(Controller child) {
        mInnerController.addControllerChild(child);
    }

    @Override
    public void removeControllerChild(Controller child) {
        mInnerController.removeControllerChild(child);
    }

    @Override
    public Controller findController(String controllerName) {
        return mInnerController.findController(controllerName);
    }

    @Override
    public Presentation findPresentation(int presentationRootId) {
        return mInnerController.findPresentation(presentationRootId);
    }

    @Override
    public boolean isEntered() {
        return mInnerController.isEntered();
    }

    /**
     * The list returned is the inner controller's own return value; no copy is made at this level.
     */
    @Override
    public LinkedList<URI> getRootHistory() {
        return mInnerController.getRootHistory();
    }

    @Override
    public boolean replaceRootHistory(Collection<URI> history) {
        return mInnerController.replaceRootHistory(history);
    }

    /**
     * By default every state is declined by returning false and nothing is thrown; subclasses
     * override this to take a state.
     */
    @Override
    public boolean enterState(URI stateUri, String[] transitionVerb)
            throws UnhandledStateException {
        return false;
    }

    @Override
    public boolean onEnteredStateChange(URI stateUri, String[] transitionVerb)
            throws UnhandledStateException {
        return false;
    }

    /**
     * Returning false declares by default that this controller will not handle exiting the given
     * state.
     */
    @Override
    public boolean willHandleExitState(URI stateUri, String[] transitionVerb) {
        return false;
    }

    @Override
    public boolean exitState(URI stateUri, String[] transitionVerb)
            throws UnhandledStateException {
        return false;
    }

    /**
     * Unlike the four hooks above, completion is forwarded so that the inner controller can update
     * its state.
     */
    @Override
    public void onStateChangeComplete(Controller owner, URI[] oldState,
            URI newState, boolean entered) {
        mInnerController.onStateChangeComplete(owner, oldState, newState, entered);
    }

    /**
     * The containment checks are answered by the inner controller, not by this class's hooks.
     */
    @Override
    public boolean isContainedInState(URI state) {
        return mInnerController.isContainedInState(state);
    }

    @Override
    public boolean isContainedInHistory() {
        return mInnerController.isContainedInHistory();
    }
}
