package com.amazon.client.framework.acf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * A base-implementation that greatly simplifies the creation of Application specific components with no need for
 * overriding any of the callback methods.
 */
public abstract class ApplicationComponentFactory implements ApplicationComponent {

    /**
     * Final so every subclass builds its component through onCreate. The factory only implements
     * ApplicationComponent to be accepted where one is expected; it is never a live component
     * itself, and all of its callbacks throw.
     */
    public final ApplicationComponent create(final Context applicationContext) {
        return onCreate(applicationContext);
    }

    /**
     * Dummy onTrimMemory implementation for a {@link ApplicationComponentFactory}. This method will throw an
     * {@link UnsupportedOperationException} to indicate a wrong usage of the factory. Call {@link #create(Context)}
     * and use the returning ApplicationComponent instead.
     */
    @Override
    public final void onTrimMemory(final int level) {
        // Reaching any callback on the factory means it was registered or called in place of the
        // component returned by create.
        throw new UnsupportedOperationException(
            "Dummy implementation for a ApplicationComponentFactory."
            + "Call ApplicationComponentFactory.create and use this ApplicationComponent instead.");
    }

    /**
     * Dummy onConfigurationChanged implementation for a {@link ApplicationComponentFactory}. This method will throw
     * an {@link UnsupportedOperationException} to indicate a wrong usage of the factory. Call {@link #create(Context)}
     * and use the returning ApplicationComponent instead.
     */
    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        // Final like the other callbacks, so subclasses cannot turn the factory into a working
        // component by overriding one.
        throw new UnsupportedOperationException(
            "Dummy implementation for a ApplicationComponentFactory."
            + "Call ApplicationComponentFactory.create and use this ApplicationComponent instead.");
    }

    /**
     * Dummy onLowMemory implementation for a {@link ApplicationComponentFactory}. This method will throw an
     * {@link UnsupportedOperationException} to indicate a wrong usage of the factory. Call {@link #create(Context)}
     * and use the returning ApplicationComponent instead.
     */
    @Override
    public final void onLowMemory() {
        throw new UnsupportedOperationException(
            "Dummy implementation for a ApplicationComponentFactory."
            + "Call ApplicationComponentFactory.create and use this ApplicationComponent instead.");
    }

    /**
     * Dummy getActivityLifecycleCallbacks implementation for a {@link ApplicationComponentFactory}. This method will
     * throw an {@link UnsupportedOperationException} to indicate a wrong usage of the factory. Call
     * {@link #create(Context)} and use the returning ApplicationComponent instead.
     */
    @Override
    public final Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        // Throws rather than returning null, so a misused factory fails at once instead of handing
        // out empty lifecycle callbacks.
        throw new UnsupportedOperationException(
            "Dummy implementation for a ApplicationComponentFactory."
            + "Call ApplicationComponentFactory.create and use this ApplicationComponent instead.");
    }

    /**
     * Create a new instance of the underlying {@link ApplicationComponent}.
     * @param applicationContext the applicationContext to use for instantiation.
     */
    protected abstract ApplicationComponent onCreate(Context applicationContext);
}
