/*
 * Shows a bound Feedback item in the routing list view by handing it to the FeedbackView inside
 * this panel on each refresh.
 */
package com.amazon.geo.client.maps.routing.view;

import android.content.Context;
import android.util.AttributeSet;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.Feedback;
import com.amazon.geo.client.maps.feedback.FeedbackSource;
import com.amazon.geo.client.maps.feedback.view.FeedbackView;

/**
 * PanelView that displays a Feedback item.
 * 
 */
public class ProblemPanelView extends PanelView {

	public ProblemPanelView(final Context context, final AttributeSet attrs) {
	    super(context, attrs);
	}

    @Override
    public void refresh() {
        super.refresh();
        final Feedback feedback  = (Feedback) getContent();
        // Tags the bound Feedback object itself as coming from the routing list view, so the
        // change stays on that object after display.
        feedback.setFeedbackSource(FeedbackSource.ROUTING_LISTVIEW);
        final FeedbackView feedbackView =
                MissingViewException.findViewByIdOrThrow(this, R.id.feedback_list_item, FeedbackView.class);
        feedbackView.setFeedback(feedback);
    }
}
