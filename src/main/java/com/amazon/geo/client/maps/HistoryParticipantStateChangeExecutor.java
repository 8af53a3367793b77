/*
 * Runs a command only after every history-participant controller reached from a root controller
 * says it can be removed. A shared counter holds one count for execute itself, gains one per
 * participant visited and loses one per yes answer. The command runs when the counter hits zero,
 * and any no answer keeps it above zero.
 */
package com.amazon.geo.client.maps;

import com.amazon.client.framework.mvcp.controller.Controller;

import java.util.concurrent.atomic.AtomicInteger;

public class HistoryParticipantStateChangeExecutor implements Controllers.CanRemoveResult,
        Controllers.ControllerVisitor {

    private final Controller mController;
    private final Runnable mCommand;
    private final AtomicInteger mCanExecute = new AtomicInteger(0);

    public HistoryParticipantStateChangeExecutor(final Controller controller, final Runnable command) {
        mCommand = command;
        mController = controller;
    }

    @Override
    public void visit(final Controller controller) {
        if (controller instanceof Controllers.ControllerHistoryParticipant) {
            mCanExecute.incrementAndGet();
            ((Controllers.ControllerHistoryParticipant) controller).queryCanRemove(this);
        }
    }

    @Override
    public void remove(final boolean remove) {
        if (remove) {
            int result = mCanExecute.decrementAndGet();
            if (result == 0) {
                mCommand.run();
            }
        }
    }

    public void execute() {
        // This extra hold stops synchronous answers from firing the command mid-visit. With two
        // participants answering yes at once, the counter goes 1, 2, 1, 2, 1, and the final
        // remove(true) brings it to 0.
        mCanExecute.incrementAndGet();
        Controllers.visitControllers(mController, this);
        remove(true);
    }

}
