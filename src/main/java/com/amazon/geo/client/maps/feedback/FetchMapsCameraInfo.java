package com.amazon.geo.client.maps.feedback;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.feedback.exception.MapsFeedbackUnknownException;
import com.amazon.geo.client.maps.feedback.model.MapsCameraInfo;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Viewport;
import com.amazon.geo.client.maps.util.ViewportConversionUtils;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.MapRendererQueue;
import com.amazon.geo.client.renderer.location.MapProjector;
import com.amazon.geo.client.renderer.math.Vector3d;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This class grabs Map camera info based on the MapRendererQueue, and saves it to allow fetching this information across threads.
 */
public class FetchMapsCameraInfo {

  private static final String TAG = MapsLog.getTag(FetchMapsCameraInfo.class);
  private static final boolean DEBUG = true;

  /**
   * Maximum time the calling thread waits for the renderer thread to produce the snapshot.
   */
  private static final int COUNTDOWN_LATCH_TIMEOUT_SECONDS = 3;

  /**
   * The space flag pads positive values with a leading space, so signs line up. Six decimals, e.g.
   * 47.6 gives " 47.600000" and -122.3 gives "-122.300000".
   */
  private static final String LAT_LNG_FORMAT = "% .6f";
  private static final String ANGLE_FORMAT = "%.10f";

  private MapCamera mMapCamera;
  private MapProjector mMapProjector;
  private MapRendererQueue mMapRendererQueue;

  private MapsCameraInfo mMapCameraInfo;
  private CountDownLatch mCountDownLatch;

  /**
   * Runs on the renderer thread, where the camera and projector are read.
   */
  private final Runnable mRefreshCameraInfoRunnable = new Runnable() {
    @ThreadRestricted("Renderer")
    @Override
    public void run() {
      fetchCameraInfo();
    }
  };

  /**
   * Constructs a new {@link FetchMapsCameraInfo} object.
   *
   * @param mapCamera
   *          the full MapCamera corresponding to the current Map Camera.
   * @param mapProjector
   *          the MapProjector from the current Map Engine.
   * @param mapRendererQueue
   *          the MapRendererQueue used to fetch the information.
   */
  public FetchMapsCameraInfo(final MapCamera mapCamera, final MapProjector mapProjector, final MapRendererQueue mapRendererQueue) {
    mMapCamera = mapCamera;
    mMapProjector = mapProjector;
    mMapRendererQueue = mapRendererQueue;
  }

  /**
   * Queue a function to be run on the renderer thread pulling all requested information from the maps projector and map camera.
   *
   * @return Information encompassing the current map camera.
   * @throws MapsFeedbackUnknownException
   *           In the case there is a failure in retrieving the renderer information.
   */
  public MapsCameraInfo fetchMapsCameraInfo() throws MapsFeedbackUnknownException {
    // Reset so that a wait ending without a result does not return an earlier snapshot.
    mMapCameraInfo = null;

    // A new latch for each request. It is counted down once by fetchCameraInfo.
    mCountDownLatch = new CountDownLatch(1);

    try {
      mMapRendererQueue.queueTaskForContext(mRefreshCameraInfoRunnable);
      // If the wait times out before the renderer task has finished, no snapshot is available.
      if (!mCountDownLatch.await(COUNTDOWN_LATCH_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
        throw new MapsFeedbackUnknownException(new TimeoutException("Timed out fetching MapCamera information"));
      }
      return mMapCameraInfo;
    } catch (final InterruptedException ie) {
      MapsLog.debug(TAG, DEBUG, "Could not fetch MapCamera information",
          ie);
      throw new MapsFeedbackUnknownException(ie);
    }
  }

  /**
   * Pull all requested information from the maps projector and map camera in order to provide a snapshot of the current camera position.
   */
  @ThreadRestricted("Renderer")
  private void fetchCameraInfo() {
    final Vector3d viewPosition = mMapCamera.getPosition();
    final double[] distance = new double[2];
    mMapCamera.getRigidWorldExtentsWithZ(viewPosition.z, distance);
    final Vector3d worldPosition = new Vector3d();
    // Copies the camera position, so the later reads work on one fixed snapshot of the
    // coordinates.
    worldPosition.copy(viewPosition);
    final long node = mMapCamera.getNodeUnderCamera();
    final int mapResolution = mMapCamera.getDepthLevelForZ(worldPosition.z);

    final String pitch = String.format(ANGLE_FORMAT, mMapCamera.getPitchClassical());
    final String roll = String.format(ANGLE_FORMAT, mMapCamera.getRoll());
    // x and y are treated as EPSG:3857 (Web Mercator) coordinates. Index 0 of the result is
    // latitude and index 1 is longitude.
    final double[] latLong = mMapProjector.world3857ToLatLong(worldPosition.x, worldPosition.y);
    final String latitude = String.format(LAT_LNG_FORMAT, latLong[0]);
    final String longitude = String.format(LAT_LNG_FORMAT, latLong[1]);

    final Viewport viewport = ViewportConversionUtils.convertBoundingBoxToLatLon(
        mMapProjector, mMapCamera.getViewportBounds());

    final MapsCameraInfo.MapCameraFeedbackInfoBuilder infoBuilder = new MapsCameraInfo.MapCameraFeedbackInfoBuilder();
    infoBuilder.setLatitude(latitude).setLongitude(longitude).setPitch(pitch).setRoll(roll)
        .setDepthLevel(mapResolution).setNode(node);
    infoBuilder.setViewport(viewport);

    mMapCameraInfo = infoBuilder.build();

    // Counted down only after the snapshot is assigned. The latch then makes that value visible to
    // the waiting thread.
    mCountDownLatch.countDown();
  }

}
