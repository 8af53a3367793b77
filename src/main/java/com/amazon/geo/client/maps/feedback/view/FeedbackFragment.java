/*
 * Hosts a feedback form whose views are bound to the Problem entries of a Feedback presenter,
 * which a subclass supplies through getPresenter. When the view is created, the fragment sets the
 * action bar title from the starting intent and registers itself as the presenter's submit
 * listener. It then binds every tagged child view through ProblemBinder and hands the presenter to
 * a positive-action controller, and onDestroy undoes both links. Submit and cancel actions end in
 * finishFeedback, which queues the feedback only for an OK result and then finishes the activity.
 * A confirmation dialog guards submits until it is accepted once, and that acceptance is
 * remembered in private shared preferences.
 */
package com.amazon.geo.client.maps.feedback.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.mvcp.presentation.Presentation;
import com.amazon.client.framework.mvcp.view.IllegalBindingException;
import com.amazon.client.framework.mvcp.view.Presenter;
import com.amazon.client.framework.mvcp.view.ViewBinderTagged;
import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.CheckBoxTextViewProblemAdapter;
import com.amazon.geo.client.maps.feedback.Feedback;
import com.amazon.geo.client.maps.feedback.PrepareAndQueueFeedbackTask;
import com.amazon.geo.client.maps.feedback.Problem;
import com.amazon.geo.client.maps.feedback.RatingBarProblemAdapter;
import com.amazon.geo.client.maps.util.widget.AddressProblemView;
import com.amazon.geo.client.maps.util.widget.BaseRatingBarView;
import com.amazon.geo.client.maps.util.widget.CheckBoxEditText;

public abstract class FeedbackFragment extends Fragment implements
        Feedback.SubmitFeedbackListener, Presenter {

    /**
     * The flag is stored and later passed to autoBind as its third argument in onViewCreated.
     */
    protected FeedbackFragment(boolean makeUnboundViewsGone) {
        mMakeUnboundGone = makeUnboundViewsGone;
    }

    /**
     * Defaults makeUnboundViewsGone to true.
     */
    protected FeedbackFragment() {
        this(true);
    }

    /**
     * Only the presence of this key matters: hasRapDialogBeenAccepted uses contains, so any stored
     * value counts as accepted.
     */
    private static final String KEY_FEEDBACK_OKAY = "rap_feedback_okay";

    private static final String FEEDBACK_PREFS = "com.amazon.geo.client.maps.feedback";

    /**
     * Picks an adapter by the runtime type of each view and binds the Problem through it. The
     * first handler that accepts the view wins, so the order of the checks decides which one
     * handles overlapping types.
     */
    private class ProblemBinder extends ViewBinderTagged<Problem> {
        ProblemBinder() {
            super(Problem.class);
        }

        @Override
        public void bind(View bindToView, Problem problem) {
            if (handleAsCheckBox(bindToView, problem)) {
                // Do handleAsCheckBox before handleAsTextView because
                // CheckBox is a TextView.
            } else if (handleAsTextView(bindToView, problem)) {
            } else if (handleAsCheckBoxEditText(bindToView, problem)) {
            } else if (handleAsRatingBar(bindToView, problem)) {
            } else if (handleAsAddressProblemView(bindToView, problem)) {
            } else {
                // A view that matches none of the handlers stops binding with an exception naming
                // the problem's presentation id and the view class, and its visibility is left as
                // it was.
                throw new IllegalBindingException(String.format(
                        "Unable to bind from Problem [%d] to View of type %s",
                        problem.getPresentationId(), bindToView.getClass()
                                .getName()));
            }

            // Reached only after a handler succeeded, so each bound view is shown even if it
            // started out hidden.
            bindToView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewBinder = new ProblemBinder();

        final Activity activity = getActivity();
        final ActionBar bar = Optional.from(activity, ActionBar.class);

        // The title resource id comes from the presentation id carried in the extras of the
        // activity's starting intent.
        final int bindId = FeedbackIntentHandler.getTitleId(activity
                .getIntent());

        final Feedback presentation = getPresenter();
        // A subclass must have its Feedback ready by the time the view exists; otherwise the
        // fragment fails here instead of binding against nothing.
        if (presentation == null) {
            throw new IllegalStateException(
                    "We require the presenter to be created before the view!");
        }

        // The title is set on the presenter before forceApplyScheme, so the action bar has it when
        // the scheme is applied.
        presentation.setActionBarSchemeTitle(activity.getText(bindId));

        // Registration here is paired with removal in onDestroy; the submit, cancel and refresh
        // callbacks below arrive only while it is in place.
        presentation.addSubmitFeedbackListener(this);
        if (bar != null) {
            bar.forceApplyScheme(presentation);
        }

        // Walks the fragment's root view and binds each tagged child through ProblemBinder,
        // passing savedInstanceState along.
        mViewBinder.autoBind((ViewGroup) getView(), presentation,
                mMakeUnboundGone, savedInstanceState);

        // Uses the view passed in, not getView(); onDestroy clears this link by passing nulls.
        mPositiveActionController.setFeedback(getPresenter(), view);
    }

    @Override
    public void onDestroy() {
        final Feedback presenter = getPresenter();
        if (presenter != null) {
            presenter.removeSubmitFeedbackListener(this);
        }

        mPositiveActionController.setFeedback(null, null);

        super.onDestroy();
    }

    @Override
    public Presentation findPresentationById(int id) {
        // Delegates lookups to the presenter; while there is no presenter, every id resolves to
        // null.
        final Feedback feedback = getPresenter();
        if (feedback != null) {
            return feedback.findPresentationById(id);
        }
        return null;
    }

    /**
     * Ends the feedback flow with the given result code: RESULT_OK queues the feedback for
     * submission, and any other code only closes the activity.
     */
    public void finishFeedback(int activityResultCode) {

        final Activity activity = getActivity();

        // only submit when the result is positive
        final Feedback feedback = getPresenter();
        // With no presenter the activity still finishes, just with nothing submitted.
        if (feedback != null && activityResultCode == Activity.RESULT_OK) {
            // The task receives the application context rather than the activity, which is about
            // to finish.
            feedback.submit(new PrepareAndQueueFeedbackTask(activity
                    .getApplicationContext()));
        }

        // give back the appropriate return code
        activity.setResult(activityResultCode);
        // Finishes the activity, and the none animations remove the transition.
        activity.finishFromChild(activity);
        activity.overridePendingTransition(R.anim.none, R.anim.none);
    }

    @Override
    public void onFeedbackStateChange(Feedback feedback,
            Feedback.FeedbackState oldState, Feedback.FeedbackState state) {

    }

    @Override
    public void onFeedbackReadyForSubmitChange(Feedback feedback,
            boolean readyForSubmit) {

        // and update the action bar
        final ActionBar bar = Optional.from(getActivity(), ActionBar.class);
        // The activity may not provide an action bar, in which case nothing is refreshed.
        if (bar != null) {
            bar.refreshActionBarScheme();
        }
    }

    @Override
    public void onAllowPositiveFeedbackChange(Feedback feedback,
            boolean allowPositiveFeedback) {
        final ActionBar bar = Optional.from(getActivity(), ActionBar.class);
        if (bar != null) {
            bar.refreshActionBarScheme();
        }
    }

    @Override
    public boolean onFeedbackSubmitAction(Feedback feedback) {

        // The method returns true in both branches. On a submit that needs confirmation, the
        // result is decided later by the dialog buttons.
        if (isFirstRapSubmission()) {
            showRapDialog();

        } else {
            finishFeedback(Activity.RESULT_OK);
        }

        return true;
    }

    @Override
    public boolean onFeedbackCancelAction(Feedback feedback) {
        finishFeedback(Activity.RESULT_CANCELED);
        return true;
    }

    /**
     * Confirms a submit: Continue finishes with RESULT_OK and records acceptance, so later submits
     * skip the dialog. Cancel finishes with RESULT_CANCELED and records nothing, so the dialog
     * appears again on the next submit.
     */
    private void showRapDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(R.string.feedback_dialog_first_submit);

        alert.setPositiveButton(R.string.continue_string,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        finishFeedback(Activity.RESULT_OK);
                        // The acceptance is written to the application's private preferences with
                        // apply(), which saves asynchronously.
                        final SharedPreferences.Editor editor = getActivity()
                                .getApplicationContext()
                                .getSharedPreferences(FEEDBACK_PREFS,
                                        Context.MODE_PRIVATE).edit();
                        editor.putBoolean(KEY_FEEDBACK_OKAY, true);
                        editor.apply();
                    }
                });

        alert.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finishFeedback(Activity.RESULT_CANCELED);
                        dialog.dismiss();
                    }
                });

        alert.show();
    }

    protected boolean isFirstRapSubmission() {
        return !hasRapDialogBeenAccepted();
    }

    /**
     * Reads the same private preferences file the dialog writes to. It returns true once
     * KEY_FEEDBACK_OKAY exists, whatever its value.
     */
    protected boolean hasRapDialogBeenAccepted() {
        final Context context = getActivity().getApplicationContext();
        final SharedPreferences prefs = context.getSharedPreferences(
                FEEDBACK_PREFS, Context.MODE_PRIVATE);
        return prefs.contains(KEY_FEEDBACK_OKAY);
    }

    /**
     * Unlike the other handlers, this one is a public instance method, and it passes the Problem
     * straight to the view instead of through an adapter.
     */
    public boolean handleAsAddressProblemView(View bindToView, Problem problem) {
        if (bindToView instanceof AddressProblemView) {
            ((AddressProblemView) bindToView).bindProblem(problem);
            return true;
        } else {
            return false;
        }
    }

    private static boolean handleAsCheckBoxEditText(View bindToView,
            Problem problem) {
        if (bindToView instanceof CheckBoxEditText) {
            CheckBoxEditText cbet = (CheckBoxEditText) bindToView;
            // The same adapter type serves CheckBoxEditText, plain TextView and CheckBox; the
            // TextView and CheckBox handlers pass null for the widget they lack.
            CheckBoxTextViewProblemAdapter adapter = new CheckBoxTextViewProblemAdapter(
                    problem, cbet);
            adapter.bind();
            return true;
        } else {
            return false;
        }
    }

    private static boolean handleAsTextView(View bindToView, Problem problem) {
        if (bindToView instanceof TextView) {
            TextView tv = (TextView) bindToView;
            CheckBoxTextViewProblemAdapter adapter = new CheckBoxTextViewProblemAdapter(
                    problem, tv, null);
            adapter.bind();
            return true;
        } else {
            return false;
        }
    }

    private static boolean handleAsCheckBox(View bindToView, Problem problem) {
        if (bindToView instanceof CheckBox) {
            CheckBox cb = (CheckBox) bindToView;
            CheckBoxTextViewProblemAdapter adapter = new CheckBoxTextViewProblemAdapter(
                    problem, null, cb);
            adapter.bind();
            return true;
        } else {
            return false;
        }
    }

    private static boolean handleAsRatingBar(View bindToView, Problem problem) {
        if (bindToView instanceof BaseRatingBarView) {
            BaseRatingBarView rb = (BaseRatingBarView) bindToView;
            RatingBarProblemAdapter adapter = new RatingBarProblemAdapter(
                    problem, rb);
            adapter.bind();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Subclasses supply the Feedback presenter. It must be non-null by onViewCreated, while
     * onDestroy and findPresentationById check for null.
     */
    protected abstract Feedback getPresenter();

    private final FeedbackPositiveActionController mPositiveActionController = new FeedbackPositiveActionController();

    private final boolean mMakeUnboundGone;

    /**
     * Assigned only in onViewCreated.
     */
    private ProblemBinder mViewBinder;

}
