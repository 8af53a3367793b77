// Stand-in for the cloud sync library's com.amazon.device.sync.SyncableDatasetListener: told of the
// changes a download brought into a dataset (or into a namespace's directory of datasets) and of
// entries changed both locally and in the cloud.
package com.amazon.device.sync;

import java.util.Set;

public interface SyncableDatasetListener<T> {
    void onChanges(SyncableDatasetInfo datasetInfo, Set<Change<T>> changes);

    void onConflicts(SyncableDatasetInfo datasetInfo, Set<Conflict<T>> conflicts);
}
