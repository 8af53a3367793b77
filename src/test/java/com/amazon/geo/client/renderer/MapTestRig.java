package com.amazon.geo.client.renderer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app with its map loaded on the renderer stand-in, and runs work on the map's render
 * thread, which keeps running beside the test's main looper.
 */
public final class MapTestRig {

    public final Activity activity;
    public final MapControl mapControl;

    private MapTestRig(Activity activity) {
        this.activity = activity;
        this.mapControl = Required.from(activity, MapControl.class);
    }

    public static MapTestRig start() {
        final MapTestRig rig = new MapTestRig(MapsStart.launch(null));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rig.mapControl.isMapLoaded();
            }
        });
        return rig;
    }

    public MapCamera camera() {
        return mapControl.getCamera();
    }

    /** Runs the task on the render thread and waits for it. */
    public void onRenderer(final Runnable task) {
        final CountDownLatch done = new CountDownLatch(1);
        Required.from(activity, MapControlService.class).queueTask(new Runnable() {
            @Override
            public void run() {
                task.run();
                done.countDown();
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.getCount() == 0;
            }
        });
    }

    /**
     * Lets the given time pass on the app's clock, then waits for two drawn frames: a frame runs
     * queued tasks before the touches and glide steps it draws.
     */
    void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        mapControl.requestRender();
        for (int frame = 0; frame < 2; frame++) {
            onRenderer(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /** Steps the app's clock frame by frame until the camera stops gliding. */
    public void settle() {
        pass(0);
        for (int frame = 0; frame < 100 && camera().isGliding(); frame++) {
            pass(50);
        }
        assertTrue("still gliding", !camera().isGliding());
    }

    /** Sends one touch event to the map view, timed on the app's clock, and waits till it is drawn. */
    void touch(int action, float x, float y, long downTime) {
        touch(action, downTime, x, y);
    }

    /** As above, for one finger per x, y pair, with pointer ids counted from 0. */
    void touch(int action, long downTime, float... xy) {
        final View view = activity.findViewById(com.amazon.geo.client.maps.common.R.id.map3dView);
        final MotionEvent.PointerProperties[] pointers =
                new MotionEvent.PointerProperties[xy.length / 2];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < pointers.length; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        final MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                pointers.length, pointers, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        pass(0);
    }

    /**
     * Idles the main looper until the condition holds, failing after about five seconds. (The
     * renderer package's clocks are the app's paused clock here, so the wait is counted in sleeps.)
     */
    public static void waitFor(Callable<Boolean> condition) {
        int sleepsLeft = 1000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", sleepsLeft-- > 0);
                ShadowLooper.idleMainLooper();
                Thread.sleep(5);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
