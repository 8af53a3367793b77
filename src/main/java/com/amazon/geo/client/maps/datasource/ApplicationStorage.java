package com.amazon.geo.client.maps.datasource;

/** The generic unstructured storage abstraction offered by the maps application.<br>
 * <br>
 * The default implementation for this class is disk backed storage which allows for the <br>
 * unstructured storage of an abstract data type, the maps application will never attempt to access or modify<br>
 * this data.<br>
 */
public interface ApplicationStorage<DATATYPE> {
    /**
     * Stores a piece of data into the persistent storage, hands back the id<br>
     * of the block that has been stored.<br>
     * <br>
     * @param entry the data entry to be stored
     * @return the id given to this blob of data for future retrieval<br>
     */
    int store(DATATYPE entry);

    /**
     * Retrieves the data from the persistent store.
     *
     * @param id the identifier for the data.
     * @return the storage record wrapping the data which can be destroyed by the caller
     *         (e.g. removed from permanent storage).
     */
    ApplicationStorageRecord<DATATYPE> retrieve(int id);

    /**
     * The defined ApplicationStorageRecord which houses the<br>
     * storageId and data within.<br>
     *
     * @param <RDATATYPE> The ApplicationStorageRecord data type constraint
     */
    public interface ApplicationStorageRecord<RDATATYPE> {
        /**
         * Retrieves the id for this stored record.
         * 
         * @return the id for this record
         */
        int getStorageId();

        /**
         * Retrieves the data for this stored record.
         * 
         * @return the data for this record.
         */
        RDATATYPE getData();

        /**
         * Destroys the underlying ApplicationStorage record instance<br>
         * <br>
         * This is to be called by the code that retrieved the data via <br>
         * {@link ApplicationStorage#retrieve(int)}<br>
         * <br>
         */
        void destroy();
    }

    /**
     * Retrieves the number of total storage entries.
     * 
     * @return The number of total storage entries.
     */
    int size();

    /**
     * Clears the storage.<br>
     */
    void clear();
}
