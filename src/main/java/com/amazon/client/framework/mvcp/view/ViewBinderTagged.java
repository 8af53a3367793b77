package com.amazon.client.framework.mvcp.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.client.framework.mvcp.presentation.Presentation;

/**
 * Binds presentations to the tagged views of a layout. A view is tagged for binding by an id named
 * "bind_..." (e.g. android:id="@+id/bind_feedback"); that id is the id of the presentation it shows.
 *
 * @param <T> the presentation type this binder binds.
 */
public abstract class ViewBinderTagged<T extends Presentation> {
    private static final String BIND_PREFIX = "bind_";

    private final Class<T> mType;

    protected ViewBinderTagged(final Class<T> type) {
        mType = type;
    }

    /**
     * Binds the presentation to the view.
     *
     * @throws IllegalBindingException if the view cannot show the presentation.
     */
    public abstract void bind(View view, T presentation);

    /**
     * Binds each tagged view below root to the presentation under the presenter with the view's
     * id. The views inside a tagged view are left to its binding.
     *
     * @param makeUnboundGone whether tagged views with no presentation of the bound type are
     *                        hidden.
     * @param savedInstanceState the saved state, or null; bound views restore their own state
     *                           from it after binding.
     */
    public void autoBind(final ViewGroup root, final Presentation presenter,
            final boolean makeUnboundGone, final Bundle savedInstanceState) {
        for (int i = 0; i < root.getChildCount(); i++) {
            final View child = root.getChildAt(i);
            if (isTagged(child)) {
                final Presentation presentation = presenter.findPresentationById(child.getId());
                if (mType.isInstance(presentation)) {
                    bind(child, mType.cast(presentation));
                } else if (makeUnboundGone) {
                    child.setVisibility(View.GONE);
                }
            } else if (child instanceof ViewGroup) {
                autoBind((ViewGroup) child, presenter, makeUnboundGone, savedInstanceState);
            }
        }
    }

    private static boolean isTagged(final View view) {
        if (view.getId() == View.NO_ID) {
            return false;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId()).startsWith(BIND_PREFIX);
        } catch (RuntimeException e) {
            // An id made in code has no resource name.
            return false;
        }
    }
}
