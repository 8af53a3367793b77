// Stand-in for the device platform's KeyPair: one named key of a key set, as the device key service
// hands it over.
package com.amazon.geo.platform;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyPair implements Parcelable {
    private final String mName;
    private final String mValue;

    public KeyPair(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mValue);
    }

    public static final Parcelable.Creator<KeyPair> CREATOR = new Parcelable.Creator<KeyPair>() {
        @Override
        public KeyPair createFromParcel(Parcel in) {
            return new KeyPair(in.readString(), in.readString());
        }

        @Override
        public KeyPair[] newArray(int size) {
            return new KeyPair[size];
        }
    };
}
