package com.amazon.mas.client.common.app;

import android.content.Context;

import javax.inject.Inject;

/**
 * The {@link ApplicationVersionProvider} for the app's own package.
 */
public class DefaultApplicationVersionProvider implements ApplicationVersionProvider {
    private final Context mContext;

    @Inject
    public DefaultApplicationVersionProvider(Context context) {
        mContext = context;
    }
}
