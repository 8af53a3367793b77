/*
 * Supplies a story's list of presentations and runs its lifecycle hooks. startStory stores the
 * controller and calls onStoryStart, nextPresentation forwards to onNextPresentation, and
 * completeStory calls onStoryComplete and then clears the controller. Before startStory and after
 * completeStory, getController and getContext both return null.
 */
package com.amazon.geo.client.maps.firstrun.tutorial;

import android.content.Context;

import java.util.List;

public abstract class TutorialStory {

    private TutorialController mController;

    public TutorialController getController() {
        return mController;
    }

    public Context getContext() {
        return mController != null ? mController.getActivityContext() : null;
    }

    public boolean verifyPresentationRequirements(TutorialController controller,
            TutorialPresentation presentation) {
        // By default, there aren't any required fragment or views that we
        // expect in a tutorial
        return true;
    }

    public abstract List<TutorialPresentation> getPresentations();

    protected void onStoryStart(TutorialController controller, TutorialPresentation presentation) {
    }

    protected void onNextPresentation(TutorialPresentation presentation) {
    }

    protected void onStoryComplete() {
    }

    final void startStory(TutorialController controller, TutorialPresentation presentation) {
        mController = controller;
        onStoryStart(mController, presentation);
    }

    final void nextPresentation(TutorialPresentation presentation) {
        onNextPresentation(presentation);
    }

    /**
     * The hook runs before the controller is cleared, so onStoryComplete can still reach it.
     */
    final void completeStory() {
        onStoryComplete();
        mController = null;
    }
}
