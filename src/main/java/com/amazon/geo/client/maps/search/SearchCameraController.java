/*
 * Moves the map camera in response to search UI events: display mode changes, new result sets and
 * selection changes. Depending on the case it reveals the selected result's bounding box, clusters
 * nearby pins at a chosen height, zooms to the selected pin placed at a configured screen point,
 * or returns to a camera position saved when the user left browse mode. onResultSetChange only
 * records the pins, the presenter and some flags. The move for a new set happens on the next
 * onDisplayModeChange, which clears mNewSet. Every move ends in glideArcTo, glideArcToRevealBounds
 * or glideFlatTo, with a duration chosen by MovementType. The saved position and the restore flag
 * survive recreation through saveToBundle and the constructor's Bundle.
 */
package com.amazon.geo.client.maps.search;

import android.os.Bundle;

import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.maps.search.presentation.SearchResultPresenter;
import com.amazon.geo.client.maps.search.presentation.SearchUIEventsListener;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.ZoomLevelUtils;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.interactivity.Pinnable;
import com.amazon.geo.client.renderer.math.BoundingBox;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.motion.ArcGlideTuner;
import com.amazon.geo.client.renderer.motion.BasicArcGlideTuner;
import com.amazon.geo.client.renderer.util.CameraUtils;

import java.util.List;

/**
 * Handles all the camera moves in response to Search Experience user manipulation.
 */
public class SearchCameraController implements SearchUIEventsListener {
    /**
     * When leaving BROWSE, a camera pitched at or above this value keeps only its height, so the
     * later restore falls back to clustering.
     */
    static final double RESTORE_POSITION_PITCH_THRESHOLD = 0.2;
    /**
     * clusterAtSavedHeight searches for clusters 0.1% above the saved height, then forces the
     * exact saved height; for example, a saved height of 10000 searches at 10010.
     */
    static final double CLUSTER_ZOOM_OUT_FACTOR = 1.001;

    private static final String TAG = MapsLog.getTag(SearchCameraController.class);
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_SHOW_WHICH_GLIDE = false;

    /**
     * Used to shift "optical center" of the screen to account for UI chrome.
     */
    private static final String FOCAL_REGION_OFFSET_ID = "SearchGallery";

    /**
     * Min zoom level (non-fractional) allowed when clustering in heights for search results.
     */
    private static final int MIN_ANDROID_DEPTH_LEVEL_FOR_SEARCH_RESULTS = 10;
    /**
     * Max zoom level (non-fractional) allowed when clustering in heights for search results.
     */
    private static final int MAX_ANDROID_DEPTH_LEVEL_FOR_SEARCH_RESULTS = 14;
    /**
     * This key and the next must match between saveToBundle and the constructor.
     */
    private static final String SAVED_POSITION_KEY = "SavedCameraPosition";
    private static final String RESTORE_TO_POSITION_KEY = "RestoreCameraPosition";
    /**
     * Camera height cap: restoreSavedPosition clamps the saved height to it, and
     * isPinVisibleWithCappedHeight simulates a camera held at it.
     */
    private static final int RESTORE_POSITION_MAX_Z = 750000;

    // dependencies
    private final MapControl mMapControl;
    private final MapsResources mMapsResources;

    /**
     * World width, used to wrap target x onto the shortest horizontal path.
     */
    private final double mWorldSize; // const
    /**
     * These values are parsed from string resources and passed to showPointAt; zoomPan also reads
     * mOpenDrawerY as an offset from 0.5 of the screen.
     */
    private final float mOpenDrawerX; // screen x position of the selected pin while details are shown
    private final float mOpenDrawerY;
    /**
     * zoomIn arcs down to this height when the camera is above it; otherwise it only pans.
     */
    private final float mOpenDrawerHeight;
    /**
     * Bottom focal offset for SEARCHING and BROWSE, from the handle height dimension truncated to
     * short.
     */
    private final short mLabelOffsetBrowse;

    /**
     * In DETAIL, zero means no offset is added, and any offset already registered is left in
     * place.
     */
    private int mLabelOffsetDetail;

    /**
     * Stays null until the first onResultSetChange; while null, onDisplayModeChange makes no
     * camera move.
     */
    private List<? extends Pinnable> mPinnables;
    private DisplayMode mDisplayMode = DisplayMode.EMPTY;
    private int mSelectedIndex;
    private SearchResultPresenter mPresenter;

    private final Vector3d mSavedCameraPosition = new Vector3d(); // where do we leave the camera when we come back to map (e.g. from the search gallery)
    private boolean mRestoreToPosition; // do we restore to a specific camera position or just do a generic transition from the pin
    /**
     * Set when the selection changes in LIST mode, then read and cleared by the next
     * onDisplayModeChange out of LIST.
     */
    private boolean mListIndexChange = false;
    /**
     * True only until the first onResultSetChange, so that a first set which is not new is
     * ignored.
     */
    private boolean mFirstSet = true;
    /**
     * Marks a result set whose camera move is still pending for the next onDisplayModeChange.
     */
    private boolean mNewSet = false;
    /**
     * True when the pending set was not reported as new, which suppresses the initial framing.
     */
    private boolean mRecycledSet = false;
    /**
     * When false, adjustTargetPositionForHT leaves targets unchanged, and zoomPan always takes the
     * showPointAt path.
     */
    private boolean mHtAdjustmentEnabled = true;

    /**
     * Overwritten by each getCurrentPanDeltaWorld call; holds nothing between calls.
     */
    private final Vector3d mScratch = new Vector3d();

    /**
     * Types of movements (used to calculate the glide times)
     */
    protected enum MovementType {
        INITIAL, SWIPE, ZOOM
    }

    /**
     * Float.parseFloat throws NumberFormatException if any of the three string resources is not
     * numeric.
     */
    public SearchCameraController(MapControl mapControl, MapsResources resources, Bundle savedInstanceState) {
        mMapControl = mapControl;
        mMapsResources = resources;
        mWorldSize = mMapControl.getMapDescriptor().getWorldSize();
        mOpenDrawerX = Float.parseFloat(resources.getString(R.string.pin_camera_details_screenx));
        mOpenDrawerY = Float.parseFloat(resources.getString(R.string.pin_camera_details_screeny));
        mOpenDrawerHeight = Float.parseFloat(resources.getString(R.string.pin_camera_details_cameraheight));
        mLabelOffsetBrowse = (short) resources.getDimension(R.dimen.Search_PropertySheet_HandleHeight);
        if (savedInstanceState != null) {
            double[] arr = savedInstanceState.getDoubleArray(SAVED_POSITION_KEY);
            if (arr != null) {
                // Assumes at least three values, as written by saveToBundle through toArray.
                mSavedCameraPosition.set(arr[0], arr[1], arr[2]);
            }
            // getBoolean returns false when the key is absent.
            mRestoreToPosition = savedInstanceState.getBoolean(RESTORE_TO_POSITION_KEY);
        }
    }

    /**
     * Enables/disables height-tilt adjustment.
     *
     * @param enable enable/disable
     */
    void setHtAdjustEnabled(boolean enable) {
        mHtAdjustmentEnabled = enable;
    }

    void setLabelOffsetDetail(int offset) {
        // Refreshes only on an actual change and only in DETAIL, the one mode that uses this
        // offset.
        if (offset != mLabelOffsetDetail) {
            mLabelOffsetDetail = offset;
            if (mDisplayMode == DisplayMode.DETAIL) {
                forceUpdateFocalRegion();
            }
        }
    }

    /**
     * Forces to refresh the focal region in case the details Label has changed
     */
    void forceUpdateFocalRegion() {
        setFocalRegion(mDisplayMode);
    }

    /**
     * Pairs with the constructor; together they preserve the saved position and the restore flag.
     */
    public Bundle saveToBundle() {
        Bundle bundle = new Bundle();
        bundle.putDoubleArray(SAVED_POSITION_KEY, mSavedCameraPosition.toArray());
        bundle.putBoolean(RESTORE_TO_POSITION_KEY, mRestoreToPosition);
        return bundle;
    }

    @Override
    public void onDisplayModeChange(DisplayMode displayMode) {
        // The previous mode drives both switches below, so it is captured before the field is
        // overwritten.
        DisplayMode prevDisplayMode = mDisplayMode;
        mDisplayMode = displayMode;
        MapCamera camera = mMapControl.getCamera();
        // Without a camera the mode is still recorded, but no focal region or move is applied.
        if (camera != null) {
            setFocalRegion(displayMode);
            if (mPinnables != null) {
                if (mNewSet) {
                    // A query or bookmark set that is new and shown outside DETAIL is framed by
                    // its bounding box; failing that, it is clustered with the height clamped to
                    // the zoom-14 height as a floor and searched at the zoom-10 height.
                    if (mPresenter.getSearchType() == SearchType.QUERY || mPresenter.getSearchType() == SearchType.BOOKMARK) {
                        if (!mRecycledSet && displayMode != DisplayMode.DETAIL) {
                            if (!showBoundingBox(camera, MovementType.INITIAL)) {
                                clusterInHeightRange(camera, calculateCameraHeightForZoom(MAX_ANDROID_DEPTH_LEVEL_FOR_SEARCH_RESULTS), calculateCameraHeightForZoom(MIN_ANDROID_DEPTH_LEVEL_FOR_SEARCH_RESULTS),
                                        MovementType.INITIAL);
                            }
                        } else if (displayMode == DisplayMode.DETAIL) {
                            zoomIn(camera, MovementType.SWIPE);
                        } else if (!mRecycledSet) {
                            clusterAtCurrentHeight(camera, MovementType.SWIPE);
                        }
                    } else if (mPresenter.isCameraHeightSet() && !mRecycledSet) {
                        Pinnable pin = getPinnable(0);
                        if (pin != null) {
                            Vector3d cameraTarget = new Vector3d(pin.getPosition());
                            cameraTarget.z = mPresenter.getCameraHeight();
                            arcTo(camera, cameraTarget, MovementType.INITIAL);
                        }
                    }
                    // Cleared whatever branch ran, so the initial framing happens once per set.
                    mNewSet = false;
                } else {
                    // Leaving BROWSE: record where to return later.
                    if (prevDisplayMode == DisplayMode.BROWSE) {
                        // save pos for restoring later
                        Vector3d pinPos = null;
                        Pinnable pinnable = getPinnable(mSelectedIndex);
                        if (pinnable != null) {
                            pinPos = pinnable.getPosition();
                        }
                        // Keeps only the height when there is no pin, when the camera is pitched,
                        // or when the pin would not be easily visible from a capped camera.
                        if (pinPos == null || camera.getPitchClassical() >= RESTORE_POSITION_PITCH_THRESHOLD || !isPinVisibleWithCappedHeight(camera, pinPos)) {
                            mSavedCameraPosition.z = camera.getPosition().z;
                            mRestoreToPosition = false;
                        } else {
                            mSavedCameraPosition.copy(camera.getPosition());
                            // Removes the pan delta in progress; restoreSavedPosition adds the
                            // delta current at that time back through adjustTargetPositionForHT.
                            if (mHtAdjustmentEnabled) {
                                camera.getCurrentPanDeltaWorld(mScratch);
                                mSavedCameraPosition.x -= mScratch.x;
                                mSavedCameraPosition.y -= mScratch.y;
                            }
                            mRestoreToPosition = true;
                        }
                    }

                    // The first switch handles transitions keyed on the previous mode and returns
                    // once it has moved the camera.
                    switch (prevDisplayMode) {
                        case HIDE_ALL:
                        case HIDE_CHROME:
                            if (displayMode == DisplayMode.BROWSE) {
                                restoreSavedPosition(camera);
                                return;
                            } else if (displayMode == DisplayMode.DETAIL) {
                                if (getBoundingBox(mSelectedIndex) != null) {
                                    zoomPan(camera, MovementType.ZOOM);
                                } else {
                                    zoomIn(camera, MovementType.ZOOM);
                                }
                                return;
                            }
                            break;
                        // A selection made in the list is applied here, when the list is left;
                        // DETAIL_FULL skips the move but still clears the flag.
                        case LIST:
                            if (mListIndexChange) { // list is visible and an item is changed: pan to
                                // or zoom in to it
                                if (displayMode != DisplayMode.DETAIL_FULL) {
                                    if (getBoundingBox(mSelectedIndex) != null) {
                                        zoomPan(camera, MovementType.SWIPE);
                                    } else {
                                        zoomIn(camera, MovementType.ZOOM);
                                    }
                                }
                                mListIndexChange = false;
                                return;
                            }
                            break;
                        // Leaving INPUT never moves the camera.
                        case INPUT:
                            return; // DO NOTHING
                        default:
                            break;
                    }
                    // The second switch is reached only when the first did not return, and
                    // branches on the new mode.
                    switch (displayMode) {
                        case BROWSE:
                            if (!showBoundingBox(camera, MovementType.ZOOM)) {
                                // just switching back and forth from search - no need to restore
                                if (mNewSet || prevDisplayMode != DisplayMode.SEARCHING) {
                                    restoreSavedPosition(camera);
                                }
                            }
                            break;
                        case DETAIL:
                            if (getBoundingBox(mSelectedIndex) != null) {
                                zoomPan(camera, MovementType.ZOOM);
                            } else {
                                zoomIn(camera, MovementType.ZOOM);
                            }
                            break;
                        default:
                            break;
                    }

                }
            }
        }
    }

    @Override
    public void onResultSetChange(SearchResultPresenter presenter, int selectedIndex, boolean isNewSet) {
        // Start time, used only for the debug log below.
        long time = System.currentTimeMillis();
        mPinnables = presenter.getPinnables();
        mSelectedIndex = selectedIndex;
        mPresenter = presenter;
        boolean firstSet = mFirstSet;
        mFirstSet = false;
        // Trace: a first call with isNewSet false skips this block; every later call sets mNewSet,
        // with mRecycledSet true when isNewSet is false.
        if (isNewSet || !firstSet) { // the very first set is skipped unless it's a new one
            mNewSet = true;
            mRecycledSet = !isNewSet;
            // A new set invalidates any saved restore position.
            mRestoreToPosition = false;
            MapsLog.debug(TAG, false, "Result set change handled in " + (System.currentTimeMillis() - time) + " ms");
        }
    }

    @Override
    public void onSelectedIndexChange(int newIndex) {
        long time = System.currentTimeMillis();
        // Only the upper bound is checked here; getPinnable returns null for negative indexes.
        if (mPinnables == null || mPinnables.size() <= newIndex) {
            // nothing to do / shouldn't happen
            MapsLog.warn(TAG, false, String.format("Tried to select index %d which is out-of-range (%d pinnables).", newIndex, mPinnables == null ? 0 : mPinnables.size()));
        } else {
            int prevIndex = mSelectedIndex;
            mSelectedIndex = newIndex;
            MapCamera camera = mMapControl.getCamera();
            if (camera == null || mPinnables == null) {
                return;
            }
            switch (mDisplayMode) {
                case LIST:
                    // In LIST the move is deferred to onDisplayModeChange through
                    // mListIndexChange.
                    mListIndexChange = true;
                    mRestoreToPosition = false;
                    break;
                case BROWSE:
                    if (!showBoundingBox(camera, MovementType.SWIPE)) {
                        // If the previous pin had a bounding box, the camera was likely zoomed out
                        // to reveal it, so the pins are reclustered within the search height range
                        // rather than at the current height.
                        if (getBoundingBox(prevIndex) != null) {
                            clusterInHeightRange(camera, calculateCameraHeightForZoom(MAX_ANDROID_DEPTH_LEVEL_FOR_SEARCH_RESULTS), calculateCameraHeightForZoom(MIN_ANDROID_DEPTH_LEVEL_FOR_SEARCH_RESULTS),
                                    MovementType.SWIPE);
                        } else {
                            clusterAtCurrentHeight(camera, MovementType.SWIPE);
                        }
                    }
                    break;
                case DETAIL:
                    zoomPan(camera, MovementType.SWIPE);
                    mRestoreToPosition = false;
                    break;
                case DETAIL_FULL:
                    mRestoreToPosition = false;
                    break;
                default:
                    break;
            }
        }
        MapsLog.debug(TAG, false, "Index change handled in " + (System.currentTimeMillis() - time) + " ms");
    }

    // check to see that point is visible with a capped camera position; used when deciding
    // whether to restore the camera to a previously saved position when going from search
    // drawer back to map
    private boolean isPinVisibleWithCappedHeight(MapCamera camera, Vector3d pinPosition) {
        // Simulates a camera held at the cap. If the camera is above it, the pin is raised by the
        // excess: a camera at 900000 with a pin at z 0 tests a pin at 150000, keeping the gap at
        // 750000.
        Vector3d pin = pinPosition;
        double posZ = camera.getPosition().z;
        if (posZ > RESTORE_POSITION_MAX_Z) {
            pin = new Vector3d(pinPosition);
            pin.z += posZ - RESTORE_POSITION_MAX_Z;
        }
        return CameraUtils.isPointEasilyVisible(camera, pin);
    }

    private Pinnable getPinnable(int index) {
        // Returns null for a null list, a negative index or one past the end.
        return (mPinnables == null || mPinnables.size() <= index || index < 0) ? null : mPinnables.get(index);
    }

    private BoundingBox getBoundingBox(int index) {
        Pinnable pinnable = getPinnable(index);
        return pinnable != null ? pinnable.getBoundingBox() : null;
    }

    private void restoreSavedPosition(MapCamera camera) {
        // Clamped before either branch, so clusterAtSavedHeight also uses the capped height.
        mSavedCameraPosition.z = Math.min(mSavedCameraPosition.z, RESTORE_POSITION_MAX_Z);
        if (mRestoreToPosition) {
            adjustTargetPositionForHT(camera, mSavedCameraPosition);
            arcTo(camera, mSavedCameraPosition, MovementType.ZOOM);
        } else {
            clusterAtSavedHeight(camera, MovementType.ZOOM);
        }
    }

    private boolean showBoundingBox(MapCamera camera, MovementType movementType) {
        boolean doShowBB = false;
        BoundingBox boundingBox = getBoundingBox(mSelectedIndex);
        if (boundingBox != null) {
            double maxHeight = calculateCameraHeightForZoom(MAX_ANDROID_DEPTH_LEVEL_FOR_SEARCH_RESULTS);
            // The box centre at the current height serves only to size the duration.
            Vector3d center = new Vector3d((boundingBox.getLeft() + boundingBox.getRight()) / 2, (boundingBox.getTop() + boundingBox.getBottom()) / 2, camera.getPosition().z);
            int duration = calculateDuration(camera, center, movementType);
            // Caps the reveal at the zoom-14 height.
            camera.glideArcToRevealBounds(boundingBox, 0, false, getArcTuner(duration), maxHeight, true);
            doShowBB = true;
        }
        return doShowBB;
    }

    private void clusterInHeightRange(MapCamera camera, double minHeight, double maxHeight, MovementType movementType) {
        Vector3d bestCluster = CameraUtils.findBestCluster(mSelectedIndex, maxHeight, true, mPinnables, camera);
        // findBestCluster may return a height below the floor; it is raised to minHeight.
        if (bestCluster.z < minHeight) {
            bestCluster.z = minHeight;
        }
        arcTo(camera, bestCluster, movementType);
    }

    private void clusterAtCurrentHeight(MapCamera camera, MovementType movementType) {
        // During a glide the destination height is used, so the cluster matches where the camera
        // is heading.
        double destCamHeight = getGlideTargetDestHeight(camera);
        Vector3d bestCluster = CameraUtils.findBestCluster(mSelectedIndex, destCamHeight > 0.0 ? destCamHeight : camera.getPosition().z, false, mPinnables, camera);
        adjustTargetPositionForHT(camera, bestCluster);
        // Arcs when a glide is in progress or the horizontal distance exceeds the ratio resource
        // times the height; with a height of 1000, a move of 5000 gives 5, which arcs if the ratio
        // is 3. Otherwise it glides flat only when the pin is not easily visible, and does nothing
        // else.
        if (destCamHeight > 0.0 || camera.getPosition().distance2D(bestCluster) / camera.getPosition().z > mMapsResources.getInteger(R.integer.search_camera_arc_ratio)) {
            arcTo(camera, bestCluster, movementType);
        } else if (!CameraUtils.isPointEasilyVisible(camera, mPinnables.get(mSelectedIndex).getPosition())) {
            glideTo(camera, bestCluster, true, movementType);
        }
    }

    private void clusterAtSavedHeight(MapCamera camera, MovementType movementType) {
        Vector3d bestCluster = CameraUtils.findBestCluster(mSelectedIndex, mSavedCameraPosition.z * CLUSTER_ZOOM_OUT_FACTOR, false, mPinnables, camera);
        // enforce the exact saved height!
        bestCluster.z = mSavedCameraPosition.z;
        adjustTargetPositionForHT(camera, bestCluster);
        arcTo(camera, bestCluster, movementType);
    }

    private void zoomIn(MapCamera camera, MovementType movementType) {
        double curHeight = camera.getPosition().z;
        // zoomIn never raises the camera: below the drawer height it only pans.
        if (curHeight <= mOpenDrawerHeight) {
            zoomPan(camera, movementType);
        } else {
            zoomArc(camera, mOpenDrawerHeight, movementType);
        }
    }

    private void zoomPan(MapCamera camera, MovementType movementType) {
        // During a glide, it arcs to the pin at the glide's destination height.
        double destCammHeight = getGlideTargetDestHeight(camera);
        if (destCammHeight > 0.0) {
            zoomArc(camera, destCammHeight, movementType);
        } else {
            Pinnable pinnable = getPinnable(mSelectedIndex);
            if (pinnable != null) {
                Vector3d curPos = camera.getPosition();
                if (camera.hasFrameListener() && mHtAdjustmentEnabled) {
                    Vector3d target = new Vector3d(pinnable.getPosition());
                    target.z = curPos.z;
                    // Shifts the target along the screen's vertical axis so the pin lands at
                    // mOpenDrawerY. With 0.3 and a 60° FOV, 0.2 × 1.047 rad ≈ 0.209 rad, and
                    // tan(0.209) × 1000 of height gives about 213 world units.
                    double screenFov = Math.toRadians(camera.getFOV());
                    double shiftFromCenter = (0.5 - mOpenDrawerY) * screenFov;
                    double shift = Math.tan(shiftFromCenter) * target.z;
                    // The roll is used as the map heading to turn the screen shift into world x
                    // and y.
                    double az = camera.getRoll();
                    target.x += Math.sin(az) * shift;
                    target.y -= Math.cos(az) * shift;
                    adjustTargetPositionForHT(camera, target);
                    Vector3d deltaPos = target.subtract(curPos);
                    // Moves longer than the ratio resource times the height arc; shorter ones
                    // glide flat.
                    if (deltaPos.distance2D(0., 0.) / curPos.z > mMapsResources.getInteger(R.integer.search_camera_arc_ratio)) {
                        arcToScreenPos(camera, target, movementType);
                    } else {
                        glideTo(camera, target, false, movementType);
                    }
                } else {
                    // Without frame listener and HT adjustment, showPointAt places the pin; long
                    // moves use zoomArc at the current height.
                    Vector3d target = CameraUtils.showPointAt(camera, pinnable.getPosition(), mOpenDrawerX, mOpenDrawerY);
                    Vector3d deltaPos = target.subtract(curPos);
                    if (deltaPos.distance2D(0., 0.) / curPos.z > mMapsResources.getInteger(R.integer.search_camera_arc_ratio)) {
                        zoomArc(camera, curPos.z, movementType);
                    } else {
                        glideTo(camera, target, false, movementType);
                    }
                }
            }
        }
    }

    private void zoomArc(MapCamera camera, double camHeight, MovementType movementType) {
        Pinnable pinnable = getPinnable(mSelectedIndex);
        if (pinnable != null) {
            Vector3d wsEnd = pinnable.getPosition();
            Vector3d target = CameraUtils.showPointAt(camera, wsEnd, camHeight, mOpenDrawerX, mOpenDrawerY);
            adjustTargetPositionForHT(camera, target);
            arcToScreenPos(camera, target, movementType);
        }
    }

    /**
     * Protected so that subclasses can change how arc moves are issued; by default it delegates.
     */
    protected void arcTo(MapCamera camera, Vector3d dest, MovementType movementType) {
        arcToScreenPos(camera, dest, movementType);
    }

    private void arcToScreenPos(MapCamera camera, Vector3d worldPos, MovementType movementType) {
        // Wraps x so the glide crosses the world seam the short way; this changes the caller's
        // vector.
        worldPos.x = CameraUtils.getShortestHorizontalPath(camera.getPosition().x, worldPos.x, mWorldSize);
        // An unchanged target is still re-issued while gliding, so that it replaces the running
        // glide.
        if (!worldPos.equals(camera.getPosition()) || camera.isGliding()) {
            // A glide counts as initial for INITIAL moves or when the camera has no frame
            // listener.
            boolean isInitialGlide = movementType == MovementType.INITIAL || !camera.hasFrameListener();
            int duration = calculateDuration(camera, worldPos, movementType);
            camera.glideArcTo(worldPos.x, worldPos.y, worldPos.z, camera.getRoll(), isInitialGlide, 0, 0, false, getArcTuner(duration), true);
        }
    }

    private void glideTo(MapCamera camera, Vector3d worldPos, boolean align, MovementType movementType) {
        // With pitch and align, the offset from the camera to the ground point at screen centre,
        // per unit of height, is scaled to the target height and subtracted, so the pitched camera
        // ends with the target near screen centre.
        if (camera.getPitchClassical() != 0.0 && align) {
            Vector3d cameraTarget = new Vector3d();
            camera.convertScreenToWorld(camera.getMapWidth() * 0.5f, camera.getMapHeight() * 0.5f, 0, cameraTarget);
            Vector3d pos = camera.getPosition();
            Vector3d shiftVector = cameraTarget.subtract(pos);
            shiftVector.x /= pos.z;
            shiftVector.y /= pos.z;
            worldPos.x -= shiftVector.x * worldPos.z;
            worldPos.y -= shiftVector.y * worldPos.z;
        }
        worldPos.x = CameraUtils.getShortestHorizontalPath(camera.getPosition().x, worldPos.x, mWorldSize);
        if (!worldPos.equals(camera.getPosition()) || camera.isGliding()) {
            int duration = calculateDuration(camera, worldPos, movementType);
            camera.glideFlatTo(worldPos.x, worldPos.y, worldPos.z, duration, false, true);
        }
    }

    /**
     * For SWIPE the duration is base plus ratio times 3D distance, capped at the maximum; for
     * example, base 300, ratio 0.01 and distance 50000 give 800 unless the maximum is lower. ZOOM
     * and INITIAL use fixed resource values.
     */
    private int calculateDuration(MapCamera camera, Vector3d worldPos, MovementType movementType) {
        int duration;
        switch (movementType) {
            case SWIPE:
                int durationBase = mMapsResources.getInteger(R.integer.search_camera_duration_swipe);
                float durationRatio = mMapsResources.getFloat(R.string.search_camera_duration_ratio);
                int durationMax = mMapsResources.getInteger(R.integer.search_camera_duration_max);
                double distance = worldPos.distance(camera.getPosition());
                duration = (int) (durationBase + durationRatio * distance);
                if (duration > durationMax) {
                    duration = durationMax;
                }
                break;
            case ZOOM:
                duration = mMapsResources.getInteger(R.integer.search_camera_duration_zoom);
                break;
            case INITIAL:
            default:
                duration = mMapsResources.getInteger(R.integer.search_camera_duration_initial);
                break;
        }
        return duration;
    }

    private void adjustTargetPositionForHT(MapCamera camera, Vector3d target) {
        if (mHtAdjustmentEnabled) {
            camera.getCurrentPanDeltaWorld(mScratch);
            // Falls back to the camera height when the pan delta has no z, and skips the
            // adjustment when both are zero, avoiding division by zero.
            double h = mScratch.z != 0 ? mScratch.z : camera.getPosition().z;
            if (h != 0.0) {
                // Scales the pan delta by the height ratio: a delta of 100 at height 1000 moves a
                // target at z 2000 by 200.
                double factor = target.z / h;
                target.x += mScratch.x * factor;
                target.y += mScratch.y * factor;
            }
        }
    }

    private ArcGlideTuner getArcTuner(int duration) {
        // Each glide gets a new tuner with the bounce resource and the given duration.
        return new BasicArcGlideTuner(mMapsResources.getInteger(R.integer.search_camera_bounce), duration);
    }

    private static double getGlideTargetDestHeight(MapCamera camera) {
        Vector3d destPosition = camera.getGlideDestination();
        // A result of 0.0 means no glide destination; callers test > 0.0 to detect a glide in
        // progress.
        return destPosition != null ? destPosition.z : 0.0;
    }

    /**
     * Calculate camera height for the given zoom level.
     *
     * @param depth android depth level.
     */
    private double calculateCameraHeightForZoom(int depth) {
        // Zoom level to metres per pixel to camera height; a higher level gives a lower camera.
        double metersPerPixel = ZoomLevelUtils.getMetersPerPixelResolution(depth);
        double cameraHeight = CameraUtils.convertMetersPerPixellToCameraZ(mMapControl, metersPerPixel);
        return cameraHeight;
    }

    private void setFocalRegion(DisplayMode displayMode) {
        // SEARCHING and BROWSE use the browse offset; DETAIL and DETAIL_FULL keep any existing
        // offset; every other mode removes it.
        switch (displayMode) {
            case SEARCHING:
            case BROWSE:
                mMapControl.addFocalRegionOffset(FOCAL_REGION_OFFSET_ID, 0, 0, 0, mLabelOffsetBrowse);
                break;
            case DETAIL:
                if (mLabelOffsetDetail != 0) {
                    mMapControl.addFocalRegionOffset(FOCAL_REGION_OFFSET_ID, 0, 0, 0, mLabelOffsetDetail);
                }
                break;
            case DETAIL_FULL:
                break;
            default:
                mMapControl.removeFocalRegionOffset(FOCAL_REGION_OFFSET_ID);
                break;
        }
    }

}
