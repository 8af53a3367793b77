package com.amazon.geo.client.renderer.touch;

import android.os.SystemClock;

import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.math.Vector3d;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Represents all the touches that occurred until the final end touch.
 * Keeps track of all historical touches, and identifies the type of motion that is occurring.
 * Based on the number of touches and their movements relative to each other and the horizon, a
 * gesture is classified into different motion types. It is likely that all touches placed on the
 * screen participate in the same motion during a gesture.
 */
public class Gesture {
    private static final String TAG = MapsLog.getTag(Gesture.class);
    private static final boolean DEBUG = false;

    /**
     * Any number of touches that occur within MULTITOUCH_LAPSE_TIME of leaving multitouch will be
     * considered part of multitouch, to give the gesture a chance to recover from the user's
     * messy two-handed interactions.
     */
    private static final long MULTITOUCH_LAPSE_TIME = 100L;

    /**
     * Each motion type is a gesture a user can make. During a gesture, the vectors of the multiple
     * touches will trend towards one of these motion types.
     */
    public static enum MotionType {
        None,
        Tilt,
        Roll,
        Zoom,
        /**
         * Sentinel that must stay last: its ordinal sizes strengthMotionTypes and bounds every
         * loop over it, so only None, Tilt, Roll and Zoom get vote slots.
         */
        NUM_MOTIONTYPE,
    }

    /**
     * Contains the result of the calculation examining an individual Touch.
     * Not intended for public use. These only exist as instances on other objects, in order to
     * reduce the total number of objects created back in the gesture updating loop.
     */
    static class TouchMotionData {
        Vector3d motionVector;
        Touch    touch;
    }

    /**
     * Shared by every Gesture instance, so methods that use these scratch vectors must not run on
     * two Gestures at the same time.
     */
    private static final double[]             extents                      = new double[2];
    private static final Vector3d             connectingLine               = new Vector3d();
    private static final Vector3d             movement                     = new Vector3d();
    private static final Vector3d             prevTouch1                   = new Vector3d();
    private static final Vector3d             curTouch1                    = new Vector3d();
    private static final Vector3d             prevTouch2                   = new Vector3d();
    private static final Vector3d             curTouch2                    = new Vector3d();
    private static final Vector3d             prevVector                   = new Vector3d();
    private static final Vector3d             curVector                    = new Vector3d();
    private static final Vector3d             crossed                      = new Vector3d();
    /**
     * Reference line for the tilt test in motionTypeOfTouches_suggested; it must keep its value.
     */
    private static final Vector3d             yAxis                        = new Vector3d(0, 1, 0);

    /**
     * the TreeMap allows the Touches to be addressed by their pointerIds, while allowing all
     * active Touches to be iterated over in order of their pointerIds. This behavior is relied
     * upon elsewhere (notably, in avgDirectionOfTouches()).
     */
    private TreeMap<Integer, Touch>           mTouches                     = new TreeMap<Integer, Touch>();

    /**
     * Maintains all the Touches that have registered as part of this Gesture, even after those
     * touches are ended.
     */
    private Map<Integer, Touch>               mLifetimeTouches             = new TreeMap<Integer, Touch>();

    /**
     * A catalogue of vote totals for each type of motion that can be used to characterize this
     * motion.
     */
    private int[]                             strengthMotionTypes          = new int[MotionType.NUM_MOTIONTYPE.ordinal()];

    /**
     * The current motion type.
     */
    private MotionType                        currMotionType;

    /**
     * The motion type determined to be the most likely based on the history of gestures on this
     * touch sequence.
     */
    private MotionType                        mostSuggestedMotionType;

    /**
     * Set by processTilt and reset only by clear(), so it reports whether any tilt happened during
     * this gesture.
     */
    private boolean                           didTilt;

    /**
     * Timestamp of when this gesture started in milliseconds.
     */
    private long                              eventStart;

    /**
     * Most recent distance between two touches, produced when calculating the zoom gesture
     */
    private double                            lastTouchDistance;

    /**
     * Set when a second touch is added; cleared only when the count drops from two or more to
     * exactly one.
     */
    private boolean                           multitouch;

    /**
     * Uses SystemClock.elapsedRealtime(), not currentTimeMillis(), and must match the clock used
     * in isMultitouchRecently().
     */
    private long                              multitouchReleaseTimestamp;

    /**
     * The most recent position of a single touch, used when calculating multitouch panning and
     * dragging on a single touch
     */
    private final Vector3d                    lastMovementPosition         = new Vector3d();

    /**
     * The most recent two angles of the touch motions to the connecting line between the touch
     * pair.
     */
    private final double[]                    lastAnglesToConnectors       = new double[2];

    /**
     * Timestamp of the touch position stored in lastMovementPosition.
     */
    private long                              lastTimestamp;

    /**
     * Scratch space for determining all the various gesture movements that may be represented
     * within a single Gesture.
     */
    private final TouchMotionData[]           mTouchMotionData             = new TouchMotionData[2];

    private final MapCamera                   mCamera;

    /**
     * Direction associated with zooming, exposed through getZoomForward().
     */
    private final Vector3d                    mZoomForward                 = new Vector3d();
    /**
     * Are we zooming in or out?
     */
    private boolean                           mZoomIn                      = false;
    /**
     * Clockwise or counterclockwise rolling?
     */
    private boolean                           mRollClockwise               = false;
    /**
     * Number of recorded positions used to determine the direction of a touch.
     */
    private static final int                  NUM_TOUCHES_AVERAGED_TO_LOOK = 8;

    /**
     * @param camera used to map discrete movement to a movement of the camera in world space
     */
    public Gesture(MapCamera camera) {
        mCamera = camera;
        // Both motion slots are allocated once here and reused on every frame, so classifying
        // motion does not allocate these objects.
        for (int i = 0; i < mTouchMotionData.length; i++) {
            mTouchMotionData[i] = new TouchMotionData();
            mTouchMotionData[i].motionVector = new Vector3d();
        }
        clear();
    }

    /**
     * Empties this gesture, and readies it for a new set of touch data.
     */
    public void clear() {
        // lastTouchDistance, lastTimestamp and the multitouch release time are not reset here;
        // lastTouchDistance is seeded again when a second touch is added.
        mTouches.clear();
        mLifetimeTouches.clear();
        currMotionType = MotionType.None;
        // Every vote is zeroed so the new gesture's classification starts with no bias from the
        // previous one.
        for (int i = 0; i < MotionType.NUM_MOTIONTYPE.ordinal(); i++) {
            strengthMotionTypes[i] = 0;
        }
        mostSuggestedMotionType = MotionType.None;
        lastMovementPosition.clear();
        // Wall-clock start time, read back by getLifespanOfEvent() with the same clock.
        eventStart = System.currentTimeMillis();
        didTilt = false;
        multitouch = false;
        mZoomIn = false;
        mRollClockwise = false;
    }

    /**
     * @return how much time, in seconds, has passed since this gesture was last cleared
     */
    public double getLifespanOfEvent() {
        long eventEnd = System.currentTimeMillis();
        // For example, 1500 ms since clear() gives 1.5.
        return ((double)(eventEnd - eventStart)) / 1000;
    }

    /**
     * @return The angle between the previous and the current line connecting the two touches.
     *         The angle is negative for a clockwise roll.
     */
    public double processRoll() {
        // Keeps the zoom baseline current, so a processZoom() after a roll measures only from this
        // frame. Zero means fewer than two touches have positions, and the old baseline is kept.
        double possibleNewTouchDist = distanceBetweenTouches();
        if (possibleNewTouchDist != 0)
            lastTouchDistance = possibleNewTouchDist;

        int touchNum = 0;
        for (Touch currentTouch : mTouches.values()) {
            int numRecorded = currentTouch.getNumPositionsRecorded();
            if (touchNum == 0) {
                // The first two touches in pointerId order need at least one recorded position. A
                // touch with only one position uses it as both old and new, so it adds no
                // rotation.
                prevTouch1.copy(numRecorded >= 2 ? currentTouch.getSecondToLastPosition() : currentTouch.getLastPosition());
                curTouch1.copy(currentTouch.getLastPosition());
                touchNum++;
            } else if (touchNum == 1) {
                prevTouch2.copy(numRecorded >= 2 ? currentTouch.getSecondToLastPosition() : currentTouch.getLastPosition());
                curTouch2.copy(currentTouch.getLastPosition());
                touchNum++;
                break;
            }
        }

        // Requires at least two active touches.
        assert touchNum == 2;

        prevVector.x = prevTouch1.x - prevTouch2.x;
        prevVector.y = prevTouch1.y - prevTouch2.y;
        prevVector.normalize();
        curVector.x = curTouch1.x - curTouch2.x;
        curVector.y = curTouch1.y - curTouch2.y;
        curVector.normalize();
        double dot = curVector.dot(prevVector);
        // acos of two unit vectors gives an unsigned angle in [0, π]. Rounding can push the dot
        // product just past ±1 and produce NaN, which is treated as no rotation.
        double angle = Math.acos(dot);
        if (Double.isNaN(angle))
            angle = 0;
        else {
            // in order to determine the directionality of the roll, we can find the real-z
            // of the angle between the two touch vectors. If it's up, we're rotating CW; else CCW.
            curVector.cross(prevVector, crossed);
            if (crossed.z > 0) {
                mRollClockwise = true;
                // mRollClockwise stays in step with the sign returned, so isClockwiseRoll()
                // matches the last call.
                angle *= -1;
            } else
                mRollClockwise = false;
        }
        return angle;
    }

    /**
     * @return the amount the camera dollies IN should be. To dolly OUT, return value will be
     *         negative.
     */
    public double processZoom() {
        double newTouchDistance = distanceBetweenTouches();
        double zoomAmount = 0;
        // Zero distance means fewer than two touches have positions. No zoom is reported and the
        // baseline is kept for the next valid frame.
        if (newTouchDistance != 0) {
            // Distances are fractions of the map size. For example, 0.30 then 0.35 returns +0.05,
            // a dolly in.
            zoomAmount = newTouchDistance - lastTouchDistance;
            lastTouchDistance = newTouchDistance;
        }
        return zoomAmount;
    }

    /**
     * Find the change in the pitch of the camera.
     * 
     * @return the change in pitch, in radians.
     */
    public double processTilt() {
        // Stays true until clear(), even if later frames classify as something else.
        didTilt = true;
        Vector3d directionOfTouches = avgDirectionOfTouches();
        // Upward motion is positive y here. For example, y = 20 gives -(20/4)·π/180 ≈ -0.0873 rad.
        return -(directionOfTouches.y / 4) * Math.PI / 180;
    }

    /**
     * Find the amount to pan the camera, where the pan amount is with respect to the camera roll.
     * Updates the internal panning state to use the new touch.
     * 
     * @param result Contains the world-space amount the camera should pan to respond to this
     *            touch.
     */
    public void processTranslation(Touch touch, Vector3d result) {
        int[] viewport = mCamera.getViewport();
        Vector3d currentTouchPosition = touch.getLastPosition();
        mCamera.getRigidWorldExtentsWithZ(mCamera.getPosition().z, extents);
        // The map follows the finger. x is negated, and y needs no negation because screen y grows
        // downward. Example: a 100-unit x move with viewport[2] = 1000 and extents[0] = 2000 gives
        // movement.x = -200.
        movement.x = -(currentTouchPosition.x - lastMovementPosition.x) / viewport[2] * extents[0];
        movement.y =  (currentTouchPosition.y - lastMovementPosition.y) / viewport[3] * extents[1];
        movement.z = 0;
        // Rotating by the camera roll turns the screen-aligned pan into world axes. z is zeroed
        // afterwards so panning never changes altitude.
        movement.rotateZ(mCamera.getRoll(), result);
        result.z = 0;
        // The next call measures from here. The origin is seeded by onTouchAdded for the first
        // touch and by onTouchRemoved when one touch remains, so pass that same touch to avoid a
        // jump.
        lastMovementPosition.x = currentTouchPosition.x;
        lastMovementPosition.y = currentTouchPosition.y;
        lastTimestamp = touch.getLastTimestamp();
    }

    /**
     * A MotionType should only be returned once there are enough touches in the screen for it to
     * be a likely candidate for the touch sequence.
     * 
     * @return The current most likely MotionType for this set of touches.
     */
    public MotionType motionTypeOfTouches_concluded() {
        // We just take a vote from the latest mTouches going down.
        MotionType motionType_thisFrame = motionTypeOfTouches_suggested();

        // Vote for this frame's motion type and let the votes for the other types decay.
        int index = motionType_thisFrame.ordinal();
        // The winner gains one vote and the others lose 1/16 by integer division. Example: 40
        // drops to 38, but any count below 16 never decays.
        for (int i = 0; i < MotionType.NUM_MOTIONTYPE.ordinal(); i++) {
            if (i == index) {
                strengthMotionTypes[i] += 1;
                strengthMotionTypes[MotionType.None.ordinal()] = 0;
            } else {
                // None ends every frame at zero, even when None itself wins, because it is reset
                // whenever any slot gets the vote.
                strengthMotionTypes[i] -= strengthMotionTypes[i] / 16;
            }
        }
        int countMostSuggested = strengthMotionTypes[mostSuggestedMotionType.ordinal()];
        // Strict comparison: a type must exceed the current leader's count to replace it, and ties
        // keep the leader. From the initial None (count 0), the first non-None frame wins at once.
        if ((motionType_thisFrame != MotionType.None) && (strengthMotionTypes[index] > countMostSuggested)) {
            mostSuggestedMotionType = MotionType.values()[index];
        }
        // Returns the sticky leader, which can differ from this frame's suggestion.
        return mostSuggestedMotionType;
    }

    /**
     * Regarding the movement history of the touches, and position of the touches relative to
     * each other and the horizon, determine the motion most similar to what is occurring.
     * 
     * @return the motion type suggested by the current movement of the touches, or None if no
     *         motion type is distinct.
     */
    private MotionType motionTypeOfTouches_suggested() {
        // In degrees these are 30 (tilt), 60 (zoom angle), 70 (zoom sum), 90 (roll) and 105 (roll
        // sum).
        final float min_tilt_angle = (float) (Math.PI / 6);
        final float min_zoom_angle = (float) (Math.PI / 3);
        final float max_zoom_anglesum = (float) (7.0 / 18.0 * Math.PI);
        final float min_roll_angle = (float) (Math.PI / 2);
        final float max_roll_anglesum = (float) (7.0 / 12.0 * Math.PI);

        // Countless returns to avoid too many nested if statements...
        motionDataForMultipleTouches(mTouchMotionData);
        // Slots past the touches filled this frame keep what an earlier call left in them.
        if (mTouchMotionData[0].motionVector.isZero() && mTouchMotionData[1].motionVector.isZero()) {
            return MotionType.None;
        }

        // earliest case, if both touches are moving up or down, its clearly a tilt motion
        double angleToY1 = mTouchMotionData[0].motionVector.angleWithLine(yAxis);
        double angleToY2 = mTouchMotionData[1].motionVector.angleWithLine(yAxis);

        // is there a relationship between the vectors between the two?
        double angleBetween = mTouchMotionData[0].motionVector.angleWithNormedVector(mTouchMotionData[1].motionVector);
        // A NaN angle counts as parallel, which pushes the result toward Tilt or None.
        if (Double.isNaN(angleBetween)) {
            angleBetween = 0;
        }

        // Tilt needs both motions within 30° of the y axis and within 30° of each other.
        if ((angleToY1 < min_tilt_angle) && (angleToY2 < min_tilt_angle) && (angleBetween < min_tilt_angle))
            return MotionType.Tilt;

        // If the touch vectors are nearly identical but not a tilt, no motion type is suggested.
        if (angleBetween < min_zoom_angle) {
            return MotionType.None;
        }

        // A slot's touch is null only if it was never filled since construction, meaning fewer
        // than two positioned touches have ever been classified.
        if ((mTouchMotionData[0].touch == null) || (mTouchMotionData[1].touch == null)) {
            return MotionType.None;
        }

        // Compare the motion of each touch with the line connecting both touches.
        Vector3d point1 = mTouchMotionData[0].touch.getLastPosition();
        Vector3d point2 = mTouchMotionData[1].touch.getLastPosition();
        // Runs from the first touch to the second, using their latest positions.
        connectingLine.x = (point2.x - point1.x);
        connectingLine.y = (point2.y - point1.y);
        connectingLine.normalize();

        // now get the angles of each motion vector to this connecting line. These angle values
        // will indicate where the touches are situated about each other.
        double angleToConnector1 = mTouchMotionData[0].motionVector.angleWithLine(connectingLine);
        if (Double.isNaN(angleToConnector1)) {
            angleToConnector1 = 0;
        }
        double angleToConnector2 = mTouchMotionData[1].motionVector.angleWithLine(connectingLine);
        if (Double.isNaN(angleToConnector2)) {
            angleToConnector2 = 0;
        }
        // Example: 20° + 30° = 50° is under the 70° zoom limit, so the result is Zoom.
        double anglesum = angleToConnector1 + angleToConnector2;


        // angles close to zero mean the motion vectors are both essentially lined up with the
        // connecting line. This indicates a dragging of both points away from each other
        if (anglesum < max_zoom_anglesum) {
            lastAnglesToConnectors[0] = angleToConnector1;
            lastAnglesToConnectors[1] = angleToConnector2;
            return MotionType.Zoom;
        }

        // The zoom test runs first, so motion close to the connecting line always counts as zoom.
        // Roll needs at least 90° between the motions; from 60° to 90° a sum under 105° still
        // counts as zoom.
        if (angleBetween >= min_roll_angle) {
            return MotionType.Roll;
        } else {
            // This situation can occur when roll is yet indistinct from zoom
            if (anglesum < max_roll_anglesum) {
                // treat it like zoom
                lastAnglesToConnectors[0] = angleToConnector1;
                lastAnglesToConnectors[1] = angleToConnector2;
                return MotionType.Zoom;
            } else {
                // no, we'll just have to flail around some.
                return MotionType.None;
            }
        }
    }

    /**
     * @param pointerId A unique ID for the touch. Valid IDs are 0 and above, and the ID should not
     *            be reused if a touch has not been removed.
     * @param touchAdded Touch object containing the movement information
     */
    public void onTouchAdded(int pointerId, Touch touchAdded) {
        // Reusing a pointerId replaces the earlier touch in both maps.
        mTouches.put(pointerId, touchAdded);
        mLifetimeTouches.put(pointerId, touchAdded);
        // Each added touch beyond the first reseeds the zoom baseline from the first two by
        // pointerId. Added touches need a recorded position, or the distance is zero.
        if (mTouches.size() >= 2) {
            lastTouchDistance = distanceBetweenTouches();
            assert (lastTouchDistance != 0);
            multitouch = true;
        } else if (mTouches.size() == 1) {
            // The touch must hold a position, because this becomes the pan origin for the first
            // processTranslation().
            lastMovementPosition.copy(touchAdded.getLastPosition());
            lastTimestamp = touchAdded.getLastTimestamp();
        }
    }

    /*
     * Removes the touch from consideration from this gesture. If one touch remains, panning
     * continues from the last position of that touch.
     */
    public void onTouchRemoved(int pointerIdToRemove) {
        // The touch stays in mLifetimeTouches. An unknown id returns null and is caught only when
        // assertions are on.
        Touch removed = mTouches.remove(pointerIdToRemove);
        assert(removed != null);
        // Only the drop to exactly one touch ends multitouch; going from three to two, or from one
        // to none, changes nothing here. Panning resumes from the remaining touch without a jump.
        if (mTouches.size() == 1) {
            multitouch = false;
            multitouchReleaseTimestamp = SystemClock.elapsedRealtime();
            Touch touchRemaining = getAnyTouch();
            lastMovementPosition.copy(touchRemaining.getLastPosition());
            lastTimestamp = touchRemaining.getLastTimestamp();
        }
    }

    public void recordMotionType(MotionType motionType) {
        currMotionType = motionType;
    }

    public MotionType getMotionType() {
        return currMotionType;
    }

    public boolean isPinchingOut() {
        // Compares with the stored baseline without updating it. Returns false with fewer than two
        // positioned touches, since the distance is then 0.
        double newTouchDistance = distanceBetweenTouches();
        return newTouchDistance > lastTouchDistance;
    }

    public double distanceBetweenTouches() {
        // Simply return the distance between the last history point of both touches, unitized
        // to the screen size.
        Vector3d point1 = Vector3d.scratch(0);
        Vector3d point2 = Vector3d.scratch(1);
        int touchNum = 0;
        double retVal = 0;

        for (Touch currentTouch : mTouches.values()) {
            int numRecorded = currentTouch.getNumPositionsRecorded();
            // Touches with no position yet are skipped, so the pair is the first two positioned
            // touches by pointerId.
            if (numRecorded == 0) {
                continue;
            }
            if (touchNum == 0) {
                point1.copy(currentTouch.getLastPosition());
                touchNum++;
            } else if (touchNum == 1) {
                point2.copy(currentTouch.getLastPosition());
                touchNum++;
                break;
            }
        }

        if (touchNum < 2) {
            // the distance is only valid for two touches, otherwise, it appears to indicate a
            // very low zoom motion, which is annoying
            retVal = 0;
        } else {
            retVal = distanceBetweenPoints(point1, point2);
        }
        return retVal;
    }

    /**
     * Stores the normalized direction of the recent movement of the given touch. If the touch
     * has fewer than two recorded positions, stores '0,0' as the motion vector.
     * 
     * @param touch The touch for which the motion is calculated.
     * @param data The data retrieved for the motion of this particular touch.
     */
    private void motionDataForSingleTouch(Touch touch, TouchMotionData data) {
        if (touch.getNumPositionsRecorded() < 2) {
            // take the zero vector. It will be discounted in motionTypeOfTouches.
            data.motionVector.x = 0;
            data.motionVector.y = 0;
        } else {
            // getMovement stores references into the touch's ring buffer rather than copies, so
            // the difference is taken immediately.
            Vector3d[] segmentOfMovement = new Vector3d[2];
            long[] duration = new long[1];
            // Looks back over up to 8 positions and ignores none; with fewer recorded, the window
            // shrinks to all of them.
            touch.getMovement(NUM_TOUCHES_AVERAGED_TO_LOOK, 0, segmentOfMovement, duration);
            
            data.motionVector.x = segmentOfMovement[1].x - segmentOfMovement[0].x;
            data.motionVector.y = segmentOfMovement[1].y - segmentOfMovement[0].y;
            
            // Normalize for the angle checks
            data.motionVector.normalize();
        }
        // Set even for a zero vector, so the null check in motionTypeOfTouches_suggested only
        // catches slots never filled.
        data.touch = touch;
    }

    /**
     * Examines the touches on the screen, and retrieves the motion data for the first two
     * touches with recorded positions. Values in the motionData parameter will be populated
     * (length-wise) until there are no more touches to consider or motionData is completely
     * populated.
     * 
     * @param motionData an array of MotionData objects that will contain the results of the motion
     *            data. It should be of length 2, at the maximum.
     */
    private void motionDataForMultipleTouches(TouchMotionData[] motionData) {
        // We only want to look at the first _two_ touches
        int index = 0;
        // Iterates in pointerId order, which decides which touch goes in slot 0.
        for (Touch touch : mTouches.values()) {
            if (touch.getNumPositionsRecorded() == 0) {
                continue;
            }
            motionDataForSingleTouch(touch, motionData[index]);
            index++;
            if (index == motionData.length) {
                break;
            }
        }
    }

    private double distanceBetweenPoints(Vector3d point1, Vector3d point2) {
        // Each axis is divided by the map width or height, so the result has no units. Example: dx
        // = 540 on a width of 1080 with dy = 0 gives 0.5; a full diagonal gives √2.
        double diffX = (point2.x - point1.x) / mCamera.getMapWidth();
        double diffY = (point2.y - point1.y) / mCamera.getMapHeight();

        return Math.sqrt(diffX * diffX + diffY * diffY);
    }

    /**
     * @return The vector representing the average motion vector of the touches' most recent
     *         motion, with the y axis pointing up. In the case of one touch with enough
     *         positions, it will simply return the vector of that touch. Otherwise, it will only
     *         average between the first two such touches in pointerId order.
     */
    private Vector3d avgDirectionOfTouches() {
        Vector3d currentLocationOfTouch1 = null, currentLocationOfTouch2 = null;
        Vector3d previousLocationOfTouch1 = null, previousLocationOfTouch2 = null;

        int touchNum = 0;
        for (Touch currentTouch : mTouches.values()) {
            // Only touches with at least two positions count, and only their last two positions
            // are compared.
            if (currentTouch.getNumPositionsRecorded() < 2)
                continue;

            if (touchNum == 0) {
                previousLocationOfTouch1 = currentTouch.getSecondToLastPosition();
                currentLocationOfTouch1 = currentTouch.getLastPosition();
                touchNum++;
            } else if (touchNum == 1) {
                previousLocationOfTouch2 = currentTouch.getSecondToLastPosition();
                currentLocationOfTouch2 = currentTouch.getLastPosition();
                touchNum++;
                break;
            }
        }

        // Callers need at least one touch with two recorded positions, or the location vectors
        // below stay null.
        assert(touchNum >= 1);
        if (touchNum == 1) {
            // With one moving touch, averaging it with itself returns that touch's own motion.
            previousLocationOfTouch2 = previousLocationOfTouch1;
            currentLocationOfTouch2 = currentLocationOfTouch1;
        }

        Vector3d directionOfTouch1 = Vector3d.scratch(7);
        Vector3d directionOfTouch2 = Vector3d.scratch(8);
        Vector3d commonDirection = Vector3d.scratch(9);
        directionOfTouch1.x = currentLocationOfTouch1.x - previousLocationOfTouch1.x;
        // y is flipped so positive means upward on screen.
        directionOfTouch1.y = previousLocationOfTouch1.y - currentLocationOfTouch1.y;
        directionOfTouch1.z = 0;

        directionOfTouch2.x = currentLocationOfTouch2.x - previousLocationOfTouch2.x;
        directionOfTouch2.y = previousLocationOfTouch2.y - currentLocationOfTouch2.y;
        directionOfTouch2.z = 0;

        // Example: motions (4, 10) and (6, 14) average to (5, 12).
        commonDirection.x = (directionOfTouch1.x + directionOfTouch2.x) / 2;
        commonDirection.y = (directionOfTouch1.y + directionOfTouch2.y) / 2;
        commonDirection.z = 0;

        return commonDirection;
    }

    public boolean isMultitouch() {
        return multitouch;
    }
    
    public boolean isMultitouchRecently() {
        // Example: released at 5000 ms, a query at 5080 ms returns true and one at 5100 ms returns
        // false.
        return multitouch || (SystemClock.elapsedRealtime() - multitouchReleaseTimestamp) < MULTITOUCH_LAPSE_TIME;
    }

    public boolean isClockwiseRoll() {
        return mRollClockwise;
    }

    public boolean didTilt() {
        return didTilt;
    }

    public int getNumTouches() {
        return mTouches.size();
    }

    public boolean hasTouch() {
        return !mTouches.isEmpty();
    }

    public Touch getAnyTouch() {
        if (mTouches.isEmpty()) {
            throw new IllegalStateException("Cannot retrieve a touch from an empty gesture!");
        }
        // Returns the touch with the lowest pointerId.
        return mTouches.get(mTouches.firstKey());
    }
    
    public List<Touch> getTouches() {
        // A new list each call, so callers cannot change the map; the Touch objects in it are the
        // live ones.
        return new ArrayList<Touch> (mTouches.values());
    }

    public List<Touch> getLifetimeTouches() {
        return new ArrayList<Touch> (mLifetimeTouches.values());
    }

    public Vector3d getZoomForward() {
        return mZoomForward;
    }

    public boolean isZoomIn() {
        return mZoomIn;
    }

    public void setZoomIn(boolean whichWay) {
        mZoomIn = whichWay;
    }


}
