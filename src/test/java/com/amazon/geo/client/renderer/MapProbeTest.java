package com.amazon.geo.client.renderer;

import android.app.Activity;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class MapProbeTest {
    @Test
    public void probe() throws Exception {
        final Activity activity = MapsStart.launch(null);
        MapControl mc = Required.from(activity, MapControl.class);
        for (int i = 0; i < 50 && !mc.isMapLoaded(); i++) { Thread.sleep(100); MapsStart.idle(); }
        System.out.println("PROBE attached=" + mc.isMapAttached() + " loaded=" + mc.isMapLoaded() + " cam=" + mc.getCamera());
        if (mc.getCamera() != null) System.out.println("PROBE pos=" + mc.getCamera().getPosition() + " vp=" + java.util.Arrays.toString(mc.getCamera().getViewport()));
    }
}
