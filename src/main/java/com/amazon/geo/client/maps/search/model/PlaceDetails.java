/*
 * Groups the categories, rating, attribute data, image sections, hero image and review section of
 * one place into a value that can travel through an Android Parcel. The constructor stores each
 * part as given, wrapping only the category list in an unmodifiable view, and the getters return
 * the stored references. equals and hashCode compare five of the six parts, leaving out the hero
 * image. writeToParcel and the private Parcel constructor share one field order that must be
 * changed in both together.
 */
package com.amazon.geo.client.maps.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.annotations.Immutable;

import java.util.Collections;
import java.util.List;

/**
 * Object which holds detailed metadata surrounding a place.
 */
@Immutable
public class PlaceDetails implements Parcelable {
  /**
   * Set of place types.
   */
  private final List<PlaceCategory> mPlaceTypes;
  /**
   * Rating info for the place.
   */
  private final PlaceRating mRating;
  /**
   * Attribute information for the place, like availability hours.
   */
  private final PlaceAttributes mAttributes;
  
  /**
   * Image sections are stored as passed, so later changes to the caller's list show through
   * getImageSections.
   */
  private final List<ImageSection> mImageSection;
  
  private final Image mHeroImage;
  
  private final ReviewSection mReviewSection;

  public PlaceDetails(final List<PlaceCategory> placeTypes, final PlaceRating rating,
      final PlaceAttributes attributes, final List<ImageSection> imageSection, final Image heroImage, final ReviewSection reviewSection) {
    // The unmodifiable view still reflects later changes made through the caller's own list
    // reference; a null list stays null.
    mPlaceTypes = placeTypes == null ? null : Collections.unmodifiableList(placeTypes);
    mRating = rating;
    mAttributes = attributes;
    mReviewSection = reviewSection;
    mImageSection = imageSection;
    mHeroImage = heroImage;
  }

  public List<PlaceCategory> getPlaceTypes() {
    return mPlaceTypes;
  }

  public PlaceRating getRating() {
    return mRating;
  }

  public PlaceAttributes getAttributes() {
    return mAttributes;
  }

  public List<ImageSection> getImageSections(){
    return mImageSection;
  }

  public ReviewSection getReviewSection(){
    return mReviewSection;
  }

  public Image getHeroImage() { return mHeroImage; }
  @Override
  public String toString() {
    return "RenderablePlaceDetails [mPlaceTypes=" + mPlaceTypes + ", mRating=" + mRating
        + ", mAttributes=" + mAttributes + ", mImageSection="+mImageSection +", mReviewSection="+mReviewSection+"]";
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Each field adds to the running hash as result times 31 plus its own hash, with null counting
    // as 0; mHeroImage takes no part, matching equals.
    result = prime * result + ((mAttributes == null) ? 0 : mAttributes.hashCode());
    result = prime * result + ((mImageSection == null) ? 0 : mImageSection.hashCode());
    result = prime * result + ((mPlaceTypes == null) ? 0 : mPlaceTypes.hashCode());
    result = prime * result + ((mRating == null) ? 0 : mRating.hashCode());
    result = prime * result + ((mReviewSection == null) ? 0 : mReviewSection.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    PlaceDetails other = (PlaceDetails) obj;
    // Each nullable field is compared the same way: both null counts as equal, one null as
    // different, otherwise the field's own equals decides.
    if (mAttributes == null) {
      if (other.mAttributes != null) {
        return false;
      }
    } else if (!mAttributes.equals(other.mAttributes)) {
      return false;
    }
    if (mImageSection == null) {
      if (other.mImageSection != null) {
        return false;
      }
    } else if (!mImageSection.equals(other.mImageSection)) {
      return false;
    }
    if (mPlaceTypes == null) {
      if (other.mPlaceTypes != null) {
        return false;
      }
    } else if (!mPlaceTypes.equals(other.mPlaceTypes)) {
      return false;
    }
    if (mRating == null) {
      if (other.mRating != null) {
        return false;
      }
    } else if (!mRating.equals(other.mRating)) {
      return false;
    }
    if (mReviewSection == null) {
      if (other.mReviewSection != null) {
        return false;
      }
    } else if (!mReviewSection.equals(other.mReviewSection)) {
      return false;
    }
    return true;
  }
  
  private PlaceDetails(Parcel in){
    // Read order matches writeToParcel exactly: types, rating, attributes, image sections, review
    // section, hero image. A null list or parcelable written on the other side comes back as null.
    mPlaceTypes = in.readArrayList(PlaceCategory.class.getClassLoader());
    mRating = in.readParcelable(PlaceRating.class.getClassLoader());
    mAttributes = in.readParcelable(PlaceAttributes.class.getClassLoader());
    mImageSection = in.readArrayList(ImageSection.class.getClassLoader());
    mReviewSection = in.readParcelable(ReviewSection.class.getClassLoader());
    mHeroImage = in.readParcelable(Image.class.getClassLoader()); 
  }
  @Override
  public int describeContents() {
    return 0;
  }
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeList writes each element through Parcel.writeValue, so PlaceCategory and ImageSection
    // entries must be types a Parcel can write, such as Parcelable.
    dest.writeList(mPlaceTypes);
    dest.writeParcelable(mRating,flags);
    dest.writeParcelable(mAttributes,flags);
    dest.writeList(mImageSection);
    dest.writeParcelable(mReviewSection,flags);
    dest.writeParcelable(mHeroImage,flags);
  }
  
  /**
   * Android rebuilds a PlaceDetails through this CREATOR; the nested PlaceRating and
   * PlaceAttributes are rebuilt through their own CREATOR fields by readParcelable.
   */
  public static final Parcelable.Creator<PlaceDetails> CREATOR = new Parcelable.Creator<PlaceDetails>() {
	      @Override
	      public PlaceDetails createFromParcel(final Parcel in) {
	          return new PlaceDetails(in);
	      }

	      @Override
	      public PlaceDetails[] newArray(final int size) {
	          return new PlaceDetails[size];
	      }
	  };

}
