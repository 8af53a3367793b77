/*
 * Starts rate-your-experience feedback from the side panel's feedback menu item and sets four
 * stars on the form's RatingBar. After consent, it checks that the stub server received
 * RateYourExperienceFeedback with a rating of 4.0. The form is built from the parcelled intent
 * through the shared delivered helper, and awaitFeedback requires exactly one request.
 */
package com.amazon.geo.client.maps.feedback.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.sidepanels.SidePanelController;
import com.amazon.geo.client.maps.util.widget.RatingBar;
import com.amazon.geo.stubs.server.FeedbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * "Rate your experience" from the side panel: the rating is sent to the feedback server.
 */
@RunWith(RobolectricTestRunner.class)
public class RateYourExperienceFeedbackFragmentTest {

    @Test
    public void theRatingIsSent() {
        final Activity activity = MapsStart.launch(null);
        // Cleared after launch, so startup traffic cannot add a second request.
        FeedbackServer.clear();
        // The feedback item's id is boxed as a Long for onMenuItemClick; the click starts the form
        // activity, which Robolectric records.
        Required.from(activity, SidePanelController.class).onMenuItemClick(Long.valueOf(R.id.menu_item_feedback), 0);
        MapsStart.idle();

        final Activity form = Robolectric.buildActivity(FeedbackActivity.class,
                FeedbackMenuControllerTest.delivered(shadowOf(activity).getNextStartedActivity())).setup().get();
        MapsStart.idle();
        ((RatingBar) form.findViewById(R.id.bind_feedback_rye_rating)).setRating(4);
        form.findViewById(R.id.feedback_button_action_positive).performClick();
        final AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapsStart.idle();

        final FeedbackServer.Received received = FeedbackMenuControllerTest.awaitFeedback();
        assertEquals("RateYourExperienceFeedback", received.parameters.get("type"));
        assertEquals(4.0, received.payload.get("rateYourExperienceFeedbackInfo").get("rating").getDoubleValue(), 0);
    }
}
