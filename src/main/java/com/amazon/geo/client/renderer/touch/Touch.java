package com.amazon.geo.client.renderer.touch;

import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.math.Vector3d;

/**
 * A single finger press. A Touch instance can be used for the duration of 1 or more gestures with
 * relevant calls to clear() method.
 */
public final class Touch {
    private static final String TAG = MapsLog.getTag(Touch.class);

    static private final boolean DEBUG = false;

    /**
     * getMovement requires the averaged count to be at least 2 and the averaged plus ignored count
     * to be at most MAX_TOUCHES_TO_RECORD.
     */
    public static final int NUM_END_TOUCHES_IGNORED_FOR_MOVEMENT = 0;
    public static final int NUM_TOUCHES_AVERAGED_FOR_MOVEMENT = 3;

    public static final int NUM_TOUCHES_AVERAGED_FOR_GESTURE_MOTION = 8;
    /**
     * Ring-buffer capacity; no movement window can look further back than this.
     */
    private static final int MAX_TOUCHES_TO_RECORD = 8;

    // Position of this touch's pointer when it first landed on screen.
    // Computed when addPosition() is called with numRecorded == 0.
    private final Vector3d firstPosition = new Vector3d();
    // No need to allocate again for each call to getTranslateVelocity
    private static final Vector3d velocity = new Vector3d();

    // Ring buffer implementation. pointer to next pos to be stored in lastPositions array.
    private int index;
    // Total number of touch positions ever stored in lastPositions array.
    // May exceed MAX_TOUCHES_TO_RECORD.
    private int numRecorded;

    /**
     * Parallel to lastPositions: slot i holds the time of position i.
     */
    private final long[] lastTimestamps = new long[MAX_TOUCHES_TO_RECORD];
    private final Vector3d[] lastPositions = new Vector3d[MAX_TOUCHES_TO_RECORD];

    // used by getMovement()
    private static final Vector3d[] segment = new Vector3d[2];
    /**
     * duration belongs to each instance, but segment is static and shared by every Touch, so
     * velocity calls on different touches must not overlap.
     */
    private final long[] duration = new long[1];

    /**
     * All ring slots are preallocated, so addPosition never allocates.
     */
    public Touch() {
        for (int i = 0; i < lastPositions.length; i++) {
            lastPositions[i] = new Vector3d();
        }
        index = 0;
        numRecorded = 0;
    }

    /**
     * Prepares this Touch object for reuse.
     */
    public void clear() {
        for (int i = 0; i < lastPositions.length; i++) {
            lastPositions[i].clear();
        }
        firstPosition.clear();
        index = 0;
        numRecorded = 0;
        for (int i = 0; i < lastTimestamps.length; i++) {
            lastTimestamps[i] = 0;
        }
    }

    /**
     * @param x X-coordinate.
     * @param y Y-coordinate.
     */
    public void addPosition(double x, double y, long time)
    {
        // Set only on the first position after construction or clear(); later positions and ring
        // wraparound never overwrite it.
        if (numRecorded == 0) {
            firstPosition.x = x;
            firstPosition.y = y;
        }
        lastPositions[index].x = x;
        lastPositions[index].y = y;
        lastTimestamps[index] = time;
        // After the 8th position index wraps to 0, and the 9th overwrites the oldest slot.
        index = (index + 1) % MAX_TOUCHES_TO_RECORD;
        numRecorded++;
    }

    public Vector3d getStartPosition() {
        assert (numRecorded >= 1);
        return firstPosition;
    }

    /**
     * Returns a live ring slot, which is overwritten after MAX_TOUCHES_TO_RECORD more positions.
     */
    public Vector3d getLastPosition() {
        assert (numRecorded >= 1);
        // Adding MAX before % keeps the operand non-negative. Example: index 0 gives slot 7.
        int last = (index + MAX_TOUCHES_TO_RECORD - 1) % MAX_TOUCHES_TO_RECORD;
        return lastPositions[last];
    }

    public Vector3d getSecondToLastPosition() {
        assert (numRecorded >= 2);
        // Example: index 1 gives (1 + 8 - 2) % 8 = 7.
        int secondlast = (index + MAX_TOUCHES_TO_RECORD - 2) % MAX_TOUCHES_TO_RECORD;
        return lastPositions[secondlast];
    }

    public int getNumPositionsRecorded() {
        return numRecorded;
    }

    long getLastTimestamp() {
        assert(numRecorded >= 1);
        int last = (index + MAX_TOUCHES_TO_RECORD - 1) % MAX_TOUCHES_TO_RECORD;
        return lastTimestamps[last];
    }

    /**
     * @param numTouchesToAverage the number of historical touches used to calculate an
     *                            representative position, not including numEndTouchesToIgnore
     *                            which includes the 'current' location of the finger, which may
     *                            jump around too much
     * @param numEndTouchesToIgnore the number of touches to ignore from the end of the array,
     *                              nominally should be zero and only used for emulated touches
     * @param segment_out the result segment. No allocation occurs in this method!
     * @param duration_out the result segment's total time duration. No allocation!
     * @return true if non-zero movement, else false (in which case the results are still valid,
     *               but they are zero
     */
    public boolean getMovement(int numTouchesToAverage,
                               int numEndTouchesToIgnore,
                               Vector3d[] segment_out,
                               long[] duration_out) {

        // Checks that this function is called with sensible arguments.
        assert (numTouchesToAverage >= 2);
        assert (numEndTouchesToIgnore >= 0);
        assert (numTouchesToAverage + numEndTouchesToIgnore <= MAX_TOUCHES_TO_RECORD);
        final int numTouchesAvailableAfterIgnore =
            MAX_TOUCHES_TO_RECORD - numEndTouchesToIgnore;
        assert (numTouchesToAverage <= numTouchesAvailableAfterIgnore);

        // Check if we have enough movement point coordinates available.
        if ( (numTouchesToAverage + numEndTouchesToIgnore) > numRecorded ) {
            // Ok, let's reduce ignore level
            final int reduceEndTouchesToIgnore =
                Math.min( (numTouchesToAverage + numEndTouchesToIgnore - numRecorded),
                          numEndTouchesToIgnore);
            // Example: averaging 3, ignoring 2, with 4 recorded reduces ignores by min(1, 2) = 1.
            numEndTouchesToIgnore -= reduceEndTouchesToIgnore;
        }

        // Check if we have enough history coordinates available
        if (numTouchesToAverage > numRecorded) {
            // Throws 'assert' if we try to ignore points
            assert (numEndTouchesToIgnore == 0);
            // Example: asking for 8 with 5 recorded uses all 5.
            numTouchesToAverage = numRecorded;
        }

        boolean isMovement = false;
        // We have to have got two point to have movement.
        if (numTouchesToAverage < 2) {
            // return zero vectors
            final int indexMostRecent
                = (index + MAX_TOUCHES_TO_RECORD - 1) % MAX_TOUCHES_TO_RECORD;
            // Reached only with fewer than two positions recorded. Both ends are the same slot and
            // the duration is 0, so no movement is reported.
            segment_out[0] = lastPositions[indexMostRecent];
            segment_out[1] = lastPositions[indexMostRecent];
            duration_out[0] = 0;
            isMovement = false;
        } else {
            // At this point there must be 'numEndTouchesToIgnore + numTouchesToAverage'
            // locations, or fewer. Assumption is that users can change directions before
            // lifting their finger and we don't want to calculate that.
            assert (numEndTouchesToIgnore + numTouchesToAverage <= numRecorded);

            // First and last points
            final int indexStartOfIgnores
                = (index + MAX_TOUCHES_TO_RECORD - numEndTouchesToIgnore) % MAX_TOUCHES_TO_RECORD;
            // Example: index 5, ignore 0, average 3 gives ignore start 5, end 4 and start 2, so
            // slots 2..4 hold the last three positions. Only the two end positions are read.
            final int indexEndOfAverages
                = (indexStartOfIgnores + MAX_TOUCHES_TO_RECORD - 1) %  MAX_TOUCHES_TO_RECORD;
            final int indexStartOfAverages
                = ( indexStartOfIgnores + MAX_TOUCHES_TO_RECORD - numTouchesToAverage)
                % MAX_TOUCHES_TO_RECORD;
            segment_out[0] = lastPositions[indexStartOfAverages];
            segment_out[1] = lastPositions[indexEndOfAverages];

            // timing
            final long startOfAveraging = lastTimestamps[indexStartOfAverages];
            final long endOfAveraging = lastTimestamps[indexEndOfAverages];
            duration_out[0] = endOfAveraging - startOfAveraging;
            // Equal timestamps report no movement even if positions differ, which also keeps the
            // later divisions by duration away from zero.
            isMovement = (duration_out[0] > 0);
        }

        return isMovement;
    }


    public void getScreenVelocity(Vector3d screenVelocity_out,
                                  float maxVelInches,
                                  float screenWidthInches,
                                  float screenHeightInches) {

        final boolean isMovement = getMovement(NUM_TOUCHES_AVERAGED_FOR_MOVEMENT,
                                               NUM_END_TOUCHES_IGNORED_FOR_MOVEMENT,
                                               segment,
                                               duration);

        if (!isMovement) {
            screenVelocity_out.clear();
        } else {
            // get normalized velocity: pts-to-inches-per-millisecond
            // a velocity motion of >1 crosses entire map
            // at current speed in 1 millisecond
            double velX = (segment[1].x - segment[0].x) / duration[0] / screenWidthInches;
            double velY = (segment[1].y - segment[0].y) / duration[0] / screenHeightInches;

            // Above, we don't care if the screen touch velocity
            // is too fast or slow.
            // Here we clamp the velocity
            // so it can't be too fast.
            screenVelocity_out.x = velX;
            screenVelocity_out.y = velY;
            screenVelocity_out.z = 0.0;
            final double vMag = screenVelocity_out.magnitude();
            // Rescales to exactly maxVelInches while keeping the direction. Example: (3, 4) with a
            // max of 2 becomes (1.2, 1.6).
            if (vMag > maxVelInches) {
                screenVelocity_out.normalize();
                screenVelocity_out.scale(maxVelInches, screenVelocity_out);
            }
        }

    }


    /**
     * Get the touch's velocity on the surface of the world.
     *
     * @param camera the camera to use for computing the velocity. The roll component affects the
     *            direction of the velocity.
     * @param translateVelocity_out the velocity of this touch on the world surface
     */
    public void getTranslateVelocity(MapCamera camera,
                                     Vector3d translateVelocity_out) {

        final boolean isMovement = getMovement(NUM_TOUCHES_AVERAGED_FOR_MOVEMENT,
                                               NUM_END_TOUCHES_IGNORED_FOR_MOVEMENT,
                                               segment,
                                               duration);

        if (!isMovement) {
            MapsLog.debug
                (TAG, false, "getTranslateVelocity(): getMovement() failed!");
            translateVelocity_out.clear();
        } else {
            final Vector3d startPos = segment[0];
            final Vector3d endPos = segment[1];
            // One factor, derived from viewport[3], scales both axes.
            final double worldPerPixel =
                MapCamera.getWorldPerScreen(camera.getPosition().z,
                                            camera.getFOV(),
                                            camera.getViewport()[3]);

            // negate delta X so slide motion will be in same
            // direction as  finger. If finger slides to right,
            // map continues to move towards left.
            final double screenSpaceX = -(endPos.x - startPos.x);
            // y is not negated because screen y grows downward.
            final double screenSpaceY = (endPos.y - startPos.y);

            final double worldSpaceX = screenSpaceX * worldPerPixel;
            final double worldSpaceY = screenSpaceY * worldPerPixel;
            velocity.x = worldSpaceX;
            velocity.y = worldSpaceY;
            velocity.z = 0;

            // duration is positive here, since isMovement required it.
            velocity.x = velocity.x / duration[0];
            velocity.y = velocity.y / duration[0];

            // rotate the velocity so we pan along the right direction.
            // camera's roll tells us how much the screen is rotated about z.
            velocity.rotateZ(camera.getRoll(), translateVelocity_out);
            translateVelocity_out.z = 0;
        }

    }

}
