package com.amazon.geo.client.maps.feedback;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.util.Jsonable;

/**
 * Feedback whose info is kept in the {@link PersistentFeedbackDataSource}, so that the feedback
 * menu can offer feedback on recent searches or routes later.
 *
 * @param <T> The class of the info collected by this feedback.
 */
public abstract class PersistentFeedback<T extends Jsonable & Parcelable> extends Feedback {

    /**
     * Info of the last search or route; null until a subclass populates it.
     */
    protected T mInfo;

    public PersistentFeedback(int bindId, String appVersion, String tileVersion) {
        super(bindId, appVersion, tileVersion);
    }

    protected PersistentFeedback(Parcel in) {
        super(in);
        mInfo = in.readParcelable(getClass().getClassLoader());
    }

    /**
     * Version of the info class layout; persisted info of another version is not offered.
     */
    public abstract int getInfoVersion();

    /**
     * Stores the current info in the {@link PersistentFeedbackDataSource} of the application.
     */
    public void persistInfo(Context context) {
        Required.from(context, PersistentFeedbackDataSource.class).addFeedback(mInfo,
                getInfoVersion());
    }

    public void setFeedbackInfo(T info) {
        mInfo = info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mInfo, flags);
    }
}
