package com.amazon.geo.client.maps.feedback;

import android.os.Parcel;

import com.amazon.client.framework.mvcp.controller.Controller;
import com.amazon.client.framework.mvcp.presentation.Presentation;

/**
 * One feedback item, bound to a view by its binding id. It tracks whether it is ready and whether
 * it is required, and notifies its listener when either changes.
 */
public abstract class Problem implements Presentation {

    /**
     * Listener for events on a Problem object related to readiness to submit.
     */
    interface SubmitProblemListener {

        /**
         * Notifies the listener that the problem has changed from being ready
         * to submit to not ready to submit and vice-versa.
         * 
         * @param problem
         *            The problem whose state has changed.
         * @param readyForSubmit
         *            Whether the problem is ready to submit.
         */
        void onProblemReadyChange(Problem problem, boolean readyForSubmit);

        /**
         * Notifies the listener that the problem has changed from being
         * required to be submitted along with other feedback to not required to
         * be submitted along with other feedback and vice-versa.
         * 
         * <p>
         * For example, a particular problem may be required to be submitted if
         * another problem is selected or a particular text field such as a
         * feedback completely filled out.
         * </p>
         * 
         * @param problem
         *            The problem whose state has changed.
         * @param isRequired
         *            Whether the problem is required to be submitted with other
         *            feedback.
         */
        void onProblemRequiredChange(Problem problem,
                boolean isRequired);
    }

    private final int mBindingId;

    /**
     * Both flags start false in a new instance.
     */
    private boolean mIsReadyForSubmit;

    private boolean mIsRequiredForSubmission;

    private SubmitProblemListener mSubmitListener;

    public Problem(int bindingId) {
        mBindingId = bindingId;
        mIsReadyForSubmit = false;
        mIsRequiredForSubmission = false;
    }

    /**
     * {@code Problem} objects do not contain any interaction and as such have no
     * controller.
     */
    @Override
    public void attachController(Controller controller) {
    }

    /**
     * {@code Problem} objects do not contain any interaction and as such have no
     * controller.
     */
    @Override
    public void detachController() {
    }

    @Override
    public int getPresentationChildCount() {
        return 0;
    }

    @Override
    public int getPresentationId() {
        return mBindingId;
    }

    @Override
    public Presentation getPresentationChildAt(int index) {
        return null;
    }

    @Override
    public Presentation findPresentationById(int bindingId) {
        // Matches only its own id, since a problem has no children.
        return bindingId != mBindingId ? null : this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id and required flag are read back in this order. Readiness is not written, so a
        // restored problem starts not ready.
        dest.writeInt(mBindingId);
        dest.writeByte((byte) (mIsRequiredForSubmission ? 1 : 0));
    }

    protected Problem(Parcel in) {
        mBindingId = in.readInt();
 
        mIsRequiredForSubmission = in.readByte() != 0;
    }

    void setSubmitListener(SubmitProblemListener l) {
        // Holds one listener; a new one replaces the old, and null stops notifications.
        mSubmitListener = l;
    }

    boolean isReadyForSubmit() {
        return mIsReadyForSubmit;
    }

    boolean isRequiredForSubmission() {
        return mIsRequiredForSubmission;
    }

    void setIsRequiredForSubmission(boolean requiredForSubmission) {
        final boolean oldVal = mIsRequiredForSubmission;
        // The listener hears only real changes; setting the current value again does nothing.
        if (oldVal != requiredForSubmission) {
            mIsRequiredForSubmission = requiredForSubmission;
            if (mSubmitListener != null) {
                mSubmitListener.onProblemRequiredChange(this, mIsRequiredForSubmission);
            }
        }
    }

    void setReadyForSubmit(boolean readyForSubmit) {
        final boolean oldVal = mIsReadyForSubmit;
        // Same rule as for required: unchanged values send no notification.
        if (oldVal != readyForSubmit) {
            mIsReadyForSubmit = readyForSubmit;
            if (mSubmitListener != null) {
                mSubmitListener.onProblemReadyChange(this, mIsReadyForSubmit);
            }
        }
    }
}
