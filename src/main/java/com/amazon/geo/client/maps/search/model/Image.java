package com.amazon.geo.client.maps.search.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * Immutable model representing an image of a {@link Place}.
 *
 * @see ImageSection
 * @see Place
 */
@Immutable
public class Image implements Parcelable {

    private static final String TAG = MapsLog.getTag(Image.class);

    /**
     * {@link Parcelable} data creator.
     */
    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(final Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(final int size) {
            return new Image[size];
        }
    };

    private final Uri mThumbnailUri;

    private final Uri mGalleryImageUri;

    /**
     * Basic constructor.
     * 
     * @param thumbnailUri the {@link Uri} of the thumbnail of the image.
     * @param optionalGalleryImageUri the optional {@link Uri} of the gallery (full size) image that was used to generate the
     *            {@code thumbnailUri}.
     */
    public Image(final Uri thumbnailUri, final Uri optionalGalleryImageUri) {
        // The thumbnail is required; getThumbnailUri and writeToParcel rely on it being non-null.
        IllegalConstructionAttemptException.checkNonNull(thumbnailUri, "thumbnailUri", TAG);
        mThumbnailUri = thumbnailUri;
        mGalleryImageUri = optionalGalleryImageUri;
    }

    /**
     * @return the {@link Uri} to use to load the thumbnail on the device.  This {@link Uri} may point to a location
     * on the device or on the network.
     */
    public Uri getThumbnailUri() {
        return mThumbnailUri;
    }

    /**
     * @return the {@link Uri} to use to load the image on the device.  This {@link Uri} may point to a location
     * on the device or on the network.  This may be {@code null}.
     */
    public Uri getGalleryImageUri() {
        return mGalleryImageUri;
    }

    @Override
    public String toString() {
        return "Image [mThumbnailUri=" + mThumbnailUri + ", mGalleryImageUri=" + mGalleryImageUri + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same two fields as equals, so equal images always hash alike.
        result = prime * result + ((mGalleryImageUri == null) ? 0 : mGalleryImageUri.hashCode());
        result = prime * result + ((mThumbnailUri == null) ? 0 : mThumbnailUri.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // getClass rather than instanceof, so a subclass instance is never equal to a plain Image.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Image other = (Image)obj;
        if (mGalleryImageUri == null) {
            if (other.mGalleryImageUri != null) {
                return false;
            }
        } else if (!mGalleryImageUri.equals(other.mGalleryImageUri)) {
            return false;
        }
        if (mThumbnailUri == null) {
            if (other.mThumbnailUri != null) {
                return false;
            }
        } else if (!mThumbnailUri.equals(other.mThumbnailUri)) {
            return false;
        }
        return true;
    }

    /**
     * Rebuilds from a parcel written by writeToParcel. Fields are read in the same order they were
     * written: thumbnail first, then gallery.
     */
    private Image(final Parcel in) {
        final String thumbnailUrl = in.readString();
        mThumbnailUri = Uri.parse(thumbnailUrl);
        final String fullImageUri = in.readString();
        if (fullImageUri != null) {
            mGalleryImageUri = Uri.parse(fullImageUri);
        } else {
            mGalleryImageUri = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flag) {
        // mThumbnailUri is never null here: the public constructor rejects null, and the parcel
        // constructor always parses a value. The gallery slot must follow this one so the reader
        // stays aligned.
        dest.writeString(mThumbnailUri.toString());
        if (mGalleryImageUri != null) {
            dest.writeString(mGalleryImageUri.toString());
        } else {
            // A null is still written so the slot is always present; the parcel constructor reads
            // it back as null and keeps the gallery image absent.
            dest.writeString(null);
        }
    }
}
