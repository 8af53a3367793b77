package com.amazon.geo.client.renderer;

import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.math.Quaternion;
import com.amazon.geo.client.renderer.math.Vector3d;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

/**
 * A recorder for cameras to write their various quaternions, positions to a file
 */
public class MapCameraRecorder extends MapCameraFileService {

    static final String SCHEME = "map.camera.recorder";

    private static final String TAG = MapCameraRecorder.class.getSimpleName();

    /**
     * Null whenever no recording is open; record() does nothing while it is null.
     */
    private BufferedWriter mCameraRecordWriter = null;

    /**
     * Constructor for the MapCameraRecorder: Responsible for recording the map camera
     * 
     * @param camera
     *            - the map's camera
     */
    public MapCameraRecorder(final MapCamera camera) {
        super(camera);
    }

    /**
     * Prepares to write camera details to the given file.
     * 
     * @param recordFile
     *            the recording to record to
     */
    @Override
    public synchronized void start(final File recordFile) {
        try {
            stop();
            // FileWriter truncates an existing file, so each start() begins a fresh recording.
            mCameraRecordWriter = new BufferedWriter(new FileWriter(recordFile));
        } catch (final IOException e) {
            MapsLog.error(TAG, "cannot open '" + recordFile.toString() + "' to record camera", e);
        }
    }

    /**
     * Stops the recording by closing the file
     */
    @Override
    public synchronized void stop() {
        if (mCameraRecordWriter != null) {
            try {
                mCameraRecordWriter.close();
            } catch (final IOException e) {
                MapsLog.warn(TAG, "could not close writer for camera record", e);
            } finally {
                // Cleared in finally, so even a failed close leaves the recorder stopped.
                mCameraRecordWriter = null;
            }
        }
    }

    @Override
    public String getScheme() {
        return SCHEME;
    }

    /**
     * Writes the camera details to an open recording file
     * 
     */
    synchronized void record() {
        // Writes one line per call holding the camera's current position and quaternions.
        if (mCameraRecordWriter != null) {
            final Vector3d pos = mCamera.getPosition();

            final Quaternion rollQuat = new Quaternion();
            mCamera.getRollQuat(rollQuat);

            final Quaternion pitchQuat = new Quaternion();
            mCamera.getPitchQuat(pitchQuat);

            // Eleven values, each with six decimal places from %f, in the order MapCameraPlayer
            // parses them back.
            final String cameraDetails = String.format(Locale.US, "%f,%f,%f,%f,%f,%f,%f,%f,%f,%f,%f\n", pos.x, pos.y, pos.z,
                    rollQuat.getW(), rollQuat.getX(), rollQuat.getY(), rollQuat.getZ(), pitchQuat.getW(),
                    pitchQuat.getX(), pitchQuat.getY(), pitchQuat.getZ());

            try {
                // Output is buffered, so lines may reach the file only when the buffer fills or
                // stop() closes the writer.
                mCameraRecordWriter.write(cameraDetails);
            } catch (final IOException e) {
                // A failed write loses only this frame; recording continues on the next call.
                MapsLog.error(TAG, "cannot write camera details: " + cameraDetails, e);
            }
        }
    }

}
