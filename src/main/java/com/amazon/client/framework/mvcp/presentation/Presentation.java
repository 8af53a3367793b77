package com.amazon.client.framework.mvcp.presentation;

import android.os.Parcelable;

import com.amazon.client.framework.mvcp.controller.Controller;

/**
 * The state a controller shows through a view, as a tree of presentations found by id.
 */
public interface Presentation extends Parcelable {
    /**
     * Attaches the controller that handles this presentation's interaction.
     */
    void attachController(Controller controller);

    /**
     * Detaches the controller attached with {@link #attachController(Controller)}.
     */
    void detachController();

    /**
     * @return the id views bind this presentation by.
     */
    int getPresentationId();

    int getPresentationChildCount();

    Presentation getPresentationChildAt(int index);

    /**
     * @return this presentation or the one below it with the given id, or null if there is none.
     */
    Presentation findPresentationById(int presentationId);
}
