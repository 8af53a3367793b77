package com.amazon.geo.client.maps.backup;

import java.util.zip.CRC32;

/**
 * State record for one backup record. Specifies the key against
 * which the backup is made and the CRC32 summary of its contents.
 *
 */
public class BackupStateRecord {
    /**
     * The summary is the CRC32 of the serialized bytes, an unsigned 32-bit value held in a long (0
     * to 4294967295). An empty array gives 0.
     */
    public static <U> BackupStateRecord create(final String key,
            byte[] serialized) {
        final CRC32 crc32 = new CRC32();
        crc32.update(serialized);
        long summary = crc32.getValue();
        final BackupStateRecord rs = new BackupStateRecord();
        rs.setKey(key);
        rs.setValue(summary);
        return rs;
    }

    public void setKey(final String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    public void setValue(final long value) {
        mValue = value;
    }

    public long getValue() {
        return mValue;
    }

    /**
     * Bean-style accessors let Jackson write and read the record through key and value properties.
     */
    private String mKey;
    private long mValue;
}
