/*
 * Turns an activity Context into an ActivityComponent by wrapping it, so the component itself
 * serves as the activity context. Each lifecycle callback here has an empty body, so subclasses
 * override only the events they care about.
 */
package com.amazon.client.framework.acf.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * {@link ActivityComponent} wrapping the activity context, with empty lifecycle callbacks.
 */
public abstract class ActivityComponentInner extends ContextWrapper implements ActivityComponent, ActivityComponentLifecycle {
    public ActivityComponentInner(Context activity) {
        super(activity);

        // The check comes after super(activity) because Java requires the super call first; a null
        // context is still rejected at construction rather than failing on first use.
        if (activity == null) {
            throw new IllegalArgumentException("activity context cannot be null.");
        }
    }

    /**
     * Get the main {@link Context} of the activity this component should be associated with
     *
     * @return activity context.
     */
    @Override
    public Context getActivityContext() {
        // Returns the wrapper rather than the wrapped context, so calls made on it go through
        // ContextWrapper delegation to the activity and through any subclass overrides.
        return this;
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStart() {

    }

    @Override
    public void onActivityPostCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityNewIntent(Intent newIntent) {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityStop() {

    }

    @Override
    public void onActivityRestart() {

    }

    @Override
    public void onActivityConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onActivityTrimMemory(int level) {

    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityDestroy() {

    }

    @Override
    public void onActivityAttachedToWindow() {

    }
}
