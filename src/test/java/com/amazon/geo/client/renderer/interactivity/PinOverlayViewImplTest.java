/*
 * Drives a pin tap end to end on a started map. Two pins are placed in a set named "results". A
 * tap on a model tagged for the second pin goes through the pick shadow on the renderer thread.
 * The test then checks that the tap was reported as handled, that the set's tap listener got index
 * 1, and that selecting index 1 makes that pin current.
 */
package com.amazon.geo.client.renderer.interactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.renderer.MapTestRig;
import com.amazon.geo.client.renderer.math.BoundingBox;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.model.Model;
import com.amazon.geo.stubs.polaris.ShadowPick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class PinOverlayViewImplTest {

    /**
     * Builds a minimal Pinnable at (x, y, 0) with search type QUERY; it has no bounding box or
     * flag banner and drops any listener it is given.
     */
    private static Pinnable pin(final double x, final double y) {
        return new Pinnable() {
            @Override
            public Vector3d getPosition() {
                return new Vector3d(x, y, 0);
            }

            @Override
            public BoundingBox getBoundingBox() {
                return null;
            }

            @Override
            public SearchType getSearchType() {
                return SearchType.QUERY;
            }

            @Override
            public Bitmap getFlagBanner() {
                return null;
            }

            @Override
            public void setPinListener(PinListener pinListener) {
            }
        };
    }

    @Test
    public void tappedPinIsReportedToItsSetByIndexAndCanBeSelected() {
        final MapTestRig rig = MapTestRig.start();
        final PinOverlayView pins = Required.from(rig.activity, PinOverlayView.class);
        final List<Integer> tapped = new ArrayList<Integer>();
        // The listener is registered under the same set name, "results", that setPins below gives
        // the pins.
        pins.setPinTapListener(new OnPinTapListener() {
            @Override
            public void onPinTapped(int index) {
                tapped.add(index);
            }

            @Override
            public void onFlagTapped(int index) {
            }
        }, "results");
        // Index 0 is at (641900, 2608200) and index 1 at (642000, 2608300); the later asserts rely
        // on this order.
        pins.setPins(Arrays.asList(pin(641900, 2608200), pin(642000, 2608300)), SearchType.QUERY,
                PinOverlayView.NORMAL_PIN_SCALE, true, "results", true);

        // The renderer's hit-test found the second pin's model.
        final Model model = new Model();
        // The tag carries the set name and the index 1, and the test expects exactly that index to
        // come back through the listener.
        model.tag = "PIN_results_1";
        model.layerType = 59;
        final boolean[] handled = new boolean[1];
        // The tap runs on the renderer's thread, so its result comes back through a one-element
        // array that the anonymous Runnable can write while the local stays final.
        rig.onRenderer(new Runnable() {
            @Override
            public void run() {
                handled[0] = ShadowPick.tapModel(model, 500, 300, new Vector3d(642000, 2608300, 0));
            }
        });
        // The listener may be called after tapModel returns, so the test waits until it has heard
        // a tap before it checks anything.
        MapsStart.waitFor(() -> !tapped.isEmpty());
        assertTrue(handled[0]);
        assertEquals(Arrays.asList(1), tapped);

        pins.selectPin(1);
        assertEquals(1, pins.getCurrentSelectedPinIndex());
        // Selecting index 1 must yield the pin built at x 642000; the 1e-9 tolerance is for
        // comparing doubles.
        assertEquals(642000, pins.getCurrentSelectedPin().x, 1e-9);
    }
}
