/*
 * Checks how traffic incidents that reach the app as length-prefixed protobuf records become
 * tappable map models. Each test launches the app with traffic display on, delivers bytes through
 * ShadowTrafficServiceImpl.deliverIncidents, and waits on the background executor with drain
 * before asking the tap delegate about a model tagged with the incident's id. The tests then
 * remove the incident, turn traffic off, or corrupt the batch, and check that the model is no
 * longer pickable.
 */
package com.amazon.geo.client.maps.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.BackgroundExecutor;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.renderer.MapControlService;
import com.amazon.geo.client.renderer.NativeSystemBridge;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.model.Model;
import com.amazon.geo.client.renderer.touch.TapDelegate;
import com.amazon.geo.server.maps.layers.traffic.TrafficUpdates.TrafficUpdate.IncidentStatus;
import com.amazon.geo.stubs.polaris.ShadowTrafficServiceImpl;
import com.google.protobuf.CodedOutputStream;

import org.junit.Before;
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
        // CodedOutputStream writes the raw fields by number, so the test controls each byte of the
        // message and not only what a builder would accept.
        final CodedOutputStream out = CodedOutputStream.newInstance(message);
        out.writeUInt64(1, id);
        out.writeDouble(2, 47.6);
        out.writeDouble(3, -122.3);
        out.writeEnum(4, IncidentStatus.IncidentType.ACCIDENT.getNumber());
        out.writeEnum(5, IncidentStatus.IncidentCriticality.MAJOR.getNumber());
        out.writeString(6, "Crash");
        out.writeString(7, description);
        out.writeInt32(8, 3);
        // CodedOutputStream buffers its output, so without this flush toByteArray could return a
        // short or empty message.
        out.flush();
        final byte[] bytes = message.toByteArray();
        // The prefix holds only the message size, not the prefix's own four bytes. A 40-byte
        // message gives a 44-byte record that starts with 40 as a little-endian int.
        return ByteBuffer.allocate(4 + bytes.length).order(ByteOrder.LITTLE_ENDIAN).putInt(bytes.length)
                .put(bytes).array();
    }

    /** Waits until the background executor, where incidents are handled, has run what is queued. */
    private static void drain(Activity activity) throws Exception {
        MapsStart.idle();
        // get() blocks until the empty task has run, so work that was queued before it, including
        // work queued during idle, has been reached.
        Required.from(activity, BackgroundExecutor.class).submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
    }

    private Activity mActivity;
    private TrafficService mService;
    private TapDelegate mTaps;
    /**
     * Its tag is set to match the incident id 7 that the tests deliver, so shouldPickModel tells
     * whether that incident is on the map.
     */
    private final Model mModel = new Model();

    @Before
    public void setUp() {
        mActivity = MapsStart.launch(null);
        mService = Required.from(mActivity, TrafficService.class);
        mTaps = ((NativeSystemBridge) Required.from(mActivity, MapControlService.class)).getTapDelegate();
        mModel.tag = "Incident_7";
        // Traffic starts off, so this toggle turns it on. The second test toggles it back off to
        // check that incidents are cleared.
        mService.toggleUserRequestsTrafficDisplayed();
        MapsStart.idle();
    }

    @Test
    public void incidentFromTheRendererIsShownAndTappedThenRemoved() throws Exception {
        // Tapping shows the record's description field as a toast, not its "Crash" title.
        assertTrue(ShadowTrafficServiceImpl.deliverIncidents(record(7, "Crash on I-5, two lanes closed")));
        drain(mActivity);
        assertTrue(mTaps.shouldPickModel(mModel));

        assertTrue(mTaps.onModelTapped(mModel, 10, 10, new Vector3d()));
        MapsStart.idle();
        assertEquals("Crash on I-5, two lanes closed", ShadowToast.getTextOfLatestToast());

        // removeIncidents is reached by reflection with an array holding the one id to drop.
        ReflectionHelpers.callInstanceMethod(mService, "removeIncidents",
                ReflectionHelpers.ClassParameter.from(long[].class, new long[] { 7 }));
        drain(mActivity);
        assertFalse(mTaps.shouldPickModel(mModel));
    }

    @Test
    public void turningTrafficOffClearsTheIncidents() throws Exception {
        assertTrue(ShadowTrafficServiceImpl.deliverIncidents(record(7, "Crash on I-5, two lanes closed")));
        drain(mActivity);
        mService.toggleUserRequestsTrafficDisplayed();
        drain(mActivity);

        assertFalse(mTaps.shouldPickModel(mModel));
    }

    @Test
    public void aBadRecordDropsItsWholeBatch() throws Exception {
        final byte[] good = record(7, "Crash on I-5, two lanes closed");
        // The batch holds one good record, then a record that claims two bytes whose tag bytes are
        // zero. Protobuf treats field number zero as invalid, so the second record fails to parse.
        // The assertion below shows that the good record ahead of it is not kept either.
        final byte[] batch = ByteBuffer.allocate(good.length + 6).order(ByteOrder.LITTLE_ENDIAN).put(good)
                .putInt(2).put(new byte[] { 0, 0 }).array();
        assertTrue(ShadowTrafficServiceImpl.deliverIncidents(batch));
        drain(mActivity);

        assertFalse(mTaps.shouldPickModel(mModel));
    }
}
