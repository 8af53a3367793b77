package com.amazon.geo.client.maps.feedback.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.mvcp.controller.Controller;
import com.amazon.client.framework.mvcp.controller.UnhandledStateException;
import com.amazon.client.framework.mvcp.presentation.Presentation;
import com.amazon.geo.client.maps.Controllers;
import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.MapsFeatureController;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.CartoFeedback;
import com.amazon.geo.client.maps.feedback.Feedback;
import com.amazon.geo.client.maps.feedback.screenshot.RetrieveAndQueueScreenshotTask;
import com.amazon.geo.client.maps.sidepanels.SidePanelController;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.NativeSystemBridge;
import com.amazon.geo.client.renderer.interactivity.effects.DesaturationController;

import java.net.URI;
import java.util.Calendar;
import java.util.UUID;

/**
 * Application feedback activity controller for the carto-rap activity.
 *
 * */
public class CartoFeedbackController extends FeedbackController implements MapsFeatureController {
    private static final String TAG = MapsLog.getTag(CartoFeedbackController.class);

    /**
     * This is set in showPickALocation or restored in enterState, and cleared in exitState.
     * onFeedbackActivityResult and showRAPActivity dereference it without a null check.
     */
    private PickALocationFragment mPickALocFragment;
    private Feedback mFeedback;
    private final MapControl mMapControl;

    /**
     * Constructor
     *
     * @param activity Android activity (required by super)
     * @param mapControl CartoFeedback requires the MapControl reference to populate the
     *      POJO with position information
     * @param parent the parent controller
     */
    public CartoFeedbackController(final Activity activity, final MapControl mapControl,
            final Controller parent) {
        super(activity, "mapfeedback", parent);
        mMapControl = mapControl;
    }

    /**
     * Start the carto feedback flow by showing the pick a location fragment.
     *
     * @param f the feedback object
     */
    @Override
    public void startFeedback(final Feedback f) throws MapsException {
        super.startFeedback(f);
        // Detaching the listener from the previous feedback stops it from calling back into this
        // controller.
        if (mFeedback != null) {
            mFeedback.removeSubmitFeedbackListener(mSubmitFeedbackListener);
            mFeedback = null;
        }
        mFeedback = f;
        mFeedback.setActionBarSchemeTitle(mActivity.getText(R.string.feedback_form_title));
        mFeedback.setPositiveActionIsNext(true);
        mFeedback.addSubmitFeedbackListener(mSubmitFeedbackListener);
        // mFeedback must be set before this push, because enterState builds the pick a location
        // fragment from it.
        pushRootState(Controllers.CARTO_FEEDBACK_URI);
    }

    /**
     * Return value from the RAP activity. If back was pressed in the RAP activity, the controller
     * will return to displaying the map with all the notification drawers shown.
     * Otherwise the controller will return to the feedback menu.
     *
     * @param resultCode Activity result code from the RAP activity.
     */
    @Override
    protected void onFeedbackActivityResult(final int resultCode) {
        if (resultCode == FeedbackActivity.RESULT_BACK_PRESSED) {
            // After back is pressed in the RAP activity the user stays on pick a location. The
            // drawers are shown again and the description flag set by showRAPActivity is cleared.
            mPickALocFragment.showNotificationDrawer(true);
            ((CartoFeedback) mPickALocFragment.getPresenter()).setDescriptionInputOffered(false);
        } else {
            // Any other result, including a cancel from the submit listener, leaves the flow back
            // through the feedback menu state.
            popRootStateBackThrough(Controllers.MENU_FEEDBACK_URI);
        }
    }

    /**
     * Adds the pick a location fragment to the fragment backstack.
     *
     * @param f the feedback object
     */
    private void showPickALocation(final Feedback f) {
        FeedbackIntentBuilder intentBuilder = new FeedbackIntentBuilder(mActivity);
        intentBuilder.setPresentation(f);
        mPickALocFragment = (PickALocationFragment) Fragment.instantiate(mActivity,
                PickALocationFragment.class.getName(), intentBuilder.createFragmentArguments());

        FragmentManager fmgr = mActivity.getFragmentManager();
        // The back stack entry lets back pop this fragment. The tag lets enterState find it again
        // after the activity is recreated.
        fmgr.beginTransaction().add(R.id.fragment_frame, mPickALocFragment,
                FeedbackController.FEEDBACK_PICK_FRAGMENT_TAG).addToBackStack(null).commit();
    }

    /**
     * Shows the RAP activity for the current feedback object.
     */
    protected void showRAPActivity() {
        showRAPActivity(mFeedback);
    }

    /**
     * Required factory method to return the carto RAP activity.
     *
     * @param subject Subject of the RAP activity, must be a CartoFeedback object
     */
    @Override
    protected void showRAPActivity(final Feedback subject) {

        // A wrong type is rejected before any feedback or fragment state is changed.
        if (!(subject instanceof CartoFeedback)) {
            throw new IllegalArgumentException("CartoFeedback object required "
                    + "for submitting base map feedback.");
        }
        CartoFeedback cartoFeedback = (CartoFeedback) subject;
        cartoFeedback.setCameraInfo(mMapControl);
        cartoFeedback.setDescriptionInputOffered(true);

        // Drawers stay hidden while the RAP activity is open and are shown again on
        // RESULT_BACK_PRESSED.
        mPickALocFragment.showNotificationDrawer(false);

        // Captures the screen and sets the upload key
        startScreenCapture(cartoFeedback);
        // The camera info and upload key are set on the feedback before the base class builds the
        // intent from it.
        super.showRAPActivity(subject);
    }

    /**
     * Starts the screen capture and sets the uploadKey
     *
     * @param cartoFeedback feedback object
     */
    void startScreenCapture(final CartoFeedback cartoFeedback) {
        String uploadKey = constructUploadKey();
        Context applicationContext = mActivity.getApplicationContext();
        NativeSystemBridge nativeSystemBridge = Required.from(mActivity, NativeSystemBridge.class);
        RetrieveAndQueueScreenshotTask uploadTask = new RetrieveAndQueueScreenshotTask(
                nativeSystemBridge, applicationContext);
        // The screenshot task runs asynchronously. The key is assigned to the feedback without
        // waiting for the capture or upload.
        uploadTask.execute(uploadKey);

        cartoFeedback.setUploadKey(uploadKey);
    }

    /**
     * Create an upload key using the time/date and a random UUID.
     *
     * @return A key in the format year/month/day/hour/uuid.jpeg
     */
    String constructUploadKey() {
        // The fields are local time with no zero padding, and Calendar.MONTH is zero based, hence
        // the +1. Month 3, day 7, hour 9 gives "<year>/3/7/9/<uuid>.jpeg".
        final Calendar rightNow = Calendar.getInstance();
        final StringBuffer buffer = new StringBuffer();
        buffer.append(rightNow.get(Calendar.YEAR));
        buffer.append("/");
        buffer.append(rightNow.get(Calendar.MONTH) + 1);
        buffer.append("/");
        buffer.append(rightNow.get(Calendar.DAY_OF_MONTH));
        buffer.append("/");
        buffer.append(rightNow.get(Calendar.HOUR_OF_DAY));
        buffer.append("/");
        buffer.append(UUID.randomUUID().toString());
        buffer.append(".jpeg");
        return buffer.toString();
    }

    /**
     * The pick a location fragment will add itself to the fragment backstack. When the
     * back (or up) button is pressed the feedback controller will be told that its
     * root state has been exited.
     *
     * @param state the URI of the state
     * @param hierarchy the hierarchy of this state in this controller
     */
    @Override
    public boolean enterState(final URI state, final String[] hierarchy)
            throws UnhandledStateException {
        super.enterState(state, hierarchy);
        // On a fresh start mFeedback comes from startFeedback. Otherwise the activity was
        // recreated, so the feedback is taken back from the fragment's presenter and the listener
        // reattached.
        if (mFeedback != null) {
            showPickALocation(mFeedback);
        } else {
            // restore the feedback object from the pick a location fragment if
            // a context change has taken place.
            mPickALocFragment = (PickALocationFragment) mActivity.getFragmentManager()
                    .findFragmentByTag(FeedbackController.FEEDBACK_PICK_FRAGMENT_TAG);
            if (mPickALocFragment == null) {
                throw new IllegalStateException("Cannot enter map feedback "
                    + "state without feedback object or fragment.");
            }

            MapsLog.debug(TAG, "Restoring feedback from fragment.");
            mFeedback = mPickALocFragment.getPresenter();
            mFeedback.addSubmitFeedbackListener(mSubmitFeedbackListener);
        }
        return false;
    }

    /**
     * the hierarchical state exit method on the controller.
     */
    @Override
    public boolean exitState(final URI state, final String[] hierarchy)
            throws UnhandledStateException {
        super.exitState(state, hierarchy);
        // Only the reference is dropped here. super.exitState pops the fragment off the back
        // stack.
        mPickALocFragment = null;
        return false;
    }

    /**
     * Remove all listeners from feedback and allow the feedback object to be
     * cleaned.
     */
    @Override
    public void destroy() {
        if (mFeedback != null) {
            mFeedback.removeSubmitFeedbackListener(mSubmitFeedbackListener);
            mFeedback = null;
        }
        super.destroy();
    }

    /**
     * Looks up a presentation in the contained feedback object if this controller has not been
     * destroyed.
     *
     * @see com.amazon.client.framework.mvcp.view.Presenter#findPresentationById(int)
     * @param elementId the id of the element
     * @return the presentation found, or null
     */
    @Override
    public Presentation findPresentationById(final int elementId) {
        // This returns null once destroy has cleared mFeedback.
        return mFeedback != null ? mFeedback.findPresentationById(elementId) : null;
    }

    /**
     * Always shows the compass, locator and legend.
     *
     * @param state a state of this controller.
     * @return always true.
     */
    @Override
    public boolean displayCompassLocatorAndLegend(final URI state) {
        return true;
    }

    @Override
    public boolean mapIsVisible(final URI state) {
        return true;
    }

    @Override
    public boolean borderEnabled(final URI state) {
        return false;
    }

    @Override
    public boolean panelIsEnabled(final URI state, final SidePanelController.SidePanelType panelType) {
        return false;
    }

    @Override
    public boolean hyperCameraEnabled(final URI state) {
        return false;
    }

    @Override
    public DesaturationController.DesaturationType getDesaturationType(final URI state) {
        return DesaturationController.DesaturationType.NO_CHANGE;
    }

    private final Feedback.SubmitFeedbackListener mSubmitFeedbackListener = new Feedback.
            SubmitFeedbackListener() {
        @Override
        public void onFeedbackStateChange(final Feedback feedback,
                        final Feedback.FeedbackState previousState, final Feedback.FeedbackState newState) {
        }

        @Override
        public void onFeedbackReadyForSubmitChange(final Feedback feedback,
                        final boolean isReadyForsubmit) {
        }

        @Override
        public boolean onFeedbackSubmitAction(final Feedback feedback) {
            // Submit on pick a location opens the RAP activity for the current mFeedback.
            showRAPActivity();
            return true;
        }

        @Override
        public boolean onFeedbackCancelAction(final Feedback feedback) {
            // Cancel is handled as RESULT_CANCELED, which pops back through the menu state rather
            // than returning to pick a location.
            onFeedbackActivityResult(Activity.RESULT_CANCELED);
            return true;
        }

        @Override
        public void onAllowPositiveFeedbackChange(final Feedback feedback,
                final boolean allowPositiveFeedback) {
            // Do nothing for Carto Feedback
        }
    };
}
