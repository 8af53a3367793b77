package com.amazon.client.framework.mvcp.controller;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;

import java.net.URI;

/**
 * Told of state changes of the controller it observes.
 */
@ThreadRestricted("UI")
public interface ControllerObserver {
    /**
     * Called after every completed change of the root state.
     *
     * @param enteredController the controller the new state is bound to.
     * @param oldState          the state left, or null if none.
     * @param newState          the state entered.
     */
    void onRootStateChange(Controller enteredController, URI oldState, URI newState);

    /**
     * Called when the observed controller enters or leaves the root state.
     */
    void onEnteredStateChange(Controller changedController, boolean isEntered);
}
