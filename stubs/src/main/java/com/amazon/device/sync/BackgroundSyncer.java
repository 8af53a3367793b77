// Stand-in for the cloud sync library's com.amazon.device.sync.BackgroundSyncer: the receiver of
// the "data changed in the cloud" broadcast (ACTION_SYNC). It tells every open store's directory listeners
// which datasets differ in the cloud from what the device last synced.
package com.amazon.device.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BackgroundSyncer extends BroadcastReceiver {
    public static final String ACTION_SYNC = "com.amazon.device.sync.action.SYNC";

    @Override
    public void onReceive(Context context, Intent intent) {
        SyncableDataStore.checkCloudForChanges();
    }
}
