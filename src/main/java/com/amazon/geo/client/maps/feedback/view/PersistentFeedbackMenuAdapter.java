package com.amazon.geo.client.maps.feedback.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.amazon.geo.client.maps.feedback.PersistentFeedbackDataSource;
import com.amazon.geo.client.maps.util.Jsonable;

/**
 * View adapter for {@link com.amazon.geo.client.maps.feedback.PersistentFeedback} objects.
 * @param <InfoType> The class containing feedback for this view.
 */
public class PersistentFeedbackMenuAdapter<InfoType extends Jsonable> extends
        ArrayAdapter<PersistentFeedbackDataSource.RecentFeedback<InfoType>> {
    private final PanelFactory<InfoType> mPanelFactory;

    public PersistentFeedbackMenuAdapter(final Context context,
            final PanelFactory<InfoType> panelFactory) {
        // Resource id 0 is never used because getView hands every row to the panel factory.
        super(context, 0);
        mPanelFactory = panelFactory;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // convertView is passed through so the factory can recycle an old row instead of inflating
        // a new one. The item may be any RecentFeedback the list holds.
        return mPanelFactory.createPanel(convertView, parent, getItem(position));
    }

    /**
     * Handles presenting the {@link com.amazon.geo.client.maps.feedback.PersistentFeedback}.
     * object to the user.
     * @param <InfoType> The class that contains the feedback to be logged.
     */
    public static interface PanelFactory<InfoType extends Jsonable> {
        /**
         * Create a {@link android.view.View} object for the given feedback.
         * @param convertView The old view to reuse, if possible.
         * @param parent Cannot be null.
         * @param feedback The {@link PersistentFeedbackDataSource.RecentFeedback} containing the
         *                 data to present to the user.
         * @return The panel for the given inputs.
         */
        public View createPanel(View convertView, ViewGroup parent,
                PersistentFeedbackDataSource.RecentFeedback<InfoType> feedback);
    }
}
