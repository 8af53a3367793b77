// Stand-in for the cloud sync library's com.amazon.device.sync.Subscription: a listener's
// registration with a SyncableDataStore.
package com.amazon.device.sync;

public interface Subscription {
    void terminate();
}
