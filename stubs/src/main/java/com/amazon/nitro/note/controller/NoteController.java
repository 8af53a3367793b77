// Stand-in for the stylus device's note library (Nitro note).
package com.amazon.nitro.note.controller;

import com.amazon.nitro.ink.Stroke;
import com.amazon.nitro.note.model.NoteModel;

/**
 * Stand-in for the stylus device's note library (Nitro note): takes ink into a note's model and
 * edits it; the view redraws after each change.
 */
public class NoteController {
    private final NoteModel mModel = new NoteModel();
    private final Runnable mOnChange;
    private ContextualSelectionListener mSelectionListener;

    public NoteController(Runnable onChange) {
        mOnChange = onChange;
    }

    public void onStrokeData(Stroke[] strokes) {
        for (Stroke stroke : strokes) {
            mModel.add(stroke);
        }
        mOnChange.run();
    }

    public void setContextualSelectionListener(ContextualSelectionListener listener) {
        mSelectionListener = listener;
    }

    /**
     * @param copy true for a copy of the model, false for the live one
     */
    public NoteModel getNoteModel(boolean copy) {
        if (!copy) {
            return mModel;
        }
        NoteModel result = new NoteModel();
        for (Stroke stroke : mModel.getChildren()) {
            result.add(stroke);
        }
        return result;
    }

    public void clearSelection() {
        if (mSelectionListener != null) {
            mSelectionListener.selectionEnd();
        }
    }

    public void deleteNoteElements(int[] ids) {
        if (ids != null) {
            for (int id : ids) {
                mModel.remove(id);
            }
        }
        mOnChange.run();
    }

    public void clear() {
        mModel.clear();
        mOnChange.run();
    }
}
