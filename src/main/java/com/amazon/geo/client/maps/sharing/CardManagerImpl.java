package com.amazon.geo.client.maps.sharing;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.amazon.cardlib.AmazonCardLib;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponentInner;
import com.amazon.clipboard.AmazonClipBuilder;
import com.amazon.clipboard.AmazonClipboardManager;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.renderer.location.CountryLocation;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Builds Amazon SmartCards for places and copies them to the clipboard.
 */
public class CardManagerImpl extends ActivityComponentInner implements CardManager {
    private static final String TAG = MapsLog.getTag(CardManagerImpl.class);

    private static final String HERE_URL_SHARE = "https://share.here.com/l/%f,%f,%s?z=%d";
    private static final int HERE_ZOOM = 17;
    private static final String SMARTCARD_LABEL = "amazon_smartcard_label";

    private AmazonCardLib mCardLib;
    private AmazonClipboardManager mClipboardManager;

    private final MessageFormatter mFormatter;
    private final BitmapDownloader mBitmapDownloader;

    /**
     * Creates the card manager.
     *
     * @param context The activity context.
     */
    public CardManagerImpl(Context context) {
        super(context);

        mCardLib = new AmazonCardLib();
        mClipboardManager = Required.from(this, AmazonClipboardManager.class);
        mFormatter = Required.from(this, MessageFormatter.class);
        mBitmapDownloader = new BitmapDownloader(context);
    }

    @Override
    public void addMapCardToClipboard(Place placeResult) {
        addMapCardToClipboard(placeResult, null);
    }

    @Override
    public void addMapCardToClipboard(Place placeResult, Bitmap ratingImage) {
        // Both branches end in one card copy. In the download branch the copy happens later, when
        // the task finishes, with a null cover image if no URL produced one.
        URL[] urls = mBitmapDownloader.getImageUrls(placeResult);
        if (urls == null) {
            createAndCopyCard(placeResult, ratingImage, null);
        } else {
            DownloadHandler handler = new DownloadHandler(placeResult, ratingImage);
            mBitmapDownloader.download(urls, handler);
        }
    }

    /**
     * Builds the card for the place and copies it to the clipboard.
     *
     * @param placeResult The place result.
     * @param ratingImage The star ratings image -- optional may be null.
     * @param coverImage The cover image, may be null.
     */
    private void createAndCopyCard(Place placeResult, Bitmap ratingImage, Bitmap coverImage) {
        JSONObject card;
        // The place type decides the card format. Only POI cards use the rating image.
        if (PlaceUtils.isTypePOI(placeResult)) {
            card = buildPOICard(placeResult, ratingImage, coverImage);
        } else {
            card = buildAddressCard(placeResult, coverImage);
        }
        copyCardToClipboard(card);
    }

    /**
     * Copy the {@code card} to the clipboard.
     *
     * @param card the card to copy.
     */
    private void copyCardToClipboard(JSONObject card) {
        try {
            AmazonClipBuilder clipBuilder = new AmazonClipBuilder().addLabel(SMARTCARD_LABEL)
                    .addAmazonSmartCard("application/vnd.amazon.card", card);
            mClipboardManager.copyToClipboard(clipBuilder);
        } catch (IOException e) {
            MapsLog.error(TAG, "Failed to copy Amazon SmartCard to clipboard", e);
        } catch (Exception e) {
            MapsLog.error(TAG, "Failed to build clip for SmartCard", e);
        }
    }

    /**
     * Builds a POI JSONObject card.
     *
     * @param placeResult The place result.
     * @param ratingImage The star ratings image -- optional may be null.
     * @param coverImage The cover image, may be null.
     * @return JSONObject in format of Amazon POI Card.
     */
    private JSONObject buildPOICard(Place placeResult, Bitmap ratingImage, Bitmap coverImage) {
        if (placeResult == null) {
            MapsLog.warn(TAG, "Attempted to create a POI Card with a null place");
            return null;
        }

        String coverImagePath = getImagePath(coverImage);
        String titleText = PlaceUtils.getDisplayName(getActivityContext(), placeResult);
        String category = PlaceUtils.getDisplayCategories(placeResult);
        String reviewMessage = PlaceUtils.getDisplayReviewText(getActivityContext(), placeResult);
        String starRatingImagePath = getImagePath(ratingImage);
        String starRatingText = PlaceUtils.getDisplayRatingText(mFormatter, placeResult);
        PlaceAddress address = placeResult.getAddress();
        String[] addressArray = getAddressArray(address);
        Double latitude = address == null ? null : address.getLatitude();
        Double longitude = address == null ? null : address.getLongitude();
        String phone = address == null ? null : getPhoneNumber(address);
        String url = getHereUrl(latitude, longitude, titleText);

        return mCardLib.buildPOICard(
                coverImagePath, titleText, category, reviewMessage,
                starRatingImagePath, starRatingText, addressArray, latitude,
                longitude, phone, url);
    }

    /**
     * Builds a address JSONObject card.
     *
     * @param place The place result to create a card for.
     * @param coverImage The cover image, may be null.
     * @return JSONObject in format of Amazon Address Card.
     */
    private JSONObject buildAddressCard(Place place, Bitmap coverImage) {
        if (place == null) {
            return null;
        }

        String imageCover = getImagePath(coverImage);
        // Address cards carry no title or category. The display name is used only in the share
        // link.
        String title = null;
        String category = null;
        PlaceAddress address = place.getAddress();
        String[] addressArray = getAddressArray(address);
        Double latitude = address == null ? null : address.getLatitude();
        Double longitude = address == null ? null : address.getLongitude();
        String name = PlaceUtils.getDisplayName(getActivityContext(), place);
        String url = getHereUrl(latitude, longitude, name);

        return mCardLib.buildAddressCard(imageCover, title, category, addressArray, latitude,
                longitude, url);
    }

    /**
     * Get the image path, falling back to empty string if the bitmap is null.
     *
     * @param bitmap Bitmap
     *
     * @return URI string of image, or "" if bitmap is null.
     */
    private String getImagePath(Bitmap bitmap) {
        return bitmap == null ? "" : mCardLib.imageToDataURI(bitmap);
    }

    /**
     * Gets the formatted phone number.
     *
     * @return null if the address has no phone number.
     */
    private String getPhoneNumber(PlaceAddress address) {
        String phone = address.getPhone();
        if (phone != null) {
            CountryLocation countryLocation =
                    Required.from(getActivityContext(), CountryLocation.class);
            String userCountry = countryLocation.getCurrentCountry();
            // The device locale's country is the fallback when no current country is known.
            if (userCountry == null) {
                userCountry = Locale.getDefault().getCountry();
            }
            phone = PlaceUtils.formatPhoneNumber(phone, address.getCountryCode(), userCountry);
        }
        return phone;
    }

    /**
     * Gets the here.com url for the given {@code latitude}, {@code longitude}
     * and {@code name}.
     *
     * @return the here.com url.
     */
    private static String getHereUrl(Double latitude, Double longitude, String name) {
        // Uri.encode keeps characters in the name such as spaces, commas or "?" from breaking the
        // path or the query of the link.
        return String.format(Locale.ENGLISH, HERE_URL_SHARE, latitude, longitude,
                Uri.encode(name), HERE_ZOOM);
    }

    /**
     * Gets the address array from the given {@code address}.
     *
     * @param address the address to get the array from.
     *
     * @return the address array that contains all address lines.
     */
    private static String[] getAddressArray(PlaceAddress address) {
        if (address == null) {
            // A null address yields an empty array rather than null, so the card library always
            // receives an array.
            return new String[] {};
        }

        // The max index is inclusive, so one is added to get the count. For a max index of 2 there
        // are three lines, 0 to 2. A max index of -1 gives an empty array.
        String[] addressArray = new String[address.getMaxAddressLineIndex() + 1];
        for (int i = 0; i < addressArray.length; i++) {
            addressArray[i] = address.getAddressLine(i);
        }
        return addressArray;
    }

    /**
     * Callback for when the bitmap download completes. This method will add the
     * bitmap to the card and then add the card to the clipboard.
     */
    private class DownloadHandler implements BitmapDownloader.DownloadHandler {
        private Place mPlace;
        private Bitmap mRatingImage;

        public DownloadHandler(Place place, Bitmap ratingImage) {
            mPlace = place;
            mRatingImage = ratingImage;
        }

        @Override
        public void onDownloadComplete(Bitmap bitmap) {
            // This is called on the main thread once the download task ends. The bitmap may be
            // null, and the place and rating image captured at request time are used.
            createAndCopyCard(mPlace, mRatingImage, bitmap);
        }
    }
}
