/*
 * Splits several alternative routes into shared and diverging stretches, so callers can tell which
 * routes travel each piece. Steps are matched across routes by their centre-line points through
 * RouteStepWrapper, and each distinct step gets an integer id in mStepMap. The first route gets
 * ids 0 to n-1 as one Segment. Each later route is then walked in order: unseen steps start new
 * Segments, and existing Segments are split where the route joins or leaves them, so each Segment
 * covers a run of consecutive ids. A single route skips this and is wrapped whole.
 */
package com.amazon.geo.client.maps.routing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Takes a series of Routes representing the possible routes between the
 * same two points, and
 * builds a series of segments that follow the route.
 */
public class RouteSegmenter {

    public interface RouteSegment {

        /**
         * @return The number of routes this segment is part of.
         */
        int numberOfRoutes();

        /**
         * @param routeIndex the index of the route in question.
         * @return {@code true} if the given route contains this segment as part
         *         of its travel path.
         */
        boolean includesRoute(int routeIndex);

        /**
         * @param routeIndex the index of the route in question.
         * @return {@code true} if the given route is the only one that contains
         *         this segment, for the given index.
         */
        boolean isUniqueToRoute(int routeIndex);

        /**
         * @return The number of route steps in this segment.
         */
        int getStepCount();

        /**
         * @param index The index of the step in this segment, in the range
         *            [0, getStepCount()).
         * @return The step at the given index of this segment.
         */
        RouteStep getStep(int index);
    }

    /**
     * Needs at least one route: with one, the route is wrapped whole; with none, the constructor's
     * read of routes[0] throws ArrayIndexOutOfBoundsException.
     */
    public static List<RouteSegment> createSegments(Route... routes) {
        if (routes.length == 1) {
            return wrapAndReturn(routes);
        } else {
            final RouteSegmenter machine = new RouteSegmenter(routes);
            return machine.segment();
        }
    }

    /**
     * Each route becomes its own segment, tagged only with its position in the array, and no
     * routes are compared.
     */
    public static List<RouteSegment> wrapAndReturn(Route... routes) {
        List<RouteSegment> ret = new ArrayList<RouteSegmenter.RouteSegment>(routes.length);
        for (int i = 0; i < routes.length; i++) {
            ret.add(new SingleSegmentRoute(routes[i], i));
        }
        return ret;
    }

    private RouteSegmenter(Route... routes) {
        mStepMap = new HashMap<RouteStepWrapper, Integer>(routes[0].getStepCount() * 2);
        mSegments = new ArrayList<Segment>();
        mRoutes = routes;
    }

    /**
     * The first route must seed the step ids and the single full-length segment before any other
     * route can be compared against them. The returned list is a new list holding the segments in
     * mSegments order.
     */
    private List<RouteSegment> segment() {
        parseFirstRoute(mRoutes[0]);
        for (int i = 1; i < mRoutes.length; i++) {
            findBranches(mRoutes[i], i);
        }
        List<RouteSegment> ret = new ArrayList<RouteSegment>(mSegments.size());
        ret.addAll(mSegments);
        return ret;
    }

    private void parseFirstRoute(Route route) {
        mStepMap.clear();
        mSegments.clear();
        final int totalSteps = route.getStepCount();
        RouteStep step = route.getFirstStep();
        mStepMap.put(new RouteStepWrapper(step), Integer.valueOf(0));
        final Segment segment = new Segment(step, 0, mRoutes.length, route.getStepCount());
        segment.addRouteIndex(0);
        mSegments.add(segment);
        // Ids follow step order, so step i gets id i and passes addStep's consecutive-id check.
        // mNextStepId then continues from totalSteps for steps first seen in later routes.
        for (int i = 1; i < totalSteps; i++) {
            step = route.getStep(i);
            mStepMap.put(new RouteStepWrapper(step), Integer.valueOf(i));
            segment.addStep(step, i);
        }
        mNextStepId = totalSteps;
    }

    /**
     * Walks one route step by step. branch records whether the route is on steps no earlier route
     * used, and current is the segment it is on. Leaving shared steps splits current after the
     * last shared id, entering shared steps splits the target segment before the matched id, and
     * the route's index is set only on the pieces it travels.
     */
    private void findBranches(Route route, int routeIndex) {
        final int totalSteps = route.getStepCount();
        boolean branch = false;
        Segment current = null;
        int prev, id = -1;
        RouteStep step;
        RouteStepWrapper wrapper;
        Integer idHolder;
        Segment other, split;
        for (int i = 0; i < totalSteps; i++) {
            prev = id;
            step = route.getStep(i);
            wrapper = new RouteStepWrapper(step);
            idHolder = mStepMap.get(wrapper);
            if (idHolder == null) {
                // A step no route has used yet. Ids from mNextStepId are handed out in order, so
                // consecutive new steps of one branch get consecutive ids and can be appended with
                // addStep.
                id = mNextStepId++;
                mStepMap.put(wrapper, Integer.valueOf(id));
                if (branch) {
                    current.addStep(step, id);
                } else {
                    branch = true;
                    if (current != null) {
                        // The route leaves current here. The part after prev, still travelled by
                        // other routes, is split off without this route's index and placed right
                        // after current. Example: if current holds ids 0-9 and the route diverges
                        // after id 4, current keeps 0-4 and a new piece holds 5-9.
                        split = current.splitAfter(prev);
                        if (split != null) {
                            split.removeRouteIndex(routeIndex);
                            mSegments.add(mSegments.indexOf(current) + 1, split);
                        }
                    }
                    other = new Segment(step, id, mRoutes.length);
                    other.addRouteIndex(routeIndex);
                    if (current == null) {
                        // A route whose very first step is new begins with its own segment at the
                        // front of the list.
                        mSegments.add(0, other);
                    } else {
                        mSegments.add(mSegments.indexOf(current) + 1, other);
                    }
                    current = other;
                }
            } else {
                id = idHolder.intValue();
                final Segment containing;
                Segment last;
                int pos;
                if (branch) {
                    // Rejoining: the matched step may sit mid-segment, so that segment is split
                    // before it and only the tail from the matched id onward gets this route's
                    // index. If the id is already the segment's first, the whole segment is tagged
                    // instead.
                    last = findContainingSegment(id);
                    split = last.splitBefore(id);
                    if (split != null) {
                        split.addRouteIndex(routeIndex);
                        mSegments.add(mSegments.indexOf(last) + 1, split);
                        current = split;
                    } else {
                        last.addRouteIndex(routeIndex);
                        current = last;
                    }
                    branch = false;
                } else {
                    containing = findContainingSegment(id);
                    // When the matched step lies in current, the route just keeps following it and
                    // nothing changes. Otherwise the route has jumped onto a different shared
                    // segment, or this is its first step.
                    if (containing != current) {
                        // Both pieces are inserted at the same position, after the later of the
                        // two segments; the containing tail goes in last, so it lands ahead of
                        // current's tail.
                        pos = Math.max(mSegments.indexOf(containing), mSegments.indexOf(current)) + 1;
                        if (current != null) {
                            last = current.splitAfter(prev);
                            if (last != null) {
                                last.removeRouteIndex(routeIndex);
                                mSegments.add(pos, last);
                            }
                        }
                        last = containing.splitBefore(id);
                        if (last != null) {
                            mSegments.add(pos, last);
                        } else {
                            last = containing;
                        }
                        current = last;
                        current.addRouteIndex(routeIndex);
                    }
                }
            }
        }
    }

    /**
     * Linear scan that relies on segments covering disjoint runs of consecutive ids; returns null
     * if no segment holds the id.
     */
    private Segment findContainingSegment(int id) {
        Segment ret = null;
        for (Segment segment : mSegments) {
            if (segment.mFirstStepId <= id && id < segment.mFirstStepId + segment.mSize) {
                ret = segment;
                break;
            }
        }
        return ret;
    }

    private final HashMap<RouteStepWrapper, Integer> mStepMap;
    private final List<Segment> mSegments;
    private final Route[] mRoutes;
    private int mNextStepId;

    /**
     * Gives steps value identity by centre-line coordinates, so the same stretch in two routes
     * maps to one id.
     */
    private static class RouteStepWrapper {

        @Override
        public int hashCode() {
            int hashCode = 5;
            final double[][] points = mStep.getCenterLine();
            if (points.length > 0) {
                final long l1 = Double.doubleToLongBits(points[0][0]);
                final long l2 = Double.doubleToLongBits(points[0][1]);
                hashCode = 5 * 5 + (int) (l1 ^ l1 >>> 32);
                hashCode = hashCode * 5 + (int) (l2 ^ l2 >>> 32);
            }
            if (points.length > 1) {
                final int index = points.length - 1;
                final long l1 = Double.doubleToLongBits(points[index][0]);
                final long l2 = Double.doubleToLongBits(points[index][1]);
                hashCode = hashCode * 5 + (int) (l1 ^ l1 >>> 32);
                hashCode = hashCode * 5 + (int) (l2 ^ l2 >>> 32);
            }
            return hashCode;
        }

        @Override
        public boolean equals(Object e) {
            boolean ret = true;
            if (this == e) {
                // Nothing to do
            } else if (!(e instanceof RouteStepWrapper)) {
                ret = false;
            } else {
                final RouteStepWrapper rhs = (RouteStepWrapper) e;
                // The same step object counts as equal without reading its centre line; otherwise
                // points are compared exactly and in order.
                if (this.mStep != rhs.mStep) {
                    final double[][] f = this.mStep.getCenterLine();
                    final double[][] s = rhs.mStep.getCenterLine();
                    if (f == null) {
                        ret = s == null;
                    } else if (f.length != s.length) {
                        return false;
                    } else {
                        for (int i = 0; i < f.length; i++) {
                            if (f[i][0] != s[i][0] || f[i][1] != s[i][1]) {
                                return false;
                            }
                        }
                    }
                }
            }
            return ret;
        }

        public RouteStepWrapper(RouteStep step) {
            mStep = step;
        }

        private final RouteStep mStep;
    }

    private static class Segment implements RouteSegment {

        @Override
        public boolean includesRoute(int routeIndex) {
            return routeIndex >= 0 && routeIndex < mRoutes.length && mRoutes[routeIndex];
        }

        @Override
        public boolean isUniqueToRoute(int routeIndex) {
            // True only when routeIndex's flag is set and every other flag is clear; for example,
            // flags {true,false,true} give false for index 0.
            for (int i = 0; i < mRoutes.length; i++) {
                if (mRoutes[i] != (routeIndex == i)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int numberOfRoutes() {
            int ret = 0;
            for (int i = 0; i < mRoutes.length; i++) {
                if (mRoutes[i]) {
                    ret++;
                }
            }
            return ret;
        }

        @Override
        public int getStepCount() {
            return mSize;
        }

        @Override
        public RouteStep getStep(int index) {
            // Reads through mFirstIndex because split pieces share one list and each views its own
            // slice.
            return mSteps.get(mFirstIndex + index);
        }

        public Segment(RouteStep first, int id, int totalRoutes) {
            this(first, id, totalRoutes, 10);
        }

        public Segment(RouteStep first, int id, int totalRoutes, int size) {
            mFirstStepId = id;
            mFirstIndex = 0;
            mSize = 1;
            mRoutes = new boolean[totalRoutes];
            mSteps = new ArrayList<RouteStep>(size);
            mSteps.add(first);
        }

        private Segment(List<RouteStep> steps, int firstId, int firstIndex, int size, boolean[] routes) {
            mSteps = steps;
            mFirstStepId = firstId;
            mFirstIndex = firstIndex;
            mSize = size;
            // Route flags are copied, so adding or removing a route on one piece leaves the other
            // unchanged.
            mRoutes = routes.clone();
            mSplit = true;
        }

        public void addStep(RouteStep step, int id) {
            // Split pieces share mSteps, so appending here would push into the next piece's slice.
            // Ids must also follow on from the last one to keep the range contiguous.
            if (mSplit) {
                throw new IllegalStateException("Cannot add a step to a split segment");
            } else if (id != mSize + mFirstStepId) {
                throw new IllegalStateException("Cannot add a nonconsecutive route step to a segment");
            }
            mSteps.add(step);
            mSize++;
        }

        public Segment splitBefore(int id) {
            Segment ret = null;
            // Splits only when id is strictly inside the segment, so neither piece is empty. For
            // example, ids 4-9 at index 0 split before 7 leave this segment with 4-6 and return
            // 7-9 starting at index 3.
            if (id > mFirstStepId && id < mFirstStepId + mSize) {
                mSplit = true;
                int oldSize = mSize;
                mSize = id - mFirstStepId;
                ret = new Segment(mSteps, id, mSize + mFirstIndex, oldSize - mSize, mRoutes);
            }
            return ret;
        }

        public Segment splitAfter(int id) {
            // Returns null when id is the segment's last step, since nothing follows it.
            return splitBefore(id + 1);
        }

        public void addRouteIndex(int routeIndex) {
            mRoutes[routeIndex] = true;
        }

        public void removeRouteIndex(int routeIndex) {
            mRoutes[routeIndex] = false;
        }

        private final boolean mRoutes[];
        private final List<RouteStep> mSteps;
        private final int mFirstStepId;
        private final int mFirstIndex;
        private int mSize;
        private boolean mSplit = false;

    }

    /**
     * Presents a whole route as one segment belonging only to that route, reading steps straight
     * from the Route.
     */
    private static class SingleSegmentRoute implements RouteSegment {

        @Override
        public boolean includesRoute(int routeIndex) {
            return mRouteIndex == routeIndex;
        }

        @Override
        public boolean isUniqueToRoute(int routeIndex) {
            return mRouteIndex == routeIndex;
        }

        @Override
        public int numberOfRoutes() {
            return 1;
        }

        @Override
        public int getStepCount() {
            return mRoute.getStepCount();
        }

        @Override
        public RouteStep getStep(int index) {
            return mRoute.getStep(index);
        }

        public SingleSegmentRoute(Route route, int routeIndex) {
            mRoute = route;
            mRouteIndex = routeIndex;
        }

        private final Route mRoute;
        private final int mRouteIndex;

    }
}
