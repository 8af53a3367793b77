/*
 * Defers inflating side panel contents until inflateSidePanels is called. The constructor only
 * reads two layout resource ids from the current theme. The later call inflates each one into the
 * matching left or right panel.
 */
package com.amazon.geo.client.maps.sidepanels;

import amazon.widget.SidePanelLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.amazon.geo.client.maps.common.eac.R;

/**
 * Class that extends SidePanelLayout to lazy inflate panels.
 */
public class LazySidePanelLayoutEac extends SidePanelLayout implements LazySidePanelLayout {
    private final int mLeftPanelLayoutId;

    private final int mRightPanelLayoutId;

    public LazySidePanelLayoutEac(final Context context) {
        this(context, null);
    }

    public LazySidePanelLayoutEac(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LazySidePanelLayoutEac(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Reads from the theme rather than from the view's XML attributes. Index 0 gives the left
        // layout and index 1 the right; each is 0 when the theme does not set it.
        final TypedArray a = context.getTheme().obtainStyledAttributes(R.styleable.SidePanels);
        try {
            mLeftPanelLayoutId = a.getResourceId(0, 0);
            mRightPanelLayoutId = a.getResourceId(1, 0);
        } finally {
            a.recycle();
        }
    }

    @Override
    public void inflateSidePanels() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // A 0 id means no layout was given, so that panel's content is left as it is. Inflating
        // with attachToRoot false uses this layout only for layout params, and setContent then
        // takes the view.
        if (mLeftPanelLayoutId != 0) {
            getLeftPanel().setContent(inflater.inflate(mLeftPanelLayoutId, this, false));
        }
        if (mRightPanelLayoutId != 0) {
            getRightPanel().setContent(inflater.inflate(mRightPanelLayoutId, this, false));
        }
    }
}
