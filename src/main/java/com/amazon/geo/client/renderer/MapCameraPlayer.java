/*
 * Replays a recorded camera path by reading a text file one line per playback() call and writing
 * each line's values straight into the map camera. start() opens the file, playback() consumes one
 * line per call, and stop() closes it, either when asked or when playback() reaches the end of the
 * file. Each line must hold 11 comma-separated numbers, the same count MapCameraRecorder writes: a
 * position, then two four-value quaternions. All three methods synchronize on this object because
 * they share the reader.
 */
package com.amazon.geo.client.renderer;

import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.math.Quaternion;
import com.amazon.geo.client.renderer.math.Vector3d;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

/**
 * A playback recorder for cameras to read in from a file and output directly to the camera position, quaternions
 */
public class MapCameraPlayer extends MapCameraFileService {

    /**
     * Value returned by getScheme() to identify this service.
     */
    static final String SCHEME = "map.camera.player";

    private static final String TAG = MapCameraPlayer.class.getSimpleName();

    /**
     * Null whenever no playback is in progress; playback() does nothing while it is null.
     */
    private BufferedReader mCameraPlaybackReader = null;

    /**
     * Constructor for the MapCameraPlayer: Responsible for updating the map camera
     * 
     * @param camera
     *            - the map's camera
     */
    public MapCameraPlayer(final MapCamera camera) {
        super(camera);
    }

    /**
     * Open a file to read playback from.
     * 
     * @param playbackFile
     *            the playback file to open
     */
    @Override
    public synchronized void start(final File playbackFile) {
        try {
            // The new file is opened before the old reader is stopped, so if opening fails the
            // current playback carries on unchanged.
            final BufferedReader reader = new BufferedReader(new FileReader(playbackFile));
            stop();
            mCameraPlaybackReader = reader;
        } catch (final IOException e) {
            MapsLog.error(TAG, "cannot open '" + playbackFile.toString() + "' to playback camera", e);
        }
    }

    /**
     * Stops the reading from a recording file
     */
    @Override
    public synchronized void stop() {
        // Calling this with nothing open does nothing; the finally block clears the field even
        // when close fails, so playback always ends.
        if (mCameraPlaybackReader != null) {
            try {
                mCameraPlaybackReader.close();
            } catch (final IOException e) {
                MapsLog.warn(TAG, "could not close reader for camera playback", e);
            } finally {
                mCameraPlaybackReader = null;
            }
        }
    }

    @Override
    public String getScheme() {
        return SCHEME;
    }

    /**
     * Sets the camera's position and quaternions to one read from a file
     * 
     */
    synchronized void playback() {
        // Each call consumes at most one line, so the caller's call rate sets the playback speed.
        if (mCameraPlaybackReader != null) {

            final String playbackLine;
            try {
                playbackLine = mCameraPlaybackReader.readLine();
            } catch (final IOException e) {
                MapsLog.error(TAG, "cannot read playback details", e);
                // A read error leaves the reader open, so the next call tries again.
                return;
            }
            // End of file closes the reader, so later calls do nothing until start() is called
            // again.
            if (playbackLine == null) {
                stop();
                return;
            } else {
                MapsLog.info(TAG, playbackLine);
                String strings[] = playbackLine.split(",");
                // For example, "1,2,3,1,0,0,0,1,0,0,0" gives position (1,2,3), roll from
                // nums[3..6] and pitch from nums[7..10].
                if (strings.length == 11) {
                    double[] nums = new double[strings.length];
                    
                    for (int i = 0; i < nums.length; ++i) {
                        try {
                            nums[i] = Double.parseDouble(strings[i]);
                        } catch (NumberFormatException nfe) {
                            String message = String.format("could not parse '%s' at index %d", strings[i], i);
                            MapsLog.error(TAG, message, nfe);
                            // Any bad field drops the whole line before the camera is touched, so
                            // the camera never gets a partial update.
                            return;
                        }
                    }

                    mCamera.setPosition(new Vector3d(nums[0], nums[1], nums[2]));

                    mCamera.setRollQuat(new Quaternion(nums[3], nums[4], nums[5], nums[6]));

                    mCamera.setPitchQuat(new Quaternion(nums[7], nums[8], nums[9], nums[10]));
                }
                else {
                    // A line with the wrong field count is logged and skipped; the next call moves
                    // on to the following line.
                    String message = String.format("could not parse '%s': expected 11 elements", Arrays.toString(strings));
                    MapsLog.error(TAG, message);
                }
            }
        }
    }

}
