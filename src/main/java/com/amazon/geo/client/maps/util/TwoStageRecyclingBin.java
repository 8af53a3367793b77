package com.amazon.geo.client.maps.util;

import android.util.SparseArray;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Collects recyclable objects in staging areas and recycles them only when explicitly
 * requested.
 *
 * @param <T> the type of the recyclable objects
 */
public class TwoStageRecyclingBin<T> {
    /** Collection of bins used to contain the staged objects */
    private final SparseArray<Queue<T>> mStagedBuckets = new SparseArray<Queue<T>>();

    /** Collection of bins used to contain the recycled objects */
    private final SparseArray<Queue<T>> mRecycledBuckets = new SparseArray<Queue<T>>();

    /** Method used to put the objects back into their recycled state */
    private final Recycler<T> mRecycler;

    /**
     * Recycles objects back into their usable state
     */
    public interface Recycler<T> {
        void recycle(T object);
    }

    /**
     * @param recycler method used to recycle objects
     */
    public TwoStageRecyclingBin(Recycler<T> recycler) {
        mRecycler = recycler;
    }

    /**
     * Associate a newly added object to a bucket.
     *
     * @param object   the object to stage for recycling
     * @param hashCode the bucket hashcode
     */
    public void stageRecyclable(T object, int hashCode) {
        // hashCode is only a bucket key. Objects with the same key share one FIFO queue, and
        // nothing stops the same object from being staged twice.
        Queue<T> bucket = mStagedBuckets.get(hashCode);
        if (bucket == null) {
            bucket = new LinkedList<T>();
            mStagedBuckets.put(hashCode, bucket);
        }
        // A null object is accepted here, but it would stop the poll loops in recycle() and
        // empty() early, leaving later entries in the bucket.
        bucket.add(object);
    }

    /**
     * Moves all the objects from their staging buckets into their respective recycled buckets.
     * <p/>
     * The staged buckets are preserved and if there is no recycled bucket for a given staged bucket,
     * a new recycled one is created.
     * <p/>
     * As a result of this method, the staged buckets are left empty while the recycled buckets contain
     * all aggregated objects, either newly recycled or those recycled prior to calling this method.
     */
    public void recycle() {
        // Staged buckets are emptied but never removed, so later stageRecyclable calls reuse them.
        int bucketsCount = mStagedBuckets.size();
        for (int i = 0; i < bucketsCount; i++) {
            int hashCode = mStagedBuckets.keyAt(i);
            Queue<T> stagedBucket = mStagedBuckets.get(hashCode);
            Queue<T> recycledBucket = mRecycledBuckets.get(hashCode);
            if (recycledBucket == null) {
                recycledBucket = new LinkedList<T>();
                mRecycledBuckets.put(hashCode, recycledBucket);
            }
            T stagedObject;
            // Each object passes through the recycler before it becomes available to pollRecycled.
            // Order within a bucket is kept.
            while ((stagedObject = stagedBucket.poll()) != null) {
                mRecycler.recycle(stagedObject);
                recycledBucket.add(stagedObject);
            }
        }
    }

    /**
     * @param hashCode the bucket hashcode
     * @return An object from the given bucket hashcode if available, null otherwise
     */
    public T pollStaged(int hashCode) {
        Queue<T> bucket = mStagedBuckets.get(hashCode);
        // An object taken here has not gone through the recycler.
        return bucket == null ? null : bucket.poll();
    }

    /**
     * @param hashCode the bucket hashcode
     * @return An object from the given bucket hashcode if available, either recycled just now
     *         or some time ago, null otherwise
     */
    public T pollRecycled(int hashCode) {
        Queue<T> bucket = mRecycledBuckets.get(hashCode);
        // FIFO order: the oldest recycled object comes out first.
        return bucket == null ? null : bucket.poll();
    }

    /**
     * Empty this recycling bin definitively.
     *
     * @param recycleStagedFirst if true, the staged objects get recycled before being removed
     */
    public void empty(boolean recycleStagedFirst) {
        if (recycleStagedFirst) {
            // Only staged objects are recycled here. Objects already in recycled buckets are
            // dropped without a second recycle call.
            int bucketCount = mStagedBuckets.size();
            for (int i = 0; i < bucketCount; i++) {
                Queue<T> bucket = mStagedBuckets.valueAt(i);
                T object;
                while ((object = bucket.poll()) != null) {
                    mRecycler.recycle(object);
                }
            }
        }

        // Both maps are cleared, so buckets are recreated lazily on the next use.
        mStagedBuckets.clear();
        mRecycledBuckets.clear();
    }
}
