// Stand-in for the stylus device's note library (Nitro note).
package com.amazon.nitro.note.controller;

import android.graphics.RectF;

import com.amazon.nitro.ink.Stroke;
import com.amazon.nitro.note.model.NoteModel;

import java.util.Arrays;

/**
 * Stand-in for the stylus device's note library (Nitro note): takes ink into a note's model and
 * edits it; the view redraws after each change. The pen's selection gesture reaches it through
 * {@link #onSelectionGesture} (the device's input path).
 */
public class NoteController {
    private final NoteModel mModel = new NoteModel();
    private final Runnable mOnChange;
    private ContextualSelectionListener mSelectionListener;
    private int[] mSelectedIds;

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

    /**
     * Takes the pen's selection gesture, the area it encloses in screen pixels: selects the ink
     * elements with a sample inside and tells the selection listener, or ends the selection when
     * none is inside.
     */
    public void onSelectionGesture(RectF area) {
        int[] ids = mModel.getIdsWithin(area);
        if (ids.length == 0) {
            clearSelection();
        } else {
            mSelectedIds = ids;
            if (mSelectionListener != null) {
                mSelectionListener.selectionStart(ids);
            }
        }
    }

    public void clearSelection() {
        mSelectedIds = null;
        if (mSelectionListener != null) {
            mSelectionListener.selectionEnd();
        }
    }

    public void deleteNoteElements(int[] ids) {
        if (ids != null) {
            for (int id : ids) {
                mModel.remove(id);
            }
            // Removing the selected elements ends the selection.
            if (Arrays.equals(ids, mSelectedIds)) {
                clearSelection();
            }
        }
        mOnChange.run();
    }

    public void clear() {
        mModel.clear();
        mOnChange.run();
    }
}
