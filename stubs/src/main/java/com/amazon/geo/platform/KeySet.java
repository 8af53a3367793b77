// Stand-in for the device platform's KeySet: the keys of one service (its KeySetId name), with their
// expiration, as the device key service hands them over.
package com.amazon.geo.platform;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeySet implements Parcelable {
    private final String mKeySetID;
    private final long mExpiration;
    private final List<KeyPair> mKeyPairList;

    protected KeySet(String keySetID, long expiration, List<KeyPair> keyPairList) {
        mKeySetID = keySetID;
        mExpiration = expiration;
        mKeyPairList = Collections.unmodifiableList(new ArrayList<KeyPair>(keyPairList));
    }

    public String getKeySetID() {
        return mKeySetID;
    }

    public long getExpiration() {
        return mExpiration;
    }

    public List<KeyPair> getKeyPairList() {
        return mKeyPairList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mKeySetID);
        dest.writeLong(mExpiration);
        dest.writeTypedList(mKeyPairList);
    }

    public static final Parcelable.Creator<KeySet> CREATOR = new Parcelable.Creator<KeySet>() {
        @Override
        public KeySet createFromParcel(Parcel in) {
            final String id = in.readString();
            final long expiration = in.readLong();
            return new KeySet(id, expiration, in.createTypedArrayList(KeyPair.CREATOR));
        }

        @Override
        public KeySet[] newArray(int size) {
            return new KeySet[size];
        }
    };

    public static class KeySetBuilder {
        private String mKeySetID;
        private long mExpiration;
        private List<KeyPair> mKeyPairList = Collections.emptyList();

        public KeySetBuilder setKeySetID(String keySetID) {
            mKeySetID = keySetID;
            return this;
        }

        public KeySetBuilder setExpiration(long expiration) {
            mExpiration = expiration;
            return this;
        }

        public KeySetBuilder setKeyPairList(List<KeyPair> keyPairList) {
            mKeyPairList = keyPairList;
            return this;
        }

        public KeySet build() {
            return new KeySet(mKeySetID, mExpiration, mKeyPairList);
        }
    }
}
