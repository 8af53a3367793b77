package com.amazon.client.framework.mvcp.controller;

import com.amazon.client.framework.mvcp.presentation.Presentation;

import java.net.URI;

/**
 * Controller members used internally for state handling, in addition to those of {@link Controller}.
 */
public interface ControllerLocal extends Controller {
    /**
     * Handles the entry of a new state.
     *
     * @param state           The URI of the state being entered.
     * @param matchedTokens   The string tokens of the hierarchy that were matched in order to reach this state.
     * @return                True if and only if the controller handled the state.
     */
    boolean enterState(URI state, String[] matchedTokens) throws UnhandledStateException;

    /**
     * Reports to the controller that the entered state has changed.
     *
     * @param newState          The URI of the state that has been entered.
     * @param matchedTokens     The string tokens of the hierarchy that were matched in order to reach this state.
     * @return                  True if and only if the controller handled the state.
     */
    boolean onEnteredStateChange(URI newState, String[] matchedTokens) throws UnhandledStateException;

    /**
     * Reports whether or not this controller can handle the exiting of the provided state.
     *
     * @param state           The URI of the exiting state.
     * @param matchedTokens   The string tokens of the hierarchy that were matched in order to reach this state.
     * @return                True if and only if the controller would handle the state.
     */
    boolean willHandleExitState(URI state, final String[] matchedTokens);

    /**
     * Handles the exiting of an existing state.
     *
     * @param state           The URI of the exiting state.
     * @param matchedTokens   The string tokens of the hierarchy that were matched in order to reach this state.
     * @return                True if and only if the controller handled the state.
     */
    boolean exitState(URI state, final String[] matchedTokens) throws UnhandledStateException;

    /**
     * Finds the {@link Presentation} within this controller with the provided presentation id.
     *
     * @param presentationId      The id of the presentation to be returned.
     * @return                    The located presentation, or null if it could not be found.
     */
    Presentation findLocalPresentation(final int presentationId);

    /**
     * Returns whether or not the controller is contained within the root history.
     */
    boolean isContainedInHistory();

    /**
     * Returns whether or not this controller is contained within the provided state.
     *
     * @param state      The URI of the state that will be validated against.
     * @return           True, if the controller's state is contained within the provided state.
     */
    boolean isContainedInState(URI state);

    /**
     * Reports to the controller that a change of the entered state has concluded.
     *
     * @param enteredController The {@link Controller} that entered.
     * @param oldStates         The {@link URI}s of the old states.
     * @param newState          The URI of the state that has been entered.
     * @param dismiss           Whether the state change is a dismissal.
     */
    void onStateChangeComplete(
            Controller enteredController,
            URI[] oldStates, URI newState,
            boolean dismiss);
}
