package com.amazon.geo.client.maps.places;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.FormattedAddress;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.renderer.location.CountryLocation;

import java.util.Locale;

/**
 * Allows the user to create intent to share venue information with other apps on their system.
 * 
 */
public class ShareVenueInfo {

    static final String SHARE_FORMAT = "%s\n%s\n%s";
    static final String SHARE_WITHOUT_PHONE = "%s\n%s";
    static final String CONTENT_TYPE = "text/plain";

    private final String mShareViaTitle;
    private final String mShareSubject;
    private final String mDefaultName;
    private final Resources mResources;
    private final String mDroppedPinName;

    /**
     * All strings are read once here. A place name is treated as a dropped pin only when it equals
     * mDroppedPinName exactly.
     */
    public ShareVenueInfo(final Resources resources) {
        mShareViaTitle = resources.getString(R.string.share_via_title);
        mShareSubject = resources.getString(R.string.share_email_subject);
        mDefaultName = resources.getString(R.string.share_default_name);
        mDroppedPinName = resources.getString(R.string.dropped_pin);
        mResources = resources;
    }

    /**
     * Builds the text to share for a place.
     * 
     * @param placeInfoModel a model object which contains the data of the Place Info page
     * @param applicationContext the applicationContext
     * @return sharable string
     * @throws ShareVenueException if the place has no display address
     */
    public String extractShareableText(
            final Place placeInfoModel,
            final Context applicationContext)
            throws ShareVenueException {

        // For Share Intent we want exactly what the user sees.

        final FormattedAddress address = PlaceUtils.getDisplayAddress(placeInfoModel,
                mResources, false);

        // Without a display address there is nothing to share, so the whole share is refused.
        if (address == null) {
            throw new ShareVenueException("The address passed to create a share intent cannot be null");
        }

        StringBuilder sb = new StringBuilder();

        // Prepend brick title (poi name) to share string (if not null)
        if (placeInfoModel.getName() != null && 
                !placeInfoModel.getName().equals(mDroppedPinName) &&
                placeInfoModel.getPlaceType() != Place.PlaceType.ADDRESS) {
            sb.append(placeInfoModel.getName()).append("\n");
        }

        sb.append(address.getValue());

        // getAddress must not be null here, although the phone number may be.
        String phoneNumber = placeInfoModel.getAddress() .getPhone();

        if (phoneNumber != null) {
            final CountryLocation countryLocation =
                    Required.from(applicationContext, CountryLocation.class);
            String countryCode = countryLocation.getCurrentCountry(); // might be null
            // Falls back to the device locale's country when the current location gives none.
            if (countryCode == null) {
                countryCode = Locale.getDefault().getCountry();
            }
            String formattedNumber = PlaceUtils.formatPhoneNumber(phoneNumber,
                    placeInfoModel.getAddress().getCountryCode(), countryCode);
            
            // A null result drops the phone line, leaving only the name and address lines.
            if (formattedNumber != null) {
                sb.append("\n").append(formattedNumber);
            }
        }

        return sb.toString();
    }

    /**
     * Create a share intent (and a chooser) with extra data containing the title and the
     * formatted address of a place.
     * 
     * @param place the model containing all the place info data
     * @param bookmarkName name of the bookmark if selected place is favorite
     * @param applicationContext the applicationContext
     * @return the share chooser for the intent
     * @throws ShareVenueException if the place has no display address
     */
    public Intent createShareIntent(final Place place, final String bookmarkName, final Context applicationContext)
                throws ShareVenueException {

        // Throws before any intent is built when the place has no display address.
        final String extra = extractShareableText(place, applicationContext);

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(CONTENT_TYPE);

        // put the body of the message
        shareIntent.putExtra(Intent.EXTRA_TEXT, extra);

        // the subject of the headline.
        String headline;

        // A bookmark name, when given, takes priority over the place name in the subject.
        if (bookmarkName != null) {
            headline = bookmarkName;
        } else {
            // The place's name, unless it is missing or "Dropped Pin";
            // then the default name.
            if (place.getName() != null
                    && !place.getName().equals(mDroppedPinName)) {
                headline = place.getName();
            } else {
                headline = mDefaultName;
            }
        }
        // mShareSubject is a format string that receives the headline as its single argument.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(
                mShareSubject, headline));

        // The chooser wraps the send intent; callers start the chooser, not shareIntent.
        Intent chooser = Intent.createChooser(shareIntent, mShareViaTitle);

        return chooser;
    }
}
