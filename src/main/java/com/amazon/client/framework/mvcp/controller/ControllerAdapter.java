/*
 * Supplies a plain controller that is not a component: it builds a ControllerInner with the given
 * name, parent and itself, and forwards every controller query, root-state change, history
 * operation, observer and child call to it. The state hooks enterState, onEnteredStateChange,
 * willHandleExitState and exitState return false here, so a subclass overrides only the
 * transitions it handles. onStateChangeComplete, isContainedInState and isContainedInHistory are
 * delegated as well, which keeps the navigation and history state in one inner object shared by
 * all the forwarding methods.
 */
package com.amazon.client.framework.mvcp.controller;

import com.amazon.client.framework.mvcp.presentation.Presentation;

import java.net.URI;
import java.util.Collection;
import java.util.LinkedList;

/**
 * The simplest implementation of a basic controller.  Will maintain controller
 * state but will not handle anything else of significant value.
 */
public abstract class ControllerAdapter implements Controller, ControllerLocal {

    /**
     * Set once in the constructor and final, so the controller name, parent and history stay
     * attached to this one inner object for the adapter's lifetime.
     */
    private final ControllerInner mInnerController;

    /**
     * Constructor.
     *
     * @param controllerName        controller name
     * @param controller            parent controller
     */
    public ControllerAdapter(String controllerName, Controller controller) {
        // The reference to this is taken before any subclass constructor body runs, so subclass
        // fields are still unset at this point.
        mInnerController = new ControllerInner(controllerName, controller, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getControllerName() {
        return mInnerController.getControllerName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Controller getParentController() {
        return mInnerController.getParentController();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Controller getActiveController() {
        return mInnerController.getActiveController();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URI getRootState() {
        return mInnerController.getRootState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean replaceRootState(URI newRoot) {
        // Result and effect come entirely from the inner controller; the adapter adds no checks on
        // newRoot.
        return mInnerController.replaceRootState(newRoot);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean pushRootState(URI newRoot) {
        return mInnerController.pushRootState(newRoot);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shiftRootState(boolean replaceInHistory) {
        // The flag is handed on unchanged; its meaning is decided by the inner controller.
        return mInnerController.shiftRootState(replaceInHistory);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean popRootState() {
        return mInnerController.popRootState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean popRootStateToDocumentRootState() {
        return mInnerController.popRootStateToDocumentRootState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean popDocumentAndReplace(URI newRoot) {
        return mInnerController.popDocumentAndReplace(newRoot);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean popDocumentRootState() {
        return mInnerController.popDocumentRootState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean popRootStateBackTo(URI newRoot) {
        // Both popRootStateBackTo and popRootStateBackThrough pass the same URI through, and the
        // inner controller decides whether the named state itself is kept or removed.
        return mInnerController.popRootStateBackTo(newRoot);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean popRootStateBackThrough(URI newRoot) {
        return mInnerController.popRootStateBackThrough(newRoot);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean popRootStateBackToAndReplace(URI oldRoot, URI newRoot) {
        // oldRoot marks where popping stops and newRoot is what takes its place; the pair is
        // forwarded without being checked for null or presence in history.
        return mInnerController.popRootStateBackToAndReplace(oldRoot, newRoot);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean popRootStateBackToAndAdd(URI oldRoot, URI newRoot) {
        return mInnerController.popRootStateBackToAndAdd(oldRoot, newRoot);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startObservingController(ControllerObserver observer) {
        // Observer registration lives in the inner controller, so start and stop must go to the
        // same adapter instance to match.
        mInnerController.startObservingController(observer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stopObservingController(ControllerObserver observer) {
        mInnerController.stopObservingController(observer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addControllerChild(Controller object) {
        // Children are tracked by the inner controller; findController and findPresentation search
        // through that same record.
        mInnerController.addControllerChild(object);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeControllerChild(Controller object) {
        mInnerController.removeControllerChild(object);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Controller findController(String name) {
        return mInnerController.findController(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Presentation findPresentation(int presentationId) {
        return mInnerController.findPresentation(presentationId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEntered() {
        return mInnerController.isEntered();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LinkedList<URI> getRootHistory() {
        // The list returned is whatever the inner controller returns; no copy is made here, so
        // changes to it are not isolated at this level.
        return mInnerController.getRootHistory();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean replaceRootHistory(Collection<URI> history) {
        // Replacement covers this controller and, per the interface, its children, all through the
        // single inner object.
        return mInnerController.replaceRootHistory(history);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean enterState(URI uri, String[] verb) throws UnhandledStateException {
        // The default declines every state by returning false without throwing; subclasses
        // override this to take a state.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onEnteredStateChange(URI uri, String[] verb)
            throws UnhandledStateException {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean willHandleExitState(URI uri, String[] verb) {
        // Returning false says by default that this controller does not take over exiting the
        // given state.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean exitState(URI uri, String[] verb) throws UnhandledStateException {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStateChangeComplete(Controller owner, URI[] oldState, URI newState,
            boolean entered) {
        // Unlike the four hooks above, completion is not a no-op: it is forwarded so the inner
        // controller can record the finished change.
        mInnerController.onStateChangeComplete(owner, oldState, newState, entered);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isContainedInState(URI uri) {
        // Containment is answered from the inner controller's state rather than from the adapter's
        // own hooks.
        return mInnerController.isContainedInState(uri);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isContainedInHistory() {
        return mInnerController.isContainedInHistory();
    }
}
