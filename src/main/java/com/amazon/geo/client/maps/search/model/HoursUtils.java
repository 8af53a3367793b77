package com.amazon.geo.client.maps.search.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 *
 * This class provides functionality that is related to processing of opening
 * hours for places.
 *
 */
public class HoursUtils {
    /**
     *
     * Value object that holds start and end day for a time intervals that
     * places with the same hours stretch over.
     *
     */
    public static class AggregatedHours {
        /**
         * Days are ints, and a run is consecutive when each day is one more than the previous. No
         * wraparound: the highest day and day zero are never joined.
         */
        private final int mStartDay;

        private final int mEndDay;

        private final String mStartTime;

        private final String mEndTime;

        /**
         *
         * Constructor
         *
         * @param startDay
         *            start day for this time interval
         * @param endDay
         *            end day for this time interval
         * @param timeStart
         *            opening hours
         * @param timeEnd
         *            closing hours
         */
        public AggregatedHours(final int startDay, final int endDay,
                final String timeStart, final String timeEnd) {
            this.mStartDay = startDay;
            this.mEndDay = endDay;
            this.mStartTime = timeStart;
            this.mEndTime = timeEnd;
        }

        public int getStartDay() {
            return mStartDay;
        }

        public int getEndDay() {
            return mEndDay;
        }

        public String getStartTime() {
            return mStartTime;
        }

        public String getEndTime() {
            return mEndTime;
        }
    }

    /**
     *
     * Comparator class which is used for sorting an list of AggregatedHours
     * objects
     *
     */
    public static class AggrHoursComparator implements Comparator<AggregatedHours> {

        @Override
        public int compare(final AggregatedHours obj1, final AggregatedHours obj2) {
            int ret = 0;

            // first check on the start day
            int startDay1 = obj1.getStartDay();
            int startDay2 = obj2.getStartDay();

            // Ties on day are broken by comparing start time strings. Lexical order matches time
            // order only when all times have the same fixed width.
            ret = startDay1 - startDay2;
            if (ret == 0) {
                ret = obj1.getStartTime().compareTo(obj2.getStartTime());
            }

            return ret;
        }
    }

    /**
     *
     * Comparator class which is used for sorting an list of PlaceHours objects
     *
     */
    private static class PlaceHoursComparator implements Comparator<PlaceHours> {
        @Override
        public int compare(final PlaceHours obj1, final PlaceHours obj2) {
            int day1 = obj1.getDay();
            int day2 = obj2.getDay();

            // Orders by day alone, so a TreeSet using it drops a second entry with the same day as
            // a duplicate.
            return (day1 > day2) ? 1 : (day1 < day2) ? -1 : 0;
        }
    }

    /**
     *
     * This method will compute aggregated PlaceHours objects for an list of
     * PlaceHours objects
     *
     * @param placeHoursList
     *            opening hours per day
     * @return runs of consecutive days that share the same opening and
     *         closing hours
     */
    public static List<AggregatedHours> aggregatePlaceHours(
            final List<PlaceHours> placeHoursList) {
        // With a HashMap the order of the groups in the result is unspecified. Callers can sort it
        // with AggrHoursComparator.
        Map<String, TreeSet<PlaceHours>> aggregatedHoursMap = new HashMap<String,
                TreeSet<PlaceHours>>();
        TreeSet<PlaceHours> placeHoursSet = null;
        String key;
        String openHours;
        String closeHours;
        List<AggregatedHours> aggregatedHoursList;

        // 1.) Map aggregation (using TreeSet)
        for (PlaceHours placeHours : placeHoursList) {
            openHours = placeHours.getOpenMilitaryHours();
            closeHours = placeHours.getCloseMilitaryHours();
            // Days with the same open and close strings share a key, e.g. "0900_1700", and so end
            // up in one day-sorted set.
            key = openHours + "_" + closeHours;

            placeHoursSet = aggregatedHoursMap.get(key);
            if (placeHoursSet == null) {
                placeHoursSet = new TreeSet<PlaceHours>(
                        new PlaceHoursComparator());
                aggregatedHoursMap.put(key, placeHoursSet);
            }

            placeHoursSet.add(placeHours);
        }

        // 2.) Create resulting AggregatedHours list
        aggregatedHoursList = new ArrayList<AggregatedHours>();
        Iterator<Map.Entry<String, TreeSet<PlaceHours>>> iterator = aggregatedHoursMap
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TreeSet<PlaceHours>> entry = iterator.next();
            placeHoursSet = entry.getValue();

            Iterator<PlaceHours> iterate = placeHoursSet.iterator();

            // -1 means no run has started yet. Sets are never empty, because each is created on
            // its first add, so the flush after the loop always has a real run.
            int startDay = -1;
            int endDay = -1;

            String startTime = null;
            String endTime = null;

            while (iterate.hasNext()) {
                PlaceHours placeHours = iterate.next();

                int day = placeHours.getDay();
                if (startDay == -1) {
                    startDay = day;
                    endDay = day;
                    startTime = placeHours.getOpenMilitaryHours();
                    endTime = placeHours.getCloseMilitaryHours();
                } else {
                    // For example, days 1, 2, 3 and 5 with the same hours give the runs 1-3 and
                    // 5-5.
                    if (day == endDay + 1) {
                        endDay = day;
                    } else {
                        // store aggregated place hours
                        AggregatedHours aggrHours = new AggregatedHours(startDay,
                                endDay, placeHours.getOpenMilitaryHours(),
                                placeHours.getCloseMilitaryHours());
                        aggregatedHoursList.add(aggrHours);

                        // reset aggregation variables
                        startDay = day;
                        endDay = day;
                    }
                }
            }

            // add last/or unique AggregatedHours item
            AggregatedHours aggrHours = new AggregatedHours(startDay, endDay,
                                             startTime, endTime);
            aggregatedHoursList.add(aggrHours);
        }

        return aggregatedHoursList;
    }
}
