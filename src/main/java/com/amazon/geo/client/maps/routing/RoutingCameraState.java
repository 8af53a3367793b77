/*
 * Carries a RoutingCameraController's camera mode through a Parcel. It writes the enum constant as
 * a string and reads it back with valueOf in the private constructor.
 */
package com.amazon.geo.client.maps.routing;

import android.os.Parcel;
import android.os.Parcelable;

class RoutingCameraState implements Parcelable {

    private final RoutingCameraController.CameraMode mCameraMode;

    public RoutingCameraState(final RoutingCameraController.CameraMode cameraMode)
    {
        this.mCameraMode = cameraMode;
    }

    public RoutingCameraController.CameraMode getCameraMode() {
        return mCameraMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum overrides no toString, so this writes the constant name that valueOf expects. A
        // null mode would throw here.
        dest.writeString(mCameraMode.toString());
    }

    public static final Parcelable.Creator<RoutingCameraState> CREATOR = new Parcelable.Creator<RoutingCameraState>()
    {
        public RoutingCameraState createFromParcel(final Parcel in) {
            return new RoutingCameraState(in);
        }

        public RoutingCameraState[] newArray(final int size) {
            return new RoutingCameraState[size];
        }
    };

    private RoutingCameraState(final Parcel in)
    {
        // Must mirror writeToParcel by reading one string. valueOf throws if that string names no
        // CameraMode constant.
        this.mCameraMode = RoutingCameraController.CameraMode.valueOf(in.readString());
    }
}
