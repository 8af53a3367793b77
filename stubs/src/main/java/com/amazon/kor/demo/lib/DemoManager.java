// Stand-in for the retail demo library's com.amazon.kor.demo.lib.DemoManager. A device here is
// never a store demo unit, so isDemo() is false and the flag never changes.
package com.amazon.kor.demo.lib;

import android.content.Context;

public class DemoManager {
    public DemoManager(Context context) {
    }

    public boolean isDemo() {
        return false;
    }

    public void registerDemoFlagObserver(DemoFlagObserver observer) {
    }
}
