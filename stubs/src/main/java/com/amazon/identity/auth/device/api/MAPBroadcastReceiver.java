// Stand-in for the sign-in service's com.amazon.identity.auth.device.api.MAPBroadcastReceiver: a
// receiver whose subclasses handle broadcasts in backwardsCompatibleOnReceive.
package com.amazon.identity.auth.device.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class MAPBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        backwardsCompatibleOnReceive(context, intent);
    }

    protected abstract void backwardsCompatibleOnReceive(Context context, Intent intent);
}
