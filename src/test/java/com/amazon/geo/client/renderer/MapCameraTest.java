/*
 * Drives the map camera through MapTestRig with synthetic touches, a compass click and a geo link,
 * and checks its position, roll and pitch. The position helper copies the camera position on the
 * render thread, while some checks read the camera straight from the test thread. Each gesture
 * follows the same order: touches with pass between them so that frames are drawn, then settle so
 * that any glide has finished before values are compared.
 */
package com.amazon.geo.client.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.motion.MotionGuides;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class MapCameraTest {

    /**
     * Hands back the copy through a one-element array because the anonymous Runnable can only
     * capture final locals; onRenderer waits for the task, so result[0] is set by the time it is
     * returned.
     */
    private static Vector3d position(final MapTestRig rig) {
        final Vector3d[] result = new Vector3d[1];
        rig.onRenderer(new Runnable() {
            @Override
            public void run() {
                result[0] = new Vector3d(rig.camera().getPosition());
            }
        });
        return result[0];
    }

    @Test
    public void dragPansTheCameraAtItsHeight() {
        final MapTestRig rig = MapTestRig.start();
        final Vector3d before = position(rig);

        // Every event of one gesture carries this down time, which ties the moves and the lift to
        // a single press.
        final long down = SystemClock.uptimeMillis();
        rig.touch(MotionEvent.ACTION_DOWN, 300, 300, down);
        // Ten moves of 20 pixels, from 320 to 500 and 16 ms apart, drag the finger 200 pixels to
        // the right in all.
        for (int x = 320; x <= 500; x += 20) {
            rig.pass(16);
            rig.touch(MotionEvent.ACTION_MOVE, x, 300, down);
        }
        // Holding still for 500 ms before the lift lets the finger's speed die away, so the lift
        // is not a fling.
        rig.pass(500);
        rig.touch(MotionEvent.ACTION_UP, 500, 300, down);
        rig.settle();

        final Vector3d after = position(rig);
        // Dragging the map to the right moves the camera west, at the same height.
        assertTrue(after.x < before.x - 100);
        // A pan keeps the height: y may drift by 1 unit, but z must match to 1e-6.
        assertEquals(before.y, after.y, 1);
        assertEquals(before.z, after.z, 1e-6);
    }

    @Test
    public void flingGlidesOnAfterTheFingerLifts() {
        final MapTestRig rig = MapTestRig.start();
        final long down = SystemClock.uptimeMillis();
        rig.touch(MotionEvent.ACTION_DOWN, 500, 500, down);
        // Ten moves of 20 pixels up, from 480 to 300 at 16 ms each, with no pause before the lift,
        // so the finger still has speed when it rises.
        for (int y = 480; y >= 300; y -= 20) {
            rig.pass(16);
            rig.touch(MotionEvent.ACTION_MOVE, 500, y, down);
        }
        // Taken before the lift, so the check below measures only the glide that follows it.
        final Vector3d lifted = position(rig);
        rig.touch(MotionEvent.ACTION_UP, 500, 300, down);
        rig.settle();

        // Flinging the map up sends the camera on south after the finger lifts, at the same height.
        final Vector3d after = position(rig);
        // A gap of more than 100 units past the lift point shows the glide carried on; x must stay
        // within 1 unit because the fling went straight up.
        assertTrue(after.y < lifted.y - 100);
        assertEquals(lifted.x, after.x, 1);
        assertEquals(lifted.z, after.z, 1e-6);
    }

    /**
     * Puts two fingers down at the first frame's x0, y0, x1, y1, moves them through the other
     * frames, lifts them and lets the camera settle.
     */
    private static void twoFingers(MapTestRig rig, float[][] frames) {
        final long down = SystemClock.uptimeMillis();
        // The last frame gives the points where the fingers lift.
        final float[] last = frames[frames.length - 1];
        // Pointer index 1 shifted into the action's index bits, so the pointer down and pointer up
        // events act on the second finger.
        final int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The first finger goes down alone at the first frame's x0, y0; the second then joins,
        // with both points of the first frame.
        rig.touch(MotionEvent.ACTION_DOWN, down, frames[0][0], frames[0][1]);
        rig.touch(MotionEvent.ACTION_POINTER_DOWN | second, down, frames[0]);
        for (int i = 1; i < frames.length; i++) {
            rig.pass(16);
            rig.touch(MotionEvent.ACTION_MOVE, down, frames[i]);
        }
        // The second finger lifts before the first, the reverse of the order they went down.
        rig.touch(MotionEvent.ACTION_POINTER_UP | second, down, last);
        rig.touch(MotionEvent.ACTION_UP, down, last[0], last[1]);
        rig.settle();
    }

    @Test
    public void pinchTurnAndTiltGesturesMoveTheCameraWithTheFingers() {
        final MapTestRig rig = MapTestRig.start();
        // Gestures are centred on the middle of the map so that a symmetric pinch keeps the point
        // under the centre in place.
        final float cx = rig.camera().getMapWidth() / 2, cy = rig.camera().getMapHeight() / 2;
        final Vector3d start = position(rig);
        final float[][] frames = new float[11][];

        // Spreading two fingers about the centre zooms in over the centre.
        for (int i = 0; i <= 10; i++) {
            // The finger spacing grows from 100 pixels at frame 0 to 400 at frame 10, 15 pixels
            // per side per frame.
            frames[i] = new float[] {cx - 50 - 15 * i, cy, cx + 50 + 15 * i, cy};
        }
        twoFingers(rig, frames);
        final Vector3d zoomed = position(rig);
        // The height drops below 70% of the start while x and y stay within 1 unit, which shows
        // the zoom stayed centred.
        assertTrue(zoomed.z < start.z * 0.7);
        assertEquals(start.x, zoomed.x, 1);
        assertEquals(start.y, zoomed.y, 1);

        // Turning them 60 degrees clockwise turns the map with them, and it glides on a little.
        for (int i = 0; i <= 10; i++) {
            // 6 degrees per frame over frames 0 to 10 makes 60 degrees, with the fingers 150
            // pixels from the centre on opposite sides.
            final double angle = Math.toRadians(6 * i);
            final float dx = (float) (150 * Math.cos(angle)), dy = (float) (150 * Math.sin(angle));
            frames[i] = new float[] {cx - dx, cy - dy, cx + dx, cy + dy};
        }
        twoFingers(rig, frames);
        final double roll = rig.camera().getRoll();
        // The window from 60 to 70 degrees leaves room for the glide that carries the turn on
        // after the lift.
        assertTrue(roll > Math.toRadians(60) && roll < Math.toRadians(70));

        // Moving both down 100 pixels at street height tilts the map a degree per 4 pixels.
        rig.onRenderer(new Runnable() {
            @Override
            public void run() {
                // Drops the camera to height 100 over the zoomed point before the tilt.
                rig.camera().setPosition(zoomed.x, zoomed.y, 100);
            }
        });
        for (int i = 0; i <= 10; i++) {
            // Both fingers move together from 100 pixels above the centre down to the centre, 10
            // pixels per frame, and keep their 200-pixel spacing so that no pinch or turn is read.
            frames[i] = new float[] {cx - 100, cy - 100 + 10 * i, cx + 100, cy - 100 + 10 * i};
        }
        twoFingers(rig, frames);
        // 100 pixels at one degree per 4 pixels gives 25 degrees, and the roll left by the turn
        // must be unchanged.
        assertEquals(Math.toRadians(25), rig.camera().getPitchClassical(), 1e-6);
        assertEquals(roll, rig.camera().getRoll(), 1e-6);
    }

    @Test
    public void doubleTapGlidesDownToHalfHeightOverTheTappedPoint() {
        final MapTestRig rig = MapTestRig.start();
        // Finds the world point under screen point 700, 200 at height 0 while the camera still has
        // its start view, before any tap moves it.
        final Vector3d target = new Vector3d();
        rig.onRenderer(new Runnable() {
            @Override
            public void run() {
                rig.camera().convertScreenToWorld(700, 200, 0, target);
            }
        });
        final double startZ = position(rig).z;

        // Two taps at the same point, each down for 50 ms and followed by 50 ms, make a double
        // tap.
        for (int tap = 0; tap < 2; tap++) {
            final long down = SystemClock.uptimeMillis();
            rig.touch(MotionEvent.ACTION_DOWN, 700, 200, down);
            rig.pass(50);
            rig.touch(MotionEvent.ACTION_UP, 700, 200, down);
            rig.pass(50);
        }
        rig.settle();

        // The glide eases out past its end with the speed it had, so it settles a little beyond.
        final Vector3d after = position(rig);
        // A tolerance of 5% of the start height covers the overshoot past half height; x and y may
        // land within 30 units of the tapped point.
        assertEquals(startZ / 2, after.z, startZ * 0.05);
        assertEquals(target.x, after.x, 30);
        assertEquals(target.y, after.y, 30);
    }

    @Test
    public void screenToWorldAndBackGivesTheSamePixel() {
        final MapTestRig rig = MapTestRig.start();
        // Only the first two entries, x and y, are checked.
        final float[] screen = new float[3];
        rig.onRenderer(new Runnable() {
            @Override
            public void run() {
                final Vector3d world = new Vector3d();
                // Both conversions run in one render task, so the camera cannot move between them.
                rig.camera().convertScreenToWorld(123, 456, 0, world);
                rig.camera().convertWorldToScreen(world.x, world.y, world.z, screen);
            }
        });
        // Half a pixel either way allows for rounding over the round trip.
        assertEquals(123, screen[0], 0.5);
        assertEquals(456, screen[1], 0.5);
    }

    @Test
    public void zoomAndTiltStayWithinTheirLimits() {
        final MapTestRig rig = MapTestRig.start();
        // Holds the pitch after tilting, the pitch target at that position, and the height after
        // zooming out and then after zooming in.
        final double[] seen = new double[4];
        rig.onRenderer(new Runnable() {
            @Override
            public void run() {
                final MapCamera camera = rig.camera();
                for (int i = 0; i < 100; i++) {
                    // A hundred steps of 0.01 radians ask for a full radian of tilt, far past the
                    // limit.
                    camera.tiltByRadians(0.01);
                }
                seen[0] = camera.getPitchClassical();
                seen[1] = MotionGuides.getPitchTargetForPosition(camera, camera.getPosition());
                for (int i = 0; i < 200; i++) {
                    // Two hundred steps each way are enough to reach the ceiling and then the
                    // floor, as the checks below require.
                    camera.zoomWithMagnitude(-1);
                }
                seen[2] = camera.getPosition().z;
                for (int i = 0; i < 200; i++) {
                    camera.zoomWithMagnitude(1);
                }
                seen[3] = camera.getPosition().z;
            }
        });
        // At the start height of 2000 the pitch limit is 60 / 2000 = 0.03 with an elastic
        // allowance of 0.02; tilting further is damped to a stop inside that allowance.
        assertTrue(seen[0] > seen[1]);
        assertTrue(seen[0] <= seen[1] + 0.02 + 1e-3);
        // Zooming out stops exactly at the ceiling and zooming in stops exactly at the floor.
        assertEquals(rig.camera().getCeiling(), seen[2], 1e-6);
        assertEquals(rig.camera().getFloor(), seen[3], 1e-6);
    }

    @Test
    public void compassTapTurnsTheMapBackToNorth() {
        final MapTestRig rig = MapTestRig.start();
        rig.onRenderer(new Runnable() {
            @Override
            public void run() {
                // A one-radian orbit gives a roll of 1.0, checked next, so the compass has a turn
                // to undo.
                rig.camera().orbitByRadians(1.0);
            }
        });
        assertEquals(1.0, rig.camera().getRoll(), 1e-6);

        // The compass view's click starts the turn back, and settle waits for it to finish at roll
        // 0.
        rig.activity.findViewById(com.amazon.geo.client.maps.common.R.id.compassOverlay).performClick();
        rig.settle();

        assertEquals(0, rig.camera().getRoll(), 1e-6);
    }

    @Test
    public void geoLinkGlidesOntoItsPointWhileTheAppStarts() {
        final Activity activity =
                MapsStart.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:37.7749,-122.4194")));
        // Read right after the launch, with no settle, so the camera must already be over the
        // link's point when the launch returns.
        final Vector3d camera = Required.from(activity, MapControl.class).getCamera().getPosition();
        // The link's latitude and longitude go through the app's own projector into EPSG:3857
        // world coordinates, the space the camera position is compared in.
        final double[] point = ((NativeSystemBridge) Required.from(activity, MapControlService.class))
                .getProjector().latLonTo3857World(37.7749, -122.4194);
        assertEquals(point[0], camera.x, 1);
        assertEquals(point[1], camera.y, 1);
    }
}
