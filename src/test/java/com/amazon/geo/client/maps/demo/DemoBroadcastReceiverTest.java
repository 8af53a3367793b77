package com.amazon.geo.client.maps.demo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class DemoBroadcastReceiverTest {

    @Test
    public void demoResetFinishesTheDemoAndEndsTheProcess() {
        final Activity activity = MapsStart.launch(null);
        final AtomicBoolean finished = new AtomicBoolean();
        Required.from(activity, RetailDemoManager.class).addOnDemoFinishListener(
                new RetailDemoManager.OnDemoFinishListener() {
                    @Override
                    public void demoFinished() {
                        finished.set(true);
                    }
                });

        activity.sendBroadcast(new Intent("com.amazon.kor.demo.APPLICATION_RESET"));
        MapsStart.idle();

        assertTrue(finished.get());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
