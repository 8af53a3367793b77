// Stand-in for the device's settings cache (com.amazon.dcp.settings.SettingsCache): keeps the
// context it is given; the app only hands it the context.
package com.amazon.dcp.settings;

import android.content.Context;

public final class SettingsCache {
    private static Context sContext;

    private SettingsCache() {
    }

    public static synchronized void setContext(Context context) {
        sContext = context.getApplicationContext();
    }
}
