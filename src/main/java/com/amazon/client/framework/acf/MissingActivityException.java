package com.amazon.client.framework.acf;

import android.app.Activity;
import android.app.Fragment;

import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityLifecycleManager;

/**
 * Exception that is thrown whenever an activity was expected and none was
 * present.  Convenience methods are also provided for verifying that the
 * activity is present for some {@link android.app.Fragment} instance.
 * 
 */
public class MissingActivityException extends RuntimeException {
    /**
     * Serialization UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Gets the activity the fragment is attached to, or throws if there is
     * none.
     * @param fragment the fragment to get the activity for; if it is an
     *                 {@link ActivityComponent} whose context still gives an
     *                 {@link ActivityLifecycleManager}, then the current lifecycle
     *                 state it tracks is added to the failure message.
     * @return the activity instance that the fragment is attached to; never
     *         null.
     * @throws IllegalArgumentException if the fragment is null.
     * @throws MissingActivityException if the activity is null.
     */
    public static Activity getActivityOrThrow(Fragment fragment)
            throws IllegalArgumentException, MissingActivityException {
        // Checked first, so a null fragment is reported as an argument error, not as a missing
        // activity.
        if (fragment == null) {
            throw new IllegalArgumentException("fragment cannot be null");
        }
        
        Activity activity = fragment.getActivity();
        // getActivity returns null while the fragment is not attached, either before attachment or
        // after detachment.
        if (activity == null) {
            StringBuilder message = new StringBuilder()
                    .append("No activity available for ")
                    .append(fragment.getClass().getName());

            if (fragment instanceof ActivityComponent) {
                // The activity is null here, so the manager is looked up through the component's
                // own context, which a detached fragment component usually lacks as well.
                ActivityLifecycleManager alm = Optional.from(
                        ((ActivityComponent) fragment).getActivityContext(),
                        ActivityLifecycleManager.class);
                if (alm != null) {
                    message.append(" (lifecycle state: ")
                            .append(alm.getCurrentActivityLifecycleState().name())
                            .append(")");
                }
            }
            
            // Only this method can create the exception, since the constructor is private.
            throw new MissingActivityException(message.toString());
        }
        
        return activity;
    }
    
    /**
     * Private constructor; create a new exception with the given message.
     * @param message the message that describes the fault.
     */
    private MissingActivityException(String message) {
        super(message);
    }

}
