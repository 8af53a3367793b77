/*
 * Checks that the demo reset broadcast clears the stored search history and kills the app's
 * process. It adds one history entry first and checks that a prefix finds it, so the empty match
 * afterwards shows the entry was removed.
 */
package com.amazon.geo.client.maps.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.search.history.SearchHistoryDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class DemoBroadcastReceiverTest {

    @Test
    public void demoResetClearsTheSearchHistoryAndEndsTheProcess() {
        final Activity activity = MapsStart.launch(null);
        final SearchHistoryDataSource history = Required.from(activity, SearchHistoryDataSource.class);
        // Only the text and the SEARCH_TEXT type are given; the other arguments are null.
        history.addOrUpdateSearchHistoryFromBackground("coffee", null, null, null, null,
                SearchHistoryDataSource.SearchHistoryTypes.SEARCH_TEXT);
        assertEquals(Collections.singletonList("coffee"), history.getMatchingItems("cof"));

        // Sent through the activity, so the app's own receiver for this action handles it.
        activity.sendBroadcast(new Intent("com.amazon.kor.demo.APPLICATION_RESET"));
        MapsStart.idle();

        assertEquals(Collections.emptyList(), history.getMatchingItems("cof"));
        // Robolectric's ShadowProcess records the kill, so the test can check it for the current
        // pid.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
