// Stand-in for the cloud sync library's com.amazon.device.sync.SyncableDatasetInfo: names a dataset.
package com.amazon.device.sync;

public class SyncableDatasetInfo {
    private final String mName;

    public SyncableDatasetInfo(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
