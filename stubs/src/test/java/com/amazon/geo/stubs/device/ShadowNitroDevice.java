// Stand-in for the stylus device (its system services) under Robolectric.
package com.amazon.geo.stubs.device;

import android.app.Application;

import com.amazon.client.framework.acf.ServiceRegistryUtil;
import com.amazon.clipboard.AmazonClipboardManager;
import com.amazon.nitro.ink.NitroManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stand-in for the stylus device (its system services) under Robolectric: every context answers
 * getSystemService("nitro") with the device's ink driver, and the device clipboard service under
 * the name the app looks it up by. One device per test. Listed in robolectric.properties shadows=.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowNitroDevice extends ShadowContextImpl {
    public static final String NITRO_SERVICE = "nitro";

    private static NitroManager sNitroManager;
    private static AmazonClipboardManager sClipboardManager;
    private static Application sApplication;

    /**
     * Robolectric does not run the resetters of shadows listed in robolectric.properties, but makes
     * a new application for each test: a new application gets a new device.
     */
    private static void forgetTheLastTestsDevice() {
        if (sApplication != RuntimeEnvironment.getApplication()) {
            sApplication = RuntimeEnvironment.getApplication();
            sNitroManager = null;
            sClipboardManager = null;
        }
    }

    /** The device's ink driver, as the app gets it. */
    public static synchronized NitroManager getNitroManager() {
        forgetTheLastTestsDevice();
        if (sNitroManager == null) {
            sNitroManager = new NitroManager();
        }
        return sNitroManager;
    }

    private static synchronized AmazonClipboardManager getClipboardManager() {
        forgetTheLastTestsDevice();
        if (sClipboardManager == null) {
            sClipboardManager = new AmazonClipboardManager(RuntimeEnvironment.getApplication());
        }
        return sClipboardManager;
    }

    @Implementation
    @Override
    protected Object getSystemService(String name) {
        if (NITRO_SERVICE.equals(name)) {
            return getNitroManager();
        }
        if (ServiceRegistryUtil.getName(AmazonClipboardManager.class).equals(name)) {
            return getClipboardManager();
        }
        return super.getSystemService(name);
    }

    @Resetter
    public static synchronized void reset() {
        sNitroManager = null;
        sClipboardManager = null;
        ShadowContextImpl.reset();
    }
}
