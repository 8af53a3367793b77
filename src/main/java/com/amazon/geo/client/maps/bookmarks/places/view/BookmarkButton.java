/*
 * A bookmark toggle view that inflates its content from a theme-supplied layout, or a default one,
 * once XML inflation finishes. setBookmarked switches which of two icons is visible and updates
 * the label and content description. It depends on the views found in onFinishInflate, so it must
 * not be called before inflation.
 */
package com.amazon.geo.client.maps.bookmarks.places.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.widget.BaseImageView;

public class BookmarkButton extends RelativeLayout {

    public BaseImageView mIconBookmark;

    public BaseImageView mIconBookmarked;

    public TextView mLabel;

    private final Context mContext;

    private boolean mBookmarked;

    public BookmarkButton(Context context) {
        super(context);
        mContext = context;
    }

    public BookmarkButton(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
    }

    public BookmarkButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        // State always starts as not bookmarked after inflation, whatever was set before.
        mBookmarked = false;

        TypedValue tv = new TypedValue();
        // If the theme defines the attribute, the layout it references is inflated into this view;
        // otherwise the default bookmark_button_layout is used.
        if (mContext.getTheme().resolveAttribute(R.attr.property_sheet_bookmark_tab, tv, true)) {
            inflate(mContext, tv.resourceId, this);
        } else {
            inflate(mContext, R.layout.bookmark_button_layout, this);
        }

        findViews();
    }

    private void findViews() {
        // The label is optional, unlike the two icons, which throw if missing. This is why
        // setBookmarked checks mLabel for null.
        mLabel = (TextView) findViewById(R.id.bookmark_btn_textview);

        mIconBookmark = MissingViewException.findViewByIdOrThrow(this, R.id.bookmark_btn_icon,
                BaseImageView.class);

        mIconBookmarked = MissingViewException.findViewByIdOrThrow(this, R.id.bookmarked_btn_icon,
                BaseImageView.class);
    }

    public void setBookmarked(boolean isBookmarked) {
        mBookmarked = isBookmarked;

        // Update UI based on the bookmark state
        int text;
        String description;
        if (isBookmarked) {
            text = R.string.bookmarked;
            // INVISIBLE rather than GONE keeps both icons taking up space, so the layout does not
            // shift on toggle.
            mIconBookmark.setVisibility(INVISIBLE);
            mIconBookmarked.setVisibility(VISIBLE);
            // The description names the action a tap offers: remove when already bookmarked, add
            // otherwise.
            description = mContext.getString(R.string.cd_place_remove_bookmark);
        } else {
            text = R.string.bookmark;
            mIconBookmark.setVisibility(VISIBLE);
            mIconBookmarked.setVisibility(INVISIBLE);
            description = mContext.getString(R.string.cd_place_bookmark);
        }

        if (mLabel != null) {
            mLabel.setText(text);
        }

        setContentDescription(description);
    }

    public boolean isBookmarked() {
        return mBookmarked;
    }
}
