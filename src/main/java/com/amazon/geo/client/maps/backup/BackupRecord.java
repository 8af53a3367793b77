package com.amazon.geo.client.maps.backup;

/**
 * One backed up value and its key (without the data source's name prefix).
 */
public class BackupRecord<V> {
    private final String mKey;
    private final V mValue;

    public BackupRecord(final String key, final V value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public V getValue() {
        return mValue;
    }
}
