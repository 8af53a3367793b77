/*
 * Keeps objects in a SparseArray under small integer ids, handing out the lowest unused id on each
 * store. retrieve wraps a present entry in a record. The record is an inner-class instance that
 * shares the outer mReferences, so calling destroy on it frees that id for a later store to reuse.
 */
package com.amazon.geo.client.maps.datasource;

import android.util.SparseArray;

/**
 * An implementation of ApplicationStorage that uses an associative array for storage
 * and retrieval of objects. It is designed for single-threaded use.
 * @param <DATATYPE> The type of object that this store will be handling
 * @see ApplicationStorage
 */
public class SingleThreadedApplicationStorage<DATATYPE> implements ApplicationStorage<DATATYPE> {
    private final SparseArray<DATATYPE> mReferences;

    public SingleThreadedApplicationStorage(int startSize) {
        mReferences = new SparseArray<DATATYPE>(startSize);
    }

    public SingleThreadedApplicationStorage() {
        mReferences = new SparseArray<DATATYPE>();
    }

    @Override
    public int store(DATATYPE storeMe) {
        // Use the lowest free key
        int currentSize = mReferences.size();
        // The scan looks for the first key from 0 to size-1 that is absent. For example, with keys
        // {0,1,3} and size 3, the scan stops at 2. With keys {0,1,2}, it runs on to 3.
        int lookingAt = 0;
        while (currentSize > lookingAt) {
            if (mReferences.indexOfKey(lookingAt) < 0) {
                break;
            } else {
                ++lookingAt;
            }
        }

        // Here keys 0 to n-1 are all taken, so n is larger than every key, which is the case
        // SparseArray.append is meant for.
        if (currentSize == lookingAt) {
            mReferences.append(lookingAt, storeMe);
        } else {
            mReferences.put(lookingAt, storeMe);
        }
        return lookingAt;
    }

    @Override
    public ApplicationStorageRecord<DATATYPE> retrieve(int storeId) {
        // An unknown id yields null. A stored null value also yields null rather than a record.
        DATATYPE stored = mReferences.get(storeId);
        ApplicationStorageRecord<DATATYPE> ret = null;
        if (null != stored) {
            ret = new SingleThreadedApplicationStorageRecord<DATATYPE>(storeId, stored);
        }
        return ret;
    }

    @Override
    public void clear() {
        mReferences.clear();
    }

    @Override
    public int size() {
        return mReferences.size();
    }

    private class SingleThreadedApplicationStorageRecord<RDATATYPE> implements
            ApplicationStorageRecord<RDATATYPE> {
        private final int mId;
        private final RDATATYPE mData;

        SingleThreadedApplicationStorageRecord(int id, RDATATYPE data) {
            mId = id;
            mData = data;
        }

        @Override
        public int getStorageId() {
            return mId;
        }

        @Override
        public RDATATYPE getData() {
            return mData;
        }

        @Override
        public void destroy() {
            mReferences.remove(mId);
        }
    }
}
