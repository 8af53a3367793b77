package com.amazon.geo.client.maps.firstrun;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class WelcomeScreenTest {

    @Test
    public void welcomeShowsOnTheFirstStartOnlyUntilAcknowledged() {
        final Activity first = MapsStart.launch(null);
        final String welcome = first.getString(R.string.welcome_title);
        assertTrue(MapsStart.screenTexts(first).contains(welcome));

        ShadowDialog.getLatestDialog().findViewById(R.id.welcome_acknowledge).performClick();
        MapsStart.idle();
        assertFalse(MapsStart.screenTexts(first).contains(welcome));

        first.finish();
        ShadowDialog.reset();
        final Activity second = MapsStart.launch(null);
        assertFalse(MapsStart.screenTexts(second).contains(welcome));
    }
}
