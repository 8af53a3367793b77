/*
 * A growable array of object references with a public backing array and a public size counter,
 * pos. Removing and clearing only move pos, so slots past pos may still hold old references and
 * the capacity is kept for reuse. ensureSize grows the array by at least doubling it.
 */
package com.amazon.geo.client.renderer.util;

import java.util.Comparator;

public final class TransientArray<K> {

    private Comparator<K> naturalComparator;
    public int capacity;
    public Object[] array;
    public int pos;

    public TransientArray() {
        this(50);
    }

    public TransientArray(final int cap) {
        this.capacity = cap;
        this.array = new Object[cap];
        this.pos = 0;
    }

    public TransientArray(final TransientArray<K> toCopy) {
        this.capacity = toCopy.capacity;
        this.array = new Object[capacity];
        // Copies every slot, and the copy starts with the same size.
        System.arraycopy(toCopy.array, 0, this.array, 0, this.capacity);
        this.pos = toCopy.pos;
    }

    public K get(final int index) {
        return (K) array[index];
    }

    // Grows the backing array so that the given index is valid.
    public void ensureSize(int index) {
        if (index >= capacity) {
            // Doubling keeps repeated add calls cheap; for example, capacity 50 and index 120 give
            // max(100, 121) = 121.
            final int cap = Math.max(capacity * 2, index + 1);
            final Object[] grown = new Object[cap];
            System.arraycopy(array, 0, grown, 0, capacity);
            array = grown;
            capacity = cap;
        }
    }

    // Grows the backing array to hold at least cap elements.
    public void growToCapacity(final int cap) {
        if (capacity < cap) {
            ensureSize(cap - 1);
        }
    }

    public void add(Object object) {
        ensureSize(pos);
        array[pos] = object;
        pos++;
    }

    public void addAll(final TransientArray<K> other) {
        final int n = other.size();
        // This makes index pos + n valid, which covers the n slots copied starting at pos.
        ensureSize(pos + n);
        System.arraycopy(other.array, 0, this.array, pos, n);
        this.pos += n;
    }

    public void addObjectsFromArray(final Object[] other, final int n) {
        ensureSize(pos + n);
        System.arraycopy(other, 0, this.array, this.pos, n);
        this.pos += n;
    }

    public void removeAll() {
        // Only the count is reset; old references stay in the array until later add calls
        // overwrite them.
        this.pos = 0;
    }

    public void clear() {
        this.pos = 0;
    }

    // Does not shrink the arrays.
    public K removeLast() {
        // Returns null when empty instead of throwing; the popped slot keeps its reference.
        return (pos == 0) ? null : (K) array[--pos];
    }

    public K getLast() {
        return (K) array[pos-1];
    }

    public int size() {
        return pos;
    }

    private Comparator<K> naturalComparator() {
        return new Comparator<K>() {

            @Override
            public int compare(final K object1, final K object2) {
                return (((Comparable<K>) object1).compareTo(object2));
            }
        };
    }

}
