// Stand-in for the retail demo library's com.amazon.kor.demo.lib.DemoFlagObserver.
package com.amazon.kor.demo.lib;

public interface DemoFlagObserver {
    void demoFlagChanged(boolean isDemo);
}
