/*
 * Checks that feedback posted while there is no network is held back, and that it reaches the test
 * feedback server once the network returns. The test starts and clears the server, goes offline,
 * and posts two general feedback entries. It asserts nothing was received, then restores the
 * network, sends the connectivity broadcast, and polls until both texts appear on the server.
 */
package com.amazon.geo.client.maps.feedback.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.maps.shared.feedback.model.PostFeedbackInput;
import com.amazon.geo.stubs.server.FeedbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's feedback service queues feedback while offline and sends it when the network returns.
 */
@RunWith(RobolectricTestRunner.class)
public class MfServiceTest {

    @Test
    public void feedbackWaitsForTheNetwork() {
        final Application app = RuntimeEnvironment.getApplication();
        FeedbackServer.start();
        // Clears anything earlier tests sent, so the empty check below sees only this test's
        // traffic.
        FeedbackServer.clear();
        final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored later.
        final NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Both the active network and the network list are cleared, so the service sees no
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).clearAllNetworks();

        final FeedbackService service = Required.from(app, FeedbackService.class);
        for (String text : new String[] {"Wrong street name", "Missing park"}) {
            final PostFeedbackInput input = new PostFeedbackInput();
            input.setType("GeneralFeedback");
            input.setPayloadVersion("1");
            // The payload is a JSON string with the text and a positive flag; the server side
            // later reads overallTextFeedback back from it.
            input.setPayload("{\"overallTextFeedback\":\"" + text + "\",\"positive\":false}");
            service.postFeedback(input);
        }
        MapsStart.idle();
        // Nothing reaches the server while offline, even after pending work has run.
        assertTrue(FeedbackServer.received().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final Set<String> texts = new HashSet<String>();
        // Rebuilds the set on each poll from everything received so far, and stops once two
        // distinct texts are there.
        MapsStart.waitFor(() -> {
            texts.clear();
            for (FeedbackServer.Received received : FeedbackServer.received()) {
                texts.add(received.payload.get("overallTextFeedback").getTextValue());
            }
            return texts.size() >= 2;
        });
        // The set keeps only distinct texts, so this confirms two different entries arrived.
        assertEquals(2, texts.size());
        assertTrue(texts.contains("Missing park"));
    }
}
