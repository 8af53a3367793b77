/*
 * Tests the tutorial shown over search results on a landscape tablet. Launching with a search deep
 * link for coffee must show the swipe left/right tutorial. Its backdrop must use the tutorial
 * background colour and come before the search gallery in their shared parent. The second test
 * turns off completion tracking, resets all tutorials, finishes the active one and expects the
 * swipe-up tutorial next.
 */
package com.amazon.geo.client.maps.firstrun.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.ViewGroup;

import com.amazon.client.framework.acf.Required;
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
        // The tutorial's backdrop dims with its dark colour.
        assertEquals(activity.getColor(R.color.tutorial_background), ((GradientDrawable) activity.findViewById(
                R.id.tutorial_background).getBackground()).getColor().getDefaultColor());
        // The tutorial's backdrop lies under the result cards, not over them.
        final ViewGroup screen = (ViewGroup) activity.findViewById(R.id.tutorial_background).getParent();
        // A ViewGroup draws children in index order, so a backdrop at a lower index than the
        // gallery is drawn beneath the cards.
        assertTrue(screen.indexOfChild(activity.findViewById(R.id.tutorial_background))
                < screen.indexOfChild(activity.findViewById(R.id.fragment_search_gallery)));
    }

    @Test
    public void withoutTrackingAFinishedTutorialMovesOnToTheNext() {
        final Activity activity = MapsStart.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("amazon-maps://search?query=coffee")));
        final TutorialController controller = Required.from(activity, TutorialController.class);
        // Tracking is switched off and all tutorials reset before one is finished, so the sequence
        // restarts from its first tutorial.
        controller.setTrackCompletions(false);
        controller.resetAllTutorials();
        MapsStart.idle();
        // Finishing the active presentation advances the sequence; the swipe-up title is expected
        // as the next one.
        controller.finishActivePresentation();
        MapsStart.idle();
        assertTrue(MapsStart.screenTexts(activity).contains(activity.getString(R.string.tutorial_swipe_up_title)));
    }
}
