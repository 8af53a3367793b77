package com.amazon.client.framework.acf.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;

import com.amazon.client.framework.acf.Registrar;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.UIRegistrar;

import java.lang.ref.WeakReference;

/**
 * Notifies that an activity has been started and that its result has returned.
 */
public class ActivityResponder extends ActivityComponentListenerAdapter {

    /**
     * Describes both constituent parts of a tracked activity with each event baked around the
     * request-response relationship. Clients can correlate the respective parts using the
     * @requestId.
     *
     * @onTrackActivityRequest: Supplies the intent that was just started including the uniquely
     *   associated request identifier.
     *
     * @onTrackActivityResult: Supplies the result from a tracked activity keyed by the unique
     *   request identifier.
     */
    public static interface Observer {

        /**
         * Called before startActivityForResult, so observers learn the id before its result can
         * arrive.
         */
        void onTrackActivityRequest(Intent intent, int requestId);

        /**
         * Called after onTrackedActivityResult, once the request is no longer pending.
         */
        void onTrackActivityResult(int requestId, int resultCode, Intent intent);
    }

    // The null reference, canonically.
    private static final WeakReference<ActivityComponent> NULL_WEAK_REFERENCE
        = new WeakReference<ActivityComponent>(null);

    // Local overrides to tracked activity transitions.
    private final int mActivityInAnimation;
    /**
     * 0 leaves that side of the transition unchanged; both 0 skips overridePendingTransition
     * entirely.
     */
    private final int mActivityOutAnimation;

    // Support for observing tracked requests and results.
    private final Registrar<Observer> mObservers;

    // The weakly referenced activity is used to unregister.
    private WeakReference<ActivityComponent> mObservedComponent;

    // Request ids of all unresolved tracked activity requests.
    private final SparseBooleanArray mPendingIntents;

    /**
     * Constructor with default values for in-animation and out-animation.
     */
    public ActivityResponder() {
        // Both animations 0: the started activity keeps the platform's default transition.
        this(0, 0);
    }

    /**
     * Constructor that can take in nonzero values for one or both transition elements.
     * if the values are not both zero, overridePendingTransition() will be invoked.
     *
     * @param activityInAnimation  The resource id of the animation to use as the new activity
     *                             window is displayed, or 0 for no animation.
     * @param activityOutAnimation The resource id of the animation to use as the original
     *                             window is displayed, or 0 for no animation.
     */
    public ActivityResponder(int activityInAnimation, int activityOutAnimation) {
        // Configure user-defined member values
        mActivityInAnimation = activityInAnimation;
        mActivityOutAnimation = activityOutAnimation;

        // Allocate support for notifying listeners and tracking pending requests.
        mObservers = new UIRegistrar<Observer>();
        // Presence of a key marks a pending request id; the stored value is always true.
        mPendingIntents = new SparseBooleanArray();

        // Use a null-reference; initial idle state == no observed component.
        mObservedComponent = NULL_WEAK_REFERENCE;
    }

    /**
     * Starts a tracked activity whose result will be reported to this responder.
     */
    public int startAndTrack(final Context context, final Intent intent) {
        // Only a Context that is also an ActivityComponent can supply a lifecycle manager.
        if (!(context instanceof ActivityComponent)) {
            throw new IllegalArgumentException("context is not an ActivityComponent.");
        }
        return startAndTrack((ActivityComponent) context, intent);
    }

    /**
     * Starts a tracked activity as a child to the specified component.
     */
    public int startAndTrack(final ActivityComponent activityComponent, final Intent intent) {
        // Acquire the lifecycle manager to allocate a request id and observe completion.
        ActivityLifecycleManager manager
            = Required.from(activityComponent.getActivityContext(), ActivityLifecycleManager.class);
        // The same id keys the pending entry, the observer callbacks, startActivityForResult and
        // the returned value.
        int requestCode = manager.getNextActivityRequestId();

        // Add the tracked request.
        mPendingIntents.append(requestCode, true);

        // When this is the first pending request, register for activity results.
        if (mPendingIntents.size() == 1) {
            // Registration happens only when the pending count goes from 0 to 1, so the listener
            // is added once per run of pending requests. The component is kept to remove the
            // listener again later.
            manager.addActivityResultListener(this);
            mObservedComponent = new WeakReference<ActivityComponent>(activityComponent);
        }

        // Notify registered listeners of tracked request.
        for (Observer observer : mObservers) {
            observer.onTrackActivityRequest(intent, requestCode);
        }

        // Start the activity whose response will be caught via @onTrackedActivityResult.
        Activity act = Required.from(activityComponent.getActivityContext(), Activity.class);
        // Android returns a result only for a non-negative request code; without a result the
        // entry stays pending.
        try {
            act.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            // The activity never started: drop the pending entry and, if it was the only one,
            // the result listener registration, then let the caller see the failure.
            mPendingIntents.delete(requestCode);
            if (mPendingIntents.size() == 0) {
                manager.removeActivityResultListener(this);
                mObservedComponent = NULL_WEAK_REFERENCE;
            }
            throw e;
        }

        // Override the transition using supplied parameters.
        if (mActivityInAnimation != 0 || mActivityOutAnimation != 0) {
            // Must directly follow startActivityForResult so that it applies to the transition
            // just started.
            act.overridePendingTransition(mActivityInAnimation, mActivityOutAnimation);
        }

        // Callers match this id against the observer callbacks.
        return requestCode;
    }

    /**
     * Registers an observer to this responder.
     */
    public void addObserver(Observer observer) {
        mObservers.add(observer);
    }

    /**
     * Deregisters the observer from this responder.
     */
    public void removeObserver(Observer observer) {
        mObservers.remove(observer);
    }

    /**
     * Listens for activity result and, if it was started via @startAndTrack, takes ownership of it
     * away from the parent delivery chain.
     */
    @Override
    public boolean onActivityResult(ActivityComponent component,
                                    int requestCode, int resultCode, Intent intent) {
        // Let the parent chain manage activity results unless tracked here.
        if (mPendingIntents.get(requestCode, false)) {
            // Removed before any callbacks run. A startAndTrack call made from a callback then
            // sees a count of 0 and registers the listener again.
            mPendingIntents.delete(requestCode);

            // When the last item resolves, unregister for notification with the active component.
            if (mPendingIntents.size() == 0) {
                // Acquire a strong reference before using it.
                final ActivityComponent observedComponent = mObservedComponent.get();

                // Reset the cached reference back to null.
                mObservedComponent = NULL_WEAK_REFERENCE;

                // Remove responder from result listeners given a valid strong reference.
                if (observedComponent != null) {
                    // Without a live component its manager cannot be reached, and the listener
                    // removal is skipped.
                    ActivityLifecycleManager manager = Required.from(
                        observedComponent.getActivityContext(), ActivityLifecycleManager.class);
                    manager.removeActivityResultListener(this);
                }
            }

            // Propagate data to clients. Local ops then external observing.
            onTrackedActivityResult(component, requestCode, resultCode, intent);
            for (Observer observer : mObservers) {
                observer.onTrackActivityResult(requestCode, resultCode, intent);
            }

            // This component owns the activity result; prevent parent delivery chain.
            return true;
        }

        // Don't interfere in other chain operations tied to different activities.
        return false;
    }

    /**
     * Extensibility for derivatives listening to tracked activity results.
     */
    protected void onTrackedActivityResult(ActivityComponent component, int requestCode,
                                           int resultCode, Intent intent) {
        // Sink to local clients.
    }
}
