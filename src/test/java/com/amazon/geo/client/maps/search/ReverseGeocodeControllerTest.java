package com.amazon.geo.client.maps.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.stubs.server.SearchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * A long press on the map drops a pin there, named from the device's geocoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class ReverseGeocodeControllerTest {

    @Test
    public void longPressOnTheMapDropsAPin() {
        final Address address = new Address(Locale.US);
        address.setAddressLine(0, "400 Broad St");
        address.setThoroughfare("Broad St");
        address.setSubThoroughfare("400");
        address.setLocality("Seattle");
        shadowOf(new android.location.Geocoder(org.robolectric.RuntimeEnvironment.getApplication()))
                .setFromLocation(Collections.singletonList(address));
        SearchServer.start();
        final Activity activity = MapsStart.launch(null);
        final View map = activity.findViewById(R.id.map3dView);
        final long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 500, 300, 0));
        MapsStart.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MapsStart.idle();
        map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, 500, 300, 0));

        final ViewGroup gallery = (ViewGroup) activity.findViewById(R.id.search_result_gallery_view);
        waitFor(() -> gallery.getChildCount() > 0);
        System.out.println("DROP " + MapsStart.screenTexts(activity));
        assertEquals(activity.getString(R.string.dropped_pin),
                ((TextView) gallery.getChildAt(0).findViewById(R.id.nameText)).getText().toString());
    }

    private static void waitFor(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            MapsStart.idle();
        }
    }
}
