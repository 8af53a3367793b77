package com.amazon.geo.client.maps.note;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.eac.R;
import com.amazon.geo.stubs.device.ShadowNitroDevice;
import com.amazon.nitro.ink.NitroManager;
import com.amazon.nitro.note.view.NoteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Note mode on the stylus device: ink on the map opens a note holding that ink.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land")
public class NoteModeControllerTest {

    @Test
    public void inkOnTheMapOpensANoteWithThatInk() {
        final Activity map = MapsStart.launch(null);
        final NitroManager pen = ShadowNitroDevice.getNitroManager();
        final long down = SystemClock.uptimeMillis();
        pen.onStylusEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 200, 0));
        pen.onStylusEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 350, 220, 0));
        pen.onStylusEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 400, 240, 0));
        MapsStart.idle();

        final Intent started = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(NoteActivity.class.getName(), started.getComponent().getClassName());
        final Activity note = Robolectric.buildActivity(NoteActivity.class, started).setup().get();
        final NoteView ink = (NoteView) note.findViewById(R.id.noteview);
        assertEquals(1, ink.getNoteController().getNoteModel(false).getChildren().size());
    }
}
