/*
 * Reports a place as closed through PoiFeedbackButton. The button is built directly, given a Place
 * made from an address and a name, and clicked. The test builds the resulting FeedbackActivity
 * from the parcelled intent and checks that it shows the place's name. Send must stay disabled
 * until the gone checkbox is ticked. After consent, the stub server must receive PoiFeedback with
 * permanentlyClosed true, other false and the old name.
 */
package com.amazon.geo.client.maps.feedback.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.stubs.server.FeedbackServer;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

/**
 * Feedback on a place, from the place's report-a-problem button.
 */
@RunWith(RobolectricTestRunner.class)
public class PoiFeedbackFragmentTest {

    @Test
    public void aClosedPlaceIsReported() {
        final Activity activity = MapsStart.launch(null);
        // Cleared after launch, so only this test's request is counted.
        FeedbackServer.clear();
        final Address address = new Address(Locale.US);
        address.setAddressLine(0, "1912 Pike Pl");
        address.setLatitude(47.6097);
        address.setLongitude(-122.3422);
        final Place place = Place.builder(PlaceId.of("roasters"), new PlaceAddress(address))
                .name("Pike Place Roasters").build();
        // Built with a null attribute set outside any layout; it starts disabled because it has no
        // place yet.
        final PoiFeedbackButton button = new PoiFeedbackButton(activity, null);
        assertFalse(button.isEnabled());
        // Setting the place is what enables the button, so the click that follows starts the form.
        button.setPlace(place);
        button.performClick();
        MapsStart.idle();

        final Activity form = Robolectric.buildActivity(FeedbackActivity.class,
                FeedbackMenuControllerTest.delivered(shadowOf(activity).getNextStartedActivity())).setup().get();
        MapsStart.idle();
        // The form's title shows the name of the Place built above.
        assertEquals("Pike Place Roasters", ((TextView) form.findViewById(R.id.feedback_title_name)).getText().toString());
        final android.view.View send = form.findViewById(R.id.feedback_button_action_positive);
        assertFalse(send.isEnabled());
        ((CheckBox) form.findViewById(R.id.bind_feedback_poi_gone)).setChecked(true);
        assertTrue(send.isEnabled());
        send.performClick();
        final AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapsStart.idle();

        final FeedbackServer.Received received = FeedbackMenuControllerTest.awaitFeedback();
        assertEquals("PoiFeedback", received.parameters.get("type"));
        final JsonNode info = received.payload.get("poiFeedbackInfo");
        assertTrue(info.get("permanentlyClosed").getBooleanValue());
        assertFalse(info.get("other").getBooleanValue());
        // nameOld carries the name the place had when reported, here the name set on the builder.
        assertEquals("Pike Place Roasters", info.get("nameOld").getTextValue());
    }
}
