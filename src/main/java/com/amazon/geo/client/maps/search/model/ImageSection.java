package com.amazon.geo.client.maps.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Immutable model representing a view of images associated with a given {@link Place}. Holds thumbnail images of the
 * place in the form of {@link Image}s. The full image is known as a 'gallery view'.
 * 
 * @see Image
 */
@Immutable
public class ImageSection implements Parcelable {

    private static final String TAG = MapsLog.getTag(ImageSection.class);

    /**
     * {@link Parcelable} data creator.
     */
    public static final Parcelable.Creator<ImageSection> CREATOR = new Parcelable.Creator<ImageSection>() {
        @Override
        public ImageSection createFromParcel(final Parcel in) {
            return new ImageSection(in);
        }

        @Override
        public ImageSection[] newArray(final int size) {
            return new ImageSection[size];
        }
    };

    private final List<Image> mImages;
    private final DataProvider mDataProvider;

    private final String mGalleryViewOfImagesUrl;

    /**
     * Basic constructor.
     * 
     * @param images the non-empty {@link List} of {@link Image}s that comprise this image section.
     * @param provider the required {@link DataProvider} of the data that comprises this image section.
     * @param galleryViewOfImagesUrl the optional url to construct an online gallery view for the images. May be
     *            {@code null}.
     */
    public ImageSection(final List<Image> images, final DataProvider provider, final String galleryViewOfImagesUrl) {
        // Rejects a null or empty list, so a section built here always reports at least one
        // available image.
        IllegalConstructionAttemptException.checkNonNullNonEmpty(images, "images", TAG);
        IllegalConstructionAttemptException.checkNonNull(provider, "provider", TAG);
        // The passed list is copied before being wrapped read-only, so later changes the caller
        // makes to it do not show through getImages.
        mImages = Collections.unmodifiableList(new ArrayList<Image>(images));
        mDataProvider = provider;
        mGalleryViewOfImagesUrl = galleryViewOfImagesUrl;
    }

    /**
     * @return the ordered {@link List} of {@link Image}s of this image section.
     */
    public List<Image> getImages() {
        return mImages;
    }

    /**
     * @return the number of available images.
     */
    public int getNumberOfAvailableImages() {
        return mImages.size();
    }

    /**
     * @return the {@link DataProvider} of the data that comprises this image section.
     */
    public DataProvider getDataProvider() {
        return mDataProvider;
    }

    /**
     * @return the url to construct an online gallery view for the images, or {@code null}.
     */
    public String getGalleryViewOfImagesUrl() {
        return mGalleryViewOfImagesUrl;
    }

    @Override
    public String toString() {
        return "ImageSection [mImages=" + mImages + ", mDataProvider=" + mDataProvider + ", mGalleryViewOfImagesUrl="
                + mGalleryViewOfImagesUrl + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mDataProvider == null) ? 0 : mDataProvider.hashCode());
        result = prime * result + ((mImages == null) ? 0 : mImages.hashCode());
        result = prime * result + ((mGalleryViewOfImagesUrl == null) ? 0 : mGalleryViewOfImagesUrl.hashCode());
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        ImageSection other = (ImageSection)obj;
        if (mDataProvider == null) {
            if (other.mDataProvider != null) {
                return false;
            }
        } else if (!mDataProvider.equals(other.mDataProvider)) {
            return false;
        }
        if (mImages == null) {
            if (other.mImages != null) {
                return false;
            }
        } else if (!mImages.equals(other.mImages)) {
            return false;
        }
        if (mGalleryViewOfImagesUrl == null) {
            if (other.mGalleryViewOfImagesUrl != null) {
                return false;
            }
        } else if (!mGalleryViewOfImagesUrl.equals(other.mGalleryViewOfImagesUrl)) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order (provider, url, images) must match the read order in the parcel
        // constructor; reordering either side would misread every field.
        dest.writeParcelable(mDataProvider, flags);
        dest.writeString(mGalleryViewOfImagesUrl);
        dest.writeList(mImages);
    }

    @SuppressWarnings("unchecked")
    private ImageSection(final Parcel in) {
        // The DataProvider class loader is passed so the parcelled provider can be recreated.
        mDataProvider = (DataProvider) in.readParcelable(DataProvider.class.getClassLoader());
        mGalleryViewOfImagesUrl = in.readString();
        // The Image class loader is needed so the Image elements written by writeList can be
        // recreated. The list read from the parcel is wrapped read-only, as in the public constructor.
        mImages = Collections.unmodifiableList(in.readArrayList(Image.class.getClassLoader()));
    }

}
