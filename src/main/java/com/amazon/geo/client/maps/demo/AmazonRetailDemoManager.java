/*
 * Decides whether the app runs in retail demo mode. A resource flag can force demo mode on; if it
 * does not, the demo library's current flag is used. When the library is present and demo mode is
 * not forced, an observer keeps the cached flag current and calls finishDemo on the application
 * context once demo mode turns off. isDemoMode combines the forced flag with the cached one, so a
 * forced demo never ends through the observer.
 */
package com.amazon.geo.client.maps.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.eac.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.kor.demo.lib.DemoFlagObserver;
import com.amazon.kor.demo.lib.DemoManager;

/**
 * Implementation of {@link RetailDemoManager} backed by the retail demo library's {@link DemoManager}.
 */
public class AmazonRetailDemoManager extends RetailDemoManager {
    private static final String TAG = MapsLog.getTag(AmazonRetailDemoManager.class);

    private final DemoManager mDemoManager;
    private boolean mIsDemo;
    private boolean forceDemoMode;

    public AmazonRetailDemoManager(Context applicationContext, MapsResources resources) {
        super(applicationContext);

        // Probing for the library class lets the app run without it. In that case demo mode is
        // reported off and the resource knob is never read.
        try {
            Class.forName("com.amazon.kor.demo.lib.DemoManager");
        }
        catch (ClassNotFoundException e) {
            MapsLog.wtf(TAG, "Retail demo library not available uh oh");
            mDemoManager = null;
            mIsDemo = false;
            return;
        }

        mDemoManager = new DemoManager(applicationContext);
        forceDemoMode = resources.getBoolean(R.string.demo_mode);
        if (forceDemoMode) {
            MapsLog.info(TAG, "Forcing demo mode from UX knob");
        }
        else {
            this.mIsDemo = mDemoManager.isDemo();
            if (mIsDemo) {
                MapsLog.info(TAG, "In demo mode as specified by DemoManager ");
            }
            mDemoManager.registerDemoFlagObserver(new DemoFlagChangedObserver());
        }
    }

    @Override
    public boolean isDemoMode() {
        return forceDemoMode || mIsDemo;
    }

    @Override
    public AlertDialog createDemoDialog(Activity activity) {
        return new DemoDialog(activity);
    }

    private class DemoFlagChangedObserver implements DemoFlagObserver {

        @Override
        public void demoFlagChanged(boolean isDemo) {
            // Repeated notifications with an unchanged flag are ignored, so finishDemo fires only
            // when the flag actually flips to false.
            if (mIsDemo != isDemo) {
                MapsLog.info(TAG, String.format("Demo mode has changed from %b to %b: ", mIsDemo, isDemo));
                mIsDemo = isDemo;
                if (!isDemoMode()) {
                    finishDemo(mContext);
                }
            }
        }
    }
}
