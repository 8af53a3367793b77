package com.amazon.geo.client.maps.firstrun.tutorial;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class TutorialControllerTest {

    @Test
    public void firstSearchResultsShowTheGalleryTutorial() {
        final Activity activity = MapsStart.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("amazon-maps://search?query=coffee")));
        assertTrue(MapsStart.screenTexts(activity).contains(activity.getString(R.string.tutorial_swipe_left_right_title)));
    }
}
