/*
 * Application-level holder shared between the note controller, which fills it, and the note
 * activity. It holds one screenshot bitmap and a list of stroke batches, with each entry kept as
 * the Stroke[] received.
 */
package com.amazon.geo.client.maps.note;

import android.graphics.Bitmap;

import com.amazon.client.framework.acf.ApplicationComponentAdapter;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.nitro.ink.Stroke;

import java.util.ArrayList;

@RegisteredComponent("comp.app.geo.NoteViewConfig")
public class NoteViewConfig extends ApplicationComponentAdapter {

    private Bitmap mBitmap = null;
    private ArrayList<Stroke[]> mStrokes = new ArrayList<Stroke[]>();

    public void setBitmap(final Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void addStrokes(final Stroke[] strokes) {
        mStrokes.add(strokes);
    }

    /**
     * Returns the internal list itself, so clearStrokes empties the list that callers hold.
     */
    public ArrayList<Stroke[]> getStrokes() {
        return mStrokes;
    }

    public void clearStrokes() {
        mStrokes.clear();
    }
}
