package com.amazon.client.framework.acf.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;

/**
 * Receives the lifecycle steps of the activity a component belongs to, once it is added with
 * {@link ActivityComponentManager#addActivityComponentLifecycle}. Setup steps reach components in
 * the order they were added, teardown steps (pause, stop, save, destroy) in reverse order.
 */
@ThreadRestricted("UI")
public interface ActivityComponentLifecycle {
    void onActivityCreate(Bundle savedInstanceState);

    void onActivityRestoreInstanceState(Bundle savedInstanceState);

    void onActivityStart();

    void onActivityPostCreate(Bundle savedInstanceState);

    void onActivityNewIntent(Intent newIntent);

    void onActivityResume();

    void onActivityPause();

    void onActivityStop();

    void onActivityRestart();

    void onActivityConfigurationChanged(Configuration newConfig);

    void onActivityTrimMemory(int level);

    void onActivitySaveInstanceState(Bundle outState);

    void onActivityDestroy();

    void onActivityAttachedToWindow();
}
