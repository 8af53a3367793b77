package com.amazon.geo.client.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.amazon.geo.client.renderer.touch.TapDelegateBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class TouchResponderTest {

    /** Records the taps and long presses that reach the app's tap handling. */
    private static final class RecordingTaps extends TapDelegateBase {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public boolean onMapTapped(float x, float y) {
            events.add("tap " + (int) x + "," + (int) y);
            return true;
        }

        @Override
        public boolean onMapLongPress(float x, float y) {
            events.add("long press " + (int) x + "," + (int) y);
            return true;
        }
    }

    @Test
    public void tapAndLongPressReachTheTapDelegateAtTheirPoints() {
        final MapTestRig rig = MapTestRig.start();
        final RecordingTaps taps = new RecordingTaps();
        rig.mapControl.addTapDelegate(taps, MapControl.TapDelegateLayer.CHROME);

        long down = SystemClock.uptimeMillis();
        rig.touch(MotionEvent.ACTION_DOWN, 400, 250, down);
        rig.pass(50);
        rig.touch(MotionEvent.ACTION_UP, 400, 250, down);
        rig.pass(50);
        // A single tap is told only once the double-tap time has passed without a second tap.
        assertTrue(taps.events.isEmpty());
        rig.pass(300);
        rig.pass(0);
        assertEquals(Collections.singletonList("tap 400,250"), taps.events);

        taps.events.clear();
        down = SystemClock.uptimeMillis();
        rig.touch(MotionEvent.ACTION_DOWN, 600, 100, down);
        rig.pass(1000);
        rig.touch(MotionEvent.ACTION_UP, 600, 100, down);
        rig.pass(300);
        rig.pass(0);
        // The held finger is a long press, and its release is not also a tap.
        assertEquals(Collections.singletonList("long press 600,100"), taps.events);
    }
}
