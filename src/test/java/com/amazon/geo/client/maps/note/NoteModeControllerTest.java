/*
 * Drives note mode through the stylus device shadow. Three stylus events draw a stroke on the map,
 * which must start NoteActivity for a result. The note activity is built from that intent, and its
 * note controller must hold one child, the map's ink. The test then adds a second stroke and
 * selects a rectangle around the first stroke. After removing the selection through the contextual
 * toolbar's menu, only the added stroke may remain, and the toolbar title must read Note.
 */
package com.amazon.geo.client.maps.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Toolbar;

import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.eac.R;
import com.amazon.geo.stubs.device.ShadowNitroDevice;
import com.amazon.nitro.ink.NitroManager;
import com.amazon.nitro.ink.Stroke;
import com.amazon.nitro.ink.StylusEvent;
import com.amazon.nitro.note.controller.NoteController;
import com.amazon.nitro.note.view.NoteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * Note mode on the stylus device: ink on the map opens a note holding that ink, which the pen can
 * select and remove.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land")
public class NoteModeControllerTest {

    @Test
    public void inkOnTheMapOpensANoteWhoseSelectedInkCanBeRemoved() {
        final Activity map = MapsStart.launch(null);
        final NitroManager pen = ShadowNitroDevice.getNitroManager();
        // All three events share one down time, as events of a single gesture do, with event times
        // 10 ms apart.
        final long down = SystemClock.uptimeMillis();
        // The stroke runs from 300,200 through 350,220 to 400,240.
        pen.onStylusEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 200, 0));
        pen.onStylusEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 350, 220, 0));
        pen.onStylusEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 400, 240, 0));
        MapsStart.idle();

        // The note is started for a result, so it is read from the for-result record rather than
        // the plain next start.
        final Intent started = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(NoteActivity.class.getName(), started.getComponent().getClassName());
        final Activity note = Robolectric.buildActivity(NoteActivity.class, started).setup().get();
        final NoteController ink = ((NoteView) note.findViewById(R.id.noteview)).getNoteController();
        // The new note must hold exactly one child, the ink drawn on the map.
        assertEquals(1, ink.getNoteModel(false).getChildren().size());
        // The note's header bar has its own background, so its dark texts don't stand on the map's picture.
        assertNotNull(note.findViewById(R.id.contextual_container).getBackground());

        // Selecting the map's ink with the pen and removing it leaves the ink drawn since.
        final Stroke kept = new Stroke(Arrays.asList(new StylusEvent(600, 400), new StylusEvent(650, 420)));
        // Adds a stroke at 600,400 to 650,420, away from the map's ink.
        ink.onStrokeData(new Stroke[] { kept });
        // The rectangle from 290,190 to 410,250 encloses the first stroke's points, 300,200 to
        // 400,240, but not the kept stroke, so only the map's ink is selected.
        ink.onSelectionGesture(new RectF(290, 190, 410, 250));
        MapsStart.idle();
        // The selection puts a toolbar as the first child of the contextual container, and its
        // menu holds the remove action.
        final Toolbar bar = (Toolbar) ((ViewGroup) note.findViewById(R.id.contextual_container)).getChildAt(0);
        bar.getMenu().performIdentifierAction(R.id.note_menu_item_remove, 0);
        // Only the kept stroke may remain after removal.
        assertEquals(Arrays.asList(kept), ink.getNoteModel(false).getChildren());
        // The toolbar is looked up again after removal, and its title must read Note.
        assertEquals("Note", ((Toolbar) ((ViewGroup) note.findViewById(R.id.contextual_container)).getChildAt(0)).getTitle());
    }
}
