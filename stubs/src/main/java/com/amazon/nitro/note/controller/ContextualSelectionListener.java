// Stand-in for the stylus device's note library (Nitro note).
package com.amazon.nitro.note.controller;

/**
 * Stand-in for the stylus device's note library (Nitro note): told when the user selects ink
 * elements (by their ids) and when the selection ends.
 */
public interface ContextualSelectionListener {
    void selectionStart(int[] selectedNoteElements);

    void selectionChanged(int[] selectedNoteElements);

    void selectionEnd();
}
