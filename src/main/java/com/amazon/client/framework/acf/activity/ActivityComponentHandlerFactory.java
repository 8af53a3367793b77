package com.amazon.client.framework.acf.activity;

import android.app.Activity;

/**
 * Factory for {@link ActivityComponentHandler}
 */
public interface ActivityComponentHandlerFactory {
    /**
     * @param activity The activity to create the {@link ActivityComponentHandler} for
     * @return The newly created handler
     */
    public ActivityComponentHandler createHandler(Activity activity);
}
