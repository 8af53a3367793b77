/*
 * Implements the Android BackupHelper contract for one BackupAgentDataSourceAdapter. On backup it
 * serializes each record to JSON, writes its CRC32 to the new state, and sends only records whose
 * checksum differs from the old state. It then deletes old keys whose id is no longer in the data
 * source. On restore it reads one entity, strips the key prefix and writes the value back. Backup
 * keys have the form name + "." + record key.
 */
package com.amazon.geo.client.maps.backup;

import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupHelper;
import android.os.ParcelFileDescriptor;

import com.amazon.geo.client.maps.GlobalJsonFactoryHolderJackson;
import com.amazon.geo.client.maps.log.LogTagFactory;
import com.amazon.geo.client.maps.util.IOUtils;
import com.amazon.geo.client.maps.util.MapsLog;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * A {@link SimpleDataStoreBackupHelper} performs backup operations against a {@link BackupAgentDataSourceAdapter}
 *
 */
public class SimpleDataStoreBackupHelper<V> implements BackupHelper {
    private static final String TAG = LogTagFactory.getTag(SimpleDataStoreBackupHelper.class);

    public SimpleDataStoreBackupHelper(final BackupAgentDataSourceAdapter<V> dataSource) {
        mDataSource = dataSource;
        mObjectMapper = new ObjectMapper(GlobalJsonFactoryHolderJackson.getInstance().getJsonFactory());
    }

    /**
     * The field is volatile, so a data source swapped here is seen by a backup or restore that
     * starts afterwards on another thread.
     */
    public void setDataSource(final BackupAgentDataSourceAdapter<V> dataSource) {
        this.mDataSource = dataSource;
    }

    public void clearDataSource() {
        mDataSource.clear();
    }

    public String getKeyPrefix() {
        return mDataSource.getName();
    }

    @Override
    public void performBackup(final ParcelFileDescriptor oldState,
            final BackupDataOutput data, final ParcelFileDescriptor newState) {
        MapsLog.info(TAG, "onBackup for " + mDataSource);

        // The old state descriptor, when present, and the new one are opened up front; the old
        // state is fully read before any new state is written.
        final InputStream oldStateIn = oldState == null ? null
                : new FileInputStream(oldState.getFileDescriptor());
        final OutputStream newStateOut = new FileOutputStream(newState.getFileDescriptor());

        try {
            // Null when there is no previous state, in which case every record is sent and nothing
            // is deleted.
            final BackupState oldSummaries = oldStateIn == null ? null
                    : BackupState.read(oldStateIn, mObjectMapper);
            final BackupState.Writer newSummariesWriter = BackupState.writer(newStateOut,
                    mObjectMapper);

            // Every record's checksum goes to the new state, changed or not, so the next backup
            // compares against the complete set.
            Iterator<BackupRecord<V>> recordInput = mDataSource.iterator();

            while (recordInput.hasNext()) {
                backupOneRecord(data, oldSummaries, recordInput, newSummariesWriter);
            }

            // Delete entries from the backup storage that were backed up
            // previously but no longer exist in the data source.
            final String prefix = getKeyPrefix() + ".";
            if (oldSummaries != null) {
            for (final String oldKey : oldSummaries.getKeys()) {
                // Example: with prefix "Places." the old key "Places.42" gives id "42"; a key
                // without the prefix is checked as it stands.
                final String oldId = oldKey.startsWith(prefix)
                        ? oldKey.substring(prefix.length()) : oldKey;
                if (!mDataSource.exists(oldId)) {
                    // A negative data size in writeEntityHeader tells the backup transport to
                    // delete that key.
                    data.writeEntityHeader(oldKey, -1);
                }
            }
            }

        } catch (final IOException ex) {
            // IOException is rethrown unchecked because performBackup cannot declare checked
            // exceptions.
            throw new IllegalStateException(ex.getMessage(), ex);
        } finally {
            // Both streams are closed even on failure; closeNoThrow is handed oldStateIn even when
            // it is null.
            IOUtils.closeNoThrow(oldStateIn);
            IOUtils.closeNoThrow(newStateOut);
        }
    }

    @Override
    public void writeNewStateDescription(final ParcelFileDescriptor newState) {
        final FileOutputStream newStateOut = new FileOutputStream(
                newState.getFileDescriptor());
        try {
            writeNewStateDescription(newStateOut);
        } catch (final IOException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        } finally {
            IOUtils.closeNoThrow(newStateOut);
        }
    }

    void writeNewStateDescription(final FileOutputStream output)
            throws IOException {
        final Iterator<BackupRecord<V>> recordInput = mDataSource.iterator();
        final BackupState.Writer newStateWriter = BackupState.writer(output, mObjectMapper);
        while (recordInput.hasNext()) {
            // A null output and null old state make backupOneRecord only record checksums, without
            // sending any data.
            backupOneRecord(null, null, recordInput, newStateWriter);
        }
    }

    @Override
    public void restoreEntity(final BackupDataInputStream data) {
        try {
            restoreOneRecord(data);
        } catch (final IOException ex) {
            throw new IllegalStateException("Restore failed", ex);
        }
    }

    private void backupOneRecord(final BackupDataOutput data,
            final BackupState oldRecordSummaries,
            final Iterator<BackupRecord<V>> recordInput,
            final BackupState.Writer newSummariesWriter) throws IOException {
        // Advances the shared iterator, so each call consumes exactly one record; callers test
        // hasNext first.
        final BackupRecord<V> record = recordInput.next();

        final String key = createKey(record);

        final byte[] serialized = serialize(record);
        final long newSummary = newSummariesWriter.write(key, serialized);

        MapsLog.info(TAG, "summary=" + newSummary);

        if (data != null) {
            final Long oldSummary = oldRecordSummaries == null ? null
                    : oldRecordSummaries.get(key);
            // An unchanged checksum means identical serialized bytes are probably already backed
            // up, so the entity is skipped; a key missing from the old state is always sent.
            if (oldSummary != null &&
                    oldSummary.longValue() == newSummary) {
                // No change, no need to back up
                MapsLog.debug(TAG, "DID NOT back up " + record.getKey());
            } else {
                // The header announces the exact byte length, which must match the data written
                // next.
                data.writeEntityHeader(key, serialized.length);
                data.writeEntityData(serialized, serialized.length);
                MapsLog.debug(TAG, "Backed up " + record.getKey());
            }
        }
    }

    private String createKey(final BackupRecord<V> record) {
        // Example: name "Places" and record key "42" give "Places.42"; restoreOneRecord relies on
        // this form.
        final String key = getKeyPrefix() + "." + record.getKey();
        return key;
    }

    private void restoreOneRecord(final BackupDataInputStream data)
            throws IOException {
        final String key = data.getKey();
        final int numBytes = data.size();
        restoreOneRecord(data, key, numBytes);
    }

    void restoreOneRecord(final InputStream data, final String key,
            final int numBytes) throws IOException {

        byte [] buffer = new byte[numBytes];
        int offset = 0;
        // A single read may return fewer bytes than requested, so reading repeats until numBytes
        // bytes arrive.
        while (offset < numBytes) {
            final int count = data.read(buffer, offset, numBytes - offset);
            // End of stream before numBytes bytes arrived means the entity is truncated.
            if (count < 0) {
                throw new IOException("Unexpected end of restore data for " + key);
            }
            offset += count;
        }

        final V value = deserialize(buffer);
        // Drops the prefix and its dot: "Places.42" loses its first 7 characters and becomes "42".
        // A key shorter than the prefix makes substring throw.
        final String actualKey = key.substring(getKeyPrefix().length() + 1, key.length());
        final BackupRecord<V> record = new BackupRecord<V>(actualKey, value);
        mDataSource.write(record);
        MapsLog.debug(TAG, "Restored " + record.getKey());
    }

    private byte[] serialize(final BackupRecord<V> record)
            throws JsonGenerationException,
            JsonMappingException, IOException {
        // Only the value is serialized; the key travels in the entity header instead.
        byte[] bytes = mObjectMapper.writeValueAsBytes(record.getValue());
        return bytes;
    }

    private V deserialize(final byte[] valuesData) throws IOException {
        final InputStream is = new ByteArrayInputStream(valuesData);
        // The target class comes from the current data source, so the restored type follows
        // whichever adapter is set.
        final V value = mObjectMapper.readValue(is, mDataSource.getValueClass());
        return value;
    }

    private volatile BackupAgentDataSourceAdapter<V> mDataSource;
    private final ObjectMapper mObjectMapper;
}
