// Stand-in for the stylus device's note library (Nitro note).
package com.amazon.nitro.note.model;

import android.graphics.RectF;

import com.amazon.nitro.ink.Stroke;
import com.amazon.nitro.ink.StylusEvent;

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

    /** @return the ids of the elements with a sample inside the area */
    public int[] getIdsWithin(RectF area) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Map.Entry<Integer, Stroke> element : mElements.entrySet()) {
            for (StylusEvent sample : element.getValue().getStylusData()) {
                if (area.contains(sample.getX(), sample.getY())) {
                    ids.add(element.getKey());
                    break;
                }
            }
        }
        return ids.stream().mapToInt(Integer::intValue).toArray();
    }

    public List<Stroke> getChildren() {
        return new ArrayList<Stroke>(mElements.values());
    }
}
