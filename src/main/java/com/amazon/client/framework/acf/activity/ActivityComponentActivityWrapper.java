/*
 * Adapts a plain Activity into an ActivityComponent whose context is the activity itself, and
 * creates one handler for it through the supplied factory when constructed.
 */
package com.amazon.client.framework.acf.activity;

import android.app.Activity;
import android.content.Context;

/**
 * Exposes a plain {@link Activity} as an {@link ActivityComponent} with its own handler.
 */
public class ActivityComponentActivityWrapper implements ActivityComponent {

    private Activity mActivity;
    private ActivityComponentHandler mHandler;

    ActivityComponentActivityWrapper(Activity humbleActivity, ActivityComponentHandlerFactory handlerFactory) {
        mActivity = humbleActivity;
        mHandler = handlerFactory.createHandler(humbleActivity);
    }

    /**
     * Calling this again does nothing more, because the null check skips the handler; afterwards
     * getActivityContext returns null.
     */
    public void destroy() {
        if (mHandler != null) {
            mHandler.destroy();
            mHandler = null;
        }
        mActivity = null;
    }

    @Override
    public Context getActivityContext() {
        return mActivity;
    }
}
