package com.amazon.geo.client.maps.datasource;

import android.content.Context;
import android.content.Intent;

import com.amazon.client.framework.acf.Optional;
import com.amazon.device.sync.BackgroundSyncer;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * Custom implementation to extend {@link BackgroundSyncer}
 * to introduce additional WhisperSync capability.
 */
public class MapsBackgroundSyncer extends BackgroundSyncer {

    private static final String TAG = MapsLog.getTag(MapsBackgroundSyncer.class);

    /**
     * Waits for the {@link WhisperSyncController} to initialize before handing the broadcast
     * to {@link BackgroundSyncer#onReceive(Context, Intent)}.
     * The broadcast is ignored if no {@link WhisperSyncController} is available.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null controller means none is available. The broadcast is then dropped with a warning
        // rather than handled.
        WhisperSyncController whisperSyncController =
                Optional.from(context, WhisperSyncController.class);
        if (whisperSyncController == null) {
            MapsLog.warn(TAG, "No WhisperSyncController, ignoring sync broadcast");
            return;
        }

        /* wait for it to initialize */
        whisperSyncController.waitForInit();

        // This runs only after waitForInit returns, so the base handling never runs against an
        // uninitialized controller.
        super.onReceive(context, intent);
    }
}
