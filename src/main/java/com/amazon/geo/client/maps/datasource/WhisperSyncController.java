package com.amazon.geo.client.maps.datasource;

import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.device.sync.SyncableDatasetListener;
import com.amazon.device.sync.SyncableDeletedException;

import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Component for accessing WhisperSync datasets.
 */
@RegisteredComponent(value = "comp.app.geo.whispersync")
public interface WhisperSyncController {

    /**
     * Waits for the Whisper Sync Controller to be initialized.
     */
    @ThreadSafe
    void waitForInit();

    /**
     * Sets the user session of the Whisper Sync Controller.
     *
     * @param userSession the session of the user.
     */
    @ThreadSafe
    void setUserSession(String userSession);

    /**
     * Subscribes the given listener to updates of a dataset.
     *
     * @param datasetName the dataset identifier.
     * @param listener    a listener for dataset updates
     * @throws WhisperSyncException if the subscription fails
     */
    @ThreadRestricted("Background")
    void subscribe(String datasetName, MapsSyncableDatasetListener listener) throws WhisperSyncException;

    /**
     * Unsubscribes from updates of a dataset.
     *
     * @param datasetName the dataset identifier.
     */
    @ThreadRestricted("Background")
    void unsubscribe(String datasetName);

    /**
     * Checks if syncableDataset has mapping for the key.
     *
     * @param datasetName the dataset identifier.
     * @param key         the mapping key in syncableDataset.
     */
    @ThreadRestricted("Background")
    boolean contains(String datasetName, String key) throws SyncableDeletedException, WhisperSyncException;

    /**
     * Returns the value mapped to the key in syncableDataset.
     *
     * @param datasetName the dataset identifier.
     * @param key         the mapping key in the syncableDataset.
     */
    @ThreadRestricted("Background")
    String get(String datasetName, String key) throws SyncableDeletedException, WhisperSyncException;

    /**
     * Maps the key to the value in syncableDataset and commits the change
     *
     * @param datasetName the dataset identifier.
     * @param key         the mapping key in the syncableDataset.
     * @param value       value to be mapped to the key in the syncableDataset.
     */
    @ThreadRestricted("Background")
    void put(String datasetName, String key, String value) throws SyncableDeletedException, WhisperSyncException;

    /**
     * Removes mapping for a key in syncableDataset and commits the change.
     *
     * @param datasetName the dataset identifier.
     * @param key         the mapping key in the syncableDataset.
     */
    @ThreadRestricted("Background")
    void delete(String datasetName, String key) throws SyncableDeletedException, WhisperSyncException;

    /**
     * Forces a refresh of the dataset.
     *
     * @param datasetName the dataset identifier.
     *
     * @return a Map that contains entries for the values which should exist in the Dataset
     */
    @ThreadRestricted("Background")
    Map<String, String> forceRefresh(String datasetName) throws SyncableDeletedException,
            ExecutionException, WhisperSyncException;

    /**
     * Listener passed to subscribe. Dataset entries are String key/value pairs, matching get, put
     * and delete, and onReset is added to the inherited callbacks.
     */
    public interface MapsSyncableDatasetListener extends SyncableDatasetListener<Map.Entry<String, String>> {
        /**
         * Receives no entries. A listener that needs the dataset's contents afterwards must read
         * them itself, for example through get or forceRefresh.
         */
        void onReset();
    }
}
