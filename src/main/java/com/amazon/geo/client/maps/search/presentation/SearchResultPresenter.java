/*
 * Wraps one SearchResult. The constructor builds a PlacePresenter for each result entry, restores
 * each one from its own sub-bundle of the saved state, and collects the PIN view presenters that
 * implement Pinnable. Both lists are fixed for the object's lifetime. The other methods carry out
 * user actions on a place, such as directions, details, sharing, web links, dialing and adding
 * contacts, mostly by building intents and handing them to the SearchUIController. saveToBundle
 * writes the per-place sub-bundles under the same keys the constructor reads, so state can
 * round-trip, and destroy passes teardown to every PlacePresenter.
 */
package com.amazon.geo.client.maps.search.presentation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.AlertProvider;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.places.ShareVenueException;
import com.amazon.geo.client.maps.places.ShareVenueInfo;
import com.amazon.geo.client.maps.search.PlaceAction;
import com.amazon.geo.client.maps.search.SearchUIController;
import com.amazon.geo.client.maps.search.model.FormattedAddress;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.maps.search.model.SearchResult;
import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;
import com.amazon.geo.client.renderer.interactivity.Pinnable;
import com.amazon.geo.client.renderer.location.GeoLocation;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.math.Vector3d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Presents a search result and handles the actions on its places.
 */
public class SearchResultPresenter {
    private static final String TAG = MapsLog.getTag(SearchResultPresenter.class);

    private static final boolean DEBUG = true;

    private final List<PlacePresenter> mPlacePresenters;

    private final SearchResult mResult;
    private final SearchUIController mSearchUIController;

    /**
     * Key prefix for each place's saved sub-bundle, with the place index appended; for example,
     * index 2 uses "PlacePresenter_2". The constructor and saveToBundle both use it.
     */
    private static final String PLACE_PRESENTER_BUNDLE_PREFIX = "PlacePresenter_";
    /**
     * Set by setCameraHeight and never cleared; getCameraHeight checks it so that an unset height
     * is rejected rather than returned as 0.
     */
    private boolean mIsCameraHeighSet;
    private final List<Pinnable> mPinnables;

    private double mCameraHeight;
    
    /**
     * Matched with startsWith, so createNonYelpIntent filters any package whose name begins with
     * this prefix.
     */
    private final String YELP_PACKAGE_PREFIX = "com.yelp.android";
    
    /** manages the share venue share intent **/
    private final ShareVenueInfo mShareVenueInfo;
    
    /**
     * Constructor to present a search result
     * 
     * @param uiController
     *            The controller for the search results UI
     * @param result
     *            The SearchResult
     * @param placeVectors
     *            The list of vectors needed to render the pin
     * @param savedState
     *            saved state for any of the view presenters
     */
    public SearchResultPresenter(final SearchUIController uiController,
            final SearchResult result, final List<Vector3d> placeVectors,
            final Bundle savedState) {
        mResult = result;
        mSearchUIController = uiController;
        // placeVectors must hold at least numResults entries, because placeVectors.get(i) is
        // called for every index.
        final int numResults = result.size();

        final List<PlacePresenter> placePresenters = new ArrayList<PlacePresenter>(numResults);
        final List<Pinnable> pinnables = new ArrayList<Pinnable>(numResults);
        for (int i = 0; i < numResults; i++) {
            // With no saved state, or no sub-bundle for this index, the presenter is built with a
            // null bundle.
            Bundle itemBundle = null;
            if (savedState != null) {
                itemBundle = savedState.getBundle(PLACE_PRESENTER_BUNDLE_PREFIX
                        + i);
            }

            PlacePresenter currentPresenter = new PlacePresenter(
                    this, 
                    uiController.getActivityContext(), 
                    result.getHandler(i), 
                    i,
                    placeVectors.get(i),
                    itemBundle,
                    result.getContact());

            placePresenters.add(currentPresenter);
            
            ViewPresenter viewPresenter = currentPresenter.getPresenter(PlacePresenter.ViewPresenterType.PIN);
            // Only places whose PIN presenter implements Pinnable are added, so mPinnables can be
            // shorter than mPlacePresenters, and its positions need not match place indexes.
            if (viewPresenter != null && viewPresenter instanceof Pinnable) {
                pinnables.add((Pinnable)viewPresenter);
            }
        }

        // Wrapped as unmodifiable views, so callers cannot change either list after construction.
        mPlacePresenters = Collections.unmodifiableList(placePresenters);
        mPinnables = Collections.unmodifiableList(pinnables);
        mShareVenueInfo = new ShareVenueInfo(mSearchUIController.getResources());
    }
    
    /**
     * Destroy this presenter.
     */
    public void destroy() {
        // destroy the PlacePresenters contained in this SearchResultPresenter.
        for (final PlacePresenter p : mPlacePresenters) {
            p.destroy();
        }
    }

    /** 
     * Sets a specified type of view presenters to be visible or hidden
     * @param typeToSetVisible the view presenter type
     * @param isVisible is the view presenter visible 
     */
    public void setPresenterTypeVisible(final PlacePresenter.ViewPresenterType typeToSetVisible, final boolean isVisible) {
        for (final PlacePresenter p : mPlacePresenters){
            p.setPresenterTypeVisible(typeToSetVisible, isVisible);
        }
    }

    public SearchType getSearchType() {
        return mResult.getSearchType();
    }

    public SearchResult getSearchResult() {
        return mResult;
    }

    public List<PlacePresenter> getPlacePresenters() {
        return mPlacePresenters;
    }

    public List<Pinnable> getPinnables() {
        return mPinnables;
    }

    /**
     * Stores the argument as the camera height and marks it set; a later call overwrites the
     * value.
     */
    public void setCameraHeight(final double distanceFromCurrentLocation) {
        mIsCameraHeighSet = true;
        mCameraHeight = distanceFromCurrentLocation;
    }
    
    public boolean isCameraHeightSet() {
        return mIsCameraHeighSet;
    }

    /**
     * Callers should check isCameraHeightSet first, because a call before setCameraHeight throws.
     */
    public double getCameraHeight() {
        if (!mIsCameraHeighSet) {
            throw new IllegalStateException("Cannot request camera height before it is set."); 
        }
        return mCameraHeight;
    }

    /**
     * When current location is enabled, this returns a distance from the last search location, or
     * null if there is none. When the GeoLocation component is absent or disabled, it returns the
     * localized route string instead of a distance.
     */
    public String getDistanceFromCurrentLocation(final Place place) {
        String distance = null;
        final Context context = mSearchUIController.getApplicationContext();
        final GeoLocation geoLocation = Optional.from(context, GeoLocation.class);
        if ((geoLocation != null) && (geoLocation.isCurrentLocationEnabled())) {
            final GeoPoint startLocation = mSearchUIController.getLastSearchLocation();
            if (startLocation != null) {
                distance = PlaceUtils.getDistanceFromAddress(place.getAddress(),
                        startLocation, context);
            }
        } else {
            final MapsResources rc = Required.from(context, MapsResources.class);
            distance = rc.getString(com.amazon.geo.client.maps.common.R.string.route);
        }
        return distance;
    }

    public void getDirections(final Place place, final PlaceAction preferredProduct) {
        mSearchUIController.handlePlaceAction(place, preferredProduct);
    }

    /**
     * index is the place's position within this result, and it is paired with the result's search
     * type.
     */
    public void openDetailsForIndex(final int index) {
        mSearchUIController.showResultDetail(mResult.getSearchType(), index);
    }

    /**
     * Share a location with contacts and friends.
     * This function also sends a user click event to clickstream. 
     * 
     * @param place the place to share
     * @param indexToLog the index of the place, logged to clickstream
     */
    public void shareLocation(final Place place, final int indexToLog, String urlUserLocation) {
        // The clickstream event is logged only after the intent is created. A ShareVenueException
        // therefore skips both logging and launch, and an alert is shown instead.
        try {
            final Intent shareIntent = mShareVenueInfo.createShareIntent(place, urlUserLocation, mSearchUIController.getApplicationContext());
            Clickstream.logShareLocation(place, indexToLog);
            mSearchUIController.startActivity(shareIntent);
        } catch (ShareVenueException exc) {
            final AlertProvider ap = Required.from(mSearchUIController.getActivityContext(), AlertProvider.class);
            ap.showAlert(exc);
        }
    }

    public void openWebsite(final Place place) {
        // Opens with no filtering; place.getAddress() must be non-null, and a null URL does
        // nothing.
        openWeblink(place.getAddress().getUrl(), false);
    }

    /**
     * Opens the weblink. If blockYelp is true, then any intent to Yelp will be
     * filtered out from the chooser dialog, if an intent exists that leaves
     * Maps.
     * 
     * @param url
     * @param blockYelp
     *            If true the link will not be opened in Yelp
     */
    public void openWeblink(final String url, final boolean blockYelp) {
        // A null URL is ignored, and no activity is started.
        if (url != null) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // CATEGORY_BROWSABLE limits the candidates to activities that accept links opened from
            // a browser.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);

            final Intent intentToStart = blockYelp ? createNonYelpIntent(intent) : intent;
            mSearchUIController.startActivity(intentToStart);
        }
    }

    /**
     * Handles three cases. If no activity resolves, the intent is returned unchanged. If the
     * resolved activity is the system resolver (its name ends in ResolverActivity) or belongs to a
     * filtered package, a chooser of the remaining handlers is built. Any other default handler is
     * pinned explicitly by package and class.
     */
    private Intent createNonYelpIntent(final Intent defaultIntent) {
        final ResolveInfo resInfo = mSearchUIController.getPackageManager().resolveActivity(
                defaultIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfo == null) {
            // Nothing can handle this, so fall back to defaults
            return defaultIntent;
        }

        final Intent intentToLaunch;
        // This intent has a default intent handler ...
        if (resInfo.activityInfo.name.endsWith("ResolverActivity")
                || resInfo.activityInfo.packageName.startsWith(YELP_PACKAGE_PREFIX)) {
            // ... but it's Yelp, or the user has NOT defaulted the app
            final List<ResolveInfo> allActivities = mSearchUIController.getPackageManager().queryIntentActivities(
                    defaultIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (allActivities.isEmpty()) {
                // Nothing can handle this, so fall back to defaults
                intentToLaunch = defaultIntent;
            } else {
                // Launch a chooser with Yelp filtered out, if possible
                final List<Intent> nonYelpChoices = new ArrayList<Intent>();
                for (ResolveInfo activity : allActivities) {
                    if (!activity.activityInfo.packageName.startsWith(YELP_PACKAGE_PREFIX)) {
                        // Each choice is a clone, so setting its package and class leaves the
                        // shared default intent unchanged.
                        final Intent newIntent = (Intent) defaultIntent.clone();
                        newIntent.setPackage(activity.activityInfo.packageName);
                        newIntent.setClassName(activity.activityInfo.packageName,
                                activity.activityInfo.name);
                        nonYelpChoices.add(newIntent);
                    }
                }
                if (nonYelpChoices.isEmpty()) {
                    // Nothing can handle this, so fall back to defaults
                    intentToLaunch = defaultIntent;
                } else {
                    // The last allowed choice becomes the chooser's main target and the rest go
                    // into EXTRA_INITIAL_INTENTS. With choices A, B and C, C is the target and A
                    // and B are initial intents, so all three are offered.
                    final Intent chooser = Intent.createChooser(
                            nonYelpChoices.remove(nonYelpChoices.size() - 1), null);
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, nonYelpChoices
                            .toArray(new Parcelable[0]));
                    intentToLaunch = chooser;
                }
            }
        } else {
            // Users default handler is not Yelp - go ahead and use it
            intentToLaunch = (Intent) defaultIntent.clone();
            // Setting both package and class makes the launch go straight to the default handler
            // without resolving again.
            intentToLaunch.setPackage(resInfo.activityInfo.packageName);
            intentToLaunch.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
        }
        return intentToLaunch;

    }

    public void callPhoneNumber(final Uri number) {
        final Context appContext = mSearchUIController.getApplicationContext();
        final TelephonyManager tm = Optional.from(appContext, TelephonyManager.class);
        // Dialing requires a ready SIM. If TelephonyManager is absent or the SIM is in any other
        // state, an error alert is shown instead.
        if ((tm != null) && (tm.getSimState() == TelephonyManager.SIM_STATE_READY)) {
            final Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(number);
            // The extra tells the receiving dialer where the call came from; its key and value are
            // plain strings, not platform constants.
            dialIntent.putExtra("CallInvokedFrom", "Maps");
            mSearchUIController.getActivityContext().startActivity(dialIntent);
        } else {
            final AlertProvider ap = Required.from(mSearchUIController.getActivityContext(), AlertProvider.class);
            ap.showAlert(
                    com.amazon.geo.client.maps.common.R.string.err_unknown_error_title,
                    com.amazon.geo.client.maps.common.R.string.call_failure);
        }
    }

    public void addToContacts(final Place place, final String phoneNumber) {
        // ACTION_INSERT_OR_EDIT with the contact item type lets the user either create a new
        // contact or add these fields to an existing one.
        final Intent contactsIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        contactsIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

        // The postal address is always set from the place's display address. The phone number is
        // added only when it is non-null, and the name only for places that PlaceUtils treats as
        // POIs.
        contactsIntent.putExtra(ContactsContract.Intents.Insert.POSTAL, FormattedAddress
                .valueOf(PlaceUtils.getDisplayAddressFromPlaceAddress(place.getAddress(), null,
                        false)));
        if (phoneNumber != null) {
            contactsIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
        }
        if (PlaceUtils.isTypePOI(place)) {
            contactsIntent.putExtra(ContactsContract.Intents.Insert.NAME, place.getName());
        }
        mSearchUIController.getActivityContext().startActivity(contactsIntent);
    }

    public void saveToBundle(final Bundle bundle) {
        // Sub-bundles are keyed by list index. Restoring them in the constructor relies on the
        // result listing the same places in the same order.
        for (int i = 0; i < mPlacePresenters.size(); i++) {
            final PlacePresenter presenter = mPlacePresenters.get(i);
            final Bundle itemBundle = new Bundle();
            presenter.saveStateToBundle(itemBundle);

            bundle.putBundle(PLACE_PRESENTER_BUNDLE_PREFIX + i, itemBundle);
        }
    }
}
