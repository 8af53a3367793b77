/*
 * Builds a cartography feedback report that carries a required map-location problem and,
 * optionally, a required description. Callers set the location, capture the map camera with
 * setCameraInfo, and record the screenshot upload key and status. addFeedbackData then packs the
 * location, camera and key into the report data. The parent's submit runs only when description
 * input was offered; otherwise doSubmit reports success without it. The report is parcelable, with
 * the subclass fields written after the parent's and read back in the same order.
 */
package com.amazon.geo.client.maps.feedback;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.model.CartoFeedbackInfo;
import com.amazon.geo.client.maps.feedback.model.MapsCameraInfo;
import com.amazon.geo.client.maps.feedback.model.MapsFeedbackData;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.MapControlService;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.location.MapProjector;
import com.amazon.geo.client.renderer.math.Vector3d;

public class CartoFeedback extends Feedback {
    // Feedback type reported for CartoFeedback.
    static final String TYPE = "CartoFeedback";
    /**
     * No subtype is reported, so getFeedbackSubType returns null.
     */
    static final String SUB_TYPE = null;
    private final GeoPointProblem mProblemLocation;
    private MapsCameraInfo mCameraInfo;
    /**
     * Mirrors whether the general comments are required, and decides whether doSubmit calls the
     * parent.
     */
    private boolean mDescriptionInputOffered;
    private ScreenshotUploadStatus mUploadStatus;
    private String mUploadKey;

    /**
     * Tracks the screenshot upload. New reports start at INITIALIZED, and the value travels
     * through the parcel by name.
     */
    public static enum ScreenshotUploadStatus {
        INITIALIZED, IN_PROGRESS, UPLOAD_SUCCESSFUL, UPLOAD_FAILED
    }

    public CartoFeedback() {
        this(null, null);
    }

    /**
     * Create a new cartography feedback.
     * 
     * @param appVersion Version of the app at the time of building the feedback. Could be null.
     * @param tileVersion Version of the map tiles used at the time of reporting.
     */
    public CartoFeedback(String appVersion, String tileVersion) {
        super(R.id.bind_feedback_general, appVersion, tileVersion);
        // Registered with the parent as a required problem; setProblemLocation later fills this
        // same instance.
        mProblemLocation = new GeoPointProblem(R.id.bind_feedback_latlong);
        mProblemLocation.setIsRequiredForSubmission(true);
        addProblem(mProblemLocation);
        // The description starts optional, so general comments are not required until
        // setDescriptionInputOffered(true) is called.
        setDescriptionInputOffered(false);
        mUploadStatus = ScreenshotUploadStatus.INITIALIZED;
    }

    public void setDescriptionInputOffered(boolean flag) {
        mDescriptionInputOffered = flag;
        getGeneralComments().setIsRequiredForSubmission(flag);
    }

    public GeoPoint getProblemLocation() {
        return mProblemLocation.getValue();
    }

    public void setProblemLocation(GeoPoint geoPoint) {
        mProblemLocation.setValue(geoPoint);
    }

    public void setCameraInfo(MapControl mapControl) {
        // The camera position is in EPSG:3857 world coordinates. x and y are projected to latitude
        // (index 0) and longitude (index 1), z gives the depth level, and all values are stored as
        // strings.
        MapCamera mapCamera = mapControl.getCamera();
        MapControlService mapControlService = Required.from(mapControl.getActivityContext(), MapControlService.class);
        final MapProjector projector = mapControlService.getProjector();
        final Vector3d center3d = new Vector3d(mapCamera.getPosition());
        final double latLong[] = projector.world3857ToLatLong(center3d.x, center3d.y);
        final MapsCameraInfo.MapCameraFeedbackInfoBuilder builder = new MapsCameraInfo.MapCameraFeedbackInfoBuilder();
        mCameraInfo = builder.setDepthLevel(mapCamera.getDepthLevelForZ(center3d.z))
                .setLatitude(Double.toString(latLong[0])).setLongitude(Double.toString(latLong[1]))
                .setPitch(Double.toString(mapCamera.getPitchClassical())).setRoll(Double.toString(mapCamera.getRoll()))
                .build();
    }

    public void setUploadKey(String uploadKey) {
        mUploadKey = uploadKey;
    }

    public void setUploadStatus(ScreenshotUploadStatus status) {
        mUploadStatus = status;
    }

    public ScreenshotUploadStatus getUploadStatus() {
        return mUploadStatus;
    }

    @Override
    protected MapsFeedbackData.MapsFeedbackDataBuilder addFeedbackData(MapsFeedbackData.MapsFeedbackDataBuilder builder) {
        CartoFeedbackInfo cartoFeedbackInfo = new CartoFeedbackInfo();
        cartoFeedbackInfo.setProblemLocation(mProblemLocation.getValue());
        cartoFeedbackInfo.setCameraInfo(mCameraInfo);
        cartoFeedbackInfo.setS3UploadKey(mUploadKey);
        // The parent's data is added first, and the carto block is then attached to the same
        // builder.
        return super.addFeedbackData(builder).setCartoFeedbackInfo(cartoFeedbackInfo);
    }

    @Override
    public int getInstructionId() {
        // No instruction text for carto feedback.
        return 0;
    }

    @Override
    protected String getFeedbackType() {
        return TYPE;
    }

    @Override
    protected String getFeedbackSubType() {
        return SUB_TYPE;
    }

    @Override
    public boolean isUpNavigationEnabled() {
        return true;
    }

    @Override
    public boolean doSubmit(PrepareAndQueueFeedbackTask task) {
        return mDescriptionInputOffered ? super.doSubmit(task) : true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the parent's data; the private Parcel constructor must read these five
        // values in exactly this order.
        dest.writeParcelable(mProblemLocation, flags);
        dest.writeParcelable(mCameraInfo, flags);
        dest.writeByte((byte) (mDescriptionInputOffered ? 1 : 0));
        // The enum is stored as its name so that valueOf can restore it on read.
        dest.writeString(mUploadStatus.toString());
        dest.writeString(mUploadKey);
    }

    public static final Parcelable.Creator<CartoFeedback> CREATOR = new Parcelable.Creator<CartoFeedback>() {
        public CartoFeedback createFromParcel(Parcel in) {
            return new CartoFeedback(in);
        }

        public CartoFeedback[] newArray(int size) {
            return new CartoFeedback[size];
        }
    };

    private CartoFeedback(Parcel in) {
        super(in);
        // This class's loader is used so the nested parcelables resolve to this app's classes.
        final ClassLoader classLoader = CartoFeedback.class.getClassLoader();
        // A null location is tolerated here and is simply not registered again as a problem.
        mProblemLocation = in.readParcelable(classLoader);
        if (mProblemLocation != null) {
            addProblem(mProblemLocation);
        }
        mCameraInfo = in.readParcelable(classLoader);
        mDescriptionInputOffered = (in.readByte() != 0) ? true : false;
        mUploadStatus = ScreenshotUploadStatus.valueOf(in.readString());
        mUploadKey = in.readString();
    }
}
