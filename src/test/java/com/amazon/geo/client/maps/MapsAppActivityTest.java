/*
 * Launches the app through MapsStart.launch with no intent at a 1024x600dp landscape size. It
 * checks that the launcher activity is MapsAppActivity and that it shows the 3D map view, the
 * search bar with its hint, and both side panel containers.
 */
package com.amazon.geo.client.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.amazon.geo.client.maps.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class MapsAppActivityTest {

    @Test
    public void startsToTheMapScreenWithActionBarAndSidePanel() {
        final Activity activity = MapsStart.launch(null);

        assertTrue(activity instanceof MapsAppActivity);
        assertNotNull(activity.findViewById(R.id.map3dView));
        final TextView searchBarText = (TextView) activity.findViewById(R.id.primary_text);
        // getHint returns a CharSequence, so it is turned into a String before being compared with
        // the resource text.
        assertEquals(activity.getString(R.string.action_bar_search_hint), searchBarText.getHint().toString());
        assertNotNull(activity.findViewById(R.id.left_panel_content));
        assertNotNull(activity.findViewById(R.id.right_panel_content));
    }
}
