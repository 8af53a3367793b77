package com.amazon.client.framework.mvcp.view;

import com.amazon.client.framework.mvcp.presentation.Presentation;

/**
 * Shows presentations, and finds the one shown under an id.
 */
public interface Presenter {
    /**
     * @return the presentation with the given id, or null if there is none.
     */
    Presentation findPresentationById(int presentationId);
}
