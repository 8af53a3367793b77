// Stand-in for the cloud sync library's com.amazon.device.sync.SyncInit: the library's start-up
// hook. The stand-in keeps everything in files, so there is nothing to start.
package com.amazon.device.sync;

import android.app.Application;

public class SyncInit {
    public void onCreate(Application application) {
    }
}
