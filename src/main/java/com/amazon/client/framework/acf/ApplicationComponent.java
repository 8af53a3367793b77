package com.amazon.client.framework.acf;

import android.app.Application;
import android.content.ComponentCallbacks2;

import com.amazon.client.framework.acf.annotations.ThreadSafe;

/**
 * Component with callbacks associated with a running application. Listeners
 * on this component will receive several callbacks for:
 * 
 * <ul>
 * <li>Configuration changes
 * <li>Low memory warnings
 * <li>Activity life cycle callbacks
 * </ul>
 * 
 * <p><b>Note</b>: ACF provides no notification for when an application is
 * created or destroyed.  Components which need to be aware of application
 * or component creation or teardown MUST provide their own framework for
 * doing so external to the ACF framework.
 */
public interface ApplicationComponent extends ComponentCallbacks2 {
    /**
     * Get the callbacks delivered whenever activities start and stop within
     * the process.
     * @return the callbacks object.
     */
    @ThreadSafe
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks();
}
