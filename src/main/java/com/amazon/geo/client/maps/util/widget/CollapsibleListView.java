/*
 * Shows a header that opens or closes a list of text rows, with subclasses supplying the header
 * text for each state. setData fills an ArrayAdapter and builds or reuses row views directly
 * inside a LinearLayout, not through an AdapterView, hiding leftover rows. The whole view is the
 * click target that calls expand or collapse, and an optional second view mirrors the open state
 * through its selected flag.
 */
package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.CollapsibleListItem;

/**
 * Container for a set of elements that can be hidden and shown through a controller element. The body of the class
 * displays a list and the header displays the controller. The list item layout and whether the first element is
 * skipped are read from attributes.
 */
public abstract class CollapsibleListView extends RelativeLayout implements View.OnClickListener {

    /**
     * Used only as a row factory and item store; setData places the views it makes into
     * mCollapsibleView.
     */
    private final ArrayAdapter<CollapsibleListItem> mAdapter;

    // Resource used to create collapsible items
    private final int mListItemResourceId;
    /**
     * When true the adapter hides the first stored item, lowering the count by one and shifting
     * positions by one.
     */
    private final boolean mSkipFirstElement;

    private TextView mControllerTextView;

    private LinearLayout mCollapsibleView;

    /**
     * True between expand and the next collapse, and mirrored in this view's selected state.
     */
    protected boolean mIsOpen;

    /**
     * Optional view whose selected flag follows mIsOpen; may be null.
     */
    private View mStateListener;

    public CollapsibleListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // List Item from attrs
        TypedArray ta =
                context.obtainStyledAttributes(attrs,
                        R.styleable.CollapsibleListView);

        try {
            mListItemResourceId =
                    ta.getResourceId(
                            0,
                            R.layout.collapsible_list_item_view);

            mSkipFirstElement =
                    ta.getBoolean(
                            1,
                            false);

        } finally {
            ta.recycle();
        }

        // The header text id is also passed as the row text id, so row layouts must contain a
        // TextView with id collapsible_text.
        mAdapter = new CollapsibleListAdapter(context, mListItemResourceId, R.id.collapsible_text, mSkipFirstElement);
    }

    @Override
    public void onFinishInflate() {
        // No rows exist at inflation, so this lookup can only find the header, even though rows
        // later carry the same id.
        mControllerTextView = (TextView) findViewById(R.id.collapsible_text);

        mCollapsibleView =
                MissingViewException.findViewByIdOrThrow(this, R.id.collapsible_list,
                        LinearLayout.class);

        // The whole container is the toggle target, not just the header text.
        setOnClickListener(this);

        // Not clickable while the list is empty
        if (mAdapter.getCount() <= 0) {
            setClickable(false);
        }

        // Every view starts collapsed, which also sets the header text and the mirrored selected
        // state.
        collapse();
    }

    @Override
    public void onClick(View v) {
        if (mIsOpen) {
            collapse();
        } else {
            // Opening is refused while the adapter is empty, but closing is always allowed.
            if (mAdapter.getCount() > 0) {
                expand();
            }
        }
    }

    public void expand() {
        mIsOpen = true;
        setSelected(mIsOpen);

        mControllerTextView.setText(getHeaderText(mIsOpen));
        mCollapsibleView.setVisibility(View.VISIBLE);

        if (null != mStateListener) {
            mStateListener.setSelected(mIsOpen);
        }
    }

    public void collapse() {
        mIsOpen = false;
        setSelected(mIsOpen);

        mControllerTextView.setText(getHeaderText(mIsOpen));
        mCollapsibleView.setVisibility(View.GONE);

        if (null != mStateListener) {
            mStateListener.setSelected(mIsOpen);
        }
    }

    public void setSelectedListener(View view) {
        mStateListener = view;
        if (mStateListener != null) {
            mStateListener.setSelected(mIsOpen);
        }
    }

    public void setData(CollapsibleListItem[] contents) {
        int index = 0;

        // Clear and replace all elements in adapter
        mAdapter.clear();

        // Null or empty input leaves the adapter empty and hides the whole view, without touching
        // existing rows, the clickable flag or the open state.
        if (contents == null || contents.length == 0) {
            setVisibility(View.GONE);
            return;
        }

        mAdapter.addAll(contents);

        // Initialize all attached views
        for (index = 0; index < mAdapter.getCount(); ++index) {

            // Children are matched to adapter positions by index, so rows from an earlier, longer
            // list are reused from the front: with 5 old rows and 3 new items, rows 0 to 2 are
            // rebound and shown, and rows 3 and 4 are hidden below.
            View v = mCollapsibleView.getChildAt(index);

            if (v != null) {
               
                // Reuse previously allocated view
                mAdapter.getView(index, v, mCollapsibleView);

                v.setVisibility(View.VISIBLE);
            } else {
                v = mAdapter.getView(index, null, mCollapsibleView);

                mCollapsibleView.addView(v);
            }
        }

        // Hide all unused
        for (index = mAdapter.getCount(); index < mCollapsibleView.getChildCount(); ++index) {
            mCollapsibleView.getChildAt(index).setVisibility(View.GONE);
        }

        // The clickable flag is only changed when a header was found at inflation.
        if (mControllerTextView != null) {
            // Enable controller if the adapter is populated
            if (mAdapter.getCount() > 0) {
                setClickable(true);
            } else {
                setClickable(false);
            }
        }

        // Each new data set starts collapsed.
        collapse();
        setVisibility(View.VISIBLE);
    }

    // Removes all elements and hides the view
    public void clear() {
        // Row views stay as children, and the next setData reuses them.
        mAdapter.clear();
        setVisibility(View.GONE);

        if (mControllerTextView != null) {
            setClickable(false);
        }
    }

    protected abstract Spanned getHeaderText(boolean expanded);

    public static class CollapsibleListAdapter extends ArrayAdapter<CollapsibleListItem> {

        protected final int mResource;

        protected final int mTextViewResourceId;

        protected final boolean mSkipFirstElement;

        public CollapsibleListAdapter(Context context, int resource, int textViewResourceId, boolean skipFirstElement) {
            super(context, resource, textViewResourceId);

            mResource = resource;
            mTextViewResourceId = textViewResourceId;
            mSkipFirstElement = skipFirstElement;
        }

        @Override
        public int getCount() {
            // With skipping on, 0 or 1 stored items both give a count of 0; with 4 stored items,
            // positions 0 to 2 map to stored items 1 to 3 through getItem.
            return (mSkipFirstElement ? (Math.max(super.getCount() - 1, 0)) : super.getCount());
        }

        @Override
        public CollapsibleListItem getItem(int position) {
            return (mSkipFirstElement ? super.getItem(position + 1) : super.getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(mResource, parent, false);

                holder = new ViewHolder();
                holder.mTextView = MissingViewException.findViewByIdOrThrow(convertView, mTextViewResourceId, TextView.class);

                // The holder is stored on the row so a reused row skips the id lookup.
                ViewHelper.setViewHolder(convertView, holder);
            } else {
                holder = ViewHelper.getViewHolder(convertView, ViewHolder.class);
            }

            // Goes through the overridden getItem, so the skip offset applies to the row text too.
            holder.mTextView.setText(getItem(position).getText());

            return convertView;
        }

        private static class ViewHolder {
            private TextView mTextView;
        }
    }
}
