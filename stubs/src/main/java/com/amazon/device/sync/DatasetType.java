// Stand-in for the cloud sync library's com.amazon.device.sync.DatasetType: the kinds of dataset.
package com.amazon.device.sync;

public enum DatasetType {
    StringMap
}
