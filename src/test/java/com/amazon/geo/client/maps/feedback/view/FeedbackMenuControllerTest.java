/*
 * Tests general feedback and the About page from the feedback menu, and holds the static helpers
 * the other feedback tests call. menuTitles and clickMenuItem read and click the list of the
 * fragment tagged FeedbackMenu. delivered copies an intent through a parcel, and sendForm opens
 * the requested form, types text and confirms consent. awaitFeedback polls the stub feedback
 * server. setUp launches the app and then clears the server, so each test's request count starts
 * at zero.
 */
package com.amazon.geo.client.maps.feedback.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.stubs.server.FeedbackServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback started from the app's feedback menu and sent to the feedback server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackMenuControllerTest {
    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = MapsStart.launch(null);
        // Clearing after launch drops anything startup sent, so awaitFeedback sees only this
        // test's request.
        FeedbackServer.clear();
    }

    @Test
    public void otherFeedbackIsSentOnceItHasText() throws Exception {
        Required.from(mActivity, FeedbackMenuController.class).startFeedbackMenu();
        MapsStart.idle();
        // The item is clicked by its localized title rather than by position, so the test does not
        // depend on menu order.
        clickMenuItem(mActivity, mActivity.getString(R.string.feedback_menu_item_other));

        // The Other item starts the form as a bug-report intent; the test checks the action before
        // building FeedbackActivity from it.
        final Intent request = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_BUG_REPORT, request.getAction());
        final Activity form = Robolectric.buildActivity(FeedbackActivity.class, delivered(request)).setup().get();
        MapsStart.idle();
        final android.view.View send = form.findViewById(R.id.feedback_button_action_positive);
        // Send is disabled on an empty form and becomes enabled once text is typed.
        assertFalse(send.isEnabled());
        ((EditText) form.findViewById(R.id.bind_feedback)).setText("The bridge on Elm Street is missing");
        assertTrue(send.isEnabled());
        send.performClick();
        // The first feedback asks for consent.
        final AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapsStart.idle();
        // RESULT_OK shows the form finished as sent, independently of whether the request has
        // reached the server yet.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        final FeedbackServer.Received received = awaitFeedback();
        assertEquals("GeneralFeedback", received.parameters.get("type"));
        // General feedback carries no subType, unlike route and search feedback, whose subType the
        // other tests check.
        assertFalse(received.parameters.containsKey("subType"));
        assertTrue(received.parameters.get("client-id").startsWith("MapApp-"));
        assertEquals("The bridge on Elm Street is missing",
                received.payload.get("overallTextFeedback").getTextValue());
        // The general form sends positive as false.
        assertFalse(received.payload.get("positive").getBooleanValue());
    }

    @Test
    public void aboutExplainsFeedback() throws Exception {
        Required.from(mActivity, FeedbackMenuController.class).startFeedbackMenu();
        MapsStart.idle();
        mActivity.findViewById(R.id.feedback_about_button).performClick();
        MapsStart.idle();
        final WebView about = mActivity.findViewById(R.id.about_feedback_text);
        // The About text is loaded into the WebView as data, so the shadow's last loaded data is
        // searched for its heading.
        assertTrue(shadowOf(about).getLastLoadDataWithBaseURL().data.contains("About Feedback"));
    }

    /** The titles of the feedback menu's items. */
    static List<String> menuTitles(Activity activity) {
        final ListView list = ((FeedbackMenuFragment) activity.getFragmentManager()
                .findFragmentByTag("FeedbackMenu")).getListView();
        final List<String> titles = new ArrayList<String>();
        for (int position = 0; position < list.getCount(); position++) {
            // Each item's toString is used as its title, the same text clickMenuItem compares
            // against.
            titles.add(list.getItemAtPosition(position).toString());
        }
        return titles;
    }

    /** Clicks the feedback menu's item with the title; fails if the menu lacks it. */
    static void clickMenuItem(Activity activity, String title) {
        final ListView list = ((FeedbackMenuFragment) activity.getFragmentManager()
                .findFragmentByTag("FeedbackMenu")).getListView();
        // A linear search by title. The first match is clicked and the looper idled, so the next
        // screen is up on return. If nothing matches, for example Search before any search has
        // run, the loop ends and the error names the missing title.
        for (int position = 0; position < list.getCount(); position++) {
            if (title.equals(list.getItemAtPosition(position).toString())) {
                shadowOf(list).performItemClick(position);
                MapsStart.idle();
                return;
            }
        }
        throw new AssertionError("No menu item " + title);
    }

    /** Opens the feedback form the activity asked for, types the text and sends it. */
    static void sendForm(Activity activity, String text) {
        // Consumes the start recorded on the activity, so this must follow the click that started
        // the form.
        final Activity form = Robolectric.buildActivity(FeedbackActivity.class,
                delivered(shadowOf(activity).getNextStartedActivity())).setup().get();
        MapsStart.idle();
        ((EditText) form.findViewById(R.id.bind_feedback)).setText(text);
        form.findViewById(R.id.feedback_button_action_positive).performClick();
        // Confirms the consent dialog that the send shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapsStart.idle();
    }

    /** The intent as another activity receives it: its extras go through a parcel. */
    static Intent delivered(Intent intent) {
        final Parcel parcel = Parcel.obtain();
        try {
            // Writing and reading back through a parcel mirrors the hand-off between activities,
            // so extras that cannot be parcelled fail here as they would on a device.
            intent.writeToParcel(parcel, 0);
            // Rewinds to the start; without this, createFromParcel would begin reading past the
            // written data.
            parcel.setDataPosition(0);
            final Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // Extras are unparcelled lazily, so this class loader lets the app's own Parcelable
            // types in them resolve.
            copy.setExtrasClassLoader(FeedbackActivity.class.getClassLoader());
            return copy;
        } finally {
            // Recycled in finally, so the pooled parcel is returned even if reading fails.
            parcel.recycle();
        }
    }

    /**
     * Polls for up to 10000 ms, idling the main looper on each turn so queued work can finish the
     * send. The first non-empty list must hold exactly one request, so a duplicate send fails the
     * assertion rather than passing. An empty list at the deadline throws.
     */
    static FeedbackServer.Received awaitFeedback() {
        final long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            MapsStart.idle();
            final List<FeedbackServer.Received> received = FeedbackServer.received();
            if (!received.isEmpty()) {
                assertEquals(1, received.size());
                return received.get(0);
            }
        }
        throw new AssertionError("No feedback reached the server");
    }
}
