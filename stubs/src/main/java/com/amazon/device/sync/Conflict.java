// Stand-in for the cloud sync library's com.amazon.device.sync.Conflict: an entry changed both on
// this device and in the cloud since the last sync. The cloud side is kept.
package com.amazon.device.sync;

public class Conflict<T> {
    private final T mCloud;
    private final boolean mCloudDeleted;

    public Conflict(T cloud, boolean cloudDeleted) {
        mCloud = cloud;
        mCloudDeleted = cloudDeleted;
    }

    public T getCloud() {
        return mCloud;
    }

    public boolean isCloudDeleted() {
        return mCloudDeleted;
    }
}
