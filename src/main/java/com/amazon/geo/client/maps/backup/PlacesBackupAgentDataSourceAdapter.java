/*
 * Adapts PlacesDataSource to the backup adapter contract under the name "Places". Backup iterates
 * the stored places as records keyed from each place id. Restore inserts places again. The exists
 * check and clear delegate to the data source, with string ids converted through PlaceId.of.
 */
package com.amazon.geo.client.maps.backup;

import android.content.Context;

import com.amazon.geo.client.maps.datasource.PlacesDataSource;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceId;

import java.util.Iterator;

/**
 * {@code BackupAgentDataSourceAdapter} for the Places collection
 */
public class PlacesBackupAgentDataSourceAdapter extends BackupAgentDataSourceAdapter<Place> {
    private final PlacesDataSource mDataSource;

    /**
     * Initializes a new instance of PlacesBackupAgentDataSourceAdapter.
     * @param context must not be null
     */
    public PlacesBackupAgentDataSourceAdapter(final Context context) {
        super("Places", Place.class);
        mDataSource = new PlacesDataSource(context);
    }

    @Override
    public Iterator<BackupRecord<Place>> iterator() {
        // The places are fetched once when iterator() is called; the returned iterator only walks
        // that result.
        final Iterator<Place> iterator = mDataSource.getPlaces().iterator();
        return new Iterator<BackupRecord<Place>>() {
            @Override
            public void remove() {
                // Records are read-only during backup, so removal through the iterator is
                // rejected.
                throw new UnsupportedOperationException();
            }

            @Override
            public BackupRecord<Place> next() {
                final Place value = iterator.next();
                // The record key comes from the place's own id, so the helper builds backup keys
                // such as "Places." followed by that id.
                return new BackupRecord<Place>(PlaceId.valueOf(value.getId()), value);
            }

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }
        };
    }

    @Override
    public void write(final BackupRecord<Place> record) {
        mDataSource.insertPlace(record.getValue());
    }

    @Override
    public boolean exists(final String id) {
        return mDataSource.placeExists(PlaceId.of(id));
    }

    @Override
    public void clear() {
        mDataSource.clearAllData();
    }
}
