package com.amazon.geo.client.maps.feedback;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Registrar;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.UIRegistrar;
import com.amazon.client.framework.acf.VersionInfo;
import com.amazon.client.framework.mvcp.controller.Controller;
import com.amazon.client.framework.mvcp.presentation.Presentation;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.account.AccountInfoManager;
import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.actionbar.ActionBarItem;
import com.amazon.geo.client.maps.actionbar.ActionBarScene;
import com.amazon.geo.client.maps.actionbar.ActionBarScheme;
import com.amazon.geo.client.maps.actionbar.ActionBarSchemeAdapter;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.demo.RetailDemoManager;
import com.amazon.geo.client.maps.feedback.model.DeviceInfo;
import com.amazon.geo.client.maps.feedback.model.FeedbackInput;
import com.amazon.geo.client.maps.feedback.model.MapAppState;
import com.amazon.geo.client.maps.feedback.model.MapsFeedbackData;
import com.amazon.geo.client.maps.realtime.TrafficService;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;
import com.amazon.geo.client.renderer.MapControl;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.TimeZone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Base implementation of a feedback MVC.
 * <p>
 * <h4>State<h4>
 * <ul>
 * <li>Unsubmitted : default</li>
 * <li>Submitting : when the model is sent off to be submitted</li>
 * <li>Submitted : when the model was successfully submitted</li>
 * <li>Submission Failed : when the model fails to be submitted. Will allow
 * another submit request to proceed.</li>
 * <li>Resubmitting : when the model is submitting, but has been submitted
 * before</li>
 * </ul>
 * </p>
 * <p>
 * Abstract methods that need to be implemented:
 * {@link #getFeedbackType()}, {@link #getFeedbackSubType()}, and
 * {@link #getInstructionId()}
 * </p>
 */
public abstract class Feedback extends ActionBarSchemeAdapter implements ActionBarScheme, Presentation {

  /**
   * Pattern gives a year, an abbreviated month name, a 24-hour time and a numeric zone offset.
   * With the UTC zone set in addFeedbackData, the offset is always +0000.
   */
  static final String DATE_FORMAT = "yyyy-MMM-dd HH:mm:ssZ";
  static final String UTC = "UTC";

  private static final ActionBarItem[] ACTION_BAR_ITEMS = { ActionBarItem.CLOSE };

  /**
   * Interface used to listen to feedback events
   */
  public interface SubmitFeedbackListener {

    /**
     * Method called when the feedback is ready to be submitted or not.
     *
     * @param feedback
     *          The feedback this method is regarding
     * @param readyToSubmit
     *          If the feedback can be submitted or not.
     */
    void onFeedbackReadyForSubmitChange(Feedback feedback, boolean readyToSubmit);

    /**
     * Method called when the feedback action to submit is clicked.
     *
     * @param feedback
     *          The feedback this method is regarding
     * @return True if this event is completed, false if this or other listener
     *         is required to handle this event.
     */
    boolean onFeedbackSubmitAction(Feedback feedback);

    /**
     * Method called when the feedback action to cancel is clicked.
     *
     * @param feedback
     *          The feedback this method is regarding
     * @return True if this event is completed, false if this or other listener
     *         is required to handle this event.
     */
    boolean onFeedbackCancelAction(Feedback feedback);

    /**
     * Method called when the feedback state has changed.
     *
     * @param feedback
     *          The feedback this method is regarding
     * @param oldState
     *          The previous state
     * @param newState
     *          The new state of the feedback
     */
    void onFeedbackStateChange(Feedback feedback, FeedbackState oldState, FeedbackState newState);

    /**
     * Method called when the feedback button for positive feedback can be set
     * by the controller,
     *
     * @param allowPositiveFeedback
     *          whether or not positive feedback is allowed.
     */
    public void onAllowPositiveFeedbackChange(Feedback feedback, boolean allowPositiveFeedback);
  }

  /**
   * Feedback state enumeration.
   */
  public enum FeedbackState {
    UNSUBMITTED,
    SUBMITTING,
    SUBMITTED,
    SUBMISSION_FAILED,
    SUBMISSION_CANCELED,
    RESUBMITTING
  }

  /** Enable for DEBUG logging */
  static final boolean DEBUG        = true;

  /**
   * Bind id. It is returned as the presentation id, and findPresentationById matches it to return
   * this feedback.
   */
  private final int mId;

  private boolean mReadyToSubmit;

  /**
   * False until the first isReadyToSubmit call, which forces a full recompute. After that,
   * readiness is kept current by setPositive, addProblem and the problem listeners.
   */
  private boolean mUpdateReadyOnFirstAccess;

  private final Registrar<SubmitFeedbackListener> mSubmitFeedbackRegistrar;
  private final List<Problem>                     mProblemList;
  /**
   * Not written to the parcel, so a restored instance starts with null. submit treats null the
   * same as UNSUBMITTED.
   */
  private FeedbackState                           mState;

  protected String                                mAppVersionName;
  protected String                                mTileVersion;
  protected String                                mAppIntent;
  protected boolean                               mTrafficMode;
  protected boolean                               mSatelliteMode;
  protected boolean                               mDemoMode;
  protected boolean                               mTestMode;
  protected String                                mDirectedId;
  protected String                                mMarketplaceId;
  protected final TextProblem                     mGeneralComments;

  private CharSequence                            mActionbarTitle;

  private boolean                                 mRightViewStateIsNext;

  /**
   * Defaults to true. The parcel constructor overwrites it with the saved value.
   */
  private boolean                                 mAllowPositiveFeedback   = true;

  private boolean                                 mPositiveFeedback;
  private FeedbackSource                          mFeedbackSource;

  /**
   * Constructs a new {@link Feedback} object.
   *
   * @param id
   *          the bind id.
   * @param versionString
   *          the version string of the application, obtained from
   *          {@link VersionInfo#toString()}.
   * @param tileVersion
   *          the tile version of the map.
   */
  public Feedback(final int id, final String versionString, final String tileVersion) {
    mId = id;
    mSubmitFeedbackRegistrar = new UIRegistrar<>();
    mProblemList = new ArrayList<>();

    mAppVersionName = versionString;
    mTileVersion = tileVersion;

    // The general comments problem is always the first entry in mProblemList.
    mGeneralComments = new TextProblem(R.id.bind_feedback);
    addProblem(mGeneralComments);
  }

  /**
   * Fields must be read in exactly the order writeToParcel writes them. Subclasses read their own
   * fields after calling this constructor.
   */
  protected Feedback(final Parcel in) {
    // Class loader used to resolve the TextProblem creator when reading the general comments.
    final ClassLoader cl = Feedback.class.getClassLoader();
    mId = in.readInt();
    mSubmitFeedbackRegistrar = new UIRegistrar<>();
    mProblemList = new ArrayList<>();

    mAppVersionName = in.readString();
    mTileVersion = in.readString();
    mAppIntent = in.readString();
    mDirectedId = in.readString();
    mMarketplaceId = in.readString();

    // Booleans are stored as single bytes. Only 1 reads as true; any other value reads as false.
    mPositiveFeedback = in.readByte() == 1;
    mAllowPositiveFeedback = in.readByte() == 1;
    mDemoMode = in.readByte() == 1;
    mTestMode = in.readByte() == 1;
    mTrafficMode = in.readByte() == 1;
    mSatelliteMode = in.readByte() == 1;

    mGeneralComments = (TextProblem) in.readParcelable(cl);
    // Problem listeners are not parceled, so addProblem attaches a fresh one to the restored
    // comments.
    addProblem(mGeneralComments);

    // Read after addProblem, so the saved value replaces the one addProblem just computed. No
    // listeners are registered yet, so nothing is notified.
    mReadyToSubmit = in.readByte() == 1;
    // A presence byte comes first. The source name follows only when it is non-zero. valueOf
    // throws if the stored name is not a current constant.
    if (in.readByte() != 0) {
      mFeedbackSource = FeedbackSource.valueOf(in.readString());
    }

  }

  /**
   * Set the implementing class's app version and intent
   *
   * @param activity
   *          to retrieve version and intent info
   */
  public void setAppInfo(final Activity activity) {
    // Fetch the map application version.
    final VersionInfo versionInfo = Optional.from(activity, VersionInfo.class);
    // VersionInfo is optional. Without it the version is cleared to null rather than left
    // unchanged.
    if (versionInfo == null) {
      mAppVersionName = null;
    } else {
      mAppVersionName = versionInfo.toString();
    }

    // Fetch the application intent
    mAppIntent = String.valueOf(activity.getIntent());
  }

  /**
   * Set the implementing class's map tile version and map intent
   *
   * @param mapControl
   *          to retrieve map tile version
   * @param trafficService
   *          to retrieve the traffic state
   */
  public void setMapInfo(final MapControl mapControl, final TrafficService trafficService) {

    // A null map control clears the tile version but leaves satellite mode unchanged. A null
    // traffic service likewise leaves traffic mode unchanged.
    if (mapControl == null) {
      setMapTileVersion((String) null);
    } else {
      setMapTileVersion(mapControl.getMapDescriptor().getVersion().toString());
      mSatelliteMode = mapControl.isSatelliteHybridEnabled();
    }

    if (trafficService != null) {
      mTrafficMode = trafficService.isTrafficDisplayed();
    }
  }

  /**
   * Set the map tile version for the feedback MVC.
   * @param mapTileVersion the map tile version to set on this MVC.
   */
  public void setMapTileVersion(String mapTileVersion) {
    mTileVersion = mapTileVersion;

  }

  /**
   * Method to determine if the feedback is ready to be submitted.
   *
   * @return true if the feedback is ready, false if not (and a submission
   *         should not be attempted).
   */
  public boolean isReadyToSubmit() {
    if (!mUpdateReadyOnFirstAccess) {
      updateReadyToSubmit();
      mUpdateReadyOnFirstAccess = true;
    }
    return mReadyToSubmit;
  }

  /**
   * The method adds a {@link SubmitFeedbackListener} to the Feedback MVC.
   *
   * @param listener
   *          the listener to bind to the feedback.
   */
  public void addSubmitFeedbackListener(final SubmitFeedbackListener listener) {
    mSubmitFeedbackRegistrar.add(listener);
  }

  /**
   * The method removes a {@link SubmitFeedbackListener} from this Feedback MVC.
   *
   * @param listener
   *          the listener to remove from the Feedback MVC.
   */
  public void removeSubmitFeedbackListener(final SubmitFeedbackListener listener) {
    mSubmitFeedbackRegistrar.remove(listener);
  }

  /**
   * Returns the list of {@link Problem}s.
   *
   * @return the list of problems.
   */
  public final List<Problem> getProblems() {
    // Read-only view. Problems can only be added through addProblem, which also wires the
    // readiness listener.
    return Collections.unmodifiableList(mProblemList);
  }

  /**
   * Method to submit the feedback.
   * <p>
   * If the model has not been submitted before, the model will move into a
   * {@link FeedbackState#SUBMITTING}.<br />
   * Otherwise the model will move into a {@link FeedbackState#RESUBMITTING}.
   * As always, the model must return true in {@link #isReadyToSubmit()}
   * </p>
   *
   * @param prepAndQueueFeedback
   *          the task responsible for queuing and sending the feedback.
   *
   * @return true if the feedback was submitted (or resubmitted), false if not.
   */
  public final boolean submit(
      final PrepareAndQueueFeedbackTask prepAndQueueFeedback) {

    // Checked before any state change, so a rejected submit neither changes state nor notifies
    // listeners.
    if (!isReadyToSubmit()) {
      // Don't do anything if we cannot be submitted
      return false;
    }

    // Every state other than UNSUBMITTED or null leads to RESUBMITTING, including
    // SUBMISSION_FAILED and SUBMISSION_CANCELED. Listeners see the state change before doSubmit
    // runs.
    final FeedbackState state = (mState == FeedbackState.UNSUBMITTED || mState == null) ? FeedbackState.SUBMITTING
        : FeedbackState.RESUBMITTING;
    doChangeState(state);

    return doSubmit(prepAndQueueFeedback);
  }

  /**
   * Only notifies listeners and does not submit. Listeners are called in registrar order until one
   * returns true.
   */
  public void doSubmitAction() {
    for (final SubmitFeedbackListener l : mSubmitFeedbackRegistrar) {
      if (l.onFeedbackSubmitAction(this)) {
        break;
      }
    }
  }

  /**
   * The method retrieves the directed id and preferred marketplace for the
   * current user.
   *
   * @param context
   *          Application context.
   */
  public void setCustomerInfo(final Context context) {
    // Both components are optional. A missing one leaves the current values as they are, for
    // example values restored from a parcel.
    final AccountInfoManager aim = Optional.from(context, AccountInfoManager.class);
    if (aim != null) {
      mDirectedId = aim.getDirectedId();
      mMarketplaceId = aim.getPreferredMarketplaceId();
    }
    final RetailDemoManager rdm = Optional.from(context, RetailDemoManager.class);
    if (rdm != null) {
      mDemoMode = rdm.isDemoMode();
    }
  }

  /**
   * Sets the mode to positive.
   *
   * @param positive
   */
  public void setPositive(final boolean positive) {
    mPositiveFeedback = positive;
    // Positive feedback counts as ready regardless of the problems, so readiness is recomputed
    // here.
    updateReadyToSubmit();
  }

  /**
   * Set mTestMode.
   *
   * @param appContext
   */
  public void setTestMode(final Context appContext) {
    final MapsResources resources = Required.from(appContext, MapsResources.class);
    mTestMode = resources.getBoolean(R.string.cap_testmode_flag);
  }

  /**
   * Checks whether the feedback is set to positive.
   *
   * @return true if positive, false otherwise.
   */
  public boolean isPositive() {
    return mPositiveFeedback;
  }

  /**
   * Allow positive
   *
   */
  public boolean getAllowPositiveFeedback() {
    return mAllowPositiveFeedback;
  }

  /**
   * Setter for the positive button allowance.
   *
   */
  public void setAllowPositiveFeedback(boolean allowPositiveFeedback) {
    // Listeners are notified only when the value actually changes.
    if (allowPositiveFeedback != mAllowPositiveFeedback) {
      mAllowPositiveFeedback = allowPositiveFeedback;
      for (final SubmitFeedbackListener l : mSubmitFeedbackRegistrar) {
        l.onAllowPositiveFeedbackChange(this, mAllowPositiveFeedback);
      }
    }
  }

  /**
   * Set the source of the feedback
   *
   * @param feedbackSource
   */
  public void setFeedbackSource(FeedbackSource feedbackSource) {
    mFeedbackSource = feedbackSource;
  }

  /**
   * Getter for the feedback source
   *
   * @return
   */
  public FeedbackSource getFeedbackSource() {
    return mFeedbackSource;
  }

  /**
   * The method sets the title shown in the action bar.
   *
   * @param title
   *          the title to display.
   */
  public void setActionBarSchemeTitle(final CharSequence title) {
    mActionbarTitle = title;
  }

  public void setPositiveActionIsNext(final boolean isNext) {
    mRightViewStateIsNext = isNext;

  }

  public boolean getPositiveActionIsNext() {
    return mRightViewStateIsNext;
  }

  /**
   * @return {@link ActionBarScene#HEADER}
   */
  @Override
  public ActionBarScene getScene() {
    return ActionBarScene.HEADER;
  }

  /**
   * @return the items displayed in the header of the actionbar.
   */
  @Override
  public ActionBarItem[] getActionBarItems() {
    return ACTION_BAR_ITEMS;
  }

  /**
   * The method obtains the action bar title.
   *
   * @return the title shown in the action bar.
   */
  @Override
  public CharSequence getPrimaryText() {
    return mActionbarTitle;
  }

  /**
   * The method notifies the listeners that the feedback was cancelled.
   *
   * @param actionBar
   *          the actionbar containing the header.
   * @param item
   *          the item clicked.
   * @return {@code true} if the MVC handled the click, {@code false} if
   *         otherwise.
   */
  @Override
  public boolean onActionBarItemClick(final ActionBar actionBar, final ActionBarItem item) {
    // Only CLOSE is handled. It is reported as handled even if no listener consumed it.
    boolean handled = false;
    switch (item) {
    case CLOSE:
      // Cancel listeners are called in order until one returns true.
      for (final SubmitFeedbackListener l : mSubmitFeedbackRegistrar) {
        if (l.onFeedbackCancelAction(this)) {
          break;
        }
      }
      handled = true;
      break;
    default:
      break;
    }
    return handled;
  }

  /**
   * Method to get the presentation id.
   */
  @Override
  public int getPresentationId() {
    return mId;
  }

  /**
   * The amount of children in the presentation.
   */
  @Override
  public int getPresentationChildCount() {
    return mProblemList.size();
  }

  /**
   * Returns the children .
   *
   * @param index
   *          the index of the child to get.
   * @return the child presentation at that location.
   */
  @Override
  public Presentation getPresentationChildAt(final int index) {
    // An index out of range returns null rather than throwing.
    Presentation result;
    try {
      result = mProblemList.get(index);
    } catch (final IndexOutOfBoundsException iooe) {
      result = null;
    }
    return result;
  }

  /**
   * Find a Presentation object in the presentation tree with the given ID.
   * Returns null if the presentation is not found.
   */
  @Override
  public Presentation findPresentationById(final int bindId) {
    // Look for this bind id
    if (bindId == mId || R.id.action_bar == bindId) {
      // The action bar id also resolves here because this object serves as its own action bar
      // scheme.
      return this;
    } else {
      Presentation result = null;
      // Depth-first search through the problems. The first match in list order wins.
      for (final Problem child : mProblemList) {
        result = child.findPresentationById(bindId);
        if (result != null) {
          break;
        }
      }
      return result;
    }
  }

  /**
   * This method is a no-op.
   */
  @Override
  public void attachController(final Controller controller) {
  }

  /**
   * This method is a no-op.
   */
  @Override
  public void detachController() {
  }

  /**
   * No-op implementation
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Standard implementation of {@link Parcelable} for the base feedback class.
   * <br />
   * Subclasses will have to implement this if they have new attributes they
   * need to maintain and restore.
   */
  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // The write order must match Feedback(Parcel). State and listeners are not written. Subclasses
    // append their fields after calling super.
    dest.writeInt(mId);

    dest.writeString(mAppVersionName);
    dest.writeString(mTileVersion);
    dest.writeString(mAppIntent);
    dest.writeString(mDirectedId);
    dest.writeString(mMarketplaceId);

    dest.writeByte((byte) (mPositiveFeedback ? 1 : 0));
    dest.writeByte((byte) (mAllowPositiveFeedback ? 1 : 0));
    dest.writeByte((byte) (mDemoMode ? 1 : 0));
    dest.writeByte((byte) (mTestMode ? 1 : 0));
    dest.writeByte((byte) (mTrafficMode ? 1 : 0));
    dest.writeByte((byte) (mSatelliteMode ? 1 : 0));

    dest.writeParcelable(mGeneralComments, flags);

    dest.writeByte((byte) (mReadyToSubmit ? 1 : 0));
    // Presence flag, so a null source can be restored without a string.
    dest.writeByte((byte) (mFeedbackSource != null ? 1 : 0));

    if (mFeedbackSource != null) {
      dest.writeString(mFeedbackSource.name());
    }
  }

  /**
   * Gets the instruction id of this feedback.
   *
   * @return the instruction id
   */
  public abstract int getInstructionId();

  /**
   * Method to get the feedback type.
   *
   * @return the string representing the feedback type.
   */
  protected abstract String getFeedbackType();

  /**
   * Method to get the feedback subtype.
   *
   * @return the string representing the feedback subtype.
   */
  protected abstract String getFeedbackSubType();

  /**
   * Sets the state directly, with no readiness check. Listeners hear only about actual changes.
   */
  public void setFeedbackState(FeedbackState newState){
    doChangeState(newState);
  }

  /**
   * The method notifies the listeners that the feedback was submitted or that
   * submission failed.
   *
   * @param successfulSubmission
   *          whether or not the submission was successful.
   */
  final void notifyFeedbackSubmitted(final boolean successfulSubmission) {
    // A successful send maps to SUBMITTED. Any failure maps to SUBMISSION_FAILED, which allows
    // submit to run again as a resubmit.
    final FeedbackState state = (successfulSubmission) ? FeedbackState.SUBMITTED
        : FeedbackState.SUBMISSION_FAILED;
    doChangeState(state);
  }

  /**
   * Adds the information for this feedback to the feedback data builder.
   *
   * @param dataBuilder
   *          the data builder for this feedback to construct a data object.
   * @return the feedback data builder with the general information for this
   *         feedback.
   */
  protected MapsFeedbackData.MapsFeedbackDataBuilder addFeedbackData(
      final MapsFeedbackData.MapsFeedbackDataBuilder dataBuilder) {
    // Formats the current time in UTC, so the app time does not depend on the device's zone.
    final SimpleDateFormat timeFormat = new SimpleDateFormat(DATE_FORMAT);

    final TimeZone utcTimeZone = TimeZone.getTimeZone(UTC);
    timeFormat.setTimeZone(utcTimeZone);

    final MapAppState.MapAppStateBuilder stateBuilder = new MapAppState.MapAppStateBuilder().setMapAppVersion(mAppVersionName)
        .setMapTileVersion(mTileVersion).setMapAppIntent(mAppIntent).setAppTime(timeFormat.format(new Date()));

    // A new DeviceInfo is created on every call. The overall text comes from the general comments
    // problem.
    return dataBuilder.setMapAppState(stateBuilder.build()).setDeviceInfo(new DeviceInfo())
        .setDemoMode(mDemoMode).setTestMode(mTestMode).setSatelliteMode(mSatelliteMode).setTrafficMode(mTrafficMode)
        .setOverallTextFeedback(getGeneralComments().getValue()).setPositive(isPositive());

  }

  /**
   * Method to actually submit the feedback.
   *
   * @param prepAndQueueFeedback
   *          the task object used to finalize and submit the feedback.
   *
   * @return true if the feedback was successfully submitted.
   */
  protected boolean doSubmit(final PrepareAndQueueFeedbackTask prepAndQueueFeedback) {
    // Returns true once the task is queued. The outcome of the send is not known at this point.
    prepAndQueueFeedback.execute(prepForSubmission());

    Clickstream.logFeedbackSubmitted(getFeedbackType(), getFeedbackSubType(),
        isPositive());

    return true;
  }

  /**
   * Change the state of the Feedback MVC.
   *
   * @param newState
   *          the new state of the Feedback MVC.
   */
  protected void doChangeState(final FeedbackState newState) {
    // Setting the same state again is a no-op, so listeners never receive an event where the old
    // and new states are equal.
    if (mState != newState) {
      final FeedbackState oldState = mState;
      mState = newState;

      for (final SubmitFeedbackListener l : mSubmitFeedbackRegistrar) {
        l.onFeedbackStateChange(this, oldState, newState);
      }
    }
  }

  /**
   * Adds a problem to this Feedback.
   *
   * @param problem
   *          the problem to add.
   */
  protected void addProblem(final Problem problem) {
    // Each problem gets a listener that recomputes readiness. Adding a problem also recomputes
    // readiness immediately.
    problem.setSubmitListener(new ProblemReadyForSubmitListener());
    mProblemList.add(problem);
    updateReadyToSubmit();
  }

  /**
   * Returns a problem that represents the general feedback section.
   *
   * @return the general feedback section.
   */
  protected TextProblem getGeneralComments() {
    return mGeneralComments;
  }

  /**
   * Get the feedback data stored within this model.
   *
   * @return The maps feedback data of this model.
   */
  private MapsFeedbackData getFeedbackData() {
    final MapsFeedbackData.MapsFeedbackDataBuilder dataBuilder = new MapsFeedbackData.MapsFeedbackDataBuilder();
    return addFeedbackData(dataBuilder).build();
  }

  /**
   * The feedback is ready when it is positive, or when it has no problems. Otherwise it is ready
   * only if at least one problem is ready and no required problem is unready. Example: a required
   * problem that is ready plus an optional one that is not gives true. If the required one is not
   * ready, the result is false even when others are ready.
   */
  private void updateReadyToSubmit() {
    boolean readyForSubmission = false;

    if (!mProblemList.isEmpty() && !mPositiveFeedback) {
      for (final Problem problem : mProblemList) {
        if (problem.isRequiredForSubmission() && !problem.isReadyForSubmit()) {
          readyForSubmission = false;
          break;
        } else if (problem.isReadyForSubmit()) {
          readyForSubmission = true;
        }
      }
    } else {
      readyForSubmission = true;
    }

    // Listeners are notified only when readiness flips.
    if (readyForSubmission != mReadyToSubmit) {
      mReadyToSubmit = readyForSubmission;
      for (final SubmitFeedbackListener l : mSubmitFeedbackRegistrar) {
        l.onFeedbackReadyForSubmitChange(this, readyForSubmission);
      }
    }
  }

  /**
   * The class creates the {@link FeedbackInput} object that is responsible for
   * submitting the data collected by this {@link Feedback} MVC.
   *
   * @return the feedback input object.
   */
  protected FeedbackInput prepForSubmission() {
    // Builds a new input on each call, so the app time reflects the moment of submission.
    return new FeedbackInput.FeedbackInputBuilder()
    // Build the maps feedback data.
        .setMapsFeedbackData(getFeedbackData())
        // Build the general feedback information.
        .setType(getFeedbackType()).setSubType(getFeedbackSubType())
        .setDirectedId(mDirectedId).setMarketplaceId(mMarketplaceId).build();
  }

  /**
   * Both callbacks ignore their arguments and recompute readiness across all problems.
   */
  private class ProblemReadyForSubmitListener implements Problem.SubmitProblemListener {

    @Override
    public void onProblemReadyChange(final Problem problem, final boolean readyToSubmit) {
      updateReadyToSubmit();
    }

    @Override
    public void onProblemRequiredChange(final Problem problem, final boolean readyToSubmit) {
      updateReadyToSubmit();
    }

  }
}
