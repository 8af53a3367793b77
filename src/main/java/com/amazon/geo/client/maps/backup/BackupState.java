/*
 * Holds the CRC32 checksum per backup key from a previous backup, and writes the checksums of the
 * current one. Writer appends one JSON record per key to a stream. Reader buffers a whole stream
 * and parses such records one after another into mData until the input ends. read builds an
 * instance through Reader; writer returns a Writer that keeps no map of its own.
 */
package com.amazon.geo.client.maps.backup;

import com.amazon.geo.client.maps.log.LogTagFactory;
import com.amazon.geo.client.maps.util.MapsLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * CRC32 summaries of backed up data
 */
public class BackupState {
    private static final String TAG = LogTagFactory.getTag(BackupState.class);

    /**
     * Non-static so that readAll fills the mData map of the enclosing instance.
     */
    public class Reader {
        private final InputStream mInput;
        private final ObjectMapper mMapper;

        protected Reader(InputStream input, ObjectMapper mapper) {
            mInput = input;
            mMapper = mapper;
        }

        public void readAll() throws IOException {
            try {
                // The whole stream is copied into memory first, so the same bytes can be parsed
                // and also logged.
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = mInput.read(buffer, 0, buffer.length)) != -1) {
                    bout.write(buffer, 0, bytesRead);
                }

                InputStream input = new ByteArrayInputStream(bout.toByteArray());
                JsonParser parser = mMapper.getJsonFactory().createJsonParser(input);
                MapsLog.debug(TAG, "Read: " + new String(bout.toByteArray()));
                // The loop has no normal exit: it ends when parsing past the last record throws
                // EOFException, which is caught below. Any other IOException propagates to the
                // caller.
                while (true) {
                    MapsLog.debug(TAG, "About to read a summary entry");
                    BackupStateRecord summary = mMapper.readValue(parser, BackupStateRecord.class);
                    // A key that appears twice keeps the checksum of its later record.
                    mData.put(summary.getKey(), summary.getValue());
                    MapsLog.debug(TAG,"Read summary " + summary.getKey() + ":" + summary.getValue());
                }
            } catch (EOFException oef) {
                MapsLog.debug(TAG, "Finished reading data");
            }
        }
    }

    public static class Writer {
        private final ObjectMapper mMapper;
        private final OutputStream mOutput;

        public Writer(final OutputStream output, final ObjectMapper mapper) {
            mOutput = output;
            mMapper = mapper;
        }

        /**
         * Computes the CRC32 of the serialized bytes, appends the key and checksum as one JSON
         * value, and returns the checksum so the caller can compare it with the old one.
         */
        public long write(final String key, final byte[] serialized) throws IOException {
            final BackupStateRecord summary = BackupStateRecord.create(key, serialized);
            byte[] bytes = mMapper.writeValueAsBytes(summary);
            mOutput.write(bytes);
            return summary.getValue();
        }
    }

    private final Map<String, Long> mData;

    BackupState() {
        mData = new HashMap<String, Long>();
    }

    public Long get(final String key) {
        return mData.get(key);
    }

    /**
     * Returns the map's live key view, which reflects later changes to mData.
     */
    public Collection<String> getKeys() {
        return mData.keySet();
    }

    public static BackupState read(final InputStream input, final ObjectMapper mapper)
            throws IOException {
        final BackupState instance = new BackupState();
        final Reader reader = instance.new Reader(input, mapper);
        reader.readAll();
        return instance;
    }

    public static Writer writer(final OutputStream output, final ObjectMapper mapper) {
        return new Writer(output, mapper);
    }

    /**
     * Writes the whole map as a single JSON value, unlike Writer, which writes one record per key.
     */
    public void writeTo(final OutputStream output, final ObjectMapper mapper) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(mData);
        output.write(bytes);
    }
}
