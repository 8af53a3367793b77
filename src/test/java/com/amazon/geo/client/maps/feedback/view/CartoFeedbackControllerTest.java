/*
 * Drives the map-feedback flow end to end under Robolectric with native graphics. It opens the
 * feedback menu, picks its first item, and sets a point through the controller's location
 * presentation. It then fills and sends the form after consent, and checks both the stub feedback
 * server's request and the uploaded screenshot file. A second test opens the pick-a-location
 * screen and checks that the map control service's tap delegate picks a model tagged as the
 * problem pin. Both tests use helpers from FeedbackMenuControllerTest for parcel delivery of
 * intents and for waiting on the server.
 */
package com.amazon.geo.client.maps.feedback.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.CartoFeedback;
import com.amazon.geo.client.maps.feedback.FeedbackControllerRegistrar;
import com.amazon.geo.client.maps.feedback.GeoPointProblem;
import com.amazon.geo.client.renderer.MapControlService;
import com.amazon.geo.client.renderer.NativeSystemBridge;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.model.Model;
import com.amazon.geo.stubs.server.FeedbackServer;
import com.amazonaws.services.s3.AmazonS3Client;

import org.codehaus.jackson.JsonNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * Map feedback: a point picked on the map, a screenshot uploaded and a description sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartoFeedbackControllerTest {
    /**
     * A fresh temporary folder for each test; the screenshot file checked at the end is looked up
     * under its root.
     */
    @Rule
    public TemporaryFolder mS3 = new TemporaryFolder();

    @Test
    public void mapFeedbackSendsThePointAndUploadsAScreenshot() throws Exception {
        // Points the S3 client's root property at the temporary folder before the app launches, so
        // the upload can be read back as a file.
        System.setProperty(AmazonS3Client.ROOT_PROPERTY, mS3.getRoot().getPath());
        final Activity activity = MapsStart.launch(null);
        // Cleared after launch, so nothing sent during startup counts toward the single request
        // awaitFeedback requires.
        FeedbackServer.clear();
        Required.from(activity, FeedbackMenuController.class).startFeedbackMenu();
        MapsStart.idle();
        final ListView menu = ((FeedbackMenuFragment) activity.getFragmentManager()
                .findFragmentByTag("FeedbackMenu")).getListView();
        // Item 0 of the menu is the entry that leads to the pick-a-location screen used below.
        shadowOf(menu).performItemClick(0);
        MapsStart.idle();

        // The pick-a-location screen: a tap on the map sets the problem point.
        final FeedbackController controller = Required.from(activity, FeedbackControllerRegistrar.class)
                .getController(new CartoFeedback());
        // The positive button is checked before and after the point is set: it must be disabled
        // without a point and enabled once one is set.
        final android.view.View next = activity.findViewById(R.id.feedback_button_action_positive);
        assertTrue(!next.isEnabled());
        ((GeoPointProblem) controller.findPresentationById(R.id.bind_feedback_latlong))
                .setValue(new GeoPoint(47.6097, -122.3331));
        assertTrue(next.isEnabled());
        // Clicking only records the started intent under Robolectric, so the test builds the form
        // activity itself from that intent.
        next.performClick();
        MapsStart.idle();

        // The intent goes through delivered, so the form reads its extras after a parcel round
        // trip, as a real start would give them.
        final Activity form = Robolectric.buildActivity(FeedbackActivity.class,
                FeedbackMenuControllerTest.delivered(shadowOf(activity).getNextStartedActivity())).setup().get();
        MapsStart.idle();
        ((EditText) form.findViewById(R.id.bind_feedback)).setText("This road is closed");
        form.findViewById(R.id.feedback_button_action_positive).performClick();
        // Sending first shows a consent dialog, and the feedback goes out only after its positive
        // button is clicked.
        final AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapsStart.idle();

        // Fails unless exactly one request reached the stub server within the wait.
        final FeedbackServer.Received received = FeedbackMenuControllerTest.awaitFeedback();
        assertEquals("CartoFeedback", received.parameters.get("type"));
        assertEquals("This road is closed", received.payload.get("overallTextFeedback").getTextValue());
        final JsonNode carto = received.payload.get("cartoFeedbackInfo");
        // The latitude must come back within 1e-9, so 47.6097 set on the map must arrive as
        // 47.6097.
        assertEquals(47.6097, carto.get("problemLocation").get("latitude").getDoubleValue(), 1e-9);
        // The upload key names the file inside the bucket folder under the temporary root; the
        // upload finishes on its own schedule, so the test waits for the file before checking that
        // it is non-empty.
        final File screenshot = new File(new File(mS3.getRoot(), "dp-polaris.feedback.screenshots.landing"),
                carto.get("s3UploadKey").getTextValue());
        MapsStart.waitFor(() -> screenshot.exists());
        assertTrue(screenshot.length() > 0);
    }

    @Test
    public void pickALocationLetsATapOnTheProblemPinReachItsModelTap() throws Exception {
        final Activity activity = MapsStart.launch(null);
        Required.from(activity, FeedbackMenuController.class).startFeedbackMenu();
        MapsStart.idle();
        shadowOf(((FeedbackMenuFragment) activity.getFragmentManager()
                .findFragmentByTag("FeedbackMenu")).getListView()).performItemClick(0);
        MapsStart.idle();

        // No other delegate picks the pin, so the pick-a-location delegate's answer decides.
        final Model pin = new Model();
        // The model's only state is the pin name as its tag, so the delegate's answer can rest on
        // nothing else.
        pin.tag = PickALocationFragment.PROBLEM_PIN_NAME;
        // The map control service is cast to its native bridge to reach the tap delegate active
        // while the pick-a-location screen is up.
        assertTrue(((NativeSystemBridge) Required.from(activity, MapControlService.class))
                .getTapDelegate().shouldPickModel(pin));
    }
}
