package com.amazon.geo.client.maps.search.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.maps.search.transformer.SearchTransformer;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * Representation of a Data Provider. It consists of both a logo and a name of
 * the provider.
 */
@Immutable
public class DataProvider implements Parcelable {
    private static final String TAG = MapsLog.getTag(DataProvider.class);

    /**
     * The provider of this place information.
     */
    private final SearchTransformer.DataSources mDataSource;

    /**
     * Uri to a custom logo for this place.
     */
    private final Uri mProviderLogoUri;

    /**
     * Public Constructor
     *
     * @param dataSource is the name of the provider.
     * @param providerLogoUri is the uri to a custom logo for this place.
     */
    public DataProvider(final SearchTransformer.DataSources dataSource, final Uri providerLogoUri) {
        // The data source is required and the logo Uri is optional. The parcel constructor does
        // not repeat this check.
        IllegalConstructionAttemptException.checkNonNull(dataSource, "dataSource", TAG);

        this.mDataSource = dataSource;
        this.mProviderLogoUri = providerLogoUri;
    }

    /**
     * Get data source
     *
     * @return Data source of the data provider
     */
    public SearchTransformer.DataSources getDataSource() {
        return mDataSource;
    }

    /**
     * @return Name of the data provider
     */
    public String getProviderName() {
        // Relies on mDataSource being non-null; a null source throws here and in toString().
        return mDataSource.getDataProviderName();
    }

    /**
     * Getter for the Logo.
     *
     * @return Uri to download from anywhere if present
     */
    public Uri getProviderLogoUri() {
        return mProviderLogoUri;
    }

    @Override
    public String toString() {
        return "DataProvider [mProviderName=" + getProviderName()
                + ", mProviderLogoUri=" + mProviderLogoUri
                + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hash and equality both use the logo Uri and the data source, so two providers with
        // different logos are different.
        result = prime * result + ((mProviderLogoUri == null) ? 0 : mProviderLogoUri.hashCode());
        result = prime * result + ((mDataSource == null) ? 0 : mDataSource.hashCode());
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

        DataProvider other = (DataProvider) obj;
        if (mProviderLogoUri == null) {
            if (other.mProviderLogoUri != null) {
                return false;
            }
        } else if (!mProviderLogoUri.equals(other.mProviderLogoUri)) {
            return false;
        }
        if (mDataSource == null) {
            if (other.mDataSource != null) {
                return false;
            }
        } else if (!mDataSource.equals(other.mDataSource)) {
            return false;
        }
        return true;
    }

    // parcel constructor
    private DataProvider(final Parcel in) {
        // Read order must match writeToParcel: the data source string first, then the logo string.
        mDataSource = SearchTransformer.DataSources.SERIALIZER.deserialize(in.readString());
        String toURI = in.readString();
        // A null string written for a missing logo comes back as a null Uri. Anything else goes
        // through Uri.parse().
        if (toURI != null) {
            mProviderLogoUri = Uri.parse(toURI);
        } else {
            mProviderLogoUri = null;
        }
    }

    // This must be included to implement the interface.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int i) {
        out.writeString(SearchTransformer.DataSources.SERIALIZER.serialize(mDataSource));
        if (mProviderLogoUri != null) {
            // The Uri travels as its string form and is parsed back on read.
            out.writeString(mProviderLogoUri.toString());
        } else {
            // Store null as a "String" and rebuild with a null check in the
            // parse phase.
            out.writeString(null);
        }
    }

    /**
     * The Parcelable contract needs a public static field named CREATOR.
     */
    public static final Creator<DataProvider> CREATOR = new Creator<DataProvider>() {

        @Override
        public DataProvider createFromParcel(final Parcel in) {
            return new DataProvider(in);
        }

        @Override
        public DataProvider[] newArray(final int size) {
            return new DataProvider[size];
        }
    };
}
