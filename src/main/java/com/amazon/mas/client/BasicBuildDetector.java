package com.amazon.mas.client;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The {@link BuildDetector} for the app's own context.
 */
@Singleton
public class BasicBuildDetector implements BuildDetector {
    private final Context mContext;

    @Inject
    public BasicBuildDetector(Context context) {
        mContext = context;
    }
}
