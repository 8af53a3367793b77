package com.amazon.client.framework.mvcp.controller;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.mvcp.presentation.Presentation;

import java.net.URI;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Controller interface defines required functionality for a class to be used as a Controller.
 * This is handled in the ControllerAdapter class. For most classes using:
 * 
 *    extends ControllerAdapter implements Controller
 * 
 * is best with the one exception being if your controller needs lifetime callbacks
 * then you should extend ComponentisedController instead which is a component 
 * using the component system.
 */
@ThreadRestricted(value = "UI")
public interface Controller {

    /**
     * Gets the controller name for this controller.
     *
     * @return  controller name
     */
    public String getControllerName();

    /**
     * Returns the parent controller in the hierarchy.
     *
     * @return  parent controller
     */
    Controller getParentController();

    /**
     * Retrieves active controller for this controller.  If the current
     * controller has a child controller that is currently active that child
     * will be returned.
     *
     * @return  active controller
     */
    public Controller getActiveController();

    /**
     * Gets the current state of the root controller.
     *
     * @return  root controller state
     */
    public URI getRootState();

    /**
     * Replaces the current root state
     *
     * @param newRoot   new root state
     */
    public boolean replaceRootState(URI newRoot);

    /**
     * Switches to a new state but remembers the old root
     *
     * @param newRoot   new root state
     */
    public boolean pushRootState(URI newRoot);

    /**
     * Shifts the root state in history.
     *
     * @param replaceInHistory  whether or not to replace in history
     */
    public boolean shiftRootState(boolean replaceInHistory);

    /**
     * Pops us off the root state if we've pushed onto a stack previously
     */
    public boolean popRootState();

    /**
     * Pops off the state until we hit the last state pushed with a documentEnterState
     */
    public boolean popRootStateToDocumentRootState();

    /**
     * Pops up to the next document then replaces back to the next state in 
     * history with the given newRoot
     * @param newRoot the new root of the controller to be set.
     */
    public boolean popDocumentAndReplace(URI newRoot);

    /**
     * Pops us of the state until we hit the first state pushed before the document push
     */
    public boolean popDocumentRootState();

    /**
     * Pops off everything in the stack back to the URI provided
     *
     * @param newRoot   state to pop back to
     */
    public boolean popRootStateBackTo(URI newRoot);

    /**
     * Same as above but we finish popping off past the newRoot being set as the history
     *
     * @param newRoot
     */
    public boolean popRootStateBackThrough(URI newRoot);

    /**
     * Pops off everything in the stack back to the old URI provided then replaces that with the other URI
     *
     * @param oldRoot - This is what we pop back to
     * @param newRoot - This is what is placed into the current document
     */
    public boolean popRootStateBackToAndReplace(URI oldRoot, URI newRoot);

    /**
     * Pops off everything in the stack back to the old URI provided then pushes the new page into history
     *
     * @param oldRoot - This is what we pop back to
     * @param newRoot - This is what is placed into the current document
     */
    public boolean popRootStateBackToAndAdd(URI oldRoot, URI newRoot);

    /**
     * Needed one way or another to allow other components to send you events.
     */
    public void startObservingController(ControllerObserver observer);

    /**
     * Needed one way or another to allow other components to send you events.
     */
    public void stopObservingController(ControllerObserver observer);

    /**
     * Adds the ability to communicate with the Controller through its interface (not as an EventObserver)
     *
     * @param object                controller child object
     */
    void addControllerChild(Controller object);

    /**
     * Allows a controller to inform its controller need no longer be interacted with.
     *
     * @param object                child controller
     */
    void removeControllerChild(Controller object);

    /**
     * Allows a controller to get a reference to another controller.
     *
     * @param name                  controller name
     * @return                      controller with specified name
     */
    Controller findController(String name);

    /**
     * Finds a specific presentation.
     *
     * @param presentationId - Could be a base view or a dialog
     * @return The presentation found.
     */
    Presentation findPresentation(int presentationId);
    
    /**
     * Checks to see whether a controller is currently entered (as in between calls of
     * enterState and exitState)
     *
     * @return                  true if controller is currently in entered state
     */
    boolean isEntered();

    /**
     * Gets state history for this controller and children
     *
     * @return                  list of all states in controller history
     */
    LinkedList<URI> getRootHistory();

    /**
     * Allows state history to be replaced for this controller including all
     * children controller histories.
     *
     * @param history           new state history for this controller and children
     */
    boolean replaceRootHistory(Collection<URI> history);
}
