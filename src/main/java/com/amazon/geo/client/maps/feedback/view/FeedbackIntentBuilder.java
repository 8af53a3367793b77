/*
 * Builds an ACTION_BUG_REPORT intent aimed at this app's own package, carrying a presentation and
 * its id as extras for the feedback fragment. setPresentation must be called before create or
 * createFragmentArguments. The context is held weakly, so once it has been collected the builder
 * can no longer create intents.
 */
package com.amazon.geo.client.maps.feedback.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.client.framework.acf.MissingComponentException;
import com.amazon.client.framework.mvcp.presentation.Presentation;

import java.lang.ref.WeakReference;

public class FeedbackIntentBuilder {

    public static final String ARGUMENT_KEY_PRESENTATION_ID = "com.amazon.geo.client.maps.arg.presentation.id";

    public static final String ARGUMENT_KEY_PRESENTATION = "com.amazon.geo.client.maps.arg.presentation";

    /**
     * Weak, so the builder does not keep the context alive; the package name is read once in the
     * constructor.
     */
    private final WeakReference<Context> mContext;

    private final String mAppPackageName;

    private Presentation mPresentation;

    public FeedbackIntentBuilder(Context context) {
        this.mContext = new WeakReference<Context>(context);
        this.mAppPackageName = context.getPackageName();
    }

    public Intent create() {
        final Context context = mContext.get();
        try {
            if (context == null) {
                throw new IllegalStateException(
                        "The Activity context reference has expired. You need to create a new Intent builder object.");
            }
            final Intent ret = new Intent(Intent.ACTION_BUG_REPORT);
            ret.setPackage(mAppPackageName);
            // CLEAR_TOP returns to an existing instance of the target activity in the task, if
            // there is one, and removes the activities above it.
            ret.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ret.putExtras(createFragmentArguments());
            return ret;
        } catch (MissingComponentException mce) {
            // A MissingComponentException while building is rethrown as IllegalStateException, as
            // in the expired-context case.
            throw new IllegalStateException(mce);
        }
    }

    /**
     * Builds the arguments for a feedback fragment from the set presentation.
     * 
     * @return The bundle of arguments for the Fragment
     */
    public Bundle createFragmentArguments() {
        final Presentation p = mPresentation;
        if (p == null) {
            throw new IllegalStateException("no presentation set.");
        }

        final Bundle args = new Bundle();
        // Both the id and the whole parcelable presentation are stored. FeedbackIntentHandler
        // reads only the id, to choose the fragment class and the title.
        args.putInt(ARGUMENT_KEY_PRESENTATION_ID, p.getPresentationId());
        args.putParcelable(ARGUMENT_KEY_PRESENTATION, p);
        return args;
    }

    public void setPresentation(Presentation presentation) {
        this.mPresentation = presentation;
    }

}
