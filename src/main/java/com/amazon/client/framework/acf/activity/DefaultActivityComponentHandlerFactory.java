package com.amazon.client.framework.acf.activity;

import android.app.Activity;

/**
 * Stateless abstraction responsible for translating an Activity to a corresponding ActivityComponentHandler.
 */
public class DefaultActivityComponentHandlerFactory implements ActivityComponentHandlerFactory {

    private final String mName;

    /**
     * Creates a factory whose handlers are named after @handlerName.
     */
    public DefaultActivityComponentHandlerFactory(String handlerName) {
        // For example, "Main" becomes "handler:Main", and a null name becomes "handler:null".
        this.mName = String.format("handler:%s", handlerName);
    }

    /**
     * Returns the name given to created handlers.
     */
    public String getName() {
        return mName;
    }

    /**
     * Creates an ActivityComponentHandler running on the main looper of the specified activity.
     */
    @Override
    public ActivityComponentHandler createHandler(Activity activity) {
        // Every call creates a new handler. All of them post to the activity's main looper, that
        // is, the UI thread.
        return new ActivityComponentHandler(mName, activity.getMainLooper());
    }
}
