package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.common.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Widget implementation for Maps Full screen background. Its responsible for listening framework
 * for view
 * state changes to show the background and hide it accordingly.
 */
public class MapsFullScreenBackground extends FrameLayout {

    /**
     * Identity hashes of the views currently wanting the background. The background stays visible
     * while any remain. Being a set, repeated true calls from one view count once, and a single
     * false clears them.
     */
    private Set<Integer> mRegisteredViews = new HashSet<Integer>();

    public MapsFullScreenBackground(final Context context) {
        super(context);
    }

    public MapsFullScreenBackground(final Context context,
            final AttributeSet attr) {
        super(context, attr);
    }

    public MapsFullScreenBackground(final Context context,
            final AttributeSet attr, final int defStyle) {
        super(context, attr, defStyle);
    }

    /**
     * Inflate the viewstub for background when we are finished with inflating this as view group.
     */
    @Override
    protected void onFinishInflate() {
        // Throws if the stub is missing. It is inflated before super.onFinishInflate so the
        // background exists by then.
        final ViewStub inflateStub = MissingViewException
                .findViewByIdOrThrow(this, R.id.inflate_me_background,
                        ViewStub.class);
        inflateStub.inflate();
        super.onFinishInflate();
    }

    /**
     * Proxy method called by various view who would like to toggle the visibility
     * of the background.
     * @param view
     *            the view requesting the background
     * @param isVisible
     *            whether the view wants the background shown
     */
    public void setBackgroundProxy(final View view, final boolean isVisible) {

        final int hashedViewId = System.identityHashCode(view);

        if (isVisible) {
            mRegisteredViews.add(hashedViewId);
            // Any requester makes the background visible, regardless of the others.
            setVisibility(View.VISIBLE);
        } else {
            mRegisteredViews.remove(hashedViewId);

            // Hidden only once no requesters remain. Removing an unknown view also hides it if the
            // set is empty.
            if (mRegisteredViews.isEmpty()) {
                setVisibility(View.GONE);
            }

        }
    }
}
