// Stand-in for the stylus device's note library (Nitro note).
package com.amazon.nitro.note.model;

import com.amazon.nitro.ink.Stroke;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the stylus device's note library (Nitro note): the ink elements of a note, one per
 * stroke, each under an id.
 */
public class NoteModel {
    private final Map<Integer, Stroke> mElements = new LinkedHashMap<Integer, Stroke>();
    private int mNextId = 1;

    public void add(Stroke stroke) {
        mElements.put(mNextId++, stroke);
    }

    public void remove(int id) {
        mElements.remove(id);
    }

    public void clear() {
        mElements.clear();
    }

    public List<Stroke> getChildren() {
        return new ArrayList<Stroke>(mElements.values());
    }
}
