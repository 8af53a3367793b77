package com.amazon.client.framework.mvcp.controller;

import java.net.URI;

/**
 * State and name helpers used by the root controller and its transactions.
 */
final class ControllerStateUtilsInternal {
    private static final String SEPARATOR = "/";

    private ControllerStateUtilsInternal() {}

    /**
     * @return the name without surrounding blanks and path separators, as controllers are
     *         registered and found under it.
     */
    static String normalizedName(final String name) {
        String result = name.trim();
        while (result.startsWith(SEPARATOR)) {
            result = result.substring(1);
        }
        while (result.endsWith(SEPARATOR)) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    static String normalizedName(final Controller controller) {
        return normalizedName(controller.getControllerName());
    }

    /**
     * @return the controller names along the state's path, root excluded.
     */
    static String[] tokens(final URI state) {
        final String path = state.getPath() == null ? "" : normalizedName(state.getPath());
        return path.isEmpty() ? new String[0] : path.split(SEPARATOR + "+");
    }

    /**
     * @return the state one level up: the path without its last controller and no fragment.
     */
    static URI shiftState(final URI state) {
        final String[] tokens = tokens(state);
        final StringBuilder path = new StringBuilder();
        for (int i = 0; i < tokens.length - 1; i++) {
            path.append(SEPARATOR).append(tokens[i]);
        }
        return URI.create(path.length() == 0 ? SEPARATOR : path.toString());
    }

    /**
     * @return the state of the document the state belongs to: its first controller, no fragment.
     */
    static URI toDocumentRoot(final URI state) {
        final String[] tokens = tokens(state);
        return URI.create(tokens.length == 0 ? SEPARATOR : SEPARATOR + tokens[0]);
    }
}
