package com.amazon.geo.client.maps.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Compares objects according a number of comparators, applying the next comparator in the list if the
 * previous returned a response of 'equals'
 * 
 *
 * @param <T>
 *            Class of object to compare
 */
public class CompoundComparator<T> implements Comparator<T>
{
    /**
     * This is the builder's own list, not a copy. Calling add on the builder after build also
     * changes comparators already built from it.
     */
    private final List<Comparator<T>> mComparatorList;

    private CompoundComparator(List<Comparator<T>> comparatorList)
    {
        mComparatorList = comparatorList;
    }

    /**
     * Compares the order of two objects according to a comparator list which is iterated by order of
     * inserting. The next comparator in the list is used if the return value of the previous is 'equals'
     */
    @Override
    public int compare(T object1, T object2)
    {
        // The first non-zero result wins. If every comparator returns 0, the result is 0. An empty
        // list gives 0, though the builder always supplies at least one comparator.
        Iterator<Comparator<T>> comparatorList = mComparatorList.iterator();
        if (comparatorList.hasNext())
        {
            int comparison = 0;
            do
            {
                comparison = comparatorList.next().compare(object1, object2);
            }
            while ((comparison == 0) && comparatorList.hasNext());

            return comparison;
        }

        return 0;
    }

    /**
     * Creates a builder for constructing the compound comparator. The constructor is private, so callers
     * have to use this builder.
     * 
     * @param comparator
     *            First comparator to insert
     * @return the builder
     */
    public static <T> CompoundComparator.Builder<T> builder(Comparator<T> comparator)
    {
        return new CompoundComparator.Builder<T>(comparator);
    }

    public static class Builder<T>
    {
        private final List<Comparator<T>> comparatorList = new ArrayList<Comparator<T>>();

        /**
         * Creates the compound comparator builder with a start comparator in compliance with
         * {@link CompoundComparator#builder(Comparator)}
         * 
         * @param comparator
         *            Initial comparator
         */
        public Builder(Comparator<T> comparator)
        {
            add(comparator);
        }

        /**
         * Adds a comparator to the list of comparator, which equates to adding after the previously added
         * comparator.
         * 
         * @param comparator
         *            Comparator to add
         * @return The builder for method chaining
         */
        public Builder<T> add(Comparator<T> comparator)
        {
            // A null is rejected here, so compare never meets a null comparator.
            Preconditions.checkArgument(comparator != null,
                    "Comparator given is null. Cannot compare using null comparators");
            comparatorList.add(comparator);

            return this;
        }

        /**
         * Builds the compound comparator with the list of comparators
         */
        public CompoundComparator<T> build()
        {
            return new CompoundComparator<T>(comparatorList);
        }
    }
}
