package com.amazon.geo.client.maps.firstrun.tutorial;

import android.content.SharedPreferences;
import android.util.Pair;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.UIRegistrar;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentInner;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.mvcp.controller.Controller;
import com.amazon.client.framework.mvcp.controller.ControllerObserver;
import com.amazon.client.framework.mvcp.controller.RootController;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.util.MapsLog;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * TutorialController maintains the list of tutorials and controls their lifecycle.
 * <p />
 * During construction, TutorialController generates a list of tutorials which have not been
 * completed.
 */
@RegisteredComponent("comp.activity.geo.TutorialController")
public class TutorialController extends ActivityComponentInner implements ControllerObserver {

    /**
     * Completion keys have the form prefix + story simple name + '_' + presentation name, for
     * example "TutorialCompleted_SearchTutorialStory_SearchGallerySwipe". Renaming a story class
     * or a presentation changes its key.
     */
    private static final String SHARED_PREF_COMPLETED_PREFIX = "TutorialCompleted_";

    private static final boolean DEBUG = true;

    private final static String TAG = MapsLog.getTag(TutorialController.class);

    /**
     * Read only in the constructor, so it must be set before the controller is built.
     */
    private static volatile boolean sTutorialsDisabled = false;

    static public void disableTutorials(boolean shouldDisable) {
        sTutorialsDisabled = shouldDisable;
    }

    private final TutorialPresenter mPresenter;
    private final TutorialFactory mFactory;

    /**
     * Maps a trigger root state to its pending presentations, in story order and then presentation
     * order.
     */
    private final Map<URI, List<Pair<TutorialStory, TutorialPresentation>>> mTutorials;

    private final SharedPreferences mSharedPrefs;

    private TutorialPresentation mActivePresentation;
    private TutorialStory mActiveStory;

    private boolean mTrackCompletions;

    private UIRegistrar<TutorialListener> mListeners = new UIRegistrar<TutorialListener>();

    public static interface TutorialListener {
        public void onTutorialChanged(TutorialPresentation newPresentation,
                TutorialPresentation oldPresentation);
    }

    /**
     * TutorialController constructor.
     * 
     * @param outerComponent The outer component.
     * @param factory The {@link TutorialFactory} object to get {@link TutorialStory}s.
     * @param presenter The {@link TutorialPresenter} object to use to display the tutorial.
     * @param sharedPrefs The {@link SharedPreferences} object to use for persistent storage.
     * @param trackCompletions When set to true, completed tutorials will be stored and not shown again.
     */
    public TutorialController(ActivityComponent outerComponent,
            TutorialFactory factory,
            TutorialPresenter presenter,
            SharedPreferences sharedPrefs,
            boolean trackCompletions) {
        super(outerComponent.getActivityContext());

        mFactory = factory;
        mPresenter = presenter;
        mTutorials = new HashMap<URI, List<Pair<TutorialStory, TutorialPresentation>>>();
        mSharedPrefs = sharedPrefs;
        mTrackCompletions = trackCompletions;

        // When disabled, the map stays empty, so the root controller is never observed.
        if (!sTutorialsDisabled) {
            buildTutorialMap();
        }

        // should only watch the controller if there is at least one tutorial.
        if (!mTutorials.isEmpty()) {
            final RootController rc = Required.from(getActivityContext(), RootController.class);
            rc.startObservingController(this);
        }

        if (mPresenter != null) {
            mPresenter.bindToController(this);
        }
    }

    public TutorialStory getActiveStory() {
        return mActiveStory;
    }

    public TutorialPresentation getActivePresentation() {
        return mActivePresentation;
    }

    /**
     * Finish the active presentation by behaving as if the triggering state had been activated. This
     * starts either the next tutorial, or, if there are no more applicable tutorials, ends the
     * currently active story.
     * <p />
     * This will also notify listeners with the new/updated presentation(s) after being called.
     */
    public void finishActivePresentation() {
        if (mActivePresentation != null) {
            MapsLog.debug(TAG, DEBUG, "finishing active presentation");
            // Handling the same trigger state again starts that state's next pending presentation,
            // or ends the story if none is left.
            URI currentState = mActivePresentation.getTriggerState();
            handleState(currentState);
        } else {
            MapsLog.info(TAG, "no active presentation to finish");
        }
    }

    public TutorialPresenter getPresenter() {
        return mPresenter;
    }

    public void resetAllTutorials() {
        // wipe out all tutorial completion status
        mSharedPrefs.edit().clear().apply();

        // rebuilding presentation map will now contain all known tutorials.
        buildTutorialMap();

        // need to stop/restart the root controller observation to trigger state change callbacks.
        final RootController rc = Required.from(getActivityContext(), RootController.class);
        // Observation is stopped and started again so that state change callbacks are triggered.
        rc.stopObservingController(this);
        rc.startObservingController(this);

        // Now trigger the tutorials for the current state.
        handleState(rc.getRootState());
    }

    public void addListener(final TutorialListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(final TutorialListener listener) {
        mListeners.remove(listener);
    }

    public void setTrackCompletions(boolean shouldTrack) {
        mTrackCompletions = shouldTrack;
    }

    public boolean isTrackingCompletions() {
        return mTrackCompletions;
    }

    @Override
    public void onRootStateChange(Controller enteredController, URI oldRootState, URI newRootState) {
        // With accessibility enabled, root state changes neither start nor finish tutorials.
        if (!Accessibility.isEnabled(getActivityContext())) {
            // If the current active tutorial's trigger has been reactivated (by finishing a choice
            // presentation for example) consider it to be no-op.
            if ((mActivePresentation != null)
                    && mActivePresentation.getTriggerState().equals(newRootState)) {

                MapsLog.info(TAG, "Current tutorial still active after onRootStateChange");
                return;
            }
            handleState(newRootState);
        }
    }

    @Override
    public void onEnteredStateChange(Controller enteredController, boolean isEntered) {
        // ignored
    }

    /**
     * Builds a map from triggering state to the tutorials that have not been completed yet.
     */
    private void buildTutorialMap() {
        mTutorials.clear();

        final List<TutorialStory> stories = mFactory.createListOfStories();

        final StringBuilder prefKeyBuilder = new StringBuilder(128);
        for (TutorialStory story : stories) {
            final String storyName = story.getClass().getSimpleName();

            prefKeyBuilder.setLength(0);
            prefKeyBuilder.append(SHARED_PREF_COMPLETED_PREFIX);
            prefKeyBuilder.append(storyName);
            prefKeyBuilder.append('_');
            final int storyKeyLen = prefKeyBuilder.length();

            // get all tutorials in the story
            // for each presentation, see if its name is in completed list.
            for (TutorialPresentation presentation : story.getPresentations()) {
                prefKeyBuilder.setLength(storyKeyLen);
                prefKeyBuilder.append(presentation.getName());
                // A missing key reads as -1, so a version 0 presentation that was never completed
                // is shown. Stored 0 with version 0 is skipped; raising the version to 1 shows it
                // again.
                final int completedVersion = mSharedPrefs.getInt(prefKeyBuilder.toString(), -1);

                if (presentation.getVersion() > completedVersion) {
                    // look to see if there's an existing list associated with the triggering state.
                    List<Pair<TutorialStory, TutorialPresentation>> tlist = mTutorials.get(presentation
                            .getTriggerState());
                    if (tlist == null) {
                        // no list yet, so create and add to the map.
                        tlist = new LinkedList<Pair<TutorialStory, TutorialPresentation>>();
                        mTutorials.put(presentation.getTriggerState(), tlist);
                    }

                    tlist.add(new Pair<TutorialStory, TutorialPresentation>(story, presentation));
                }
            }
        }
    }

    /**
     * Start a new state and check to see if there are any tutorials registered to display.
     * 
     * @param newState - The new root state that's becoming active.
     */
    private void handleState(URI newState) {
        // Nothing is active and nothing is pending, so listeners are not notified.
        if (mActivePresentation == null && mTutorials.isEmpty()) {
            return; // bail early for a no-op if there's no active tutorials to  worry about.
        }
        final TutorialPresentation oldPresentation = mActivePresentation;

        final Pair<TutorialStory, TutorialPresentation> nextStory = getNextTutorial(newState);

        // The outgoing presentation is recorded as complete even if the new state starts nothing.
        finishActivePresentationInternal();
        if (nextStory != null) {
            startTutorial(nextStory);
        } else {
            if (oldPresentation == null) {
                // there was no tutorial, and we didn't start one, just bail early.
                return;
            }
            // No presentation for this state, so the current story ends.
            finishActiveStoryInternal();
        }

        for (TutorialListener tutorialListener : mListeners) {
            // mActivePresentation is null here when the story has just ended.
            tutorialListener.onTutorialChanged(mActivePresentation, oldPresentation);
        }
    }

    /**
     * Get the next tutorial for this triggering state, taking into consideration whether this tutorial has
     * been completed previously, or whether its requirements are met.
     * 
     * @param state The current root state.
     * @return A {@link Pair} that contains the next usable tutorial.  Null if none exist.
     */
    private Pair<TutorialStory, TutorialPresentation> getNextTutorial(URI state) {
        final List<Pair<TutorialStory, TutorialPresentation>> storList = mTutorials.get(state);
        if (storList != null) {
            // Without tracking, presentations up to and including the active one are skipped.
            boolean skipping = !mTrackCompletions && containsPresentation(storList, mActivePresentation);
            for (Iterator<Pair<TutorialStory, TutorialPresentation>> it = storList.iterator(); it
                    .hasNext();) {
                Pair<TutorialStory, TutorialPresentation> storyPair = it.next();
                if (skipping) {
                    skipping = (storyPair.second != mActivePresentation);
                    continue;
                }
                // Unmet requirements leave the pair queued for a later visit to this state.
                if (!storyPair.first.verifyPresentationRequirements(this, storyPair.second)) {
                    // requirements not met; keep it and try the next one.
                    continue;
                }
                if (mTrackCompletions) {
                    // With tracking on, a returned presentation is dequeued so it is not offered
                    // again this session. Without tracking the list is left unchanged.
                    it.remove();
                    if (storList.isEmpty()) {
                        // Dropping empty lists keeps the isEmpty() early exit in handleState
                        // accurate.
                        mTutorials.remove(state);
                    }
                    return storyPair;
                } else {
                    // for non-caching, no need to clean-up, just return the tutorial
                    return storyPair;
                }
            }
        }
        return null;
    }

    private static boolean containsPresentation(List<Pair<TutorialStory, TutorialPresentation>> list,
            TutorialPresentation presentation) {
        for (Pair<TutorialStory, TutorialPresentation> pair : list) {
            if (presentation != null && pair.second == presentation) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the provided tutorial and updates all necessary state.
     * 
     * @param storyPair - The tutorial story to start.
     */
    private void startTutorial(Pair<TutorialStory, TutorialPresentation> storyPair) {
        // Identity check: presentations from the same story advance with nextPresentation instead
        // of restarting it.
        final boolean newStory = (mActiveStory != storyPair.first);

        if (newStory) {
            // The previous story completes before the new one starts.
            finishActiveStoryInternal();
            mActiveStory = storyPair.first;
        }
        mActivePresentation = storyPair.second;

        if (newStory) {
            MapsLog.debug(TAG, true, "started new story " + mActiveStory.getClass().getSimpleName());
            mActiveStory.startStory(this, mActivePresentation);
        } else {
            MapsLog.debug(TAG, true, "advanced to next tutorial " + mActivePresentation.getName());
            mActiveStory.nextPresentation(mActivePresentation);
        }
    }

    /**
     * Complete the active tutorial and, when tracking completions, record that the user has seen
     * the tutorial.
     */
    private void finishActivePresentationInternal() {
        if (mActivePresentation != null) {
            MapsLog.debug(TAG, true, "finishing tutorial " + mActivePresentation.getName());

            if (mTrackCompletions) {
                // Must build the same key as buildTutorialMap, or completions are never matched.
                final String prefKey = SHARED_PREF_COMPLETED_PREFIX + mActiveStory.getClass().getSimpleName() + '_' + mActivePresentation.getName();
                mSharedPrefs.edit().putInt(prefKey, mActivePresentation.getVersion()).apply();
            }
            
            mActivePresentation = null;
        }
    }

    /**
     * Completes the active tutorial story, if there is one.
     */
    private void finishActiveStoryInternal() {
        if (mActiveStory != null) {
            MapsLog.debug(TAG, true, "finishing tutorial story " + mActiveStory.getClass().getSimpleName());
            mActiveStory.completeStory();
            mActiveStory = null;
        }
    }
}
