package com.amazon.client.framework.acf.activity;

import android.content.Context;
import android.content.res.Resources;

/**
 * Provides clients with access to Android resources via a Context-style interface.
 * @see android.content.Context
 */
public interface ContextComponent extends ActivityComponent {

    /**
     * @see android.content.Context#getResources()
     */
    Resources getResources();

    /**
     * @see android.content.Context#getString(int)
     */
    String getString(int resId);

    /**
     * @see android.content.Context#getApplicationContext()
     */
    Context getApplicationContext();

    /**
     * @see android.content.Context#getSystemService(String)
     */
    Object getSystemService(String name);
}
