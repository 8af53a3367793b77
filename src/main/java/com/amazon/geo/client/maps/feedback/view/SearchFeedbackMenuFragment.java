/*
 * Lists recent search feedback entries for the persistent-feedback menu base class. It supplies
 * the info type, one empty SearchFeedback as the default, and a resource-defined item limit.
 * createPanel builds or reuses a row showing the readable query, the creation time and a fixed
 * magnifier icon.
 */
package com.amazon.geo.client.maps.feedback.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.PersistentFeedback;
import com.amazon.geo.client.maps.feedback.PersistentFeedbackDataSource;
import com.amazon.geo.client.maps.feedback.SearchFeedback;
import com.amazon.geo.client.maps.feedback.model.SearchFeedbackInfo;
import com.amazon.geo.client.maps.util.ThemeUtils;
import com.amazon.geo.client.maps.util.widget.BaseImageView;
import com.amazon.geo.client.maps.util.widget.ViewHelper;
import com.amazon.geo.client.maps.util.widget.ViewHolder;

import java.text.DateFormat;

/**
* Drop down menu list fragment for search feedback.
*/
public class SearchFeedbackMenuFragment extends PersistentFeedbackMenuFragment<SearchFeedbackInfo>{
	
	/** Default presentation. */
	private final SearchFeedback mFeedback = new SearchFeedback();
	
	/** Layout inflater for view creation. */
	private LayoutInflater mInflater;
	
	/**
	 * Constructor
	 */
	public SearchFeedbackMenuFragment () {
	}
	
	@Override
	public Class<? extends SearchFeedbackInfo> getFeedbackInfoClass() {
		return SearchFeedbackInfo.class;
	}
	
	@Override
	public PersistentFeedback<SearchFeedbackInfo> getDefaultFeedback() {
		// The same default instance is returned on every call for the life of this fragment.
		return mFeedback;
	}
	
	@Override
	public int getLimit() {
		return getMapsResources().getInteger(R.string.feedback_search_max_recent);
	}
	
	@Override
	public View createPanel(View convertView, ViewGroup parent,
			PersistentFeedbackDataSource.RecentFeedback<SearchFeedbackInfo> item) {
		final Context context = getActivity();
		
		// The inflater is created from the activity once and reused for every later row.
		if (mInflater == null) {
			mInflater = LayoutInflater.from(context);
		}
		ViewHolder viewHolder;
		
		// A new row gets a ViewHolder stored on its view; a recycled row reuses the stored holder
		// instead of searching the views again.
		if (convertView == null) {
			int layoutId = ThemeUtils.getOptionalResourceId(getActivity(),
			        R.attr.feedback_menu_search_item_layout,
			        R.layout.feedback_menu_search_item);
			convertView = mInflater.inflate(layoutId, parent, false);
			viewHolder = new ViewHolder(convertView);
			ViewHelper.setViewHolder(convertView, viewHolder);
		} else {
			viewHolder = ViewHelper.getViewHolder(convertView, ViewHolder.class);
		}
		
		
		//query
		String query = item.info.getReadableQuery();

		TextView queryView = viewHolder.findViewOrThrow(R.id.search_query, TextView.class);

		queryView.setText(query);
		
		//timestamp
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		// The creation time is shown with a medium date and a short time in the default locale.
		String timestamp = df.format(item.timeCreated);
		TextView timestampView = viewHolder.findViewOrThrow(R.id.timestamp, TextView.class);
		
		timestampView.setText(timestamp);
		
		BaseImageView modeView = viewHolder.findViewOrThrow(R.id.search_icon, BaseImageView.class);
		// Every search row shows the same magnifier icon, unlike route rows, which vary by mode.
		modeView.setImageResource(R.drawable.search_icon_mag_glass);
		return convertView;
	}
}
