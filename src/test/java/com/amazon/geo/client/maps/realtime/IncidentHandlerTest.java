package com.amazon.geo.client.maps.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.renderer.MapControlService;
import com.amazon.geo.client.renderer.NativeSystemBridge;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.model.Model;
import com.amazon.geo.client.renderer.touch.TapDelegate;
import com.amazon.geo.server.maps.layers.traffic.TrafficUpdates.TrafficUpdate.IncidentStatus;
import com.amazon.geo.stubs.polaris.ShadowTrafficServiceImpl;
import com.google.protobuf.CodedOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class IncidentHandlerTest {

    /** One record as the renderer sends it: a little-endian length, then an IncidentStatus message. */
    private static byte[] record(long id, String description) throws Exception {
        final ByteArrayOutputStream message = new ByteArrayOutputStream();
        final CodedOutputStream out = CodedOutputStream.newInstance(message);
        out.writeUInt64(1, id);
        out.writeDouble(2, 47.6);
        out.writeDouble(3, -122.3);
        out.writeEnum(4, IncidentStatus.IncidentType.ACCIDENT.getNumber());
        out.writeEnum(5, IncidentStatus.IncidentCriticality.MAJOR.getNumber());
        out.writeString(6, "Crash");
        out.writeString(7, description);
        out.writeInt32(8, 3);
        out.flush();
        final byte[] bytes = message.toByteArray();
        return ByteBuffer.allocate(4 + bytes.length).order(ByteOrder.LITTLE_ENDIAN).putInt(bytes.length)
                .put(bytes).array();
    }

    private static boolean picked(TapDelegate taps, Model model) {
        final long end = System.currentTimeMillis() + 5000;
        while (!taps.shouldPickModel(model) && System.currentTimeMillis() < end) {
            MapsStart.idle();
        }
        return taps.shouldPickModel(model);
    }

    @Test
    public void incidentFromTheRendererIsShownAndTappedThenRemoved() throws Exception {
        final Activity activity = MapsStart.launch(null);
        final TrafficService service = Required.from(activity, TrafficService.class);
        final TapDelegate taps = ((NativeSystemBridge) Required.from(activity, MapControlService.class)).getTapDelegate();
        final Model model = new Model();
        model.tag = "Incident_7";

        service.setDoesTilesetSupportTrafficDisplay(true);
        service.toggleUserRequestsTrafficDisplayed();
        MapsStart.idle();
        assertTrue(ShadowTrafficServiceImpl.deliverIncidents(record(7, "Crash on I-5, two lanes closed")));
        assertTrue(picked(taps, model));

        assertTrue(taps.onModelTapped(model, 10, 10, new Vector3d()));
        MapsStart.idle();
        assertEquals("Crash on I-5, two lanes closed", ShadowToast.getTextOfLatestToast());

        ReflectionHelpers.callInstanceMethod(service, "removeIncidents",
                ReflectionHelpers.ClassParameter.from(long[].class, new long[] { 7 }));
        MapsStart.idle();
        assertFalse(picked(taps, model));
    }
}
