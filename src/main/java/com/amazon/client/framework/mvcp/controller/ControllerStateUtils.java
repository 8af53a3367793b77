package com.amazon.client.framework.mvcp.controller;

import java.net.URI;

/**
 * Helpers to compare controller states.
 */
public class ControllerStateUtils {

    private ControllerStateUtils() {}

    /**
     * @return true if both states name the same controller path, whatever their fragments.
     */
    public static boolean isSameStateHierarchy(final URI state, final URI otherState) {
        return state != null && otherState != null && state.getPath() != null
                && state.getPath().equals(otherState.getPath());
    }
}
