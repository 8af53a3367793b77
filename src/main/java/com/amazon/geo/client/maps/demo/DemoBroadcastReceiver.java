/*
 * Handles the demo application-reset broadcast by telling the context's RetailDemoManager to
 * finish the demo and then killing the app's own process; any other action is ignored.
 */
package com.amazon.geo.client.maps.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.amazon.client.framework.acf.Optional;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * A BroadcastReceiver for handling the demo application reset intent.
 */
public class DemoBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = MapsLog.getTag(DemoBroadcastReceiver.class);
    private static final String ACTION_APPLICATION_RESET = "com.amazon.kor.demo.APPLICATION_RESET";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_APPLICATION_RESET.equals(intent.getAction())) {
            MapsLog.info(TAG, "Received demo APPLICATION_RESET broadcast intent");
            RetailDemoManager demoManager = Optional.from(context, RetailDemoManager.class);
            // Without a manager, nothing is finished and the process keeps running.
            if (demoManager == null) {
                MapsLog.warn(TAG, true, "Context does not have a RetailDemoManager");
            }
            else {
                demoManager.finishDemo(context);
                try {
                    // Leaves the listeners notified by finishDemo half a second before the process
                    // ends; an interrupt restores the thread's flag and cuts the wait short.
                    Thread.sleep(/*ms*/ 500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                Process.killProcess(Process.myPid());
            }
        }
    }
}
