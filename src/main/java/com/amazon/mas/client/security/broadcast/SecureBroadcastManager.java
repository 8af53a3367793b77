package com.amazon.mas.client.security.broadcast;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Sends and receives the app's broadcasts under its own permission.
 */
@Singleton
public class SecureBroadcastManager {
    private final Context mContext;

    @Inject
    public SecureBroadcastManager(Context context) {
        mContext = context;
    }
}
