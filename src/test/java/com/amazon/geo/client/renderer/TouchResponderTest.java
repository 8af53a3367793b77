/*
 * Checks how touches on the map view reach a tap delegate and the camera, using MapTestRig to
 * dispatch the events and advance the app's clock. RecordingTaps is registered at the chrome layer
 * and logs each tap or long press as text with its whole-number point, so a test can compare the
 * entire list. The second test uses secondFingerAlone to send events carrying only pointer id 1,
 * which checks that a fling is read from the finger left down after the first one lifts.
 */
package com.amazon.geo.client.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.amazon.geo.client.renderer.math.Vector3d;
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
        /**
         * Wrapped with Collections.synchronizedList so that each add, read and clear is done under
         * the list's lock.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public boolean onMapTapped(float x, float y) {
            // The point is cast to int, so 400.0 is logged as 400 and the expected strings need no
            // decimals.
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
        // The finger is down for 50 ms and then 50 ms passes after the lift, which keeps the touch
        // short enough to be a tap.
        rig.pass(50);
        rig.touch(MotionEvent.ACTION_UP, 400, 250, down);
        rig.pass(50);
        // A single tap is told only once the double-tap time has passed without a second tap.
        assertTrue(taps.events.isEmpty());
        // 300 more ms gets past the double-tap wait, and pass(0) then draws two more frames so the
        // delayed tap is delivered before the check.
        rig.pass(300);
        rig.pass(0);
        assertEquals(Collections.singletonList("tap 400,250"), taps.events);

        taps.events.clear();
        down = SystemClock.uptimeMillis();
        rig.touch(MotionEvent.ACTION_DOWN, 600, 100, down);
        // Holding for 1000 ms makes the press a long one; the 300 ms wait after the release would
        // let a stray single tap show up in the list.
        rig.pass(1000);
        rig.touch(MotionEvent.ACTION_UP, 600, 100, down);
        rig.pass(300);
        rig.pass(0);
        // The held finger is a long press, and its release is not also a tap.
        assertEquals(Collections.singletonList("long press 600,100"), taps.events);
    }

    /** Sends one event carrying only the finger with pointer id 1, at x, y. */
    private static void secondFingerAlone(MapTestRig rig, int action, float x, float y, long down) {
        // Only one pointer is sent, and its id is 1, as once the finger with id 0 has lifted.
        final MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.id = 1;
        final MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        // Unlike MapTestRig.touch, which numbers pointer ids from 0, this event's single pointer
        // keeps id 1.
        final MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 1,
                new MotionEvent.PointerProperties[] {pointer}, new MotionEvent.PointerCoords[] {coords},
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        rig.activity.findViewById(com.amazon.geo.client.maps.common.R.id.map3dView).dispatchTouchEvent(event);
        event.recycle();
        // pass(0) waits for two frames so the event is drawn before the next one is sent.
        rig.pass(0);
    }

    @Test
    public void secondFingerFlingsTheMapAfterTheFirstLifts() {
        final MapTestRig rig = MapTestRig.start();
        final long down = SystemClock.uptimeMillis();
        rig.touch(MotionEvent.ACTION_DOWN, down, 300, 300);
        // The second finger goes down at 700, 500, with pointer index 1 set in the action.
        rig.touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down,
                300, 300, 700, 500);
        // No index bits are set, so index 0, the finger at 300, 300, is the one lifting, which
        // leaves only pointer id 1 down.
        rig.touch(MotionEvent.ACTION_POINTER_UP, down, 300, 300, 700, 500);
        // A 200 ms pause separates the first finger's lift from the moves that follow.
        rig.pass(200);
        // Ten moves of 20 pixels up, 16 ms apart, give the finger speed at the lift.
        for (int y = 480; y >= 300; y -= 20) {
            rig.pass(16);
            secondFingerAlone(rig, MotionEvent.ACTION_MOVE, 700, y, down);
        }
        // Copied on the test thread just before the lift, so the glide after it does not change
        // the snapshot.
        final Vector3d lifted = new Vector3d(rig.camera().getPosition());
        // An ACTION_UP carrying id 1 alone ends the gesture on the second finger.
        secondFingerAlone(rig, MotionEvent.ACTION_UP, 700, 300, down);
        rig.settle();

        // The lift is the second finger's: flinging it up sends the camera on south.
        assertTrue(rig.camera().getPosition().y < lifted.y - 100);
    }
}
