// Stand-in for the cloud sync library's com.amazon.device.sync.SyncableDeletedException: thrown when
// a dataset was deleted.
package com.amazon.device.sync;

public class SyncableDeletedException extends Exception {
    private static final long serialVersionUID = 1L;
}
