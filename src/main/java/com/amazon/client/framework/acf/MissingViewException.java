package com.amazon.client.framework.acf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

/**
 * Thrown when a view or fragment that a layout must hold is missing or of another type.
 */
public class MissingViewException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MissingViewException(final String message) {
        super(message);
    }

    public static <T> T findViewByIdOrThrow(final View root, final int id, final Class<T> type) {
        if (root == null) {
            throw new IllegalArgumentException("root view cannot be null");
        }
        return checkView(root.findViewById(id), root.getContext(), id, type);
    }

    public static <T> T findViewByIdOrThrow(final Activity activity, final int id, final Class<T> type) {
        if (activity == null) {
            throw new IllegalArgumentException("activity cannot be null");
        }
        return checkView(activity.findViewById(id), activity, id, type);
    }

    public static <T> T findViewByIdOrThrow(final Dialog dialog, final int id, final Class<T> type) {
        if (dialog == null) {
            throw new IllegalArgumentException("dialog cannot be null");
        }
        return checkView(dialog.findViewById(id), dialog.getContext(), id, type);
    }

    /**
     * Finds the view in the activity that the component context belongs to.
     */
    public static <T> T findViewByIdOrThrow(final Context context, final int id, final Class<T> type) {
        return findViewByIdOrThrow(Required.from(context, Activity.class), id, type);
    }

    public static <T> T findFragmentByIdOrThrow(final Activity activity, final int id, final Class<T> type) {
        if (activity == null) {
            throw new IllegalArgumentException("activity cannot be null");
        }
        final Fragment fragment = activity.getFragmentManager().findFragmentById(id);
        if (!type.isInstance(fragment)) {
            throw new MissingViewException(describe(activity, id, type, fragment));
        }
        return type.cast(fragment);
    }

    /**
     * Finds the fragment in the activity that the component context belongs to.
     */
    public static <T> T findFragmentByIdOrThrow(final Context context, final int id, final Class<T> type) {
        return findFragmentByIdOrThrow(Required.from(context, Activity.class), id, type);
    }

    private static <T> T checkView(final View view, final Context context, final int id, final Class<T> type) {
        if (!type.isInstance(view)) {
            throw new MissingViewException(describe(context, id, type, view));
        }
        return type.cast(view);
    }

    private static String describe(final Context context, final int id, final Class<?> type, final Object found) {
        String name = Integer.toHexString(id);
        try {
            name = context.getResources().getResourceName(id);
        } catch (RuntimeException e) {
            // Keep the hex id when the resource has no name.
        }
        return "Expected " + type.getName() + " with id " + name + " but found "
                + (found == null ? "nothing" : found.getClass().getName());
    }
}
