/*
 * Checks that switching traffic on and off through the service shows and hides the traffic legend
 * overlay.
 */
package com.amazon.geo.client.maps.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class TrafficServiceImplTest {

    @Test
    public void trafficTurnedOnAndOffShowsAndHidesTheLegend() {
        final Activity activity = MapsStart.launch(null);
        final TrafficService service = Required.from(activity, TrafficService.class);
        final View legend = activity.findViewById(R.id.trafficLegendOverlay);

        // The first toggle moves from off to on and returns true. The legend is hidden with
        // INVISIBLE, not GONE, so it keeps its place in the layout.
        assertTrue(service.toggleUserRequestsTrafficDisplayed());
        MapsStart.idle();
        assertTrue(service.isTrafficDisplayed());
        assertEquals(View.VISIBLE, legend.getVisibility());

        service.toggleUserRequestsTrafficDisplayed();
        MapsStart.idle();
        assertEquals(View.INVISIBLE, legend.getVisibility());
    }
}
