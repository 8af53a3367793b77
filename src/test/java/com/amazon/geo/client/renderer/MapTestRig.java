package com.amazon.geo.client.renderer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.stubs.polaris.ShadowNativeSystemBridge;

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
        MapsStart.waitFor(() -> rig.mapControl.isMapLoaded());
        return rig;
    }

    public MapCamera camera() {
        return mapControl.getCamera();
    }

    /** Runs the task on the render thread and waits for it, without moving the app's clock. */
    public void onRenderer(final Runnable task) {
        final CountDownLatch done = new CountDownLatch(1);
        Required.from(activity, MapControlService.class).queueTask(new Runnable() {
            @Override
            public void run() {
                task.run();
                done.countDown();
            }
        });
        try {
            assertTrue("timed out", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the given time pass on the app's clock, then waits till two more frames are drawn: the
     * frame under way may have begun before the touches and glide steps that the next one draws.
     */
    void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        final long drawn = ShadowNativeSystemBridge.framesDrawn();
        final long end = System.currentTimeMillis() + 10000;
        while (ShadowNativeSystemBridge.framesDrawn() < drawn + 2) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            mapControl.requestRender();
            onRenderer(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /** Lets the camera glide on with the app's clock until it stops. */
    public void settle() {
        MapsStart.waitFor(() -> !camera().isGliding());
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
}
