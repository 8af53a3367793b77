/*
 * A list row that shows a Feedback's instruction text and forwards clicks to a
 * FeedbackOnClickListener built for that Feedback. Setting a non-null Feedback shows the row and
 * rebuilds the listener, and setting null hides it.
 */
package com.amazon.geo.client.maps.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.Feedback;

public class FeedbackListItem extends RelativeLayout implements FeedbackView {

    private TextView mTitle;

    private Feedback mFeedback;

    private View.OnClickListener mClickListener;

    public FeedbackListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The title child must exist in the inflated layout, so setFeedback works only after
        // inflation.
        mTitle = MissingViewException.findViewByIdOrThrow(this,
                R.id.feedback_title, TextView.class);
    }

    @Override
    public Feedback getFeedback() {
        return mFeedback;
    }

    @Override
    public void setFeedback(final Feedback feedback) {
        // Setting the same Feedback again does nothing, so the listener is not rebuilt.
        if (mFeedback != feedback) {
            mFeedback = feedback;
            if (mFeedback != null) {
                mClickListener = new FeedbackOnClickListener(mFeedback, false,
                        mFeedback.getFeedbackSource());
                setVisibility(View.VISIBLE);
                mTitle.setText(mFeedback.getInstructionId());
            } else {
                setVisibility(View.GONE);
            }

        }
    }

    /**
     * Does nothing until a non-null Feedback has been set, since the listener is created only
     * there.
     */
    public void handleClick() {
        if (mClickListener != null) {
            mClickListener.onClick(this);
        }
    }
}
