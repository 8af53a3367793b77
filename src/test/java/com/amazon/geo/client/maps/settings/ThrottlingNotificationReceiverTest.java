/*
 * Sends thermal broadcasts to the running map screen and checks that the native bridge's
 * frame-rate throttle flag follows them. The flag turns on with a current LOW and a pending HIGH
 * mitigation and turns off again with NONE and LOW.
 */
package com.amazon.geo.client.maps.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.renderer.NativeSystemBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class ThrottlingNotificationReceiverTest {

    /**
     * Sends both mitigation levels as string extras, then idles so the receiver has run before the
     * caller reads the flag.
     */
    private static void sendThermal(Activity activity, String current, String pending) {
        activity.sendBroadcast(new Intent("amazon.thermal.info")
                .putExtra("currentMitigation", current).putExtra("pendingMitigation", pending));
        MapsStart.idle();
    }

    @Test
    public void thermalNoticesThrottleAndReleaseTheFrameRate() {
        final Activity activity = MapsStart.launch(null);
        final NativeSystemBridge bridge = Required.from(activity, NativeSystemBridge.class);

        sendThermal(activity, "LOW", "HIGH");
        // The flag is read by reflection under its field name, so renaming that field breaks this
        // test.
        assertEquals(true, ReflectionHelpers.getField(bridge, "fpsIsThrottled"));

        sendThermal(activity, "NONE", "LOW");
        assertEquals(false, ReflectionHelpers.getField(bridge, "fpsIsThrottled"));
    }
}
