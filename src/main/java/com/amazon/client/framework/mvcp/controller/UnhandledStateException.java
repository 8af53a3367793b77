package com.amazon.client.framework.mvcp.controller;

/**
 * Thrown when a state cannot be entered or exited by the controllers it names.
 */
public class UnhandledStateException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * @param state    the state, or the part of it, that was not handled.
     * @param entering true if the state was being entered, false if exited.
     */
    public UnhandledStateException(final String state, final boolean entering) {
        super((entering ? "Cannot enter state " : "Cannot exit state ") + state);
    }
}
