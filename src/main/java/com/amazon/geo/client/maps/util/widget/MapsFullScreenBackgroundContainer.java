package com.amazon.geo.client.maps.util.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.geo.client.maps.common.R;

/**
 * A FrameLayout that sends events to the current
 * {@link MapsFullScreenBackground}. This is used by views that have
 * transparent background and would like the background behind them to be
 * replaced by the {@link MapsFullScreenBackground}.
 */
public class MapsFullScreenBackgroundContainer extends FrameLayout {
    private final Context mContext;

    public MapsFullScreenBackgroundContainer(final Context context,
            final AttributeSet attr) {
        this(context, attr, 0);
    }

    public MapsFullScreenBackgroundContainer(final Context context,
            final AttributeSet attr, final int defStyle) {
        super(context, attr, defStyle);
        // Kept for the Activity cast below; this view must be created with an Activity context, or
        // the cast throws ClassCastException.
        mContext = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only if actually on screen; otherwise onVisibilityChanged registers it later.
        if (isShown()) {
            setFullScreenBackgroundVisibility(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Always unregisters, so a detached view never keeps the background visible.
        setFullScreenBackgroundVisibility(false);
    }

    /**
     * Makes sure we call background proxy when our visibility is hiding along
     * with the parent view visibility.
     */
    @Override
    protected void onVisibilityChanged(final View changedView,
            final int visibilty) {
        super.onVisibilityChanged(changedView, visibilty);
        // Uses isShown() rather than the visibility argument, because the change may come from an
        // ancestor.
        setFullScreenBackgroundVisibility(isShown());

    }

    /**
     * @param visibility
     *            whether the full screen background should be shown for this view
     */
    private void setFullScreenBackgroundVisibility(final boolean visibility) {
        final MapsFullScreenBackground bg = (MapsFullScreenBackground) ((Activity) mContext)
                .findViewById(R.id.full_screen_background);

        // If there is no background view in this activity, nothing happens.
        if (bg != null) {
            bg.setBackgroundProxy(this, visibility);
        }
    }
}
