/*
 * Describes a user's report about one place and turns it into a feedback payload. The constructor
 * always registers the permanently-closed and other-problem entries, and setPlace adds name,
 * address, phone, category and wrong-location entries only when the place has data for them.
 * addFeedbackData later reads the place's current values and the user's selections and corrections
 * from those problems into one PoiFeedbackInfo. writeToParcel and the private Parcel constructor
 * must write and read fields in the same order so the object can be rebuilt and its problems
 * registered again.
 */
package com.amazon.geo.client.maps.feedback;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.model.AddressForCorrection;
import com.amazon.geo.client.maps.feedback.model.AddressLineForCorrection;
import com.amazon.geo.client.maps.feedback.model.HoursForCorrection;
import com.amazon.geo.client.maps.feedback.model.MapsFeedbackData;
import com.amazon.geo.client.maps.feedback.model.PoiFeedbackInfo;
import com.amazon.geo.client.maps.search.model.Covers;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceAttributes;
import com.amazon.geo.client.maps.search.model.PlaceDetails;
import com.amazon.geo.client.maps.search.model.PlaceUtils;

/**
 * Feedback for a single {@link Place}. The feedback may contain corrections to
 * point data as well as generic problems such as Place gone.
 *
 */
public class PoiFeedback extends Feedback {
    private static final String TYPE = "PoiFeedback";

    /**
     * A null subtype is what getFeedbackSubType reports for every instance.
     */
    private static final String SUB_TYPE = null;

    /**
     * Rebuilds instances through the private Parcel constructor, so that constructor's read order
     * must match writeToParcel.
     */
    public static final Parcelable.Creator<PoiFeedback> CREATOR
            = new Parcelable.Creator<PoiFeedback>() {
        public PoiFeedback createFromParcel(Parcel in) {
            return new PoiFeedback(in);
        }

        public PoiFeedback[] newArray(int size) {
            return new PoiFeedback[size];
        }
    };

    /**
     * Reused by every addFeedbackData call, which clears it first so values from an earlier
     * submission do not leak into the next one.
     */
    private final PoiFeedbackInfo.PoiFeedbackInfoBuilder mInfoBuilder = new PoiFeedbackInfo.PoiFeedbackInfoBuilder();

    private final String mFormQualifierUrlHomepage;

    /**
     * Null until setPlace runs, and addFeedbackData reads it without a null check.
     */
    private Place mPlace;

    private TextProblem mName;

    private AddressProblem mAddress;

    private TextProblem mPhone;

    private TextProblem mCategory;

    /**
     * Final and created in every public constructor, so addFeedbackData can read it without a null
     * check, unlike the place-dependent problems.
     */
    private final TextProblem mPermClosed;

    private TextProblem mWrongLoc;

    private final OtherProblem mOther;

    private AddressForCorrection mAddressForCorrection;

    private HoursForCorrection mHoursForCorrection;

    /**
     * Construct feedback for a specific {@link Place}.
     *
     * @param place
     *            The place. May be null to generate a feedback view that will
     *            be configured with a valid place later.
     * @param appversion
     *            The client application version.
     * @param tileversion
     *            The tile version.
     * @param formQualifierUrlHomepage
     *            Feedback form qualifier URL.
     */
    public PoiFeedback(Place place, String appversion, String tileversion,
            String formQualifierUrlHomepage) {

        // The app and tile versions go to the base class, and the id binds this feedback to its
        // view.
        super(R.id.bind_feedback_poi, appversion, tileversion);

        mFormQualifierUrlHomepage = formQualifierUrlHomepage;

        mPermClosed = new TextProblem(R.id.bind_feedback_poi_gone);
        addProblem(mPermClosed);

        // Other problems
        mOther = new OtherProblem(R.id.bind_feedback_poi_other);
        addProblem(mOther);

        // With a null place, only the closed and other problems exist until setPlace is called;
        // Resources is passed as null because setPlace does not read it.
        if (place != null) {
            setPlace(place, null);
        }
    }

    public PoiFeedback(Context context) {
        // Creates feedback with no place and null versions, and reads the form qualifier URL from
        // string resources.
        this(null, null, null, context.getString(R.string.feedback_form_qualifier_url_homepage));
    }

    /**
     * Retrieves the place for which this feedback was created. Will
     * initially be null until the instance is configured with a
     * {@link Place}.
     * 
     * @return The place, or null if none has been set.
     */
    public Place getPlace() {
        return mPlace;
    }

    @Override
    public int getInstructionId() {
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
    public MapsFeedbackData.MapsFeedbackDataBuilder addFeedbackData(MapsFeedbackData.MapsFeedbackDataBuilder builder) {
        // Precondition: a place must have been set, because its name and address are read with no
        // null check.
        mInfoBuilder.clear();

        mInfoBuilder.setOldName(mPlace.getName());

        final PlaceAddress addr = mPlace.getAddress();
        mInfoBuilder.setOldPhone(addr.getPhone());
        mInfoBuilder.setOldUrl(addr.getUrl());
        mInfoBuilder.setOldCategory(PlaceUtils.getDisplayCategories(mPlace));
        // Hours are set only when details exist; after clear() the payload carries no hours for a
        // place without details.
        final PlaceDetails placeDetails = mPlace.getDetails();
        if (placeDetails != null) {
            final PlaceAttributes attribs = placeDetails.getAttributes();
            mHoursForCorrection = new HoursForCorrection();
            mHoursForCorrection.populateTimeSlotsForCorrections(attribs);
            mInfoBuilder.setHoursForCorrection(mHoursForCorrection);
        }

        // Coordinates are written as text only when present, for example a latitude of 47.6
        // becomes "47.6".
        if (addr.hasLatitude()) {
            mInfoBuilder.setLatitude(Double.toString(addr.getLatitude()));
        }
        if (addr.hasLongitude()) {
            mInfoBuilder.setLongitude(Double.toString(addr.getLongitude()));
        }
        mInfoBuilder.setCovers(Covers.getMap(mPlace.getCovers()));

        // A null problem means setPlace found no data for that field, so the wrong and corrected
        // values are left unset.
        if (mName != null) {
            mInfoBuilder.setNameWrong(mName.getSelected());
            mInfoBuilder.setNameCorrected(mName.getValue());
        }

        // Rebuilds the address snapshot from the place's current address on each call.
        mAddressForCorrection = new AddressForCorrection(addr);
        final AddressLineForCorrection[] addressLines =
                mAddressForCorrection.getAddressLinesForCorrection();
        // Every address line gets the same wrong flag from the single address problem, while the
        // corrected text is taken per line by index; for three lines, getValue(0), getValue(1) and
        // getValue(2) are used.
        if (addressLines != null) {
            for (int i = 0; i < addressLines.length; i++) {
                addressLines[i].setAddressLineWrong(mAddress.isSelected());
                addressLines[i].setAddressLineCorrected(mAddress.getValue(i));
            }
        }
        mInfoBuilder.setAddressForCorrection(mAddressForCorrection);

        if (mPhone != null) {
            mInfoBuilder.setPhoneWrong(mPhone.getSelected());
            mInfoBuilder.setPhoneCorrected(mPhone.getValue());
        }

        if (mCategory != null) {
            mInfoBuilder.setCategoryWrong(mCategory.getSelected());
            mInfoBuilder.setCategoryCorrected(mCategory.getValue());
        }

        if (mWrongLoc != null) {
            mInfoBuilder.setWrongPlace(mWrongLoc.getSelected());
        }

        // These two problems exist in every instance, so their selection is always reported.
        mInfoBuilder.setPermanentlyClosed(mPermClosed.getSelected());
        mInfoBuilder.setOtherProblems(mOther.getSelected());

        return super.addFeedbackData(builder).setPoiFeedbackInfo(mInfoBuilder.build());
    }

    /*
     * Updates the presentation for the feedback to relect the Problems
     * available for the given {@link Place}. Make sure NOT to call this method
     * more than once in the lifetime for a single instance of
     * {@link PoiFeedback}
     */
    public void setPlace(Place place, Resources res) {
        // Stored even when null, which leaves earlier problem fields as they were.
        mPlace = place;

        if (place != null) {
            final PlaceAddress addr = place.getAddress();
            // An address problem is created only when the address has at least one line; a max
            // index below zero leaves it null.
            if (addr.getMaxAddressLineIndex() >= 0) {
                mAddress = new AddressProblem(R.id.bind_feedback_address, addr);
                addProblem(mAddress);
            } else {
                mAddress = null;
            }

            final String name = place.getName();
            // Empty and null names both skip the name problem, so there is nothing for the user to
            // correct.
            if (name != null && !name.isEmpty()) {
                mName = new TextProblem(R.id.bind_feedback_poi_name, place.getName());
                addProblem(mName);
            } else {
                mName = null;
            }

            final String phone = addr.getPhone();
            if (phone != null && !phone.isEmpty()) {
                // The phone shown for correction is the formatted number, while addFeedbackData
                // reports the raw stored phone as the old value.
                mPhone = new TextProblem(R.id.bind_feedback_poi_phone_primary,
                        PhoneNumberUtils.formatNumber(phone));
                addProblem(mPhone);
            } else {
                mPhone = null;
            }

            final String categories = PlaceUtils.getDisplayCategories(place);
            if (categories != null && !categories.isEmpty()) {
                mCategory = new TextProblem(R.id.bind_feedback_poi_category, categories);
                addProblem(mCategory);
            } else {
                mCategory = null;
            }

            // The wrong-location problem is offered only for places that were not geocoded.
            if (!mPlace.isGeocoded()) {
                mWrongLoc = new TextProblem(R.id.bind_feedback_latlong);
                addProblem(mWrongLoc);
            } else {
                mWrongLoc = null;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class state must come first because the Parcel constructor calls super(in)
        // before reading these fields.
        super.writeToParcel(dest, flags);
        dest.writeString(mFormQualifierUrlHomepage);
        dest.writeParcelable(mPlace, flags);
        dest.writeParcelable(mName, flags);
        dest.writeParcelable(mAddress, flags);
        dest.writeParcelable(mPhone, flags);
        dest.writeParcelable(mCategory, flags);
        dest.writeParcelable(mPermClosed, flags);
        dest.writeParcelable(mWrongLoc, flags);
        dest.writeParcelable(mOther, flags);
        dest.writeParcelable(mAddressForCorrection, flags);
        dest.writeParcelable(mHoursForCorrection, flags);
    }

    private PoiFeedback(Parcel in) {
        super(in);

        // This class's loader is used to find the classes of the stored place, problems and
        // correction models.
        final ClassLoader cl = PoiFeedback.class.getClassLoader();

        mFormQualifierUrlHomepage = in.readString();
        // Each read must follow the write order in writeToParcel exactly, or the fields are filled
        // from the wrong values.
        mPlace = in.readParcelable(cl);
        mName = in.readParcelable(cl);
        mAddress = in.readParcelable(cl);
        mPhone = in.readParcelable(cl);
        mCategory = in.readParcelable(cl);
        mPermClosed = in.readParcelable(cl);
        mWrongLoc = in.readParcelable(cl);
        mOther = in.readParcelable(cl);
        mAddressForCorrection = in.readParcelable(cl);
        mHoursForCorrection = in.readParcelable(cl);

        // Problems are not part of the base class's parcel state here, so each non-null one is
        // registered again so it shows and submits as before.
        if (mName != null) {
            addProblem(mName);
        }
        if (mAddress != null) {
            addProblem(mAddress);
        }
        if (mPhone != null) {
            addProblem(mPhone);
        }
        if (mCategory != null) {
            addProblem(mCategory);
        }
        if (mPermClosed != null) {
            addProblem(mPermClosed);
        }
        if (mWrongLoc != null) {
            addProblem(mWrongLoc);
        }
        if (mOther != null) {
            addProblem(mOther);
        }
    }
}
