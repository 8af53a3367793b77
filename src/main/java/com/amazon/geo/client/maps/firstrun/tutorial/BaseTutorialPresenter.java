package com.amazon.geo.client.maps.firstrun.tutorial;

/**
 * A base class for implementing a tutorial presenter.
 */
public abstract class BaseTutorialPresenter implements TutorialPresenter {

    /** The controller to which this presenter is bound. */
    protected TutorialController mController;

    @Override
    public void bindToController(TutorialController controller) {
        // mController is set before the listener is registered, so subclasses can use it from the
        // first change onward.
        mController = controller;
        controller.addListener(new TutorialController.TutorialListener() {

            @Override
            public void onTutorialChanged(TutorialPresentation current, TutorialPresentation last) {
                BaseTutorialPresenter.this.onTutorialChanged(current, last);
            }

        });
    }

    /**
     * Called when the tutorial has presented new content.
     *
     * @param current The presentation most recently started.
     * @param last The presentation most recently stopped.
     */
    protected abstract void onTutorialChanged(TutorialPresentation current,
            TutorialPresentation last);
}
