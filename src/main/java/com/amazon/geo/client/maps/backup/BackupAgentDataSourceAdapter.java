/*
 * Abstract per-type store used for backup and restore. Subclasses supply the records to back up,
 * write restored records, report whether an id is present, and clear all data. The name and value
 * class are fixed at construction; the helper uses the name as a key prefix and the class for
 * deserializing.
 */
package com.amazon.geo.client.maps.backup;

import java.util.Iterator;

/**
 * Adapter for backup/restore of data of a particular type.
 */
public abstract class BackupAgentDataSourceAdapter<V> implements Iterable<BackupRecord<V>> {
    private final String mName;
    private final Class<V> mValueClass;

    public BackupAgentDataSourceAdapter(final String name, final Class<V> valueClass) {
        mName = name;
        mValueClass = valueClass;
    }

    public String getName() {
        return mName;
    }

    public Class<V> getValueClass() {
        return mValueClass;
    }

    public abstract void write(final BackupRecord<V> record);

    public abstract boolean exists(final String id);

    public abstract void clear();

    @Override
    public abstract Iterator<BackupRecord<V>> iterator();
}
