package com.amazon.client.framework.mvcp.controller;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Exits and enters states on the root controller's tree. A state's path names controllers from
 * the root down, e.g. "/routing/nav#nav" names the routing controller and its child nav; each is
 * given the part of the path below it. Controllers on both the old and the new path stay entered
 * and are told of the change with onEnteredStateChange instead.
 */
final class RootControllerTransactionClient {
    private final RootController mRoot;

    RootControllerTransactionClient(final RootController root) {
        mRoot = root;
    }

    /**
     * Exits the controllers of the old state that are not on the new state's path, deepest first.
     * A controller on both paths is exited only if it will handle exiting the old state.
     */
    void exitHierarchicalState(final URI newState, final URI oldState) throws UnhandledStateException {
        final String[] oldTokens = ControllerStateUtilsInternal.tokens(oldState);
        final List<RootController.ControllerReg> oldPath = resolve(oldTokens);
        final List<RootController.ControllerReg> newPath =
                resolve(ControllerStateUtilsInternal.tokens(newState));

        int common = 0;
        while (common < oldPath.size() && common < newPath.size()
                && oldPath.get(common) == newPath.get(common)) {
            final RootController.ControllerReg reg = oldPath.get(common);
            reg.skipFlag = !reg.controller.willHandleExitState(oldState, below(oldTokens, common));
            common++;
        }
        for (int i = oldPath.size() - 1; i >= 0; i--) {
            final RootController.ControllerReg reg = oldPath.get(i);
            if (i >= common || !reg.skipFlag) {
                reg.controller.exitState(oldState, below(oldTokens, i));
            }
        }
    }

    /**
     * Enters the controllers of the state from the root down, until one handles the rest of it.
     *
     * @return the controller the state is bound to: the one that handled it, else the deepest.
     * @throws UnhandledStateException if the path names a controller that is not registered.
     */
    Controller enterHierarchicalState(final URI state) throws UnhandledStateException {
        final String[] tokens = ControllerStateUtilsInternal.tokens(state);
        final List<RootController.ControllerReg> path = resolve(tokens);
        try {
            if (path.size() <= tokens.length) {
                throw new UnhandledStateException(state.toString(), true);
            }
            Controller bound = null;
            for (int i = 0; i < path.size(); i++) {
                final RootController.ControllerReg reg = path.get(i);
                final String[] below = below(tokens, i);
                bound = reg.controller;
                final boolean handled = reg.skipFlag
                        ? reg.controller.onEnteredStateChange(state, below)
                        : reg.controller.enterState(state, below);
                if (handled) {
                    break;
                }
            }
            return bound;
        } finally {
            for (RootController.ControllerReg reg : path) {
                reg.skipFlag = false;
            }
        }
    }

    /**
     * @return the registrations along the path from the root, as far as controllers are found.
     */
    private List<RootController.ControllerReg> resolve(final String[] tokens) {
        final List<RootController.ControllerReg> path = new ArrayList<RootController.ControllerReg>();
        RootController.ControllerReg reg =
                mRoot.getControllerHierarchy().get(RootController.ROOT_CONTROLLER_NAME);
        path.add(reg);
        for (String token : tokens) {
            reg = reg.children.get(ControllerStateUtilsInternal.normalizedName(token));
            if (reg == null) {
                break;
            }
            path.add(reg);
        }
        return path;
    }

    private static String[] below(final String[] tokens, final int depth) {
        return Arrays.copyOfRange(tokens, Math.min(depth, tokens.length), tokens.length);
    }
}
