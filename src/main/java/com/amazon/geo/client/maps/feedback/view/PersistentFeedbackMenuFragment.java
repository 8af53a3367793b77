package com.amazon.geo.client.maps.feedback.view;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.AlertProvider;
import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.Feedback;
import com.amazon.geo.client.maps.feedback.FeedbackControllerRegistrar;
import com.amazon.geo.client.maps.feedback.PersistentFeedback;
import com.amazon.geo.client.maps.feedback.PersistentFeedbackDataSource;
import com.amazon.geo.client.maps.realtime.TrafficService;
import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.ThemeUtils;
import com.amazon.geo.client.renderer.MapControl;

import java.util.List;

/**
 * Menu fragment for {@link com.amazon.geo.client.maps.feedback.PersistentFeedback} objects.
 * @param <InfoType> The class that contains the feedback for this fragment.
 */
public abstract class PersistentFeedbackMenuFragment<InfoType extends Jsonable & Parcelable>
        extends ListFragment
        implements PersistentFeedbackDataSource.FeedbackDataSourceListener,
        PersistentFeedbackDataSource.MostRecentFeedbackCallback<InfoType>,
        PersistentFeedbackMenuAdapter.PanelFactory<InfoType> {

    private PersistentFeedbackDataSource mDataSource;
    private PersistentFeedbackMenuAdapter<InfoType> mAdapter;
    private MapsResources mMapsResources;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Registered here and removed in onDetach; this pairing stops the data source calling a
        // detached fragment.
        mDataSource = Required.from(activity, PersistentFeedbackDataSource.class);
        mDataSource.addListener(this);

        mMapsResources = Required.from(activity, MapsResources.class);
    }

    /**
     * Get a {@link com.amazon.geo.client.maps.feedback.PersistentFeedback} controller to use for
     * the given persisted feedback information.
     * @param persistedInfoId The database identifier for the information to edit.
     * @return The new controller for the given
     *         {@link PersistentFeedbackDataSource.RecentFeedback} object.
     */
    public PersistentFeedback<InfoType> getFeedbackOverride(final long persistedInfoId) {
        // The default of null makes onListItemClick fall back to getDefaultFeedback filled with
        // the stored info. Subclasses can return a controller keyed by the stored id instead.
        return null;
    }

    /**
     * Get the default {@link com.amazon.geo.client.maps.feedback.PersistentFeedback} controller
     * for this feedback type.
     * @return The controller for this feedback type.
     */
    public abstract PersistentFeedback<InfoType> getDefaultFeedback();

    @Override
    public abstract View createPanel(View convertView, ViewGroup parent,
            PersistentFeedbackDataSource.RecentFeedback<InfoType> feedback);

    /**
     * Get the maximum number of items to display.
     * @return The limit.
     */
    public abstract int getLimit();

    /**
     * Get the info class to fetch feedback for.
     * @return The class.
     */
    public abstract Class<? extends InfoType> getFeedbackInfoClass();

    /**
     * Get the attribute ID of the preferred layout resource.
     * @return The layout resource attribute id.
     */
    public int getLayoutAttributeId() {
        return R.attr.feedback_menu_persistent_layout;
    }

    /**
     * Get the resource ID of the default layout resource.
     * @return The default layout resource ID.
     */
    public int getDefaultLayoutId() {
        return R.layout.feedback_menu_persistent;
    }

    /**
     * Get the current MapsResources.
     * @return The object.
     */
    public MapsResources getMapsResources() {
        return mMapsResources;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // The adapter exists only between onCreateView and onDetach; results arriving outside that
        // window are dropped by the null check in onResultsReceived.
        mAdapter = new PersistentFeedbackMenuAdapter<InfoType>(getActivity(), this);
        setListAdapter(mAdapter);

        final int layout = ThemeUtils.getOptionalResourceId(getActivity(),
                getLayoutAttributeId(), getDefaultLayoutId());

        return inflater.inflate(layout, container, false);
    }

    /**
     * Asks for at most getLimit() entries of this info class at the default controller's info
     * version. Results come back asynchronously through onResultsReceived.
     */
    private void refresh() {
        mDataSource.getMostRecentFeedback(getFeedbackInfoClass(),
                getDefaultFeedback().getInfoVersion(), getLimit(), this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    @Override
    public void onFeedbackDataSourceChanged(final Class<? extends Jsonable> feedbackInfoClass) {
        // Changes to other feedback info classes do not trigger a reload.
        if (getFeedbackInfoClass().equals(feedbackInfoClass)) {
            refresh();
        }
    }

    @Override
    public void onResultsReceived(
            final List<PersistentFeedbackDataSource.RecentFeedback<InfoType>> results) {
        if (mAdapter != null) {
            // Replaces the list wholesale, so repeated refreshes never duplicate rows. An empty
            // result list empties the menu.
            mAdapter.clear();
            mAdapter.addAll(results);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {

        // Don't open the persisted feedback if the feedback system has been
        // unregistered.
        if ((mAdapter == null) || (position < 0)) {
            // A negative position has no adapter item to open.
            return;
        }

        final PersistentFeedbackDataSource.RecentFeedback<InfoType> item = mAdapter.getItem(position);

        if (item != null) {
            PersistentFeedback<InfoType> controller = getFeedbackOverride(item.id);

            if (controller == null) {
                controller = getDefaultFeedback();
                controller.setFeedbackInfo(item.info);
            }

            // A reopened entry always starts as non-positive and unsubmitted, whatever state it
            // was stored with.
            controller.setPositive(false);
            controller.setFeedbackState(Feedback.FeedbackState.UNSUBMITTED);

            final Activity activity = getActivity();

            final MapControl mapControl = Required.from(activity, MapControl.class);
            // TrafficService is optional and may be null; it is passed to setMapInfo as is.
            final TrafficService trafficService = Optional.from(activity, TrafficService.class);

            controller.setTestMode(activity);
            controller.setAppInfo(activity);
            controller.setCustomerInfo(mapControl.getApplicationContext());
            controller.setMapInfo(mapControl, trafficService);

            // Only open the controller if the feedback system is still available.
            FeedbackControllerRegistrar registrar =
                    Optional.from(activity, FeedbackControllerRegistrar.class);

            // Without a registrar the prepared controller is simply not started.
            if (registrar != null) {
                FeedbackController feedbackController = registrar.getController(controller);

                try {
                    feedbackController.startFeedback(controller);
                } catch (MapsException mex) {
                    // Start failures are shown to the user as an alert instead of propagating out
                    // of the click handler.
                    Required.from(activity, AlertProvider.class).showAlert(mex);
                }

            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mDataSource.removeListener(this);
        mDataSource = null;
        // Clearing the adapter makes later result callbacks and clicks no-ops.
        mAdapter = null;
    }
}
