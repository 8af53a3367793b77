/*
 * Turns a v3 SearchOutput response into the client's PlaceResultSet model. The public
 * convert(SearchOutput, Contact) parses the response bounding box with RFC5870, maps each POI hit
 * through convert(POI), and copies coverage, logging data, request URL and contact into a
 * PlaceResultSetBuilder. Each Place is built from its parsed position, a PlaceAddress backed by an
 * Android Address, covers, a lookup handle and optional PlaceDetails. Ratings, reviews, images and
 * hours come only from map entries keyed by the Yelp provider name. Unparsable ratings, prices and
 * dates are dropped quietly, while a malformed position or bounding-box URI throws
 * IllegalArgumentException out of the whole conversion.
 */
package com.amazon.geo.client.maps.search.transformer;

import android.location.Address;
import android.net.Uri;

import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.search.model.Contact;
import com.amazon.geo.client.maps.search.model.Covers;
import com.amazon.geo.client.maps.search.model.DataProvider;
import com.amazon.geo.client.maps.search.model.Image;
import com.amazon.geo.client.maps.search.model.ImageSection;
import com.amazon.geo.client.maps.search.model.LookupHandle;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceAttributes;
import com.amazon.geo.client.maps.search.model.PlaceCategory;
import com.amazon.geo.client.maps.search.model.PlaceDetails;
import com.amazon.geo.client.maps.search.model.PlaceHours;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.search.model.PlaceOpenStatus;
import com.amazon.geo.client.maps.search.model.PlaceRating;
import com.amazon.geo.client.maps.search.model.PlaceResultSet;
import com.amazon.geo.client.maps.search.model.PlaceReview;
import com.amazon.geo.client.maps.search.model.ReviewSection;
import com.amazon.geo.client.maps.search.model.Reviewer;
import com.amazon.geo.client.maps.util.EnumSerializer;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.location.MapProjector;
import com.amazon.geo.client.renderer.math.BoundingBox;
import com.amazon.geo.maps.shared.search.model.v3.POI;
import com.amazon.geo.maps.shared.search.model.v3.POIAddress;
import com.amazon.geo.maps.shared.search.model.v3.POIDisplayHours;
import com.amazon.geo.maps.shared.search.model.v3.POIDisplayHoursComponents;
import com.amazon.geo.maps.shared.search.model.v3.POIHeroImage;
import com.amazon.geo.maps.shared.search.model.v3.POIImage;
import com.amazon.geo.maps.shared.search.model.v3.POIRating;
import com.amazon.geo.maps.shared.search.model.v3.POIReview;
import com.amazon.geo.maps.shared.search.model.v3.POIReviewer;
import com.amazon.geo.maps.shared.search.model.v3.SearchOutput;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchTransformer {

    private static final String TAG = MapsLog.getTag(SearchTransformer.class);
    private static final boolean DEBUG = false;

    /**
     * Used as the maximum of every PlaceRating built here, for overall ratings and for each
     * review.
     */
    private static final double RATING_MAX = 5.0;

    /**
     * Enum used to mark data sources of POI metadata, e.g. image, rating, reviews
     */
    public static enum DataSources {
        /**
         * YELP's provider name "yelp-datafeed" is the map key for every ratings, reviews, images,
         * hours and source-URL lookup below; this class never looks up NOKIA.
         */
        YELP("yelp-datafeed"), NOKIA("nokia");

        public static final EnumSerializer<DataSources> SERIALIZER 
            = EnumSerializer.of(DataSources.class);

        private String mDataProviderName;

        private DataSources(String dataProviderName) {
            mDataProviderName = dataProviderName;
        }

        public String getDataProviderName() {
            return mDataProviderName;
        }

        /**
         * Returns the provider name rather than the constant name, so YELP prints as
         * "yelp-datafeed".
         */
        @Override
        public String toString() {
            return getDataProviderName();
        }
    }

    /**
     * Used to build both the response-level bounding box and each POI's bounding box.
     */
    private final MapProjector mProjector;

    public SearchTransformer(MapProjector projector) {
        mProjector = projector;
    }

    /**
     * Null or empty input gives null instead of a Uri, so a missing image, review or photo link
     * ends up as a null field rather than an empty Uri.
     */
    public static Uri convertToUri(String string) {
        if (string == null || string.isEmpty()) {
            return null;
        }
        return Uri.parse(string);
    }

    /**
     * poiAddress and geoPoint may each be null and are then simply not copied, but poiObject is
     * dereferenced for phone and website and must not be null.
     */
    public PlaceAddress convert(POI poiObject, POIAddress poiAddress, GeoPoint geoPoint) {
        Address placeAddressBuilder = new Address(Locale.getDefault());
        
        if (poiAddress != null && poiAddress.getDisplayAddress() != null) {
            String displayAddress = poiAddress.getDisplayAddress();
            
            String[] lines = displayAddress.split("\\n");
            for (int i = 0; i < lines.length; ++i) {
                placeAddressBuilder.setAddressLine(i, lines[i]);
            }
        }
        
        if (geoPoint != null) {
            placeAddressBuilder.setLatitude(geoPoint.getLatitude());
            placeAddressBuilder.setLongitude(geoPoint.getLongitude());
        }

        if (poiAddress != null) {
            // Unit and street name are used separately only when both are present; otherwise
            // getStreet is used as the thoroughfare even when it is null.
            if (poiAddress.getUnit() != null && poiAddress.getStreetName() != null){
                placeAddressBuilder.setSubThoroughfare(poiAddress.getUnit());
                placeAddressBuilder.setThoroughfare(poiAddress.getStreetName());
            } else {
                placeAddressBuilder.setThoroughfare(poiAddress.getStreet());
            }
            
            placeAddressBuilder.setCountryCode(poiAddress.getCountryCode());
            placeAddressBuilder.setPostalCode(poiAddress.getPostalCode());
            placeAddressBuilder.setLocality(poiAddress.getCity());
            placeAddressBuilder.setAdminArea(poiAddress.getStateCode());
        }

        // Set phone number
        placeAddressBuilder.setPhone(poiObject.getPhone());
        
        // Set website URL if available
        String website = poiObject.getWebsite();
        // Website is set only when present, whereas the phone above is copied as it is, null
        // included.
        if (website != null) {
            placeAddressBuilder.setUrl(website);
        }
        
        return new PlaceAddress(placeAddressBuilder);
    }

    /**
     * A null or all-zero response box gives a null box. Null or empty hits add no places, but a
     * result set with an empty place list is still built.
     */
    public PlaceResultSet convert(SearchOutput searchOutput, Contact contact) {
        PlaceResultSetBuilder placeResultSetBuilder = new PlaceResultSetBuilder()
                .boundingBox(RFC5870.asBoundingBox(mProjector, searchOutput.getBoundingBox())
                );
        MapsLog.debug(TAG, DEBUG, "Number of results:",
                searchOutput.getHits() == null ? 0 : searchOutput.getHits().size());

        // Stays null unless the hit list is non-empty, which is what lets the loop below be
        // skipped.
        List<POI> places = null;
        if (searchOutput.getHits() != null) {
            if (searchOutput.getHits().size() != 0) {
                places = searchOutput.getHits();
            }
        } else {
            if (searchOutput.getHits() != null) {
                if (searchOutput.getHits().size() != 0) {
                    places = searchOutput.getHits();
                }
            }
        }

        // Process the hits
        if (places != null) {
            // Places keep response order; one POI with a malformed position or box URI throws and
            // aborts the whole result set.
            for (POI place : places) {
                Place newPlace = convert(place);
                placeResultSetBuilder.place(newPlace);
            }
        }

        // Handle coverage and logging data; may be null
        placeResultSetBuilder.coverage(searchOutput.getCoverage());
        // Logging data, request URL and contact are passed through unchanged, even when null.
        placeResultSetBuilder.loggingData(searchOutput.getLoggingData());
        placeResultSetBuilder.requestUrl(searchOutput.getRequestUrl());
        placeResultSetBuilder.contact(contact);

        // Return an un-marshalled representation of the entire response
        PlaceResultSet value = placeResultSetBuilder.build();
        return value;
    }

    /**
     * The position must be a plain "geo:lat,lon" string; it supplies the address coordinates and
     * is parsed before anything else, so a bad value fails before the other fields are read.
     */
    private Place convert(POI poi) {
        String position = poi.getPosition();
        GeoPoint latLng = RFC5870.asGeoPoint(position);
        
        POIAddress poiAddress = poi.getAddress();
        
        // Convert Address
        PlaceAddress address = convert(poi, poiAddress, latLng);
        
        // A null or all-zero POI box gives a null place box.
        BoundingBox boundingBox = RFC5870.asBoundingBox(mProjector, poi.getBoundingBox());
        Covers covers = Covers.fromMap(poi.getCovers());
        // The place id is derived from the same Covers object that is stored on the place.
        PlaceId placeId = PlaceId.fromCovers(covers);
        
        LookupHandle lookupHandle = null;
        // Without metadata the lookup handle stays null and is passed to the builder as null.
        if (poi.getMetadata() != null) {
            lookupHandle = LookupHandle.of(poi.getMetadata().getLookupHandle());
        }

        // Convert Place
        Place.PlaceBuilder placeBuilder = Place.builder(placeId, address)
                .name(poi.getName())
                .lookupHandle(lookupHandle)
                .boundingBox(boundingBox)
                .covers(covers);
        
        PlaceDetails placeDetails = convertToPlaceDetails(poi);
        // Details stay unset when the POI carries none of the fields checked in
        // convertToPlaceDetails.
        if (placeDetails != null) {
            placeBuilder.details(placeDetails);
        }

        Place place = placeBuilder.build();

        return place;
    }

    /**
     * Returns null unless at least one of categories, hero image, images, displayable hours,
     * reviews or price range is non-null. Ratings are not part of that check, so a POI with only
     * ratings gets no details. An empty collection passes the check but is skipped below, which
     * can yield a PlaceDetails whose parts are all null.
     */
    private PlaceDetails convertToPlaceDetails(POI poi) {
        PlaceDetails placeDetails = null;

        boolean poiHasAnyInformation = 
                (poi.getCategories() != null  
                || poi.getHeroImage() != null
                || poi.getImages() != null
                || poi.getDisplayableHours() != null
                || poi.getReviews() != null
                || poi.getPriceRange() != null);


        if (poiHasAnyInformation) {
            List<PlaceCategory> categories = null;
            PlaceRating placeRating = null;
            Image placeHeroImage = null;
            List<ImageSection> placeImageList = null;
            ReviewSection placeReviewSection = null;
            AttributeInfo attributeInfo = null;

            if (poi.getCategories() != null && !poi.getCategories().isEmpty()) {
                categories = convertCategories(poi.getCategories()); 
            }
            
            if (poi.getRatings() != null && !poi.getRatings().isEmpty()) {
                placeRating = convertRatings(poi.getRatings());
            }
            
            if (poi.getHeroImage() != null) {
                placeHeroImage = convertHeroImage(poi.getHeroImage());
            }

            if (poi.getImages() != null && !poi.getImages().isEmpty()) {
                placeImageList = convertImages(poi.getImages());
                
            }
                
            if (poi.getDisplayableHours() != null && !poi.getDisplayableHours().isEmpty()) {
                attributeInfo = convertHours(poi.getDisplayableHours());
            }
            
            // A valid price creates the AttributeInfo if hours did not; an invalid price with no
            // hours leaves attributeInfo null, and with hours leaves its price null.
            if (poi.getPriceRange() != null) {
                PlaceAttributes.ExpenseType expenseType = convertPrice(poi.getPriceRange());
                if (expenseType != null) {
                    if (attributeInfo == null) {
                        attributeInfo = new AttributeInfo();
                    }
                }
                if (attributeInfo != null) {
                    attributeInfo.price = expenseType;
                }
            }

            if (poi.getReviews() != null && !poi.getReviews().isEmpty()) {
                placeReviewSection = convertReviews(poi.getReviews(), poi.getSourceListingUrl());
            }

            // A closed flag wins and gives PERMANENTLY_CLOSED. Otherwise the status is
            // CURRENTLY_OPEN only if Yelp hours report open, and CURRENTLY_CLOSED by default,
            // including when there are no hours.
            PlaceOpenStatus currentStatus = PlaceOpenStatus.CURRENTLY_CLOSED;
            if (poi.getClosed()) {
                currentStatus = PlaceOpenStatus.PERMANENTLY_CLOSED;
            } else if (attributeInfo != null &&
                    attributeInfo.isOpen) {
                currentStatus = PlaceOpenStatus.CURRENTLY_OPEN;
            }
            
            PlaceAttributes placeAttributes = null;
            // Attributes, and with them the open status, are only emitted when hours or a valid
            // price exist; otherwise the computed status is discarded.
            if (attributeInfo != null) {
                placeAttributes = new PlaceAttributes(
                        attributeInfo.currentHours,
                        attributeInfo.placeHours,
                        currentStatus,
                        attributeInfo.price,
                        null);
            }

            placeDetails = new PlaceDetails(
                    categories,
                    placeRating,
                    placeAttributes,
                    placeImageList,
                    placeHeroImage,
                    placeReviewSection);
        }

        return placeDetails;
    }

    /**
     * The price is a 1-based index into ExpenseType: "2" gives values()[1]. "0", a number above
     * the constant count, or non-numeric text such as "$$" give null.
     */
    private static PlaceAttributes.ExpenseType convertPrice(String poiPrice) {
        PlaceAttributes.ExpenseType expenseType = null;
        if (poiPrice != null) {
            try {
                int pos = Integer.valueOf(poiPrice);
                --pos;
                if ((pos >= 0) && (pos < PlaceAttributes.ExpenseType.values().length)) {
                    expenseType = PlaceAttributes.ExpenseType.values()[pos];
                }
            } catch (NumberFormatException nfe) {
                // Swallow invalid prices
            }
        }
        return expenseType;
    }
    
    /**
     * Null entries are skipped, and the method returns null rather than an empty list when nothing
     * is left.
     */
    private static List<PlaceCategory> convertCategories(List<String> categories) {
        List<PlaceCategory> placeCategories = new ArrayList<PlaceCategory>();
        for (String category : categories) {
            if (category != null) {
                PlaceCategory placeCategory = new PlaceCategory(category);
                placeCategories.add(placeCategory);
            }
        }

        if (placeCategories.size() <= 0) {
            placeCategories = null;
        }

        return placeCategories;
    }

    /**
     * Only the Yelp rating is read; any other provider's rating is ignored and gives null.
     */
    private static PlaceRating convertRatings(Map<String, POIRating> poiRatings) {
        PlaceRating placeRating = null;
        POIRating poiRating = poiRatings.get(DataSources.YELP.getDataProviderName());
        if (poiRating != null) {
            DataProvider dataProvider = new DataProvider(DataSources.YELP, null);
            placeRating = convert(poiRating, dataProvider);
        }
        return placeRating;
    }

    /**
     * A review is kept only if its rating parses as a Double accepted by PlaceRating (out of 5.0,
     * count 1) and its created text parses as "yyyy-MM-dd HH:mm:ss". Every other review is dropped
     * without an exception. The source URL may be null and is passed to the section as it is.
     */
    private static ReviewSection convertReviews(Map<String, List<POIReview>> poiReviews,
            Map<String, String> sourceListingUrls) {
        ReviewSection reviewSection = null;
        List<POIReview> poiReviewList = poiReviews.get(DataSources.YELP.getDataProviderName());

        // sourceListingUrls can be null
        String sourceUrl = null;
        if (sourceListingUrls != null) {
            sourceUrl = sourceListingUrls.get(DataSources.YELP.getDataProviderName());
        }

        if (poiReviewList != null) {
            List<PlaceReview> placeReviews = new ArrayList<PlaceReview>();
            DataProvider dataProvider = new DataProvider(DataSources.YELP, null);
            for (POIReview poiReview : poiReviewList) {
                PlaceRating rating = null;
                try {
                    String urlRating = poiReview.getRating();
                    if (urlRating != null) {
                        Double d = Double.valueOf(urlRating);
                        rating = new PlaceRating(d, RATING_MAX, 1, dataProvider);
                    }
                } catch (NumberFormatException e) {
                    // Skip reviews with an unparsable rating
                } catch (IllegalConstructionAttemptException e) {
                    // Skip reviews with an invalid rating
                }
                if (rating != null) {
                    // A new formatter per review, because SimpleDateFormat is not thread-safe; it
                    // parses in the default time zone, so the stored millisecond value depends on
                    // the device's zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    Date reviewDate;
                    try {
                        // A review with a null created date is dropped like one with an unparsable
                        // date; its user is dereferenced by convert(POIReviewer) and must not be
                        // null.
                        if (poiReview.getCreated() != null) {
                            reviewDate = dateFormat.parse(poiReview.getCreated());
                            PlaceReview placeReview = new PlaceReview(
                                    poiReview.getTitle(),
                                    poiReview.getText(),
                                    convertToUri(poiReview.getUrl()),
                                    reviewDate.getTime(), 
                                    rating, 
                                    convert(poiReview.getUser()));
                            placeReviews.add(placeReview);
                        }
                    } catch (ParseException e) {
                        // Skip reviews with an unparsable date
                    }
                }
            }
            // Only create a review section if we have reviews
            if (placeReviews.size() != 0) {
                // The count passed is the number of reviews that survived the filter, not the
                // input count, and there is no section when none survived.
                reviewSection = new ReviewSection(placeReviews, dataProvider, placeReviews.size(), sourceUrl);
            }
        }
        return reviewSection;
    }

    /**
     * An empty or null photo string gives a null photo Uri.
     */
    private static Reviewer convert(POIReviewer poiReviewer) {
        Reviewer reviewer = new Reviewer(poiReviewer.getName(), convertToUri(poiReviewer.getPhoto()));
        return reviewer;
    }

    /**
     * Null input gives null. Rating text that fails to parse, or a value the PlaceRating
     * constructor rejects, also gives null instead of an exception.
     */
    private static PlaceRating convert(POIRating poiRating, DataProvider dataProvider) {
        PlaceRating placeRating = null;
        if (poiRating != null && poiRating.getRating() != null) {
            try {
                if (poiRating.getRating() != null) {
                    Double d = Double.valueOf(poiRating.getRating());
                    placeRating = new PlaceRating(d, RATING_MAX, Integer.valueOf(poiRating.getReviewCount()),
                            dataProvider);
                }
            } catch (NumberFormatException e) {
                // Ignore unparsable ratings
            } catch (IllegalConstructionAttemptException e) {
                // Ignore invalid ratings
            }
        }
        return placeRating;
    }

    /**
     * Only the Yelp image list is read; images that convert(POIImage) rejects are dropped, and the
     * method returns null when none remain, otherwise a single-section list.
     */
    private static List<ImageSection> convertImages(Map<String, List<POIImage>> poiImages) {
        List<ImageSection> imageSections = null;

        List<POIImage> poiImageList = poiImages.get(DataSources.YELP.getDataProviderName());

        List<Image> imageList = new ArrayList<Image>();
        if (poiImageList != null) {
            for (POIImage poiImage : poiImageList) {
                Image image = convert(poiImage);
                if (image != null) {
                    imageList.add(image);
                }
            }
        }

        if (imageList.size() == 0) {
            imageSections = null;
        } else {
            String galleryPageUrl = null;
            // The gallery page URL comes from the first image's gallery URI with everything from
            // the last "?" removed, so "a/b?x=1" gives "a/b". If there is no "?", or no gallery
            // URI, it stays null.
            if (imageList.get(0).getGalleryImageUri() != null) {
                String urlString =  imageList.get(0).getGalleryImageUri().toString();
                // The gallery page URL is the gallery image URL without its query part
                int queryIndex = urlString.lastIndexOf("?");
                if (queryIndex != -1) {
                    urlString = urlString.substring(0, queryIndex);
                    galleryPageUrl = urlString;
                }
            }
            imageSections = new ArrayList<ImageSection>();
            DataProvider dataProvider = new DataProvider(DataSources.YELP, null);
            ImageSection imageSection = new ImageSection(imageList, dataProvider, galleryPageUrl);
            imageSections.add(imageSection);
        }

        return imageSections;
    }

    /**
     * Images without a URL, or whose URL ends in ".bmp" in any letter case (such as "PHOTO.BMP"),
     * give null.
     */
    private static Image convert(POIImage image) {
        Image imageOut = null;
        if (image.getImageUrl() != null) {
            if (!image.getImageUrl().toLowerCase(Locale.US).endsWith(".bmp")) {
                imageOut = new Image(convertToUri(image.getImageUrl()), convertToUri(image.getGalleryUrl()));
            }
        }
        return imageOut;
    }

    /**
     * Unlike convert(POIImage), this method has no null or .bmp filtering: the photo must be
     * non-null, and a missing URL gives a null Uri.
     */
    private static Image convertHeroImage(POIHeroImage heroImage) {
        POIImage poiImage = heroImage.getPhoto();
        Image image = new Image(convertToUri(poiImage.getImageUrl()), convertToUri(poiImage.getGalleryUrl()));
        return image;
    }

    /**
     * An instance method because AttributeInfo is a non-static inner class and needs an enclosing
     * SearchTransformer. It returns null when there is no Yelp entry. Otherwise it copies the open
     * flag and current hours, and leaves placeHours null when the entry has no displayable-hours
     * list.
     */
    private AttributeInfo convertHours(Map<String, POIDisplayHours> displayHours) {
        AttributeInfo attributeInfo = null;
        POIDisplayHours poiHours = displayHours.get(DataSources.YELP.getDataProviderName());

        List<PlaceHours> placeHours = null;

        if (poiHours != null) {
            attributeInfo = new AttributeInfo();
            attributeInfo.isOpen = poiHours.getIsOpen();
            attributeInfo.currentHours = poiHours.getCurrentHours();
            if (poiHours.getDisplayableHours() != null) {
                placeHours = new ArrayList<PlaceHours>();
                for (POIDisplayHoursComponents poiHoursComponent : poiHours.getDisplayableHours()) {
                    // Each component becomes one PlaceHours, in the order the response lists them.
                    PlaceHours thisPlaceHours = new PlaceHours(poiHoursComponent.getDay(), poiHoursComponent.getOpen(),
                            poiHoursComponent.getClose());
                    placeHours.add(thisPlaceHours);
                }
                attributeInfo.placeHours = placeHours;
            }
        }

        return attributeInfo;
    }

    /**
     * Mutable holder that carries hours and price from convertHours and convertPrice into the
     * PlaceAttributes constructor; unset fields default to closed, null hours and null price.
     */
    private class AttributeInfo {
        public boolean isOpen = false;
        public String currentHours = null;
        public List<PlaceHours> placeHours = null;
        public PlaceAttributes.ExpenseType price = null;
    }
}
