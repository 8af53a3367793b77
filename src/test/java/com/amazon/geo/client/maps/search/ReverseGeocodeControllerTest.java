package com.amazon.geo.client.maps.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.stubs.server.SearchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A long press on the map drops a pin there, reverse geocoded by the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class ReverseGeocodeControllerTest {
    @Test
    public void longPressOnTheMapDropsAPin() {
        SearchServer.start();
        final Activity activity = MapsStart.launch(null);
        // The renderer's touch handling reports a long press on the map through its pick system.
        Required.from(activity, MapControl.class).getPick().didLongPressMap(500, 300);

        final ViewGroup gallery = (ViewGroup) activity.findViewById(R.id.search_result_gallery_view);
        MapsStart.waitFor(() -> gallery.getChildCount() > 0 && showsAddress(activity));
        assertEquals(activity.getString(R.string.dropped_pin),
                ((TextView) gallery.getChildAt(0).findViewById(R.id.nameText)).getText().toString());
        // The device's geocoder gives the nearest address it knows.
        assertTrue(showsAddress(activity));
        // The address starts at the card's left, not after the hidden rating views.
        assertEquals(0, gallery.getChildAt(0).findViewById(R.id.sliderDetailsText).getLeft());
    }

    private static boolean showsAddress(Activity activity) {
        return MapsStart.screenTexts(activity).contains("860 Terry Ave N, Seattle, WA 98109");
    }
}
